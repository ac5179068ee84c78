package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.telbenor.lomag.warehousemanagement.R;

//class to manage the dialog to choose export/mail

public class ExportDialogFragment extends DialogFragment implements View.OnClickListener{
	
	/**
	 * The whole row layouts act as buttons. Their ids select the branch in onClick.
	 */
	private LinearLayout layoutSaveInFile;
	private LinearLayout layoutSendMail;
	
	//listener to handle the clicks 
	public interface ExportDialogListener{
		void onExportFileButtonClicked();
		void onEmailButtonClicked();
	} 
	
	// Use this instance of the interface to deliver action events
	private ExportDialogListener mListener;
	
	/**
	 * Any activity that shows this dialog must implement ExportDialogListener, or attaching fails
	 * with ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity){
		
		super.onAttach(activity);
		 // Verify that the host activity implements the callback interface
        try {
            // Instantiate the ExportDialogListener so we can send events to the host
            mListener = (ExportDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ExportDialogListener");
        }
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.send_file_fragment_view, null);
        
        //get the click-able linear layouts
        layoutSaveInFile = (LinearLayout) view.findViewById(R.id.linearLayoutFileSaveSave);
        layoutSendMail = (LinearLayout) view.findViewById(R.id.linearLayoutFileSaveMail);
        
        AlertDialog dialog = builder.setView(view)
               .create();
        
        layoutSaveInFile.setOnClickListener(this);
        layoutSendMail.setOnClickListener(this);
        
        return dialog;
    }
	

	@Override
	public void onClick(View v) {
		
		//layout send mail is clicked
		if (v.getId()==R.id.linearLayoutFileSaveMail){
			// The dialog is cancelled first and the host is notified afterwards, so the host's
			// handler runs with this dialog already closing.
			this.getDialog().cancel();
			mListener.onEmailButtonClicked();
		}
		//layout save in file is clicked
		else if (v.getId()==R.id.linearLayoutFileSaveSave){
			this.getDialog().cancel();
			mListener.onExportFileButtonClicked();
		}
	}
	

}
