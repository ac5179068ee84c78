/*
 * Drives the barcode-kind checkboxes through the real screens. It opens Settings and then the
 * code-choice screen, taps every box once, and checks three things: the stored flags, the boxes
 * shown when the screen is reopened, and the format list a new receipt's scanner receives. The
 * Database and the screens read the same stored settings, so each check sees what the taps wrote.
 */
package com.telbenor.lomag.warehousemanagement.settings;

import static com.telbenor.lomag.warehousemanagement.UserSteps.*;
import static org.junit.Assert.assertEquals;

import com.telbenor.lomag.warehousemanagement.Background;
import com.telbenor.lomag.warehousemanagement.ChooseCodesActivity;
import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.ScanningActivity;
import com.telbenor.lomag.warehousemanagement.SettingsActivity;
import com.telbenor.lomag.warehousemanagement.data.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChooseCodesTest {

    /**
     * Preference keys of the checkboxes, in the same order as the Database getters compared below.
     */
    private static final List<String> BOXES = Arrays.asList("qr_code", "data_matrix", "ean13",
            "ean8", "upca", "upce", "code_128", "code_39", "code_93", "itf", "pdf417");

    @Before
    public void setUp() {
        Background.capture();
    }

    @Test
    public void eachBoxIsStoredShownAgainAndGivesTheScannerItsKinds() {
        MainActivity main = mainMenu();
        SettingsActivity settings = settings(main);
        tap(settings, "pref_choose_codes");
        ChooseCodesActivity codes = follow(settings, ChooseCodesActivity.class);
        for (String box : BOXES) {
            tap(codes, box);
        }
        codes.finish();
        settings.finish();

        Database db = new Database(RuntimeEnvironment.getApplication());
        // Each tap toggles its box, so ending with only ean8 and upce set means those two started
        // unchecked and the other nine started checked.
        assertEquals(Arrays.asList(false, false, false, true, false, true, false, false, false, false, false),
                Arrays.asList(db.isScanQr(), db.isScanDm(), db.isScanEan13(), db.isScanEan8(), db.isScanUpca(),
                        db.isScanUpce(), db.isScanCode128(), db.isScanCode39(), db.isScanCode93(),
                        db.isScanItf(), db.isScanPdf()));

        settings = settings(main);
        tap(settings, "pref_choose_codes");
        codes = follow(settings, ChooseCodesActivity.class);
        for (String box : BOXES) {
            assertEquals(box, box.equals("ean8") || box.equals("upce"), checked(codes, box));
        }

        // Turning code_93 on leaves three kinds enabled, and the scanner's SCAN_FORMATS extra must
        // list them comma-separated in exactly the order asserted below.
        tap(codes, "code_93");
        ScanningActivity scanner = newDocument(main, R.id.linearLayoutMainDataAquire);
        assertEquals("UPC_E,EAN_8,CODE_93", scanner.getIntent().getStringExtra("SCAN_FORMATS"));
    }
}
