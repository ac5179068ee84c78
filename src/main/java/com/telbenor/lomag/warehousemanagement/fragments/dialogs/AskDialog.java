package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telbenor.lomag.warehousemanagement.R;

/**
 * Asks for the name of a new unit and hands it to the host activity, which adds the unit. An
 * empty name is not handed on: the field shows an error and the dialog stays open.
 */
public class AskDialog extends DialogFragment implements View.OnClickListener {

	private EditText editTextUnitName;
	private Button positive;
	private Button negative;
	private OnQuestionAnswerd mListener;

	public interface OnQuestionAnswerd {
		void onAnswer(String answer);
	}

	/**
	 * The host activity must implement OnQuestionAnswerd, or attaching fails with
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnQuestionAnswerd) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnQuestionAnswerd");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.ask_unit_dialog, null);
		editTextUnitName = (EditText) view.findViewById(R.id.editTextUnitName);
		positive = (Button) view.findViewById(R.id.buttonUnitOk);
		negative = (Button) view.findViewById(R.id.buttonUnitCancel);
		positive.setOnClickListener(this);
		negative.setOnClickListener(this);
		builder.setTitle(R.string.new_unit_title);
		builder.setView(view);
		return builder.create();
	}

	@Override
	public void onClick(View v) {
		if (v == positive) {
			String name = editTextUnitName.getText().toString().trim();
			if (name.length() == 0) {
				editTextUnitName.setError(getString(R.string.no_name_error));
			} else {
				mListener.onAnswer(name);
				dismiss();
			}
		} else if (v == negative) {
			dismiss();
		}
	}
}
