package com.telbenor.lomag.warehousemanagement;

import static com.telbenor.lomag.warehousemanagement.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        enter(scan(first, "111"), null, "3", "20", R.id.buttonPositive);

        ScanningActivity continued = follow(mainMenu());
        View form = scan(continued, "111");
        assertEquals(View.VISIBLE, form.findViewById(R.id.textViewNameUnclickable).getVisibility());
        assertEquals("16.00", text(form, R.id.editTextDialogPrice));
    }

    @Test
    public void aManualFormDocumentSurvivesRecreation() throws Exception {
        Database db = new Database(RuntimeEnvironment.getApplication());
        db.updateIsNoScanMode(true);
        MainActivity main = mainMenu();
        main.findViewById(R.id.linearLayoutMainDataAquire).performClick();
        NewDocumentActivity newDoc = follow(main);
        newDoc.findViewById(R.id.buttonAddDocument).performClick();
        ActivityController<NewNoScanDocElActivity> manual = start(newDoc);

        type(manual, "111");
        enter(form(manual.get()), "Nails", "2", "10", R.id.buttonPositive);
        manual.recreate();
        View form = type(manual, "111");
        assertEquals("10.00", text(form, R.id.editTextDialogPrice));
        enter(form, null, "3", "20", R.id.buttonPositive);
        manual = restoredFromParcel(manual);
        form = type(manual, "111");
        assertEquals("16.00", text(form, R.id.editTextDialogPrice));
        enter(form, null, "1", null, R.id.buttonNegative);

        assertTrue(manual.get().isFinishing());
        Item nails = db.getStock(new Date()).get(0);
        assertEquals(6.0, nails.getQuantity(), 0.001);
        assertEquals(96.0, nails.getValue(), 0.001);
    }

    /** The activity brought back from its saved state after the state went through a Parcel. */
    private static ActivityController<NewNoScanDocElActivity> restoredFromParcel(
            ActivityController<NewNoScanDocElActivity> old) {
        Bundle saved = new Bundle();
        old.pause().saveInstanceState(saved).stop().destroy();
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(NewNoScanDocElActivity.class.getClassLoader());
        ActivityController<NewNoScanDocElActivity> manual =
                Robolectric.buildActivity(NewNoScanDocElActivity.class, old.getIntent()).setup(restored);
        Background.finish();
        return manual;
    }

    private static View type(ActivityController<NewNoScanDocElActivity> manual, String code) {
        View form = form(manual.get());
        set(form, R.id.editTextDialogBarcode, code);
        return form;
    }
}
