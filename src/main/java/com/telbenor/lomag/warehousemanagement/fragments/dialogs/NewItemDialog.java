/*
 * Shows a dialog that creates a new stock item or edits an existing one, with a name, a barcode, a
 * unit chosen from a spinner and an optional photo. The host activity must implement
 * NewItemDialogListener; the dialog asks it to scan, add a unit, take a photo or confirm a
 * duplicate name, and the host can call back through setBarcode, setUnit, setImage and
 * addItemWithSameName. Units load in the background, so the spinner selection is applied late, in
 * DownloadUnits.onPostExecute. Each barcode edit is checked against the database, and saving
 * either updates the edited item or inserts a new one.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.WarehouseManagementApplication;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NewItemDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
	private ArrayList<Item> itemsWithSameBarcode;
	private ArrayList<Item> stock;
	private ArrayList<Item> allItems;
	private NewItemDialogListener mListener;
	private EditText editTextBarcode;
	private EditText editTextName;
	private TextView textViewNoBarcode;
	private TextView textViewNoName;
	private TextView textViewTitle;
	private ImageView scan;
	private ImageView newUnit;
	private ImageView imageViewCreatePhoto;
	private ImageView imageViewPhoto;
	private TextView textViewNoUnit;
	private Item editItem;
	private Button negative;
	private Button positive;
	private Spinner spinnerUnit;
	private String imagePath;
	private String barcode;
	private int type;
	/**
	 * A spinner position restored from saved state, or -1 when none is pending. onPostExecute
	 * applies it once the adapter exists and then resets it to -1.
	 */
	private int pos = -1;
	private ArrayList<String> units;
	private ArrayAdapter<String> unitsAdapter;

	private long documentId;

	private boolean showKeyboard = false;
	/**
	 * A unit just added through setUnit. The next unit reload selects it once and then clears it.
	 */
	String unit;

	public static final String IS_FULL_SCREEN_TAG = "fullsc";
	public static final String SPINNER_POS_TAG = "spin_pos";
	public static final String IMAGE_PATH = "image_path";

	/**
	 * The item being edited, or null when the dialog creates a new one. It decides between update
	 * and insert, and lets that item keep its own barcode and name.
	 */
	Item item;

	private void findViews(View v){
		editTextBarcode = (EditText) v.findViewById(R.id.editTextDialogBarcode);
		editTextName = (EditText) v.findViewById(R.id.editTextName);
		textViewNoBarcode = (TextView) v.findViewById(R.id.textViewNoBarcodeError);
		textViewNoName = (TextView) v.findViewById(R.id.textViewNoNameError);
		textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
		scan = (ImageView) v.findViewById(R.id.imageViewScanBarcode);
		newUnit = (ImageView) v.findViewById(R.id.imageViewAddNewUnit);
		textViewNoUnit = (TextView) v.findViewById(R.id.textViewWrongCount);
		editTextBarcode.setText(barcode);
		positive = (Button) v.findViewById(R.id.buttonPositive);
		negative = (Button) v.findViewById(R.id.buttonNegative);
		spinnerUnit = (Spinner) v.findViewById(R.id.spinner1);
		imageViewCreatePhoto = (ImageView) v.findViewById(R.id.imageViewCreatePhoto);
		imageViewPhoto = (ImageView) v.findViewById(R.id.imageViewPhoto);
	}

	public void setListenerForCreatePhotoButton(){
		imageViewCreatePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onCreatePhotoClicked();
			}
		});
	}

	/**
	 * The current imagePath is read at click time, so it may be null when no photo has been set
	 * yet.
	 */
	public void setListenerForPhotoButton()
	{
		imageViewPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onPhotoClicked(imagePath);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_item_view, null);
		findViews(view);
		// The watcher is attached before initData fills the barcode, so loading an edited item
		// runs the duplicate-barcode check once. That item's own barcode passes the check.
		editTextBarcode.addTextChangedListener(this);
		scan.setOnClickListener(this);
		newUnit.setOnClickListener(this);
		positive.setOnClickListener(this);
		negative.setOnClickListener(this);
		setListenerForCreatePhotoButton();
		setListenerForPhotoButton();
		// This runs asynchronously, and its onPostExecute runs on the main thread only after this
		// method returns, so the spinner has no adapter for the rest of this method.
		new DownloadUnits().execute();
		Bundle b;
		// Saved state takes precedence over the arguments. Both carry the edited item under the
		// key "item".
		if(savedInstanceState != null) b = savedInstanceState;
		else b = getArguments();
		if(b != null){
			item = b.getParcelable("item");
			if(item != null){
				initData(item);
			}
		}
		if(savedInstanceState != null) {
			pos = savedInstanceState.getInt(SPINNER_POS_TAG);
			imagePath = savedInstanceState.getString(IMAGE_PATH);
			// The spinner has no adapter yet at this point. pos is kept, though, so onPostExecute
			// can reapply it.
			spinnerUnit.setSelection(pos);
		}
		// Gives the host a reference to this dialog, which is the route for its later calls to
		// setBarcode, setUnit, setImage and addItemWithSameName.
		mListener.dialogCreated(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * The photo is shown only for a non-empty path. The unit is selected here only if units have
	 * already loaded; otherwise onPostExecute selects it.
	 */
	private void initData(Item item){
		textViewTitle.setText(getActivity().getResources().getString(R.string.edit_item));
		editTextBarcode.setText(item.getBarcode());
		editTextName.setText(item.getName());
		imagePath = item.getImagePath();
		if(item.getImagePath() != null && !item.getImagePath().equals(""))
			ImageLoader.getInstance().displayImage("file://"+item.getImagePath(), imageViewPhoto);
		if(unitsAdapter != null)
			spinnerUnit.setSelection(unitsAdapter.getPosition(item.getUnit()));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	/**
	 * All three checks always run, so every error is shown at once rather than only the first. The
	 * name and barcode are trimmed, so a name made only of spaces fails.
	 */
	private boolean validate(){
		boolean ok = true;
		String name = editTextName.getText().toString().trim();
		if(name.length() == 0){
			textViewNoName.setVisibility(View.VISIBLE);
			textViewNoName.setText(getResources().getString(R.string.no_name_error));
			ok = false;
		}
		else textViewNoName.setVisibility(View.GONE);
		String barcode = editTextBarcode.getText().toString().trim();
		if(barcode.length() == 0){
			textViewNoBarcode.setVisibility(View.VISIBLE);
			textViewNoBarcode.setText(getResources().getString(R.string.no_code_error));
			ok = false;
		}
		else textViewNoBarcode.setVisibility(View.GONE);
		// Saving needs at least one loaded unit, because createItem reads the spinner's selected item.
		if(unitsAdapter == null || unitsAdapter.getCount() == 0) {
			textViewNoUnit.setVisibility(View.VISIBLE);
			ok = false;
		}
		else textViewNoUnit.setVisibility(View.GONE);
		return ok;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.buttonPositive:
				boolean isOk = validate();
				if(isOk){
					Database db = new Database(getActivity());
					// the free version allows at most 30 items
					if (item == null
							&& !MainActivity.full_version
							&& db.getItemsCount() >= 30){
						mListener.onTooManyItems();
					}
					else {
						String name = editTextName.getText().toString();
						// The name is compared untrimmed, as typed. An edit that keeps its name,
						// or a name not yet in the database, saves directly; otherwise the dialog
						// stays open and the pending item goes to the host, and
						// addItemWithSameName(true, item) saves it later.
						if((item != null && name.equals(item.getName())) || !db.containsName(name)){
							saveToDB();
							dismiss();
						}
						else{
							mListener.addItemWithSameName(createItem());
						}
					}
					db.close();
				}
				break;
			case R.id.buttonNegative:
				dismiss();
				break;
			case R.id.imageViewAddNewUnit:
				mListener.onAskForUnit();
				break;
			case R.id.imageViewScanBarcode:
				mListener.onScanBarcode();
				break;
		}
	}


	/**
	 * The id -1 is a placeholder, which saveItemDB replaces with the edited item's id. validate
	 * must pass first, because reading the selected unit needs a loaded, non-empty adapter.
	 */
	private Item createItem(){
		Item itemNew = new Item(-1, editTextName.getText().toString(), editTextBarcode.getText().toString(),
				spinnerUnit.getSelectedItem().toString(), 0, 0, imagePath);
		return itemNew;
	}
	
	private void saveToDB(){
		saveItemDB(createItem());
	}

	/**
	 * Updates the edited item or inserts a new one.
	 */
	private void saveItemDB(Item i){
		Database db = new Database(getActivity());
		// Copying the edited item's id makes the update target the same row instead of adding a
		// new one.
		if(item != null){
			i.setId(item.getId());
			db.updateItem(i);
		}
		else db.insertItem(i);
		mListener.onDataChange();
		db.close();
	}

	public interface NewItemDialogListener
	{
		void onDataChange();
		void addItemWithSameName(Item i);
		void onScanBarcode();
		void onAskForUnit();
		void dialogCreated(NewItemDialog dialog);
		void onTooManyItems();
		void onCreatePhotoClicked();
		void onPhotoClicked(String photoPath);
	}

	/**
	 * Runs both when the view is created and after setUnit adds a unit. Each run replaces the
	 * adapter with a fresh one.
	 */
	private class DownloadUnits extends AsyncTask<Void, Void, ArrayList<String>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			// A dialog destroyed meanwhile has no activity left to read with.
			Context context = getActivity();
			if (context == null) return null;
			Database database = new Database(context);
			ArrayList<String> items = database.getUnits();
			database.close();
			return items;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			if(result != null && getActivity() != null){
				// create an adapter using a default layout
				unitsAdapter = new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_spinner_item, result);

				unitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				// apply the adapter to the spinner
				spinnerUnit.setAdapter(unitsAdapter);

				NewItemDialog.this.units = result;
				// The selections apply in order, and a later one overrides an earlier one: the
				// edited item's unit, then a newly added unit, then a restored position. For
				// example, after rotation, an item with unit "kg" whose spinner was on position 2
				// ends on position 2.
				if(item != null)
					spinnerUnit.setSelection(unitsAdapter.getPosition(item.getUnit()));
				if(unit != null) {
					spinnerUnit.setSelection(unitsAdapter.getPosition(unit));
					unit = null;
				}
				if(pos != -1){
					spinnerUnit.setSelection(pos);
					pos = -1;
				}
			}
		}
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try
		{
			mListener = (NewItemDialogListener) activity;
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement NewItemDialogListener");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * The flag is set before setText because setText triggers afterTextChanged, which then moves
	 * focus to the name field and opens the keyboard once.
	 */
	public void setBarcode(String s){
		showKeyboard = true;
		editTextBarcode.setText(s);
	}

	/**
	 * The unit is inserted on the calling thread before the reload, so the reload includes it. The
	 * remembered name makes the reload select it.
	 */
	public void setUnit(String s){
		Database db = new Database(getActivity());
		db.insertUnit(s);
		db.close();
		unit = s;
		new DownloadUnits().execute();
	}

	@Override
	public void onSaveInstanceState(Bundle b) {
		super.onSaveInstanceState(b);
		// onCreateView restores these three values, which lets a rotation keep the unit, the photo
		// and edit mode.
		b.putInt(SPINNER_POS_TAG, spinnerUnit.getSelectedItemPosition());
		b.putString(IMAGE_PATH, imagePath);
		b.putParcelable("item", item);
		Log.i(NewItemDialog.class.getName(), spinnerUnit.getSelectedItemPosition()+"");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		Database db = new Database(getActivity());
		if((item != null && s.toString().equals(item.getBarcode())) || !db.containsItem(s.toString()))
		{
			positive.setClickable(true);
			positive.setFocusable(true);
			positive.setTextColor(Color.BLACK);
			textViewNoBarcode.setVisibility(View.GONE);
		}
		else {
			textViewNoBarcode.setText(getResources().getString(R.string.existing_code));
			positive.setClickable(false);
			positive.setFocusable(false);
			positive.setTextColor(Color.GRAY);
			textViewNoBarcode.setVisibility(View.VISIBLE);
		}		
		db.close();
		if(showKeyboard){
			editTextName.setOnFocusChangeListener(new View.OnFocusChangeListener() {				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Posting delays the keyboard request until the focus change has been handled.
					// The activity check covers a dialog that has been detached by the time the
					// post runs.
					editTextName.post(new Runnable() {						
						@Override
						public void run() {
							if(getActivity() != null) {
								InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(editTextName, InputMethodManager.SHOW_IMPLICIT);
							}
						}
					});					
				}
			});
			editTextName.requestFocus();			
			showKeyboard = false;			
		}
	}

	/**
	 * confirmed false leaves the dialog open without saving.
	 */
	public void addItemWithSameName(boolean confirmed, Item item){
		if(confirmed){
			saveItemDB(item);
			dismiss();
		}
	}

	public void setImage(String photoPath)
	{
		Log.i(WarehouseManagementApplication.class.getName(), "New Item Dialog setPath, photoPath:" + photoPath);
		imagePath = photoPath;
		// The view may not exist yet, for example before onCreateView. The path is still kept, and
		// onResume displays it later.
		if (imageViewPhoto != null)
			ImageLoader.getInstance().displayImage("file://" + photoPath, imageViewPhoto);
	}

	@Override
	public void onResume() {
		Log.i(WarehouseManagementApplication.class.getName(), "New Item Dialog onResume, photoPath:" + imagePath);
		// Redisplays the stored photo on every resume, which covers a path set while the view was
		// not showing.
		if(imagePath!=null && imageViewPhoto != null)
		{
			ImageLoader.getInstance().displayImage("file://" + imagePath, imageViewPhoto);
			editTextBarcode.getWidth();
		}
		super.onResume();
	}
}
