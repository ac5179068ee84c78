/*
 * Checks that a document left open keeps its lines. The main menu resumes an unfinished receipt,
 * the manual (no-scan) entry screen survives both a plain recreate and a save and restore through
 * a Parcel, and the scanning screen survives a rotation. After each restart, the proposed prices
 * and stock caps are checked against the lines entered before it.
 */
package com.telbenor.lomag.warehousemanagement;

import static com.telbenor.lomag.warehousemanagement.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UnfinishedDocumentTest {

    @Before
    public void setUp() {
        Background.capture();
    }

    @Test
    public void theMainScreenReopensAnUnfinishedDocumentWithItsLines() throws Exception {
        ScanningActivity first = newDocument(mainMenu(), R.id.linearLayoutMainDataAquire);
        enter(scan(first, "111"), "Nails", "2", "10", R.id.buttonPositive);
        // Both lines use buttonPositive, so the receipt is left unfinished.
        enter(scan(first, "111"), null, "3", "20", R.id.buttonPositive);

        // Opening the main menu again leads straight to that receipt's scanning screen, which
        // still knows 2 at 10 and 3 at 20 (average 16.00).
        ScanningActivity continued = follow(mainMenu());
        View form = scan(continued, "111");
        assertEquals(View.VISIBLE, form.findViewById(R.id.textViewNameUnclickable).getVisibility());
        assertEquals("16.00", text(form, R.id.editTextDialogPrice));
    }

    @Test
    public void aManualFormDocumentSurvivesRecreation() throws Exception {
        Database db = new Database(RuntimeEnvironment.getApplication());
        ActivityController<NewNoScanDocElActivity> manual = start(manualReceipt());

        type(manual, "111");
        enter(form(manual.get()), "Nails", "2", "10", R.id.buttonPositive);
        // After a plain recreate the first line's price, 10.00, is still proposed.
        manual.recreate();
        View form = type(manual, "111");
        assertEquals("10.00", text(form, R.id.editTextDialogPrice));
        enter(form, null, "3", "20", R.id.buttonPositive);
        // After the state goes through a Parcel, 2 at 10 and 3 at 20 still give 16.00; finishing
        // with 1 more gives 6 worth 96.
        manual = restoredFromParcel(manual);
        form = type(manual, "111");
        assertEquals("16.00", text(form, R.id.editTextDialogPrice));
        enter(form, null, "1", null, R.id.buttonNegative);

        assertTrue(manual.get().isFinishing());
        Item nails = db.getStock(new Date()).get(0);
        assertEquals(6.0, nails.getQuantity(), 0.001);
        assertEquals(96.0, nails.getValue(), 0.001);
    }

    @Test
    public void aManualFormRecreatedBeforeItsUnitsLoadStillSaves() throws Exception {
        Database db = new Database(RuntimeEnvironment.getApplication());
        ActivityController<NewNoScanDocElActivity> manual = Robolectric.buildActivity(
                NewNoScanDocElActivity.class, shadowOf(manualReceipt()).getNextStartedActivity()).setup();
        // Recreated right after setup, without Background.finish(), so before the units have
        // loaded.
        manual.recreate();

        enter(type(manual, "111"), "Nails", "2.5", "4", R.id.buttonNegative);
        // 2.5 at 4 is stored with value 10.
        assertEquals(10.0, db.getStock(new Date()).get(0).getValue(), 0.001);
    }

    @Test
    public void aManualReleaseRemembersWhatItReleasedAcrossRecreation() throws Exception {
        MainActivity main = mainMenu();
        receive(main, "111", "Bolts", "6", "10");
        // No-scan mode is set after the receipt, so only the release uses the manual screen.
        new Database(main).updateIsNoScanMode(true);
        main.findViewById(R.id.linearLayoutMainRelease).performClick();
        NewDocumentActivity newDoc = follow(main);
        newDoc.findViewById(R.id.buttonAddDocument).performClick();
        ActivityController<NewNoScanDocElActivity> manual = start(newDoc);
        // 4 of the 6 bolts go on the release, which stays open.
        enter(type(manual, "111"), null, "4", null, R.id.buttonPositive);

        manual = restoredFromParcel(manual);
        View form = type(manual, "111");
        set(form, R.id.editTextCount, "3");
        assertFalse(form.findViewById(R.id.buttonPositive).isEnabled());
        // Restored from a Parcel, the screen still caps the count at 6 - 4 = 2.
        assertEquals("Only 2.0 pcs in stock", text(form, R.id.textViewWrongCount));
    }

    @Test
    public void theScanningScreenCarriesOnWhenTheDeviceTurns() throws Exception {
        MainActivity main = mainMenu();
        main.findViewById(R.id.linearLayoutMainDataAquire).performClick();
        NewDocumentActivity newDoc = follow(main);
        newDoc.findViewById(R.id.buttonAddDocument).performClick();
        ActivityController<ScanningActivity> scanning = start(newDoc);
        ScanningActivity before = scanning.get();
        enter(scan(before, "111"), "Bolts", "2", "10", R.id.buttonPositive);
        enter(scan(before, "222"), "Tape", "1", "5", R.id.buttonPositive);

        // With the landscape qualifier, configurationChange keeps the same activity instance and
        // its lines: finishing with 111 leaves two items, Bolts and Tape.
        RuntimeEnvironment.setQualifiers("+land");
        scanning.configurationChange();
        assertSame(before, scanning.get());
        View form = scan(before, "111");
        assertEquals(View.VISIBLE, form.findViewById(R.id.textViewNameUnclickable).getVisibility());
        enter(form, null, "3", null, R.id.buttonNegative);
        assertEquals(2, new Database(main).getItemsCount());
    }

    /** Main menu, Receipt, Add, in manual mode: the new-document form, about to start the manual screen. */
    private static NewDocumentActivity manualReceipt() {
        // The mode is written before mainMenu() so that the Add button reads it.
        new Database(RuntimeEnvironment.getApplication()).updateIsNoScanMode(true);
        MainActivity main = mainMenu();
        main.findViewById(R.id.linearLayoutMainDataAquire).performClick();
        NewDocumentActivity newDoc = follow(main);
        newDoc.findViewById(R.id.buttonAddDocument).performClick();
        return newDoc;
    }

    /** The activity brought back from its saved state after the state went through a Parcel. */
    private static ActivityController<NewNoScanDocElActivity> restoredFromParcel(
            ActivityController<NewNoScanDocElActivity> old) {
        // State is saved while pausing, and the old activity is torn down before the new one is
        // built.
        Bundle saved = new Bundle();
        old.pause().saveInstanceState(saved).stop().destroy();
        Parcel parcel = Parcel.obtain();
        // Writing and rereading the Bundle makes every saved value go through parcelling; the
        // position must be rewound to 0 before reading, and the activity's class loader is passed
        // so the app's own Parcelable classes can be resolved.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(NewNoScanDocElActivity.class.getClassLoader());
        ActivityController<NewNoScanDocElActivity> manual =
                Robolectric.buildActivity(NewNoScanDocElActivity.class, old.getIntent()).setup(restored);
        Background.finish();
        return manual;
    }

    /**
     * Types code into the manual screen's form and returns that form.
     */
    private static View type(ActivityController<NewNoScanDocElActivity> manual, String code) {
        View form = form(manual.get());
        set(form, R.id.editTextDialogBarcode, code);
        return form;
    }
}
