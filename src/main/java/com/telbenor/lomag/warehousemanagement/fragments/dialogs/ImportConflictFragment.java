package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.R;

/**Fragment dialog that is used to handle a conflict data when add to stock is called*/

public class ImportConflictFragment extends DialogFragment {
	
	
	private TextView textViewConflictMessage;
	private CheckBox checkBoxUseForAll;
	private Button buttonDontImport, buttonImport;
	private String code;
	
	/**
	 * These are the argument keys. The code is shown in the message, and the position is handed
	 * back to the host unchanged.
	 */
	public static final String CONFLICT_CODE = "code";
	public static final String CONFLICT_ITEM_POS = "pos";
	int conflictItemPos; //position of the item that is in conflict

	//listener to handle the clicks 
	public interface ImportConflictListener{
		void onImportButtonClicked(int conflictItemPos, boolean useForAll);
		void onDontImportButtonClicked(int conflictItemPos, boolean useForAll);
	} 
	
	// Use this instance of the interface to deliver action events
	private ImportConflictListener mListener;
   
	/**
	 * The host activity must implement ImportConflictListener, or attaching fails with
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		
		 // Verify that the host activity implements the callback interface
        try {
            // Instantiate the ImportConflictListener so we can send events to the host
            mListener = (ImportConflictListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ImportConflictListener");
        }
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        code = getArguments().getString(CONFLICT_CODE);
        // getInt returns 0 when the key is missing, so a missing position reports item 0.
        conflictItemPos = getArguments().getInt(CONFLICT_ITEM_POS);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_conflict_items, null);
        
        //get the views and add the on click listener for the buttons
        textViewConflictMessage = (TextView) dialogView.findViewById(R.id.textViewConflictMessage);
        checkBoxUseForAll = (CheckBox) dialogView.findViewById(R.id.checkBoxConflictMessage);
        buttonDontImport = (Button) dialogView.findViewById(R.id.buttonDontImport);
        buttonImport = (Button) dialogView.findViewById(R.id.buttonImport);
        
        textViewConflictMessage.setText(String.format(getString(R.string.conflict_message), code));
        
        //add listener
        buttonDontImport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checkbox is read at click time and sent with the position, so the host
				// decides whether the choice applies to later conflicts.
				boolean useForAll = checkBoxUseForAll.isChecked();
				mListener.onDontImportButtonClicked(conflictItemPos, useForAll);
				// The host is notified before dismiss, while this fragment is still attached.
				dismiss();
			}
		});
        
        buttonImport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean useForAll = checkBoxUseForAll.isChecked();
				// Same contract as the skip button, but reporting an import.
				mListener.onImportButtonClicked(conflictItemPos, useForAll);
				dismiss();
			}
		});
        
        
        builder.setView(dialogView);       
        return builder.create();
	}
	
	
}
