/*
 * Checks that the settings screen stores its choices in the Database and shows them again. It also
 * checks that each choice changes the flow that reads it: price display, no-scan documents, the
 * quantity proposed on release, and the removal of unused units. The tests move through the real
 * screens with the UserSteps helpers.
 */
package com.telbenor.lomag.warehousemanagement.settings;

import static com.telbenor.lomag.warehousemanagement.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.ListPreference;
import android.view.View;

import com.telbenor.lomag.warehousemanagement.Background;
import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.NewNoScanDocElActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.ScanningActivity;
import com.telbenor.lomag.warehousemanagement.SettingsActivity;
import com.telbenor.lomag.warehousemanagement.StockActivity;
import com.telbenor.lomag.warehousemanagement.data.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Built on the application context, so it reads the same stored settings the activities write.
     */
    private final Database db = new Database(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        Background.capture();
    }

    @Test
    public void choicesAreStoredAndShownAgain() {
        MainActivity main = mainMenu();
        SettingsActivity settings = settings(main);
        // Each checkbox tap toggles its starting value, so the asserts below show that price
        // inclusion and auto scan start on and no-scan mode starts off.
        tap(settings, SettingsActivity.INC_PRICE_KEY);
        tap(settings, SettingsActivity.NO_SCAN_MODE);
        tap(settings, "pref_auto_scan");
        tap(settings, SettingsActivity.KEY_LIST_PREFERENCE);
        // The list preference opens an AlertDialog. Item 0, its first entry, stores
        // count-on-remove 0, and the preference shows it as the count_on_remove_one value.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();

        assertFalse(db.isPriceIncluded());
        assertTrue(db.isNoScanMode());
        assertFalse(db.isAutoScanMode());
        assertEquals(0, db.getCountOnRemove());
        settings.finish();

        SettingsActivity again = settings(main);
        assertFalse(checked(again, SettingsActivity.INC_PRICE_KEY));
        assertTrue(checked(again, SettingsActivity.NO_SCAN_MODE));
        assertFalse(checked(again, "pref_auto_scan"));
        assertEquals(main.getString(R.string.count_on_remove_one),
                ((ListPreference) again.findPreference(SettingsActivity.KEY_LIST_PREFERENCE)).getValue());
    }

    @Test
    public void withPricesOffPriceFieldAndValueColumnAreHidden() {
        MainActivity main = mainMenu();
        SettingsActivity settings = settings(main);
        tap(settings, SettingsActivity.INC_PRICE_KEY);
        settings.finish();

        // With prices off, the element form for a newly scanned code must hide both the price
        // field and its label.
        View form = scan(newDocument(main, R.id.linearLayoutMainDataAquire), "590");
        assertEquals(View.GONE, form.findViewById(R.id.editTextDialogPrice).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.textViewPrice).getVisibility());
        enter(form, "Nails", "3", "2", R.id.buttonNegative);

        main.findViewById(R.id.linearLayoutMainStockState).performClick();
        StockActivity stock = follow(main, StockActivity.class);
        // Builds row 0 through the adapter instead of reading a laid-out child, so the check does
        // not wait on list layout.
        View row = row(list(stock), 0);
        assertEquals("Nails", text(row, R.id.textViewItemName));
        // INVISIBLE rather than GONE, so the row keeps its shape while the value and its label are
        // hidden.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.textViewItemValue).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.textViewItemValueLabel).getVisibility());
    }

    @Test
    public void noScanModeSendsNewDocumentsToTheManualForm() {
        MainActivity main = mainMenu();
        SettingsActivity settings = settings(main);
        tap(settings, SettingsActivity.NO_SCAN_MODE);
        settings.finish();

        // In no-scan mode, Add on the new-document form leads to the manual element screen instead
        // of the scanner.
        assertEquals(NewNoScanDocElActivity.class,
                newDocument(main, R.id.linearLayoutMainDataAquire).getClass());
    }

    @Test
    public void countOnRemoveSetsTheProposedReleaseQuantity() {
        MainActivity main = mainMenu();
        receive(main, "590", "Nails", "5", "2");
        settings(main).finish();
        // By default, release proposes the whole stock: receiving 5 gives "5.0". After the first
        // list entry is chosen, it proposes "1.0".
        assertEquals("5.0", proposedRelease(main));

        SettingsActivity settings = settings(main);
        tap(settings, SettingsActivity.KEY_LIST_PREFERENCE);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settings.finish();
        assertEquals("1.0", proposedRelease(main));
    }

    private String proposedRelease(MainActivity main) {
        // Opens a release document, scans the received code and reads the count the form proposes.
        // The scanner is then finished so the next call starts again from the main menu.
        ScanningActivity scanner = newDocument(main, R.id.linearLayoutMainRelease);
        String count = text(scan(scanner, "590"), R.id.editTextCount);
        scanner.finish();
        return count;
    }

    @Test
    public void removeUnusedUnitsKeepsOnlyUnitsItemsUse() {
        MainActivity main = mainMenu();
        receive(main, "590", "Nails", "5", "2");
        // After one receipt more than one unit is stored, so the removal has something to drop.
        // Afterwards only the unit of item 590 may remain, and a toast confirms it.
        assertTrue(db.getUnits().size() > 1);

        tap(settings(main), "pref_remove_units");

        assertEquals(main.getString(R.string.units_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(db.getItem("590").getUnit()), db.getUnits());
    }
}
