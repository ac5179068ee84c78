/*
 * Drives the stock screen's add and edit item dialog under Robolectric and checks what reaches the
 * Database and the list rows. Each test opens the stock screen, acts on the dialog's views, then
 * asserts on the dialog, on any confirmation dialog that follows and on db. Results of clicks are
 * asserted only after Background.finish(), and Background.capture() runs before each test. The
 * static MainActivity.full_version flag is shared by every test, so tearDown resets it after each
 * one.
 */
package com.telbenor.lomag.warehousemanagement;

import static com.telbenor.lomag.warehousemanagement.UserSteps.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ItemDialogTest {

    /**
     * One Database on the application context, used both to seed items before the screen opens and
     * to count what the dialog saved.
     */
    private final Database db = new Database(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        Background.capture();
    }

    @After
    public void tearDown() {
        // full_version is static, so a test that switches to the full version would otherwise
        // leave later tests running past the free limits.
        MainActivity.full_version = false;
    }

    /**
     * Clicks the stock screen's add button and returns the dialog it shows, with every field
     * empty.
     */
    private static Dialog openAdd(StockActivity stock) {
        stock.findViewById(R.id.linearLayoutAddButton).performClick();
        return shownDialog(stock);
    }

    private static void fill(Dialog d, String barcode, String name) {
        ((EditText) d.findViewById(R.id.editTextDialogBarcode)).setText(barcode);
        ((EditText) d.findViewById(R.id.editTextName)).setText(name);
    }

    /**
     * Matches by equals on each spinner entry, so the unit must match an entry exactly; with no
     * match the selection stays as it was, and with duplicate entries the last one wins.
     */
    private static void selectUnit(Dialog d, String unit) {
        Spinner units = (Spinner) d.findViewById(R.id.spinner1);
        for (int i = 0; i < units.getCount(); i++) {
            if (units.getItemAtPosition(i).equals(unit)) units.setSelection(i);
        }
    }

    /**
     * Clicks save, then finishes background work so the saved item and the refreshed list are in
     * place before any assertion.
     */
    private static void save(Dialog d) {
        d.findViewById(R.id.buttonPositive).performClick();
        Background.finish();
    }

    /**
     * Seeds count items named "Screw i" with barcode "59"+i, zero quantity and value and no photo;
     * for count 2 that gives Screw 0/590 and Screw 1/591.
     */
    private void items(int count) {
        for (int i = 0; i < count; i++) {
            db.insertItem(new Item(-1, "Screw " + i, "59" + i, "pcs", 0, 0, null));
        }
    }

    @Test
    public void addedItemIsSavedAndListedAtZero() throws Exception {
        StockActivity stock = openStock();
        Dialog d = openAdd(stock);
        fill(d, "590", "Nail");
        selectUnit(d, "kg");
        save(d);

        assertFalse(d.isShowing());
        // A new item is listed at zero quantity and zero value with the chosen unit.
        assertEquals(asList("Nail 590 0.00 kg 0.00"), rows(stock));
    }

    @Test
    public void savingBeforeTheUnitsLoadIsRefusedUntilTheyDo() throws Exception {
        StockActivity stock = openStock();
        stock.findViewById(R.id.linearLayoutAddButton).performClick();
        // idle() without Background.finish() leaves the units still loading, so the save below
        // finds none; the dialog is reached through its "dialog" fragment tag.
        idle();
        Dialog d = ((DialogFragment) stock.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        fill(d, "590", "Nail");
        d.findViewById(R.id.buttonPositive).performClick();
        // The refused save stores nothing and leaves the dialog open.
        assertEquals(0, db.getItemsCount());

        // Once the units load, the same save goes through, and with no unit picked the item gets
        // pcs.
        Background.finish();
        save(d);
        assertEquals(asList("Nail 590 0.00 pcs 0.00"), rows(stock));
    }

    @Test
    public void emptyFieldsAreRefusedAndDuplicatesGreyedOrConfirmed() throws Exception {
        items(1);
        StockActivity stock = openStock();
        Dialog d = openAdd(stock);
        // Saving an empty form shows both errors and stores nothing beyond the seeded Screw 0.
        save(d);
        assertEquals(View.VISIBLE, d.findViewById(R.id.textViewNoNameError).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.textViewNoBarcodeError).getVisibility());
        assertEquals(1, db.getItemsCount());

        fill(d, "590", "Nail");
        // 590 is Screw 0's barcode, so the save button stops being clickable and the barcode error
        // shows the existing_code message.
        assertFalse(d.findViewById(R.id.buttonPositive).isClickable());
        assertEquals(stock.getString(R.string.existing_code), text(d, R.id.textViewNoBarcodeError));

        // A name that differs from Screw 0 only in letter case is not blocked outright: saving
        // asks with existing_name, and answering with buttonDelete stores it beside the original.
        fill(d, "591", "SCREW 0");
        assertTrue(d.findViewById(R.id.buttonPositive).isClickable());
        save(d);
        assertEquals(stock.getString(R.string.existing_name), dialogText(stock));
        answer(stock, R.id.buttonDelete);
        assertEquals(asList("SCREW 0 591", "Screw 0 590"),
                rows(stock, R.id.textViewItemName, R.id.textViewItemBarcode));
    }

    @Test
    public void newUnitIsAskedForStoredAndSelected() throws Exception {
        StockActivity stock = openStock();
        Dialog d = openAdd(stock);
        d.findViewById(R.id.imageViewAddNewUnit).performClick();
        Dialog ask = shownDialog(stock);
        // OK with an empty unit name keeps the ask dialog open.
        ask.findViewById(R.id.buttonUnitOk).performClick();
        assertTrue(ask.isShowing());

        ((EditText) ask.findViewById(R.id.editTextUnitName)).setText("box");
        ask.findViewById(R.id.buttonUnitOk).performClick();
        // After the unit is stored, the item dialog's spinner has it selected.
        Background.finish();
        assertEquals("box", ((Spinner) d.findViewById(R.id.spinner1)).getSelectedItem());
        assertTrue(db.getUnits().contains("box"));
    }

    @Test
    public void scannedCodeFillsTheBarcode() throws Exception {
        StockActivity stock = openStock();
        Dialog d = openAdd(stock);
        d.findViewById(R.id.imageViewScanBarcode).performClick();
        // The scan icon starts the scanner for a result, flagged as new-item mode.
        Intent scanning = shadowOf(stock).getNextStartedActivityForResult().intent;
        assertTrue(scanning.getBooleanExtra(ScanningActivity.NEW_ITEM_MODE, false));

        // follow, decode and result carry the decoded code back to the stock screen, which writes
        // it into the barcode field.
        ScanningActivity scanner = follow(stock);
        decode(scanner, "5901234123457");
        result(scanner, scanning, stock);
        assertEquals("5901234123457", text(d, R.id.editTextDialogBarcode));
    }

    @Test
    public void freeVersionRefusesThe31stItemWithTheBuyOffer() throws Exception {
        // 30 items fill the free limit, so the 31st is refused with the item_limits offer.
        // Answering with buttonDelete starts an ACTION_VIEW activity and the count stays 30; once
        // full_version is set, the same dialog saves.
        items(30);
        StockActivity stock = openStock();
        Dialog d = openAdd(stock);
        fill(d, "999", "Nail");
        save(d);
        assertEquals(stock.getString(R.string.item_limits), dialogText(stock));
        answer(stock, R.id.buttonDelete);
        assertEquals(Intent.ACTION_VIEW, shadowOf(stock).getNextStartedActivity().getAction());
        assertEquals(30, db.getItemsCount());

        MainActivity.full_version = true;
        save(d);
        assertEquals(31, db.getItemsCount());
    }

    @Test
    public void the31stItemFinishedInAReceiptKeepsItsFormUnderTheBuyOffer() throws Exception {
        items(30);
        // The same limit is reached from a receipt: finishing the scanned form with buttonNegative
        // for a 31st item shows the offer, while the scanner and its form stay open.
        ScanningActivity scanner = newDocument(mainMenu(), R.id.linearLayoutMainDataAquire);
        View view = scan(scanner, "999");
        DialogFragment form = dialog(scanner);
        enter(view, "Nail", "1", "2", R.id.buttonNegative);

        assertEquals(scanner.getString(R.string.item_limits), dialogText(scanner));
        assertFalse(scanner.isFinishing());
        assertTrue(form.getDialog().isShowing());
        MainActivity.full_version = true;
        // Finishing again with nothing retyped, now in the full version, stores the item and
        // closes the scanner.
        enter(view, null, null, null, R.id.buttonNegative);
        assertEquals(31, db.getItemsCount());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void editOpensFilledInAndSavesTheChanges() throws Exception {
        items(2);
        StockActivity stock = openStock();
        // The first row is Screw 0; its edit icon opens the same dialog, titled Edit item and
        // filled from that item.
        list(stock).getChildAt(0).findViewById(R.id.imageViewItemEdit).performClick();
        Dialog d = shownDialog(stock);
        assertEquals(asList("Edit item", "Screw 0", "590", "pcs"), asList(text(d, R.id.textViewTitle),
                text(d, R.id.editTextName), text(d, R.id.editTextDialogBarcode),
                ((Spinner) d.findViewById(R.id.spinner1)).getSelectedItem()));
        ((EditText) d.findViewById(R.id.editTextName)).setText("Nail");
        selectUnit(d, "kg");
        save(d);
        // The edit changes name and unit in place; quantity and value stay at zero.
        assertEquals(asList("Nail 590 0.00 kg 0.00", "Screw 1 591 0.00 pcs 0.00"), rows(stock));

        // Renaming the edited item to the other item's name asks for confirmation, and accepting
        // it leaves two items named Screw 1, each keeping its own barcode.
        list(stock).getChildAt(0).findViewById(R.id.imageViewItemEdit).performClick();
        d = shownDialog(stock);
        ((EditText) d.findViewById(R.id.editTextName)).setText("Screw 1");
        save(d);
        answer(stock, R.id.buttonDelete);
        assertEquals(asList("Screw 1 590", "Screw 1 591"),
                rows(stock, R.id.textViewItemName, R.id.textViewItemBarcode));
    }

    @Test
    public void photoFromTheCameraShowsInTheDialogAndOnTheRowAndOpensOnTap() throws Exception {
        StockActivity stock = openStock();
        // A fake activity that answers ACTION_IMAGE_CAPTURE is registered, so the photo icon finds
        // a camera to start.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Take");
        IntentFilter takes = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        takes.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(stock.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(stock.getPackageManager()).addIntentFilterForActivity(camera, takes);
        Dialog d = openAdd(stock);
        fill(d, "590", "Nail");

        d.findViewById(R.id.imageViewCreatePhoto).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(stock).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, sent.intent.getAction());
        // The camera gets an output content Uri from the free-version file provider authority,
        // served as image/jpeg.
        Uri photo = sent.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.example.android.fileproviderfree", photo.getAuthority());
        assertEquals("image/jpeg", stock.getContentResolver().getType(photo));
        // Returning RESULT_OK with no data makes the dialog load the file at that Uri, which shows
        // up as the ImageLoader's loading Uri for the preview.
        shadowOf(stock).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertTrue(loading(d.findViewById(R.id.imageViewPhoto)).contains(photo.getLastPathSegment()));
        save(d);

        // After saving, the row shows a photo icon; tapping it opens an AlertDialog that loads the
        // same file.
        View rowPhoto = list(stock).getChildAt(0).findViewById(R.id.imageViewItemPhoto);
        assertEquals(View.VISIBLE, rowPhoto.getVisibility());
        rowPhoto.performClick();
        View shown = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertTrue(loading(shown).contains(photo.getLastPathSegment()));

        // In the full version the photo output Uri is still served as image/jpeg; its authority is
        // not checked here.
        MainActivity.full_version = true;
        openAdd(stock).findViewById(R.id.imageViewCreatePhoto).performClick();
        Uri full = shadowOf(stock).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("image/jpeg", stock.getContentResolver().getType(full));
    }

    /**
     * Returns the Uri the shared ImageLoader is loading into the view; the view must be an
     * ImageView.
     */
    private static String loading(View image) {
        return ImageLoader.getInstance().getLoadingUriForView((ImageView) image);
    }
}
