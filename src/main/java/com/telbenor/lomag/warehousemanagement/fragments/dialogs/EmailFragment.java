/*
 * Builds a dialog where the user confirms a recipient address and a subject, then writes the
 * shared stock list to a file and hands it to a mail app through a send chooser. onCreateDialog
 * reads the arguments and the list published in MainActivity.ActivityPassData, derives a file
 * name, and fills the fields from the stored address through putDefaultData. onClick validates the
 * address, saves it back to the database, creates the attachment with FileGenerator and passes it
 * to sendViaIntent. Fields set in onCreateDialog (stock, fileName, isDocument) are read later by
 * onClick.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.utils.FileGenerator;
import com.telbenor.lomag.warehousemanagement.utils.Validate;

import java.io.File;
import java.util.ArrayList;

/**This class is used to send stock data via email*/

public class EmailFragment extends DialogFragment implements View.OnClickListener{
	
	private EditText editTextSubject, editTextEmail;
	private TextView textViewFileName;
	private Button buttonSend, buttonCancel;
	
	private File file;
	private ArrayList<Item> stock;
	
	String date, fileName, docName;
	boolean isDocument = false; //is the exported data an invoice or other kind of document?

	/**
	 * The class matches dash, slash, question mark, angle brackets, colon, asterisk, pipe, space
	 * and double quote, each replaced by an underscore; e.g. "Inv 3/12" becomes "Inv_3_12".
	 */
	private final String INV_CHAR_REG = "[-/?<>\\:*| \"]";  //regular expression for invalid characters

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        stock = MainActivity.ActivityPassData.stock;
        date = getArguments().getString("date");
        docName = getArguments().getString("name");
        isDocument = getArguments().getBoolean("isDoc", false);
        
        // A non-empty document name becomes the file name; otherwise the localized stock prefix
        // plus the sanitized date is used, so the "date" argument must be present when no name is
        // given.
        if (docName!=null && docName.length()>0)
      	  fileName = docName.replaceAll(INV_CHAR_REG, "_");
        else fileName = getString(R.string.stock_file_name)+ "_" + date.replaceAll(INV_CHAR_REG, "_");
        
        View view = inflater.inflate(R.layout.email_fragment_view, null);
        
        //get & set the views
        editTextSubject = (EditText) view.findViewById(R.id.EditTextEmailSubject);
        editTextEmail = (EditText) view.findViewById(R.id.editTextEmailAddress);
        textViewFileName = (TextView) view.findViewById(R.id.textViewEmailFileName);
        buttonSend = (Button) view.findViewById(R.id.buttonEmailSend);
        buttonCancel = (Button) view.findViewById(R.id.buttonEmailCancel);
        
        buttonSend.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        
        
        builder.setView(view);
        putDefaultData(fileName);
        
        return builder.create();  
    }
	
	
	private void putDefaultData(String fileName){
		
		Database db = new Database(getActivity());
		editTextSubject.setText(fileName);
		editTextEmail.setText(db.getMail());
		// The subject keeps the name as built, while the shown name is sanitized again, which also
		// covers characters in the localized stock prefix that onCreateDialog left untouched.
		textViewFileName.setText(fileName.replaceAll(INV_CHAR_REG, "_"));
		db.close();
	}
	
	private void sendViaIntent(String email, String subject, File attachment){
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		Uri uri = Uri.fromFile(attachment);
		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(sendIntent, "Send email..."));
		// The chooser starts asynchronously, so the file must still exist when the mail app reads
		// it; deleteOnExit only schedules removal for when the process ends.
		attachment.deleteOnExit();
	}
	
	
	@Override
	public void onClick(View v) {
		
		if (v.getId()==R.id.buttonEmailSend){
			
			//check the email address for errors
			boolean isEmailOk = Validate.isEmailAddress(editTextEmail, true);
			
			// The valid address is stored first so putDefaultData prefills it next time; the
			// dialog is cancelled even when FileGenerator returns null, in which case nothing is
			// sent.
			if (isEmailOk==true){
				
				//update the mail address in the database
				Database db = new Database(getActivity());
				db.updateMail(editTextEmail.getText().toString());
				db.close();
				
				// Attachments always go into one fixed folder on external storage; mkdirs just
				// returns false when it already exists.
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/WarehouseMailAttachments");
				dir.mkdirs();
				//create the file
				file = FileGenerator.createFile(getActivity(), stock, 
						dir.getAbsolutePath(), fileName, isDocument);
				if (file!=null)
					//send the email
					sendViaIntent(editTextEmail.getText().toString(), editTextSubject.getText().toString(), file);
				getDialog().cancel();
			}
			else if (isEmailOk==false)
				editTextEmail.setError(getResources().getString(R.string.wrong_email));			
		}
		else if (v.getId()==R.id.buttonEmailCancel){
			getDialog().cancel();
		}
		
	}

}
