/*
 * Shows a read-only summary of the last add-to-stock import, with the count of items added, items
 * already present and items rejected, and one button that closes it. The three numbers are read
 * from static counters on MainActivity when the dialog is built, so they must be set before it is
 * shown, and later changes do not update it.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;

/**Fragment dialog to show to the user the result of the add to stock operation
 */

public class ImportSummaryFragment extends DialogFragment{
	
	private TextView textViewImported, textViewAlreadyExisting, textViewWrong;
	private Button buttonOk;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.imported_data_fragment, null);
        
        //get the views and add the on click listener for the button
        textViewImported = (TextView) dialogView.findViewById(R.id.textViewAddedItems);
        textViewAlreadyExisting = (TextView) dialogView.findViewById(R.id.textViewAlreadyAddedItems);
        textViewWrong = (TextView) dialogView.findViewById(R.id.textViewWrongItems);
        buttonOk = (Button) dialogView.findViewById(R.id.buttonPositive);
        
        // Each resource string is a format pattern that receives one counter; e.g. with importedNr
        // at 12, the first line shows that pattern with 12 filled in.
        textViewImported.setText(String.format(getString(R.string.items_added), MainActivity.importedNr));
        textViewAlreadyExisting.setText(String.format(getString(R.string.items_already_existing), MainActivity.alreadyExNr));
        textViewWrong.setText(String.format(getString(R.string.wrong_import), MainActivity.wrongImportNr));
        
        //add listener
        buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing passes no result back to the host; the dialog only reports.
				dismiss();
			}
		});
        
        builder.setView(dialogView);       
        return builder.create();
	}

}
