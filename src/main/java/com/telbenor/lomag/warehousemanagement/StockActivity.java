package com.telbenor.lomag.warehousemanagement;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.DateSlider.DateSlider;
import com.telbenor.lomag.warehousemanagement.DateSlider.DateTimeSlider;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.StockFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.AskDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ConfirmationDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.DateTimeDialogFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.EmailFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ExportDialogFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.FileSelectorFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.NewItemDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.RemoveDialogFragment;
import com.telbenor.lomag.warehousemanagement.utils.CodeFormatsGenerator;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;
import com.telbenor.lomag.warehousemanagement.utils.DialogUtils;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activity which handles stock in application.
 * Handles significant aspect of the app functionality like:
 * - Menu Buttons (Add, Remove, Export, Date)
 * - Item Adding (Dialog for adding new item)
 * - Barcode Scanning (called from NewItemDialog)
 * - Data exporting (Emailing and file)
 *
 */
public class StockActivity extends ActionBarActivity implements DateTimeDialogFragment.DateTimeDialogListener, View.OnClickListener, RemoveDialogFragment.OnRemovedButtonClickedListener, ConfirmationDialog.OnButtonClicked, ExportDialogFragment.ExportDialogListener, NewItemDialog.NewItemDialogListener, StockFragment.StockListener, TextWatcher, AskDialog.OnQuestionAnswerd, FileSelectorFragment.OnDBImport {

    //Intent and bundle keys.
    public static final String ITEM_ID = "item";
    public static final String DATE_ID = "date";
    public static final String NAME_TAG = "name";

    //Stock passed to StockFragment setStock().
    public static ArrayList<Item> stockForSearch = null;

    public static final String IS_DOCUMENT_TAG = "isDoc";
    public static final String IS_SEARCHED_TAG = "search";
    public static final String STOCK_ID = "stock";
    public static final String STOCK_NEW_ID = "stock_new";


    static final int REQUEST_IMAGE_CAPTURE = 1;//Code for image capture.

    public static String mCurrentPhotoPath;    //Path to actualy taken image.


    private NewItemDialog itemDialog;          //Dialog for adding new item.
    private TextView textViewDate;             //TextView showing the date.
    private RelativeLayout dateLayout;         //RelativeLayout for date (bottom left corner).
    private LinearLayout addLayout;            //LinearLayout for add operation.
    private LinearLayout exportLayout;         //LinearLayout for export operation.
    private LinearLayout removeLayout;         //LinearLayout for remove operation.
    private EditText search;                   //Search EditText in action bar (visible).
    private ImageView searchImage;             //ImageView with searching image (visible).
    private long docId;                        //Id of document to be show.
    private boolean isSearched;                //Flag signing that activity is used to display items for search.
    Date currentDate;                          //Actually displayed date.
    private ArrayList<Long> ids;               //Ids of Items to be removed.

    private StockFragment stockFragment;       //Fragment with actual core functionality of the StockActivity.
    private Item itemToSave;                   //Item to save when item with the same exists. Used to keep rotation data.


    private static final int CODE = 265;                //Code for scanning barcodes.



    private String docName = "";                        //Name of actually displayed document.


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Add additional error handler.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException
                (StockActivity.this));

        //Handle screen rotation.
        if (savedInstanceState != null){
            // Restores the item waiting for the same-name confirmation, saved in
            // onSaveInstanceState, so answering that dialog after a rotation still has the item to
            // add.
            itemToSave = savedInstanceState.getParcelable(ITEM_ID);
        }
        setContentView(R.layout.stock_activity);

        //Pre-initialiase variables.
        currentDate = new Date();

        // A docId of -1 means no single document, so the whole stock is shown. Any other value
        // shows one document. The search flag turns the screen into an item chooser that returns
        // its pick to the caller.
        docId = getIntent().getLongExtra("docId", -1);
        isSearched = getIntent().getBooleanExtra(IS_SEARCHED_TAG, false);


        // Create new fragment and transaction
        stockFragment = new StockFragment();
        // The static list is a one-shot handoff: a caller sets it before starting this activity,
        // and it is cleared right after being passed on so a later instance does not show the same
        // list again. A null value is passed on as is.
        stockFragment.setStock(stockForSearch);
        stockForSearch = null;
        Bundle b = new Bundle();
        b.putLong("docId", docId);
        b.putBoolean(IS_SEARCHED_TAG, isSearched);
        stockFragment.setArguments(b);

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.enter,
                        R.anim.exit,
                        R.anim.pop_enter,
                        R.anim.pop_exit)
                .replace(R.id.container, stockFragment).commit();

        //Set listeners to menu buttons.
        addLayout = (LinearLayout) findViewById(R.id.linearLayoutAddButton);
        removeLayout = (LinearLayout) findViewById(R.id.linearLayoutRemoveButton);
        exportLayout = (LinearLayout) findViewById(R.id.linearLayoutExportButton);
        dateLayout = (RelativeLayout) findViewById(R.id.LinearLayoutDate);
        textViewDate = (TextView) findViewById(R.id.textViewDate);
        textViewDate.setText(String.format(getResources().getString(R.string.state_for_day), DateParser.parseDateToDisplayFormat(currentDate)));
        search = (EditText) findViewById(R.id.editTextSearch);
        searchImage = (ImageView) findViewById(R.id.imageViewSearch);
        search.addTextChangedListener(this);


        // Document mode and search mode both hide the date picker. Document mode also hides add
        // and remove and keeps export. Search mode hides the whole menu bar.
        if (docId != -1 || isSearched) {
            LinearLayout menuBar = (LinearLayout) findViewById(R.id.linearLayoutMenu);
            //Menu bar if is for single document. Don't show date.
            dateLayout.setVisibility(View.GONE);
            if (!isSearched) {
                //Don't allow for removing and adding to single document.
                removeLayout.setVisibility(View.GONE);
                addLayout.setVisibility(View.GONE);
            } else {
                //If search aspect is used.(search in whole database) hide full menu bar.
                menuBar.setVisibility(View.GONE);
            }
        }
        // The database is opened only to read the document name. docName stays empty in stock and
        // search modes, and that is what the email and export dialogs receive.
        if (docId != -1){
            Database db = new Database(this);
            //Get name of document.
            docName  = db.getDocName(docId);
            db.close();
        }

        //Set listeners.
        addLayout.setOnClickListener(this);
        removeLayout.setOnClickListener(this);
        exportLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        searchImage.setOnClickListener(this);

        initActionBar();
    }

    /**
     * Initialize action bar.
     */
    public void initActionBar() {
        //Set title based on Activity.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (docId == -1 || isSearched) {
            if (isSearched){
                actionBar.setTitle(getResources().getString(R.string.choose_item));
            }
            else
                actionBar.setTitle(getResources().getString(R.string.stock_title));
        }
        else if (docId!= -1)
            actionBar.setTitle(getResources().getString(R.string.documents_title));

    }






    /**
     * Date and Time dialog listener. Called after date
     * was selected in DateTimeDialogFragment
     */
    @Override
    public void onDateTimeDialogPositiveClick(Date date) {
        // The fragment gets the new date before the label changes, so the list and the label show
        // the same day.
        stockFragment.setDate(date);
        currentDate = date;
        textViewDate.setText(String.format(getResources().getString(R.string.state_for_day), DateParser.parseDateToDisplayFormat(date)));
    }


    /**
     * OnClick method handles all clicks from main screen menu.
     * @param v - View clicked.
     *          Called when any view from menu line/bar is clicked.
     */
    @Override
    public void onClick(View v) {
        if (v == addLayout) {
            //Add click.
            //Start New Item Dialog Fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            itemDialog = new NewItemDialog();

            Bundle b = new Bundle();

            itemDialog.show(fragmentManager, "dialog");

        } else if (v == removeLayout) {
            //Remove click.
            //Show remove dialog
            FragmentManager fragmentManager = getSupportFragmentManager();
            RemoveDialogFragment mDialog = new RemoveDialogFragment();
            mDialog.show(fragmentManager, "dialog");

        } else if (v == exportLayout) {
            //Start Export Dialog Fragment showing user possible export actions.
            FragmentManager fragmentManager = getSupportFragmentManager();
            ExportDialogFragment mDialog = new ExportDialogFragment();
            mDialog.show(fragmentManager, "dialog");

        } else if (v == dateLayout) {
            //Start date and time dialog for changing date.
            showDialog(0);
        }
        else if (v == searchImage){
            //Hide keyboard.
            StockActivity.hideSoftKeyboard(this);
        }
    }

    /**
     * Method for hidding keyboard.
     * @param activity activity from which keyboard should hide.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // The activity must have a focused view when this is called, because its window token is
        // used.
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void removeClicked(ArrayList<Long> ids) {
        //Method for removing selected items.

        //Call confirmationDialog for making sure user wants to delete items.
        FragmentManager fragmentManager = getSupportFragmentManager();
        ConfirmationDialog mDialog = new ConfirmationDialog();
        Bundle b = new Bundle();
        b.putInt("type", ConfirmationDialog.TYPE_ITEM_REMOVE);
        mDialog.setArguments(b);
        mDialog.show(fragmentManager, "dialog");
        // Setting the ids after show() still works: the confirmation callback runs on a later
        // click, and by then the field holds this list.
        this.ids = ids;

    }

    /**
     * Type codes must match the ones put in the ConfirmationDialog bundles: TYPE_ITEM_REMOVE from
     * removeClicked, 6 from onTooManyItems, TYPE_EXISTING_NAME from addItemWithSameName. Other
     * codes do nothing here.
     */
    @Override
    public void onFirstButtonClicked(int type) {
        //Method implementing ConfirmationDialog.
        if (type == ConfirmationDialog.TYPE_ITEM_REMOVE) {
            //Delete item, after clicking ok button in alert dialog .
            Database db = new Database(this);
            db.deleteItems(ids);
            db.close();
            stockFragment.update();
        } else if (type == 6) {
            //Open store page of the paid version of app.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.telbenor.lomag.warehousemanagementpay"));
            startActivity(intent);
        }
        else if (type == ConfirmationDialog.TYPE_EXISTING_NAME){
            // Hands the item stored by addItemWithSameName, or restored after rotation, back to
            // the dialog that last reported itself.
            itemDialog.addItemWithSameName(true, itemToSave);
        }
    }

    @Override
    public void onSecondButtonClicked(int type) {

    }

    @Override
    public void onThirdButtonClicked(int type) {

    }

    @Override
    public void onFourthButtonClicked(int type) {

    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }



    @Override
    public void onEmailButtonClicked() {
        //Show EmailFragment for emailing stock.
        FragmentManager fragmentManager = getSupportFragmentManager();
        EmailFragment mailFragment = new EmailFragment();
        Bundle b = new Bundle();
        // The stock goes through a static field, not the bundle, and must be set before the
        // fragment is shown.
        MainActivity.ActivityPassData.stock = stockFragment.getActualStock();
        b.putString(DATE_ID, stockFragment.getDisplayDate());
        b.putString(NAME_TAG, docName);
        // True only when one document is shown outside search mode.
        b.putBoolean(IS_DOCUMENT_TAG, docId != -1 && !isSearched);
        mailFragment.setArguments(b);
        mailFragment.show(fragmentManager, "dialog");

    }

    @Override
    public void onExportFileButtonClicked() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FileSelectorFragment fileSelectorFragment = new FileSelectorFragment();
        Bundle b = new Bundle();
        MainActivity.ActivityPassData.stock = stockFragment.getActualStock();
        b.putBoolean(IS_DOCUMENT_TAG, docId != -1 && !isSearched);
        b.putString(NAME_TAG, docName);

        // Export labels the data with this activity's current date, while email uses the date
        // string the fragment reports.
        b.putString(StockActivity.DATE_ID,
                     DateParser.parseDateToDisplayFormat(currentDate));
        fileSelectorFragment.setArguments(b);
        fileSelectorFragment.show(fragmentManager, "dialog");
    }



    @Override
    public Intent getSupportParentActivityIntent() {
        // Up navigation acts like Back. Returning null means the support library has no parent
        // intent and starts nothing more.
        onBackPressed();
        return null;
    }





    @Override
    public void onDataChange() {
        stockFragment.update();
    }

    /**
     * Start item history activity.
     *
     * @param itemId - Id of Item that user want's to see history of.
     */
    @Override
    public void onHistoryButtonClick(long itemId) {
        Intent i = new Intent(this, ItemHistoryActivity.class);

        // The item id travels under the "docId" key.
        i.putExtra("docId", itemId);
        startActivity(i);
    }

    @Override
    public void onEditButtonClick(Item stockItem) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        itemDialog = new NewItemDialog();

        Bundle b = new Bundle();
        b.putParcelable(ITEM_ID, stockItem);
        itemDialog.setArguments(b);
        itemDialog.show(fragmentManager, "dialog");
    }

    private void handleIntent(Intent intent) {
        // Only search intents are handled. The query goes to the same filter as the search field.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            stockFragment.filter(query);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        //Do nothing.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //Do nothing.
    }

    @Override
    public void afterTextChanged(Editable s) {
        //Filter for contents of StockFragment if edit text of this activity changes.
        String text = s.toString();
        // The fragment is created before this listener is added in onCreate. The check guards
        // callbacks that arrive without it.
        if (stockFragment != null)
            stockFragment.filter(text);
    }

    @Override
    public void onAskForUnit() {
        //Show AskDialog
        FragmentManager fragmentManager = getSupportFragmentManager();
        AskDialog mDialog = new AskDialog();
        mDialog.show(fragmentManager, "dialog");

    }

    @Override
    public void onScanBarcode() {
        //Open Barcode reader activity.
        Intent i = new Intent(this, ScanningActivity.class);
        i.putExtra("new_item_mode", true);
        //Set available code formats to scanner.
        String formats = CodeFormatsGenerator.generateScanFormats(this);
        // Restricts the scanner to the code formats generated for this context.
        i.putExtra("SCAN_FORMATS", formats);
        startActivityForResult(i, CODE);
    }

    @Override
    public void onAnswer(String answer) {
        itemDialog.setUnit(answer);
    }

    /**
     * Keeps the dialog that reported itself last. Unit answers, scan results and photos are sent
     * to this reference.
     */
    @Override
    public void dialogCreated(NewItemDialog dialog) {
        //NewItemDialog generated. Save reference.
        itemDialog = dialog;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CODE) {
            // Only a successful scan changes the open dialog. A cancelled scan leaves it as it
            // was.
            if (resultCode == Activity.RESULT_OK) {
                itemDialog.setBarcode(data.getStringExtra("new_item_mode"));
            }
        }
        // The camera writes to the EXTRA_OUTPUT file and returns no path, so the path saved in
        // createImageFile is used. The dialog may be gone by the time the camera returns, so it is
        // checked first.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            if (itemDialog != null)
                itemDialog.setImage(mCurrentPhotoPath);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onItemSelected(Item i) {
        //Return selected item to the caller.
        Intent intent = new Intent();
        // Item is a Parcelable, so the whole item goes back to the caller under the "item" key.
        intent.putExtra(ITEM_ID, i);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onImportButtonClicked(int type, String path, String file) {
        //Do nothing.
    }

    @Override
    public void onTooManyItems() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ConfirmationDialog mDialog = new ConfirmationDialog();
        Bundle b = new Bundle();
        b.putInt("type", 6);
        mDialog.setArguments(b);
        mDialog.show(fragmentManager, "dialog");
    }

    @Override
    public void addItemWithSameName(Item i) {
        itemToSave = i;
        FragmentManager fragmentManager = getSupportFragmentManager();
        ConfirmationDialog mDialog = new ConfirmationDialog();
        Bundle b = new Bundle();
        b.putInt("type", ConfirmationDialog.TYPE_EXISTING_NAME);
        mDialog.setArguments(b);
        mDialog.show(fragmentManager, "dialog");
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate. A null item is saved and restored as null.
        outState.putParcelable(ITEM_ID, itemToSave);
    }

    @Override
    public void onFifthButtonClicked(int type) {


    }

    @Override
    public void onExceptionOccured(Throwable e) {
        Intent crashedIntent = new Intent(this,
                ErrorActivity.class);
        crashedIntent.putExtra("error", e.getMessage());
        // CLEAR_TOP removes activities above an existing ErrorActivity in the task instead of
        // stacking another one on top.
        crashedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        crashedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(crashedIntent);

    }



    /**
     * OnDateSetListener for DateSlider dialog.
     */
    private DateSlider.OnDateSetListener mDateTimeSetListener =
            new DateSlider.OnDateSetListener() {
                @Override
                public void onDateSet(DateSlider view, Calendar selectedDate) {
                    // Seconds are zeroed so the chosen time has minute precision. Milliseconds
                    // keep their current value.
                    selectedDate.set(Calendar.SECOND, 0);
                    Date selected = selectedDate.getTime();
                    stockFragment.setDate(selected);
                    currentDate = selected;

                    textViewDate.setText(String.format(getResources().getString(R.string.state_for_day),
                            DateParser.parseDateToDisplayFormat(selected)));
                }
            };




    /**
     * Override date and Time dialog show method.
     *
     * @param id - Id of Dialog to be shown.
     * @return - Dialog to be shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is ignored: every request builds a date-time slider that starts at the current
        // time.
        Calendar c = Calendar.getInstance();
        return new DateTimeSlider(this, mDateTimeSetListener, c);
    }

    @Override
    public void onCreatePhotoClicked() {
        dispatchTakePictureIntent();
    }
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(
                Environment.DIRECTORY_PICTURES);
        // createTempFile puts a random part between the prefix and ".jpg". Two photos taken in the
        // same second still get separate files, named like JPEG_<stamp>_<random>.jpg.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save the file path.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e(getClass().getName(), "", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                // The authority must match a FileProvider declared for this app. It ends in "full"
                // or "free" according to MainActivity.full_version, so each variant uses its own
                // authority.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.example.android.fileprovider" +( MainActivity.full_version?"full" : "free"),
                        photoFile);
                List<ResolveInfo> resInfoList =
                        getPackageManager().queryIntentActivities(takePictureIntent,
                                                                         PackageManager.MATCH_DEFAULT_ONLY);

                // Write and read access is granted to every activity that can take the picture,
                // because on older platforms the intent flags are not applied to an EXTRA_OUTPUT
                // URI. These grants last until revoked.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, photoURI,
                                              Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                                      Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    public void onImageButtonClick(String imagePath) {
        DialogUtils.showImageDialog(StockActivity.this, imagePath);

    }

    @Override
    public void onPhotoClicked(String imagePath) {
        DialogUtils.showImageDialog(StockActivity.this, imagePath);
    }
}
