package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.adapters.FileListAdapter;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.file_selector.FileData;
import com.telbenor.lomag.warehousemanagement.file_selector.FileUtils;
import com.telbenor.lomag.warehousemanagement.utils.FileGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;

/**This class is used to ask the user to choose a name and location of the exported file or db*/

public class FileSelectorFragment extends DialogFragment implements View.OnClickListener {

	private Button buttonSave, buttonCancel, buttonNewFolder;
	private EditText editTextFileName;
	private ListView listViewFiles;
	private TextView textViewTitle, textViewExtension;
	//controls for the database import/export request
	public static final String DATABASE_MODE = "db_mode";
	/**
	 * These values go under DATABASE_MODE. FILE_SAVE writes the stock as a file and DB_SAVE copies
	 * the database file. DB_LOAD, LOAD_SCRIPT and the IMPORT_ modes are handed to the host through
	 * OnDBImport.
	 */
	public static final int FILE_SAVE = 0;
	public static final int DB_SAVE = 1;
	public static final int DB_LOAD = 2;
	public static final int LOAD_SCRIPT = 3;
	public static final int UNLOCK = 4;
	public static final int IMPORT_ITEMS = 5;
	public static final int IMPORT_ADD_STOCK = 6;
	public static final int IMPORT_OVERRIDE_STOCK = 7;

	private int mode;
	private FileListAdapter adapter;
	private File currentLocation;
	private ArrayList<Item> stock;
	private String date, fileName;
	/**
	 * This filter is passed to FileUtils.accept. It stays "*.*" unless the mode is FILE_SAVE,
	 * where it becomes ".xls".
	 */
	private String filter = FileUtils.FILTER_ALLOW_ALL;
	private boolean isDocument = false;   //contains a document , not the global stock


	private final String INV_CHAR_REG = "[-/?<>\\:*| \"]";  //regular expression for invalid characters 


	// Use this instance of the interface to deliver notifications    
	private OnDBImport mListener;

	//interface to pass the messages
	public interface OnDBImport{
		void onImportButtonClicked(int mode, String filePath, String fileName);
	}

	/**
	 * The host activity must implement OnDBImport, or attaching fails with ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity){

		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the OnDBImport listener so we can send events to the host
			mListener = (OnDBImport) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement OnDBImport");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		date = getArguments().getString("date");
		stock = MainActivity.ActivityPassData.stock;
		// With no mode argument the dialog behaves as a file export.
		mode = getArguments().getInt(DATABASE_MODE, FILE_SAVE);;	//the user is trying to save or import a db or export a file
		isDocument = getArguments().getBoolean("isDoc", false);
		String name = getArguments().getString("name");
		//substitute all invalid characters in string
		if (name==null)  //imports *.*
			name = "*.*";

		// A null name was replaced by "*.*" above, which the replacement turns into "_._" as the
		// default entry. An empty name falls back to the stock label plus the date, so "date" is
		// required then.
		if (name.length()>0)
			fileName = name.replaceAll(INV_CHAR_REG, "_");
		else fileName = getString(R.string.stock_file_name)+ "_" + date.replaceAll(INV_CHAR_REG, "_");

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		//inflate the fragment layout
		View view = inflater.inflate(R.layout.file_selector_fragment_view, null);
		//pass the default location (given in the database)
		Database db = new Database(getActivity());
		// The dialog opens in the stored default folder. Successful exports overwrite that path,
		// so the next dialog starts where the last one saved.
		String path = db.getDefaultFilePath();
		db.close();
		currentLocation = new File(path);

		//get & set the views
		buttonSave = (Button) view.findViewById(R.id.buttonFileSave);
		buttonCancel = (Button) view.findViewById(R.id.buttonFileCancel);
		buttonNewFolder = (Button) view.findViewById(R.id.buttonNewFolder);
		editTextFileName = (EditText) view.findViewById(R.id.editTextFileName);
		listViewFiles = (ListView) view.findViewById(R.id.listViewFileList);
		textViewTitle = (TextView) view.findViewById(R.id.textViewFileSelectorTitle);
		textViewExtension = (TextView) view.findViewById(R.id.textViewextension);
		editTextFileName.setText(fileName);
		textViewTitle.setText(currentLocation.getAbsolutePath());
		//add the listener
		buttonSave.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		buttonNewFolder.setOnClickListener(this);

		//set what should be shown in some views based on the mode set
		if (mode == FILE_SAVE) //the user is trying to export a file
			filter = ".xls";
		else  { // the user is trying to import or export a database , so extension will not be visible
			textViewExtension.setVisibility(View.INVISIBLE);
			// Import modes hide the new-folder button and relabel Save as import. DB_SAVE keeps
			// both but hides the extension label.
			if (mode == DB_LOAD || mode == LOAD_SCRIPT || mode == IMPORT_ADD_STOCK || mode == IMPORT_ITEMS
					|| mode == IMPORT_OVERRIDE_STOCK){				
				buttonNewFolder.setVisibility(View.GONE); //hide button
				buttonSave.setText(getActivity().getString(R.string.import_db_but));
			}
		}
		//prepare the list of files and add the listener for the item click
		prepareFilesList();

		builder.setView(view);
		return builder.create();
	}

	private void prepareFilesList(){

		//set the listener
		listViewFiles.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				//if the user clicked ../ then display the parent directory if possible
				if (id==0){
					String s = currentLocation.getParent();
					if (s != null) {
						currentLocation = new File(s);
						textViewTitle.setText(currentLocation.getAbsolutePath());
						makeList(currentLocation, filter);
					}
					else
						onItemSelect(parent, position);
				}             

				//a file or directory was clicked
				else
					onItemSelect(parent, position);
			}

		});

		makeList(currentLocation, filter); 
	}

	//prepares the view to shows the selected item
	private void onItemSelect(AdapterView<?> parent, int position){

		//get the item
		FileData item = (FileData)parent.getItemAtPosition( position);

		// The path is rebuilt from the shown name. Unreadable entries are ignored, folders are
		// entered, and a file only copies its name into the name field.
		String s = currentLocation.getAbsolutePath() + File.separator + item.getFileName();
		File f = new File(s);

		if (f.canRead()){
			if (f.isDirectory()){
				currentLocation = f;
				textViewTitle.setText(currentLocation.getAbsolutePath());
				makeList(currentLocation, filter);
			}
			//if it's a file write it's name in the edit text for output
			else if (f.isFile())
				editTextFileName.setText(item.getFileName());
		}
		
	}

	//creates the file list view
	private void makeList(File currentLocation,String filter){

		//contains the data to show file name and file type (file or folder)
		ArrayList<FileData> filesList = new ArrayList<FileData>(); 
		
		//add the parent directory file path if the currentLocation is not the root directory
		String s = currentLocation.getParent();
		// The "../" entry is added only when a parent exists, so the root shows none.
		if (s != null) 
			filesList.add(new FileData("../", 0)); 

		//create a list of the files in the currentLocation and filter the list
		File[] files = currentLocation.listFiles(); 
		// listFiles returns null for a path that is not a readable folder. The list then holds at
		// most "../".
		if (files != null) { 
			//temporary array of files are added to this list to be added to the filesList
			ArrayList<FileData> lContent = new ArrayList<FileData>(); 

			//only use files accepted by the filter
			for (int i = 0; i < files.length; i++) { 

				File currentFile = files[i];
				if (FileUtils.accept(currentFile, filter)){
					int type;
					//check if is a directory or a file
					if (currentFile.isDirectory())
						type = 1;
					else type = 2;

					lContent.add(new FileData(files[i].getName(), type));                      
				}
			} 

			//add the files found in the directory and sort it
			filesList.addAll(lContent); 
			// The sort includes "../", so its place depends on the FileData ordering.
			Collections.sort(filesList); 
		}		

		if (listViewFiles != null){
			adapter = new FileListAdapter(getActivity(), filesList);
			listViewFiles.setAdapter(adapter);
		}
	}

	public String getSelectedFileName(){

		return editTextFileName.getText().toString();
	}

	public File getCurrentLocation(){

		return currentLocation;
	}

	@Override
	public void onClick(View v) {

		if (v.getId()==R.id.buttonFileSave){
			String text = getSelectedFileName();
			if ( checkFileName(text)){
				// The typed name is joined to the folder as entered, without replacing invalid
				// characters.
				String filePath = getCurrentLocation().getAbsolutePath() + File.separator + text;
				if (mode == FILE_SAVE){ //the user had asked to export an xls file
					int errorMessage = 0;

					//file cannot be written
					File file = new File(filePath);
					// Only an existing file that cannot be written blocks the export. A new name
					// always passes this check.
					if (file.exists()){
						if (!file.canWrite())
							errorMessage = R.string.cannotSaveFileMessage;
					}
					if (errorMessage != 0){
						Toast t = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
					else {		
						Toast.makeText(getActivity(), getResources().getString(R.string.saved_in) +
								filePath, Toast.LENGTH_SHORT).show();
						//export the file
						handleFile(getCurrentLocation().getAbsolutePath());
						dismiss();
					}
				}
				else if (mode == DB_SAVE){  //the user is trying to export a database 
					// The database copy uses the typed name exactly, with no extension added.
					exportDB(getCurrentLocation().getAbsolutePath(), text);
					//remember the selected path when opening the next time the db export fragment
					Database db = new Database(getActivity());
					db.updateDefaultFilePath(currentLocation.getAbsolutePath());
					db.close();
					dismiss();
				}
				else if (mode == DB_LOAD || mode==LOAD_SCRIPT || mode == IMPORT_ITEMS
						|| mode == IMPORT_ADD_STOCK || mode == IMPORT_OVERRIDE_STOCK){ // the user is trying to import a database or csv file
					// The folder and the name are passed separately to the host, which receives
					// the current mode to pick the import kind.
					mListener.onImportButtonClicked(mode, getCurrentLocation().getAbsolutePath(), text); 
					dismiss();
				}	
			}
		} //button save is pressed

		else if (v.getId()==R.id.buttonNewFolder){
			openNewFolderDialog();
		}

		else if (v.getId()==R.id.buttonFileCancel){
			dismiss();
		}

	}

	//export the db to the file with path and name
	private void exportDB(String path, String fileName) {
		Database db = new Database(getActivity());
		String currentDBPath = db.getDatabasePath(); 
		String backupDBPath = path+File.separator+fileName; 
		File currentDB = new File(currentDBPath);
		File backupDB = new File(backupDBPath);

		try {
			// The live database file is copied byte for byte from offset 0. FileOutputStream
			// truncates an existing target, so it is overwritten.
			try (FileChannel src = new FileInputStream(currentDB).getChannel();
					FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
				dst.transferFrom(src, 0, src.size());
			}
			Toast.makeText(getActivity(), String.format(getString(R.string.db_exported), path), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), getActivity().getString(R.string.export_error), Toast.LENGTH_LONG).show();
		}
	}

	//handles the engine work to export the file
	private void handleFile(String path){
		FileGenerator.createFile(getActivity(), stock, path, editTextFileName.getText().toString(), isDocument);
		//remember the selected path when opening the next time the export fragment
		Database db = new Database(getActivity());
		db.updateDefaultFilePath(currentLocation.getAbsolutePath());
		db.close();
	}

	//shows the dialog to create a new folder
	private void openNewFolderDialog(){

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle(R.string.newFolderButtonText);
		alert.setMessage(R.string.newFolderDialogMessage);

		// Set an EditText view to get user input 
		final EditText input = new EditText(getActivity());
		alert.setView(input);

		//get the text the user entered, and create the folder with that name
		alert.setPositiveButton(R.string.createButtonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// The typed folder name is sanitized, so "a/b" creates a single folder "a_b".
				// mkdir fails if the folder exists or its parent is missing.
				File folder = new File(currentLocation.getAbsolutePath()+File.separator+
						input.getText().toString().replaceAll(INV_CHAR_REG, "_"));
				if (folder.mkdir()){
					Toast t = Toast.makeText(getActivity(), R.string.folderCreationOk, Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					// The list is rebuilt so the new folder appears.
					makeList(currentLocation, filter);
				}
				else {
					Toast t = Toast.makeText(getActivity(), R.string.folderCreationError, Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}

		});

		alert.show();
	}


	/**
	 * Only an empty name is rejected, with a message. A name of spaces passes.
	 */
	boolean checkFileName(String fName){
		boolean res = true;
		//the user has not selected any file name
		if (fName.length()==0){
			res = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.fileNameFirstMessage);
			builder.setNeutralButton(R.string.okButtonText, null);
			builder.show();
		}
		return res;
	}
}
