/*
 * Adds one line to a warehouse document. The user types or scans a barcode, and the form looks it
 * up in a map that merges stock with the document's new elements. A known item fills in its name,
 * unit, unit price and a suggested count; an unknown one opens the name, unit and photo inputs.
 * onCreateView reads the arguments or saved state, builds that map, reads the price setting and
 * wires the views, then starts an AsyncTask that loads units; barcode lookups only run once that
 * units adapter exists. Both buttons validate the fields, then save the item and a document
 * element through Database and tell the host activity, which must implement the listener
 * interface. For release documents the count is capped by the stock left after the earlier
 * releases held in removedItems.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.ScanningActivity;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.utils.MapItemParcel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as the barcode field's TextWatcher and as the click listener for both buttons and the
 * search icon; its OnItemClickListener method does nothing.
 */
public class NewDocumentElementDialog extends DialogFragment implements
        OnClickListener, TextWatcher, OnItemClickListener {
    public static final String IS_FULL_SCREEN_TAG = "fullsc";
    /**
     * Read from the database when the view is created; when false, the price field and its label
     * are hidden and validate skips the price checks.
     */
    private boolean priceIncluded;
    private EditText editTextBarcode, editTextCount, editTextPrice, editTextName;
    private TextView textViewNoBarcode, textViewNoName, textViewWrongCount, textViewWrongPrice, textViewNameUnselected, textViewUnitsUnselected,textViewPrice;
    /**
     * Barcode-keyed lookup used by codeEntered, saveToDB and the search button; built by
     * fillStockData from the stock list plus the document's new elements.
     */
    private HashMap<String, Item> wholeStock;
    /**
     * Quantities already released on this document, keyed by barcode; replaced through
     * setRemovedItems and read only for release documents.
     */
    private HashMap<String, Item> removedItems = new HashMap<String, Item>();
    private ArrayList<Item> stock;
    /**
     * The document's lines added so far, keyed by barcode; an absent map is replaced by an empty
     * one, so fillStockData can always iterate it.
     */
    private HashMap<String, Item> newElements;
    private Spinner spinnerUnit;
    private ArrayAdapter<String> unitsAdapter;
    private Button positive, negative;
    private ImageView search, newUnit;
    private NewDocumentElementDialogListener mListener;
    private long documentId;
    private String barcode;
    private long currentStocPos = -1;
    /**
     * onCreateDialog sets this to false when the fragment is shown as a dialog, which happens
     * before onCreateView, so the positive button then reads as "scan next".
     */
    private boolean isFullScreen = true;
    /**
     * Unit to select after the units list reloads; set by setUnit and cleared in onPostExecute
     * once selected.
     */
    private String unit;
    private ImageView imageViewPhoto, imageViewPhotoCreate;
    private String imagePath;
    private int type;
    private String date;
    /**
     * The bundle the form was built from; onSaveInstanceState stores the current fields in it as
     * the start item and copies it into the outgoing state, so recreation reads it the same way as
     * the first start.
     */
    private Bundle initialBundle;
    /**
     * Form contents restored from a saved state, or passed in; its barcode and image path override
     * the plain arguments.
     */
    private Item startItem;
    /**
     * Callbacks the host activity must provide; onAttach casts the activity to this type.
     */
    public interface NewDocumentElementDialogListener {
        public void onCreatePhotoButtonClicked();
        public void onImageClicked(String imagePath);
        public void onNewDocumentElementDialogPositiveClick();

        public void onNewDocumentElementDialogNegativeClick();

        public void onSearchButtonClicked(HashMap<String, Item> stock);

        public void onNewDocumentElementBackButtonClicked();

        public void onDialogDestroyed();

        public void savingNewItem(Item item);

        public void toManyItems();

        public void onAskForUnits();

        public void itemWithSameName(Item createItem);

        public void onCreate(NewDocumentElementDialog newDocumentElementDialog);
    }
    /**
     * Reads the barcode, document id, type, date and optional start item from the bundle. The
     * stock list comes from a static field rather than the bundle, and the bundle must carry a
     * MapItemParcel under "stock_new".
     */
    private void readInitialDataFromBundle(Bundle b){
        barcode = b.getString("code");
        documentId = b.getLong("docId");
        type = b.getInt("doc_type");
        date = b.getString("date");
        startItem = b.getParcelable(Item.class.getName());
        stock = MainActivity.ActivityPassData.stock;
        newElements = ((MapItemParcel)b.getParcelable("stock_new")).getMap();
        if (newElements == null) newElements = new HashMap<String, Item>();
        if (barcode == null)
            barcode = "";
        if (startItem != null){
            barcode = startItem.getBarcode();
            imagePath = startItem.getImagePath();
        }
    }
    /**
     * Builds wholeStock from the stock list, then adds new elements by the rule below. For
     * example, with stock A of quantity 5 and a new element A of quantity 2, a receipt keeps the
     * stock entry, while an inventory takes the new element.
     */
    private void fillStockData(){
        if (stock == null)
            stock = new ArrayList<Item>();
        wholeStock = new HashMap<String, Item>();
        for (Item i : stock) {
            wholeStock.put(i.getBarcode(), i);
        }
        // A release leaves its own lines out: its stock already has them taken off.
        for (Item i : type == ScanningActivity.TYPE_RELEASE ? new ArrayList<Item>()
                : newElements.values()) {
            i.setValue(i.getValue());
            // A new element replaces a stock entry only when that entry is missing or has zero
            // quantity, or for any entry in an inventory.
            if (wholeStock.containsKey(i.getBarcode())
                    && wholeStock.get(i.getBarcode()).getQuantity() != 0.0) {
                if (type == ScanningActivity.TYPE_INVENTARIZATION)
                    wholeStock.put(i.getBarcode(), i);
            }else{
                wholeStock.put(i.getBarcode(), i);
            }
        }
    }
    /**
     * Opens its own Database only to read the price setting and closes it straight away.
     */
    private void readSettingsFromDB(){
        Database db = new Database(getActivity());
        priceIncluded = db.isPriceIncluded();
        db.close();
    }
    /**
     * Must run after the bundle and settings are read, since it depends on type and priceIncluded.
     * A release can only pick existing items, so the name, unit and photo inputs are hidden and
     * read-only labels are shown instead.
     */
    private void setViewsInitialSettings(){
        editTextBarcode.setFocusableInTouchMode(true);
        if (!priceIncluded) {
            editTextPrice.setVisibility(View.GONE);
            textViewPrice.setVisibility(View.GONE);
        }
        if (type == ScanningActivity.TYPE_RELEASE) {
            editTextName.setVisibility(View.INVISIBLE);
            spinnerUnit.setVisibility(View.INVISIBLE);
            editTextName.setFocusable(false);
            editTextName.setFocusable(false);
            spinnerUnit.setFocusable(false);
            spinnerUnit.setClickable(false);
            textViewNameUnselected.setVisibility(View.VISIBLE);
            textViewUnitsUnselected.setVisibility(View.VISIBLE);
            imageViewPhotoCreate.setVisibility(View.INVISIBLE);
        }
        if (!isFullScreen)
            positive.setText(getResources().getString(R.string.scan_next));
    }
    /**
     * Restores the fields from a saved item. onSaveInstanceState stores the price field in the
     * value slot, so writing getValue back here returns the price unchanged; US locale keeps the
     * dot decimal separator that Double.parseDouble expects.
     */
    private void setSavedData(Item startItem){
        if (startItem != null){
            editTextBarcode.setText(startItem.getBarcode());
            editTextCount.setText(String.format(Locale.US, "%.2f", startItem.getQuantity()));
            editTextPrice.setText(String.format(Locale.US, "%.2f", startItem.getValue()));
            ImageLoader.getInstance().displayImage("file://" + imagePath, imageViewPhoto);
        }
    }
    /**
     * Looks up every view in the inflated layout, then applies the initial visibility rules, which
     * need those fields set.
     */
    private void getViews(View view){
        editTextBarcode = (EditText) view
                .findViewById(R.id.editTextDialogBarcode);
        editTextCount = (EditText) view.findViewById(R.id.editTextCount);
        editTextPrice = (EditText) view.findViewById(R.id.editTextDialogPrice);
        editTextName = (EditText) view.findViewById(R.id.editTextName);
        textViewNoBarcode = (TextView) view
                .findViewById(R.id.textViewNoBarcodeError);
        textViewNoName = (TextView) view.findViewById(R.id.textViewNoNameError);
        textViewWrongCount = (TextView) view
                .findViewById(R.id.textViewWrongCount);
        textViewWrongPrice = (TextView) view
                .findViewById(R.id.textViewWrongPrice);
        textViewNameUnselected = (TextView) view
                .findViewById(R.id.textViewNameUnclickable);
        textViewUnitsUnselected = (TextView) view
                .findViewById(R.id.textViewUnitUnclickable);
        search = (ImageView) view.findViewById(R.id.imageViewSearch);
        newUnit = (ImageView) view.findViewById(R.id.imageViewAddNewUnit);
        textViewPrice = (TextView)view.findViewById(R.id.textViewPrice);
        positive = (Button) view.findViewById(R.id.buttonPositive);
        negative = (Button) view.findViewById(R.id.buttonNegative);
        spinnerUnit = (Spinner) view.findViewById(R.id.spinner1);
        imageViewPhoto = (ImageView) view.findViewById(R.id.imageViewPhoto);
        imageViewPhotoCreate = (ImageView) view.findViewById(R.id.imageViewCreatePhoto);
        setViewsInitialSettings();
    }
    /**
     * Only for release documents with a matched item: a count above the available quantity
     * disables both buttons and shows the limit. For example, with 7 available, typing 8 blocks
     * saving and typing 7 allows it again; text that does not parse leaves the state unchanged.
     */
    private void addListenerForEditTextCount(){
        editTextCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (currentItem != null && type == ScanningActivity.TYPE_RELEASE) {
                    try {
                        Double p = Double.parseDouble(s.toString());
                        if (p > currentItem.getQuantity()) {
                            positive.setEnabled(false);
                            negative.setEnabled(false);
                            textViewWrongCount.setText(String.format(getResources()
                                    .getString(R.string.to_much_to_remove),
                                    currentItem.getQuantity(), currentItem.getUnit()));
                            textViewWrongCount.setVisibility(View.VISIBLE);
                        } else {
                            positive.setEnabled(true);
                            negative.setEnabled(true);
                            textViewWrongCount.setVisibility(View.GONE);
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        });
    }
    /**
     * The barcode watcher is added after setSavedData has filled the field, so restoring text
     * there does not start a lookup.
     */
    private void addListeners(){
        editTextBarcode.addTextChangedListener(this);
        positive.setOnClickListener(this);
        negative.setOnClickListener(this);
        search.setOnClickListener(this);
        addListenerForEditTextCount();
        newUnit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAskForUnits();
            }
        });

        // Shows the keyboard for the count field 20 ms later on the UI thread.
        editTextCount.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(editTextCount, 0);
            }
        }, 20);
        addListenersForPhoto();
    }

    private void addListenersForPhoto(){
        imageViewPhotoCreate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCreatePhotoButtonClicked();
            }
        });
        imageViewPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onImageClicked(imagePath);
            }
        });
    }

    /**
     * Order matters: the bundle supplies type and stock for fillStockData, the settings must be
     * known before getViews hides the price views, and the unit load comes last so that its
     * barcode lookup finds every view and listener in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle b;
        // A fresh start uses the arguments; a recreation uses the saved state, which holds a copy
        // of the arguments plus the saved start item.
        if (savedInstanceState == null){
            b = initialBundle = getArguments();
        }else{
            b = initialBundle = savedInstanceState;
        }
        readInitialDataFromBundle(b);
        fillStockData();
        readSettingsFromDB();
        View view = inflater.inflate(R.layout.new_doc_element_dialog_fragment,
                null);
        getViews(view);
        setSavedData(startItem);
        addListeners();
        // Keeps barcode equal to the restored field text so that DownloadUnits writes it back and
        // triggers the lookup once units exist.
        if(!editTextBarcode.getText().toString().equals("")){
            barcode = editTextBarcode.getText().toString();
        }
        new DownloadUnits().execute();
        // Hands the host a reference to this form so it can later call setImage, setUnit,
        // setRemovedItems or saveItemWithSameName.
        mListener.onCreate(this);
        return view;
    }

    /**
     * Fails fast with a ClassCastException naming the activity if the host does not implement the
     * listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (NewDocumentElementDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NewDocumentElementDialogListener");
        }
    }

    @Override
    public void onDestroyView() {
        mListener.onDialogDestroyed();
        super.onDestroyView();
    }
    /**
     * Item matched by the last lookup, with a release's remaining quantity already applied; read
     * by the count watcher to cap releases and cleared when a release lookup finds nothing.
     */
    private Item currentItem;
    /**
     * Runs on each barcode change once units are loaded, switching the form between showing a
     * known item and entering a new one.
     */
    private void codeEntered(String code) {
        // For type 3 this subtracts the quantity already released in removedItems from a copy of
        // the Item held in wholeStock, keeping its unit price. For example, a stock of 10 worth 50
        // with 3 already released leaves 7 worth 35.
        Item item = wholeStock.get(code);
        // Setting read on each lookup: zero suggests a count of at most 1, any other value
        // suggests the whole available quantity.
        Database db = new Database(getActivity());
        int countOnRemove = db.getCountOnRemove();
        db.close();
        if (item != null && type == ScanningActivity.TYPE_RELEASE) {
            Item alreadyReleasedItem = removedItems.get(item.getBarcode());
            if (alreadyReleasedItem != null) {
                item = new Item(item);
                double alreadyReleased = alreadyReleasedItem.getQuantity();
                item.setValue(item.getValue() * (item.getQuantity() - alreadyReleased) / item.getQuantity());
                item.setQuantity(item.getQuantity() - alreadyReleased);
                Log.i(NewDocumentElementDialog.class.getName(),
                        "" + item.getQuantity());
            }
        }
        // A found item is shown unless this is a release with nothing left to take, so a release
        // with zero remaining counts as not found.
        if (item != null && (item.getQuantity() > 0.0 || type != ScanningActivity.TYPE_RELEASE)) {
            editTextName.setText(item.getName());
            textViewNameUnselected.setText(item.getName());
            // Stored value is a total, so the unit price is value over quantity; for example, 35
            // over 7 shows 5.00.
            double price = item.getValue() / item.getQuantity();
            if (Double.isNaN(price) ){
                // zero value over zero quantity
                editTextPrice.setText("0.00");
            }else {
                editTextPrice.setText(String.format(Locale.US,"%.2f", price));
            }
            editTextName.setVisibility(View.INVISIBLE);
            textViewNameUnselected.setVisibility(View.VISIBLE);
            spinnerUnit.setVisibility(View.INVISIBLE);
            textViewUnitsUnselected.setVisibility(View.VISIBLE);
            imageViewPhotoCreate.setVisibility(View.INVISIBLE);
            positive.setTextColor(Color.BLACK);
            negative.setTextColor(Color.BLACK);

            // Suggested count: with 7 available it is "1.0" when countOnRemove is 0, or "7.0"
            // otherwise; an item with zero quantity suggests 1.
            if (item.getQuantity() != 0){
                if (countOnRemove == 0)
                    editTextCount.setText(""
                            + Math.min(1, item.getQuantity()));
                else {
                    editTextCount.setText("" + item.getQuantity());
                }
            }else{
                editTextCount.setText("" + 1);
            }

            positive.setEnabled(true);
            negative.setEnabled(true);
            textViewNoBarcode.setVisibility(View.GONE);
            currentItem = item;
            // Selects the item's unit in the spinner by its position in the loaded units list.
            spinnerUnit
                    .setSelection(unitsAdapter.getPosition(item
                            .getUnit()));
            textViewUnitsUnselected.setText(item.getUnit());
            ImageLoader.getInstance().displayImage("file://" + item.getImagePath(), imageViewPhoto);
            imagePath = item.getImagePath();
        } else {
            // A release can only use existing stock, so an unknown code disables both buttons; the
            // message is shown only for a non-empty code.
            if (type == ScanningActivity.TYPE_RELEASE) {
                positive.setEnabled(false);
                negative.setEnabled(false);
                positive.setTextColor(Color.GRAY);
                negative.setTextColor(Color.GRAY);
                currentItem = null;
                textViewNoBarcode.setVisibility(View.VISIBLE);
                if (code.length() > 0)
                    textViewNoBarcode.setText(getResources().getString(
                            R.string.no_item_in_stock));
            }
            // Unknown code: shows the inputs needed to define a new item.
            textViewNameUnselected.setText("");
            editTextName.setVisibility(View.VISIBLE);
            textViewNameUnselected.setVisibility(View.INVISIBLE);
            imageViewPhotoCreate.setVisibility(View.VISIBLE);
            spinnerUnit.setVisibility(View.VISIBLE);
            textViewUnitsUnselected.setVisibility(View.GONE);
        }
        // focusAfterPresetBarcode is set only when DownloadUnits fills in a preset barcode. It is
        // cleared here so focus moves only on that first lookup.
        if (focusAfterPresetBarcode) { // focus count for a known item, name for a new one
            focusAfterPresetBarcode = false;
            if (item != null) {
                editTextCount.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editTextCount,
                        InputMethodManager.SHOW_IMPLICIT);
            } else {
                editTextName.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editTextName,
                        InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Builds a titleless dialog that does not close on outside touches. The back key reports a
     * positive click and dismisses without saving the fields.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        isFullScreen = false;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mListener.onNewDocumentElementDialogPositiveClick();
                    dialog.dismiss();
                }
                return false;
            }
        });
        return dialog;
    }

    /**
     * Returns 0 for text that does not parse; validate pairs it with canParse, so that 0 is only
     * used for the sign checks.
     */
    private double tryParseValue(String s) {
        double d = 0;
        try {
            d = Double.parseDouble(s);
        } catch (NumberFormatException e) {
        }
        return d;
    }

    /**
     * True only when Double.parseDouble accepts the whole string.
     */
    private boolean canParse(String s){
        try{
            Double.parseDouble(s);
        }catch (NumberFormatException e){
            return false;
        }
        return true;
    }
    /**
     * Set by validate: true when both name and barcode are empty, which lets the negative button
     * close the form without saving.
     */
    private boolean emptyElement = true;
    /**
     * Checks every field rather than stopping at the first error, so all messages show at once;
     * returns true only when name, barcode, count, units and, if enabled, price all pass.
     */
    private boolean validate() {
        boolean isOk = true;
        String name = editTextName.getText().toString().trim();
        String count = editTextCount.getText().toString().trim();
        String price = editTextPrice.getText().toString().trim();
        String barcode = editTextBarcode.getText().toString().trim();
        double priceValue = tryParseValue(price);
        double countValue = tryParseValue(count);
        if (name.length() == 0 && barcode.length() == 0) {
            // dialog can hide, new item is not necessary
            emptyElement = true;
            isOk = false;
        } else {
            emptyElement = false;
            if (name.length() == 0) {
                textViewNoName.setVisibility(View.VISIBLE);
                textViewNoName.setText(getResources().getString(
                        R.string.no_name_error));
                isOk = false;
            } else {
                textViewNoName.setVisibility(View.GONE);
            }
            if (barcode.length() == 0) {
                textViewNoBarcode.setVisibility(View.VISIBLE);
                textViewNoBarcode.setText(getResources().getString(
                        R.string.no_code_error));
                isOk = false;
            } else {
                textViewNoBarcode.setVisibility(View.GONE);
            }
            if (count.length() == 0 || !canParse(count)) {
                textViewWrongCount.setVisibility(View.VISIBLE);
                isOk = false;
                textViewWrongCount.setText(getResources().getString(
                        R.string.no_count_error));

            } else if (countValue < 0) {
                textViewWrongCount.setVisibility(View.VISIBLE);
                isOk = false;
            } else if (unitsAdapter.getCount() == 0) {
                textViewWrongCount.setText(getResources().getString(
                        R.string.no_unit));
                textViewWrongCount.setVisibility(View.VISIBLE);
                isOk = false;
            } else {
                textViewWrongCount.setVisibility(View.GONE);
            }
            // Price is checked only when the setting includes prices; a hidden price field skips
            // these checks.
            if (priceIncluded){
                if (price.length() == 0 || !canParse(price)) {
                    textViewWrongPrice.setVisibility(View.VISIBLE);
                    isOk = false;
                    textViewWrongPrice.setText(getResources().getString(
                            R.string.no_price_error));
                } else if (priceValue < 0) {
                    textViewWrongPrice.setVisibility(View.VISIBLE);

                    isOk = false;
                } else {
                    textViewWrongPrice.setVisibility(View.GONE);
                }
            }
        }
        return isOk;
    }

    /**
     * validate runs for every click, including search, so error messages can appear just before
     * the form closes for a search.
     */
    @Override
    public void onClick(View v) {
        boolean isOk = validate();
        switch (v.getId()) {
            case R.id.buttonPositive:
                if (isOk) {
                    Database db = new Database(getActivity());
                    // A new barcode whose name already exists in the database is not saved here;
                    // it goes to the host through itemWithSameName, which can later save it with
                    // saveItemWithSameName.
                    if (!wholeStock.containsKey(editTextBarcode.getText().toString()) && db.containsName(editTextName.getText().toString())){
                        mListener.itemWithSameName(createItem());
                    }else if (saveToDB()) {
                        mListener.onNewDocumentElementDialogPositiveClick();
                        dismiss();
                    }
                    db.close();
                }
                break;
            // Saves and closes when valid; a completely empty form closes without saving; any
            // other invalid form stays open with its errors.
            case R.id.buttonNegative:
                if (isOk) {
                    if (saveToDB()) {
                        mListener.onNewDocumentElementDialogNegativeClick();
                        dismiss();
                    }
                } else {
                    if (emptyElement) {
                        mListener.onNewDocumentElementDialogNegativeClick();
                        dismiss();
                    }
                }
                break;
            // Hands the merged stock map to the host for searching and closes the form.
            case R.id.imageViewSearch:
                mListener.onSearchButtonClicked(wholeStock);
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Needs a count that parses and a selected unit, both ensured by validate. The stored value is
     * price times count, and an empty price counts as 0; for example, price 2.50 and count 4 give
     * a value of 10.0.
     */
    private Item createItem() {
        double count = Double.parseDouble(editTextCount.getText().toString());
        Item item = new Item(-1, editTextName.getText().toString(),editTextBarcode
                .getText().toString(), spinnerUnit.getSelectedItem()
                .toString(), count, Double.parseDouble(editTextPrice.getText()
                .toString().length() > 0 ? editTextPrice.getText().toString()
                : "0")
                * count, imagePath);
        return item;
    }

    /**
     * Items match when barcode, name and unit are equal; id, quantity and value are not compared.
     */
    private boolean areEqual(Item item1, Item item2) {
        return (item1.getBarcode().equals(item2.getBarcode())
                && item1.getName().equals(item2.getName()) && item1.getUnit()
                .equals(item2.getUnit()));
    }

    /**
     * A barcode already in wholeStock reuses that item's id. A new item is inserted only in the
     * full version or while fewer than 30 items exist. Otherwise toManyItems is reported, nothing
     * is written, not even the document element, and false is returned.
     */
    private boolean saveToDB(Item item) {
        boolean isInDB = false;
        long id = -1;
        if (wholeStock.containsKey(item.getBarcode())) {
            Item it = wholeStock.get(item.getBarcode());
            id = it.getId();
            isInDB = true;
        }
        Database db = new Database(getActivity());
        if (!isInDB) {
            if (MainActivity.full_version || db.getItemsCount() < 30) {
                id = db.insertItem(item);
            }else{
                mListener.toManyItems();
                return false;
            }
        }
        // Links the new document element to the item id; for a release, it also records that
        // element and quantity as a release row.
        long idDocElOut = db.insertDocumentElement(documentId, item, id);
        // The id is set before the host is told, so savingNewItem receives the stored id.
        item.setId(id);
        mListener.savingNewItem(item);
        if (type == ScanningActivity.TYPE_RELEASE) {
            db.insertRelInOut(idDocElOut, id, item.getQuantity());
        }
        db.close();
        return true;
    }

    /**
     * Builds the item from the current fields and saves it.
     */
    private boolean saveToDB() {
        Item item = createItem();
        return saveToDB(item);
    }

    /**
     * Takes a new stock list, re-enables the count field and reloads units; the reload re-enters
     * any preset barcode.
     */
    public void setStock(ArrayList<Item> s) {
        stock = s;
        editTextCount.setEnabled(true);
        new DownloadUnits().execute();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Barcode field watcher; it ignores changes until the units adapter exists, because
     * codeEntered selects units through it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (unitsAdapter != null)
            codeEntered(s.toString());
    }

    /**
     * Loads the unit names off the UI thread, then fills the spinner and either selects a pending
     * unit or enters the preset barcode.
     */
    private class DownloadUnits extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(Void... args) {
            // A form destroyed meanwhile (the screen turned before the units loaded) has no
            // activity left; it reads and shows nothing.
            Context context = getActivity();
            if (context == null) return null;
            Database db = new Database(context);
            ArrayList<String> units = db.getUnits();
            db.close();
            return units;
        }

        @Override
        protected void onPostExecute(ArrayList<String> items) {
            // Does nothing if the fragment is no longer attached to an activity.
            if (getActivity() == null) return;
            unitsAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.custom_spinner_item, items);
            unitsAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerUnit.setAdapter(unitsAdapter);
            // With no pending unit, a preset barcode is written into the field. Because the
            // adapter now exists, this runs codeEntered, and focusAfterPresetBarcode makes it move
            // focus once.
            if (unit == null){
                if (!barcode.equals("")) {
                    focusAfterPresetBarcode = true;
                    editTextBarcode.setText(barcode);
                }
            }
            else{
                // Selects the unit just added through setUnit, then clears it so later reloads
                // fall back to the preset barcode.
                spinnerUnit.setSelection(unitsAdapter.getPosition(unit));
                unit = null;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    /**
     * Packs the current fields into an Item stored as the start item. Count or price text that
     * does not parse is saved as 0, and the price goes into the value slot.
     */
    @Override
    public void onSaveInstanceState(Bundle b){
        super.onSaveInstanceState(b);
        String name = editTextName.getText().toString(), barcode = editTextBarcode.getText().toString(), unit = (String) spinnerUnit.getSelectedItem();
        double quantity = 0;
        try{
            quantity = Double.parseDouble(editTextCount.getText().toString());
        }catch (NumberFormatException e){

        }
        double value = 0;
        try{
            value =Double.parseDouble(editTextPrice.getText().toString());
        }catch (NumberFormatException e){

        }
        Item current = new Item(-1, name, barcode, unit, quantity, value, imagePath);
        initialBundle.putParcelable(Item.class.getName(), current);
        b.putAll(initialBundle);
    }
    private boolean focusAfterPresetBarcode = false;
    private boolean newItem = true;

    /**
     * Called by the host after itemWithSameName to save the item anyway; it closes the form only
     * when saving succeeds.
     */
    public void saveItemWithSameName(Item i) {
        if (saveToDB(i)) {
            mListener.onNewDocumentElementDialogPositiveClick();
            dismiss();
        }
    }

    /**
     * Replaces the map of already released quantities that codeEntered subtracts for releases.
     */
    public void setRemovedItems(HashMap<String, Item> rItems) {
        this.removedItems = rItems;

    }

    /**
     * Stores the new unit, then reloads the list so onPostExecute can select it.
     */
    public void setUnit(String s) {
        Database db = new Database(getActivity());
        db.insertUnit(s);
        db.close();
        this.unit = s;
        new DownloadUnits().execute();
    }

    /**
     * Shows the photo and keeps its path for the next saved item and for image clicks.
     */
    public void setImage(String imagePath) {
        ImageLoader.getInstance().displayImage("file://" + imagePath, imageViewPhoto);
        this.imagePath = imagePath;
    }
}
