/*
 * Builds a confirmation AlertDialog from one layout whose text, button labels and button set
 * depend on an int type read from the arguments. Most types use the horizontal row with three
 * buttons; TYPE_INV_Q swaps to a vertical set of five. onClick matches the clicked view against
 * the stored buttons by identity. It reports the choice together with the type to the hosting
 * activity through OnButtonClicked, so a single listener can serve every kind of message.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;

/**
 * Dialog that displays a confirmation message and handles a couple of button
 * actions.
 * <p>
 * It is used to display different kinds of messages, like buy full version
 * message, remove document confirmation message, limits exceeded. The kind of
 * message is specified with {@link ConfirmationDialog#TYPE_TAG}.
 * <p>
 * Button clicks are passed to the attached activity through
 * {@link OnButtonClicked}.
 * 
 * @see DialogFragment
 */
public class ConfirmationDialog extends DialogFragment
        implements View.OnClickListener
{
	/**
	 * Argument key for the int type; callers put one of the TYPE_ constants under it.
	 */
	public static final String TYPE_TAG = "type";

	/**
	 * Type codes chosen by the caller and echoed back unchanged in every OnButtonClicked callback
	 * so the activity can tell which question was answered.
	 */
	public static final int TYPE_ITEM_REMOVE = 0;
	public static final int TYPE_DOCUMENT_REMOVE = 1;
	public static final int TYPE_INV_Q = 2;
	public static final int TYPE_INV_CONF = 3;
	public static final int TYPE_DB_IMPORT_CONF = 4;
	public static final int TYPE_DB_REMOVE_ALL = 5;
	public static final int TYPE_TOO_MANY_ITEMS = 6;
	public static final int TYPE_TOO_MANY_DOCUMENTS = 7;
	public static final int TYPE_EXISTING_NAME = 8;

	public static final String DB_PATH_TAG = "db_path";
	public static final String HOW_MUCH_MISSING_TAG = "miss";

	private TextView confText;
	private Button buttonYes;
	private Button buttonNo;
	private Button button3;
	private Button button4;
	private Button button5;
	private ProgressBar progress;
	/**
	 * Defaults to 0, which equals TYPE_ITEM_REMOVE, so a dialog without arguments behaves as an
	 * item-removal confirmation.
	 */
	private int type;
	private String path;
	private OnButtonClicked mListener;
	private LinearLayout standardButtons;
	private LinearLayout verticalButtons;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			mListener = (OnButtonClicked) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
			        + " must implement OnButtonClicked");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (getArguments() != null)
		{
			type = getArguments().getInt(TYPE_TAG, TYPE_ITEM_REMOVE);
		}
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.confirmation_dialog, null);
		confText = (TextView) view.findViewById(R.id.textViewConfText);
		// TYPE_INV_Q takes its buttons from the vertical layout inside the switch, so the
		// horizontal ones are bound only for the other types.
		if (type != TYPE_INV_Q)
		{
			buttonNo = (Button) view.findViewById(R.id.buttonDontDelete);
			buttonYes = (Button) view.findViewById(R.id.buttonDelete);
			button3 = (Button) view.findViewById(R.id.button3);
		}
		standardButtons = (LinearLayout) view
		        .findViewById(R.id.linearLayoutStandardButtons);
		verticalButtons = (LinearLayout) view
		        .findViewById(R.id.linearLayoutVerticalButtons);
		progress = (ProgressBar) view.findViewById(R.id.progressBar);

		switch (type)
		{
			// Item removal keeps the text and labels the layout already defines.
			case TYPE_ITEM_REMOVE:

				break;
			case TYPE_DOCUMENT_REMOVE:
				confText.setText(getResources().getString(
				        R.string.remove_confirmation_doc));
				break;
			case TYPE_TOO_MANY_ITEMS:
				confText.setText(getResources().getString(R.string.item_limits));

				buttonYes.setText(getResources().getString(R.string.buy_full));
				buttonNo.setText(getResources().getString(R.string.cancel));
				// The limit message uses a taller button row, set to 100 dp converted to pixels
				// for this screen.
				standardButtons.getLayoutParams().height = (int) dpToPx(100);
				break;
			case TYPE_TOO_MANY_DOCUMENTS:
				confText.setText(getResources().getString(R.string.doc_limits));

				buttonYes.setText(getResources().getString(R.string.buy_full));
				buttonNo.setText(getResources().getString(R.string.cancel));
				break;
			case TYPE_INV_Q:
				// The horizontal row is hidden and the vertical one shown; all five button fields
				// then point into the vertical layout.
				standardButtons.setVisibility(View.GONE);
				verticalButtons.setVisibility(View.VISIBLE);
				buttonNo = (Button) view.findViewById(R.id.buttonDontDeleteV);
				buttonYes = (Button) view.findViewById(R.id.buttonDeleteV);
				button3 = (Button) view.findViewById(R.id.button3V);
				button4 = (Button) view.findViewById(R.id.button4V);
				button5 = (Button) view.findViewById(R.id.button5V);
				button4.setOnClickListener(this);
				button5.setOnClickListener(this);
				// Safe to read without a null check because type can only be TYPE_INV_Q when
				// arguments exist; a missing count reads as 0 through Bundle.getInt.
				int missingCount = getArguments().getInt(HOW_MUCH_MISSING_TAG);
				confText.setText(String.format(getResources().getString(
				        R.string.remanent_question), missingCount));
				buttonYes.setText(getResources().getString(
				        R.string.remanent_question_show));
				buttonNo.setText(getResources().getString(
				        R.string.remanent_question_actual));
				button3.setText(getResources().getString(
				        R.string.remanent_question_zero));
				// Marks the builder non-cancelable, so this question needs one of the buttons to
				// close it.
				builder.setCancelable(false);
				break;
			case TYPE_INV_CONF:
				confText.setText(getResources().getString(R.string.remanent_conf));
				break;
			case TYPE_DB_IMPORT_CONF:
				confText.setText(getResources().getString(R.string.db_replace));
				break;
			case TYPE_DB_REMOVE_ALL:
				confText.setText(getResources().getString(R.string.remove_all));
				break;
			case TYPE_EXISTING_NAME:
				confText.setText(getResources().getString(R.string.existing_name));
				break;
		}

		// Registered after the switch because for TYPE_INV_Q these three fields are only bound
		// inside it.
		buttonNo.setOnClickListener(this);
		buttonYes.setOnClickListener(this);
		button3.setOnClickListener(this);
		AlertDialog dialog = builder.setView(view).create();
		return dialog;
	}

	/**
	 * Converts density-independent pixels to pixels with the display metrics; for example 100 dp
	 * on a density of 2.0 gives 200 px.
	 */
	private float dpToPx(int dp)
	{
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
		        r.getDisplayMetrics());
		return px;
	}

	@Override
	public void onClick(View v)
	{
		// Outside TYPE_INV_Q, button4 and button5 stay null, and the clicked view is never null,
		// so those branches cannot match there.
		if (v == buttonYes)
		{
			mListener.onFirstButtonClicked(type);
			MainActivity.t1 = System.currentTimeMillis();
			this.dismiss();
		} else if (v == buttonNo)
		{
			mListener.onSecondButtonClicked(type);
			dismiss();
		} else if (v == button3)
		{
			mListener.onThirdButtonClicked(type);
			dismiss();
		} else if (v == button4)
		{
			// Unlike the other buttons, the fourth one reports the click but leaves the dialog
			// open.
			mListener.onFourthButtonClicked(type);

		} else if (v == button5)
		{
			mListener.onFifthButtonClicked(type);
			dismiss();
		}

	}

	/** interface for handling buttons actions. */
	public interface OnButtonClicked
	{
		public void onFirstButtonClicked(int type);

		public void onSecondButtonClicked(int type);

		public void onThirdButtonClicked(int type);

		public void onFourthButtonClicked(int type);

		public void onFifthButtonClicked(int type);
	}
}
