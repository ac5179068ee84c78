/*
 * Enters document elements by hand, one NewDocumentElementDialog fragment at a time, which init
 * swaps into the container. Each fragment gets the old stock through the static ActivityPassData
 * field and the new stock from StockControl as a MapItemParcel. Saved items go to StockControl
 * and, for releases, into a barcode-keyed map of removed items. Several confirmation dialogs share
 * the OnButtonClicked callbacks and are told apart by their type. Ending an inventory checks for
 * stock not yet counted and may add it before a summary opens, while other types clear the
 * unfinished-document mark and close. StockControl, removed items, type, id, date and a pending
 * same-name item survive recreation through the saved-state bundle.
 */
package com.telbenor.lomag.warehousemanagement;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.AskDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ConfirmationDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.NewDocumentElementDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.NotUsedElementsDialogFragment;
import com.telbenor.lomag.warehousemanagement.utils.DialogUtils;
import com.telbenor.lomag.warehousemanagement.utils.MapItemParcel;
import com.telbenor.lomag.warehousemanagement.utils.StockControl;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NewNoScanDocElActivity extends ActionBarActivity
        implements NewDocumentElementDialog.NewDocumentElementDialogListener,
        ConfirmationDialog.OnButtonClicked, NotUsedElementsDialogFragment.NotUsedElementsListener,
        AskDialog.OnQuestionAnswerd {

    /**
     * Current element fragment, replaced on each init and also reassigned in
     * onCreate(NewDocumentElementDialog) when a fragment, including a restored one, is created.
     */
    private NewDocumentElementDialog newDocElFragment;
    /**
     * Set both when shown and by the dialog's own onCreate callback, so onAddButtonClick dismisses
     * the live instance even after recreation.
     */
    private DialogFragment notUsedDialog;

    private long docId;
    private int type;
    /**
     * Set only on a fresh start; after recreation the stock comes from the restored stockControl
     * instead.
     */
    private ArrayList<Item> initStock;
    private String date;
    /**
     * Tracks old and new stock for docId; it is parcelled across recreation and is given this
     * activity again through setContext after unparcelling.
     */
    private StockControl stockControl;
    private static final String STOCK_CONTROL_TAG = "stock_control";
    private static final String REMOVED_TAG = "removed_items";

    /**
     * onResult and resultItem carry a search result from onActivityResult to onPostResume, so the
     * fragment replace happens once the activity has resumed.
     */
    private boolean onResult = false;
    private Item resultItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        setContentView(R.layout.activity_main);

        // The restore path does not call init; the fragment manager restores the element fragment,
        // which then calls onCreate(NewDocumentElementDialog).
        if(savedInstanceState != null){
            type = savedInstanceState.getInt("doc_type");
            stockControl = savedInstanceState.getParcelable(STOCK_CONTROL_TAG);
            stockControl.setContext(this);
            // REMOVED_TAG is written on every onSaveInstanceState, so the parcel is present
            // whenever saved state is.
            removedItems = ((MapItemParcel) savedInstanceState.getParcelable(REMOVED_TAG)).getMap();
            docId = savedInstanceState.getLong("docId");
            date = savedInstanceState.getString("date");
            // itemToSave is kept under ITEM_TO_SAVE_TAG so the pending same-name dialog can still
            // save it.
            itemToSave = savedInstanceState.getParcelable(ITEM_TO_SAVE_TAG);
            initActionBar();
        }
        else {
            type = getIntent().getIntExtra("doc_type", 0);
            date = getIntent().getStringExtra("date");
            docId = getIntent().getLongExtra("docId", 0);
            // Stock placed in the static field by NewDocumentActivity just before it started this
            // activity.
            initStock = MainActivity.ActivityPassData.stock;

            MapItemParcel map = getIntent().getParcelableExtra("new_el");
            // With a "new_el" map in the intent, StockControl starts from those new elements;
            // otherwise it is built with the date string.
            if (map != null){
                stockControl = new StockControl(this, docId, initStock, map.getMap());
            }
            else {
                stockControl = new StockControl(this, date, docId, initStock);
            }

            init(null);
        }
    }


    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    protected void onPostResume() {
        if(onResult){
            onResult = false;
            // A cancelled search leaves resultItem null, so this opens a blank element instead of
            // a prefilled one.
            init(resultItem);
            resultItem = null;
        }
        super.onPostResume();
    }

    /**
     * Builds a fresh fragment with an optional prefilled item under the Item class name key, plus
     * the type, id and date. The old stock goes through the static field and the new stock as a
     * parcel. A replace keeps a single element fragment in the container.
     */
    private void init(Item i){
        newDocElFragment = new NewDocumentElementDialog();
        Bundle b = new Bundle();
        if(i != null)
            b.putParcelable(Item.class.getName(), i);
        b.putInt("doc_type", type);
        b.putLong("docId", docId);
        b.putString("date", date);
        // Must be set before the transaction commits so that the new fragment reads the current
        // old stock.
        MainActivity.ActivityPassData.stock = stockControl.getOldStock();
        b.putParcelable("stock_new", new MapItemParcel(stockControl.getNewStock()));
        newDocElFragment.setArguments(b);
        FragmentReplace(newDocElFragment, "main fragment", false);
        initActionBar();
    }

    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        switch (type) {
            case ScanningActivity.TYPE_RELEASE:
                actionBar.setTitle(getResources().getString(R.string.release_title));
                break;
            case ScanningActivity.TYPE_AQUIRE:
                actionBar.setTitle(getResources().getString(R.string.aquire_title));
                break;
            case ScanningActivity.TYPE_INVENTARIZATION:
                actionBar.setTitle(getResources().getString(R.string.inventarization_title));
                break;
        }
    }

    private void FragmentReplace(Fragment fragment, String tag,
                                 boolean addToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter,R.anim.pop_exit);
        ft.replace(R.id.container, fragment, tag);
        ft.commit();
    }

    @Override
    public void onNewDocumentElementDialogPositiveClick() {
        init(null);
    }

    @Override
    public void onNewDocumentElementDialogNegativeClick() {
        // Only inventory checks for uncounted items.
        if (type == ScanningActivity.TYPE_INVENTARIZATION) {
            // A positive count opens the TYPE_INV_Q dialog with that count; zero goes straight to
            // the TYPE_INV_CONF dialog.
            int notUsedElements = stockControl.countItemsNotUsed();
            if (notUsedElements > 0) {
                showConfDialog(ConfirmationDialog.TYPE_INV_Q, notUsedElements);
            } else{
                showConfDialog(ConfirmationDialog.TYPE_INV_CONF, 0);

            }
        } else {
            setDocFinished();
            finish();
        }

    }

    private void setDocFinished(){
        Database db = new Database(this);
        // Overwrites the document id stored by NewDocumentActivity's updateUnfinishedDoc with -1.
        db.updateUnfinishedDoc(-1);
        db.close();
    }

    private void showConfDialog(int type, int extra){
        FragmentManager fragmentManager = getSupportFragmentManager();
        ConfirmationDialog confirmationDialog = new ConfirmationDialog();
        Bundle b = new Bundle();
        b.putInt("type", type);
        // "miss" carries the number of stock items not yet counted, and 0 for the other dialogs.
        b.putInt("miss", extra);
        confirmationDialog.setArguments(b);
        confirmationDialog.show(fragmentManager, "dialog");
    }

    @Override
    public void onNewDocumentElementBackButtonClicked() {

    }

    @Override
    public Intent getSupportParentActivityIntent(){
        onBackPressed();
        return null;
    }

    @Override
    public void savingNewItem(Item i) {
        // Every saved item is recorded in StockControl first, whatever the document type.
        stockControl.rememberNewElement(i);
        // Releases merge items with the same barcode and keep a quantity-weighted average
        // value. Example: 2 at 10 plus 3 at 20 gives quantity 5 and value (20 + 60) / 5 = 16.
        if (type == ScanningActivity.TYPE_RELEASE) {
            Item removed = removedItems.get(i.getBarcode());
            if (removed != null) {
                removed.setValue((removed.getValue() * removed.getQuantity() + i.getValue() * i.getQuantity()) / (removed.getQuantity() + i.getQuantity()));
                removed.setQuantity(removed.getQuantity() + i.getQuantity());
            } else
                removedItems.put(i.getBarcode(), i);

            // The fragment receives the updated map after each merge or insert.
            newDocElFragment.setRemovedItems(removedItems);
        }
    }

    @Override
    public void onBackPressed() {
        // In an inventory, Back runs the same not-counted check as the negative button; other
        // types finish and clear the unfinished mark.
        if (type == ScanningActivity.TYPE_INVENTARIZATION) {
            int notUsedElements = stockControl.countItemsNotUsed();
            if (notUsedElements > 0) {
                showConfDialog(ConfirmationDialog.TYPE_INV_Q, notUsedElements);
            } else{
                showConfDialog(ConfirmationDialog.TYPE_INV_CONF, 0);
            }
        } else {
            finish();
            super.onBackPressed();
            setDocFinished();
        }
    }

    /**
     * Released items keyed by barcode; a repeated barcode is merged into the existing entry by
     * savingNewItem.
     */
    private HashMap<String, Item> removedItems = new HashMap<String, Item>();

    @Override
    public void onFirstButtonClicked(int type) {
        if (type == ConfirmationDialog.TYPE_INV_Q){
            //dialog with the elements not used
            FragmentManager fragmentManager = getSupportFragmentManager();
            notUsedDialog = new NotUsedElementsDialogFragment();
            Bundle b = new Bundle();
            // The list handed to the dialog comes from StockControl.getItemsNotUsed.
            b.putParcelableArrayList(NotUsedElementsDialogFragment.LIST_TAG, stockControl.getItemsNotUsed());
            notUsedDialog.setArguments(b);
            notUsedDialog.show(fragmentManager, "dialog");
        } else if (type == ConfirmationDialog.TYPE_INV_CONF){
            //finish and show summary
            finish();
            Intent i = new Intent(this, InventarisationSummaryActivity.class);
            // The summary receives the old stock and the document id.
            i.putParcelableArrayListExtra("old", stockControl.getOldStock());
            i.putExtra("docId", docId);
            startActivity(i);
        } else if (type == ConfirmationDialog.TYPE_DOCUMENT_REMOVE) {
            //finish and delete the document
            finish();
            // Clears the unfinished mark, then deletes the document with id docId.
            Database db = new Database(this);
            db.updateUnfinishedDoc(-1);
            db.close();
            db.deleteDocument(docId);
            db.close();
        } else if(type == 6){
            // Reached from the type 6 dialog that toManyItems shows; opens the store listing for
            // the package id in the URI.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.telbenor.lomag.warehousemanagementpay"));
            startActivity(intent);
        } else if(type == ConfirmationDialog.TYPE_EXISTING_NAME){
            // itemToSave was set by itemWithSameName just before this dialog was shown.
            newDocElFragment.saveItemWithSameName(itemToSave);
        }

    }

    @Override
    public void onSecondButtonClicked(int type) {
        if (type == ConfirmationDialog.TYPE_INV_Q){
            //add missing elements and ask again
            ProgressDialog progress = ProgressDialog.show(this, "", "", true);
            stockControl.addMissingItems();
            progress.dismiss();
            showConfDialog(ConfirmationDialog.TYPE_INV_CONF, 0);
        } else if(type == ConfirmationDialog.TYPE_INV_CONF){
            //continue with a new element
            init(null);
        }
    }

    @Override
    public void onThirdButtonClicked(int type) {
        if (type == ConfirmationDialog.TYPE_INV_Q) {
            // add missing elements with zero quantity and ask again
            ProgressDialog progress = ProgressDialog.show(this, "", "", true);
            // Same as the second button, except the missing items are added with zero quantity.
            stockControl.addMissingItemsWithZero();
            progress.dismiss();
            showConfDialog(ConfirmationDialog.TYPE_INV_CONF, 0);
        }
    }

    @Override
    public void onAddButtonClick(Item i) {
        // Opens a new element prefilled with the item picked from the not-counted list, then
        // closes that list.
        init(i);
        notUsedDialog.dismiss();
    }

    @Override
    public void onFourthButtonClicked(int type) {
        // Every fourth-button press asks whether to delete the document.
        showConfDialog(ConfirmationDialog.TYPE_DOCUMENT_REMOVE, 0);
    }

    @Override
    public void onCreate(NotUsedElementsDialogFragment dialog) {
        notUsedDialog = dialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys must match those read in onCreate's restore branch.
        outState.putParcelable(STOCK_CONTROL_TAG, stockControl);
        outState.putParcelable(REMOVED_TAG, new MapItemParcel(removedItems));
        outState.putInt("doc_type", type);
        outState.putLong("docId", docId);
        outState.putString("date", date);
        // itemToSave is null unless a same-name question is pending.
        outState.putParcelable(ITEM_TO_SAVE_TAG, itemToSave);
    }

    @Override
    public void onSearchButtonClicked(HashMap<String, Item> wholeStock) {
        Intent i = new Intent(this, StockActivity.class);
        // The whole stock goes to StockActivity through its static stockForSearch field, and the
        // chosen item comes back under "item".
        StockActivity.stockForSearch = new ArrayList<Item>(wholeStock.values());
        i.putExtra("search", true);
        startActivityForResult(i, REQUEST_CODE);
    }

    /**
     * Request code for the stock search, kept distinct from REQUEST_IMAGE_CAPTURE so
     * onActivityResult can tell the results apart.
     */
    final static int REQUEST_CODE = 265;
    final static int REQUEST_IMAGE_CAPTURE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set for every result; the camera branch resets it so that onPostResume does not replace
        // the fragment.
        onResult = true;
        if(requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                resultItem = data.getParcelableExtra("item");
            }

        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            if (newDocElFragment != null)
                newDocElFragment.setImage(mCurrentPhotoPath);
            onResult = false;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void toManyItems() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ConfirmationDialog confirmationDialog = new ConfirmationDialog();
        Bundle b = new Bundle();
        b.putInt("type", 6);
        confirmationDialog.setArguments(b);
        confirmationDialog.show(fragmentManager, "dialog");
    }

    @Override
    public void onDialogDestroyed() {

    }
    private Item itemToSave;

    /**
     * Saved-state key for itemToSave.
     */
    private static final String ITEM_TO_SAVE_TAG = "file_id";

    @Override
    public void itemWithSameName(Item item) {
        // Stored before the dialog opens so that onFirstButtonClicked can pass it to the fragment.
        itemToSave = item;
        FragmentManager fragmentManager = getSupportFragmentManager();
        ConfirmationDialog confirmationDialog = new ConfirmationDialog();
        Bundle b = new Bundle();
        b.putInt("type", ConfirmationDialog.TYPE_EXISTING_NAME);
        confirmationDialog.setArguments(b);
        confirmationDialog.show(fragmentManager, "dialog");
    }

    @Override
    public void onCreate(NewDocumentElementDialog dialog) {
        newDocElFragment = dialog;
        // Each newly created fragment gets the current removed-items map.
        newDocElFragment.setRemovedItems(removedItems);
    }

    @Override
    public void onFifthButtonClicked(int type) {
        Database db = new Database(this);
        // Fifth button: calls updateUnfinishedRem for this document, clears the unfinished mark
        // and closes.
        db.updateUnfinishedRem(docId);
        db.updateUnfinishedDoc(-1);
        db.close();
        finish();
    }

    @Override
    public void onAskForUnits() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        AskDialog dialog = new AskDialog();
        // The answer comes back through onAnswer, which passes it to the fragment's setUnit.
        dialog.show(fragmentManager, "dialog");
    }

    @Override
    public void onAnswer(String s) {
        newDocElFragment.setUnit(s);
    }

    /**
     * Static, so the path set before the camera starts can still be read if this activity is
     * recreated in the same process.
     */
    private static String mCurrentPhotoPath;

    private File createImageFile() throws IOException {
        // The timestamp has one-second resolution, but createTempFile adds a unique part, so two
        // photos in the same second still get separate files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // On failure the error is logged, photoFile stays null and no camera is launched.
                Log.e(getClass().getName(), "", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority is a fixed prefix plus "full" or "free", chosen by
                // MainActivity.full_version; getUriForFile fails unless a FileProvider with that
                // authority is declared.
                Uri photoURI = FileProvider.getUriForFile(this,
                        new StringBuilder("com.example.android.fileprovider").append(MainActivity.full_version?"full":"free").toString(),
                        photoFile);

                // Grants read and write on the URI to each activity that can handle the capture
                // intent, so whichever camera app runs can write the file.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    public void onCreatePhotoButtonClicked() {
        dispatchTakePictureIntent();
    }

    @Override
    public void onImageClicked(String path) {
        // A null path shows nothing.
        if(path != null)
            DialogUtils.showImageDialog(this, path);
    }
}
