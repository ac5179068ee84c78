package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.R;

/**
 * Takes a code to unlock the full version. Checking a code needs the maker's key, which this
 * build does not have, so every code is refused: the dialog says so and the full version stays
 * locked. Nothing is stored.
 */
public class UnlockDialog extends DialogFragment implements View.OnClickListener {

	private TextView textViewMessage;
	private Button positive;
	private Button negative;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.unlock_code_dialog, null);
		textViewMessage = (TextView) view.findViewById(R.id.textViewUnlockMessage);
		positive = (Button) view.findViewById(R.id.buttonUnlock);
		negative = (Button) view.findViewById(R.id.buttonUnlockCancel);
		positive.setOnClickListener(this);
		negative.setOnClickListener(this);
		builder.setTitle(R.string.unlock_title);
		builder.setView(view);
		return builder.create();
	}

	@Override
	public void onClick(View v) {
		if (v == positive) {
			// No code can be checked without the key, so none is accepted.
			textViewMessage.setText(R.string.unlock_refused);
			textViewMessage.setVisibility(View.VISIBLE);
		} else if (v == negative) {
			dismiss();
		}
	}
}
