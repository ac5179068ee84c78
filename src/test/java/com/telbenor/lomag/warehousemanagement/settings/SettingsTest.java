package com.telbenor.lomag.warehousemanagement.settings;

import static com.telbenor.lomag.warehousemanagement.settings.Screens.checked;
import static com.telbenor.lomag.warehousemanagement.settings.Screens.main;
import static com.telbenor.lomag.warehousemanagement.settings.Screens.settings;
import static com.telbenor.lomag.warehousemanagement.settings.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.ListPreference;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

    private final Database db = new Database(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        Background.capture();
    }

    @Test
    public void choicesAreStoredAndShownAgain() {
        MainActivity main = main();
        SettingsActivity settings = settings(main);
        tap(settings, SettingsActivity.INC_PRICE_KEY);
        tap(settings, SettingsActivity.NO_SCAN_MODE);
        tap(settings, "pref_auto_scan");
        tap(settings, SettingsActivity.KEY_LIST_PREFERENCE);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.idle();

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
        MainActivity main = main();
        SettingsActivity settings = settings(main);
        tap(settings, SettingsActivity.INC_PRICE_KEY);
        settings.finish();

        Fragment form = Screens.scan(Screens.scanner(main, R.id.linearLayoutMainDataAquire), "590");
        assertEquals(View.GONE, Screens.find(form, R.id.editTextDialogPrice).getVisibility());
        assertEquals(View.GONE, Screens.find(form, R.id.textViewPrice).getVisibility());
        Screens.enter(form, "3", R.id.buttonNegative);

        main.findViewById(R.id.linearLayoutMainStockState).performClick();
        StockActivity stock = Screens.follow(main, StockActivity.class);
        ListView list = (ListView) stock.findViewById(R.id.listViewStockItems);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Nails", ((TextView) row.findViewById(R.id.textViewItemName)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.textViewItemValue).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.textViewItemValueLabel).getVisibility());
    }

    @Test
    public void noScanModeSendsNewDocumentsToTheManualForm() {
        MainActivity main = main();
        SettingsActivity settings = settings(main);
        tap(settings, SettingsActivity.NO_SCAN_MODE);
        settings.finish();

        Screens.newDocument(main, R.id.linearLayoutMainDataAquire, NewNoScanDocElActivity.class);
    }

    @Test
    public void countOnRemoveSetsTheProposedReleaseQuantity() {
        MainActivity main = main();
        Screens.receive(main, "5");
        settings(main).finish();
        assertEquals("5.0", proposedRelease(main));

        SettingsActivity settings = settings(main);
        tap(settings, SettingsActivity.KEY_LIST_PREFERENCE);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settings.finish();
        assertEquals("1.0", proposedRelease(main));
    }

    private String proposedRelease(MainActivity main) {
        ScanningActivity scanner = Screens.scanner(main, R.id.linearLayoutMainRelease);
        String count = Screens.text(Screens.scan(scanner, "590"), R.id.editTextCount);
        scanner.finish();
        return count;
    }

    @Test
    public void removeUnusedUnitsKeepsOnlyUnitsItemsUse() {
        MainActivity main = main();
        Screens.receive(main, "5");
        assertTrue(db.getUnits().size() > 1);

        tap(settings(main), "pref_remove_units");

        assertEquals(main.getString(R.string.units_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(db.getItem("590").getUnit()), db.getUnits());
    }
}
