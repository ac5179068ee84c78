/*
 * Exercises the scanner screen's options menu: keyboard entry, the auto-scan switch with its
 * stored mode, and how manual mode holds back decoded frames. Each test starts from a fresh main
 * menu and opens a receipt's scanner from it. The helpers read the menu through the Robolectric
 * shadow and find the start button by its position in the layout.
 */
package com.telbenor.lomag.warehousemanagement.settings;

import static com.telbenor.lomag.warehousemanagement.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.telbenor.lomag.warehousemanagement.Background;
import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.ScanningActivity;
import com.telbenor.lomag.warehousemanagement.SettingsActivity;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.NewDocumentElementDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanningMenuTest {

    private MainActivity main;

    @Before
    public void setUp() {
        Background.capture();
        main = mainMenu();
    }

    private ScanningActivity scanner() {
        return newDocument(main, R.id.linearLayoutMainDataAquire);
    }

    private static Menu menu(ScanningActivity scanner) {
        return shadowOf(scanner).getOptionsMenu();
    }

    /**
     * Compares icons by the drawable resource they were created from, because the menu item's icon
     * is swapped when the mode changes.
     */
    private static int autoScanIcon(ScanningActivity scanner) {
        return shadowOf(menu(scanner).findItem(R.id.action_auto_scan).getIcon()).getCreatedFromResId();
    }

    private static int startButton(ScanningActivity scanner) {
        return startButtonView(scanner).getVisibility();
    }

    private static View startButtonView(ScanningActivity scanner) {
        // Relies on the start button being the last child of the content view's root layout.
        ViewGroup screen = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        return screen.getChildAt(screen.getChildCount() - 1);
    }

    @Test
    public void keyboardEntryOpensTheElementFormWithoutACode() {
        ScanningActivity scanner = scanner();
        menu(scanner).performIdentifierAction(R.id.action_keyboard, 0);

        DialogFragment form = dialog(scanner);
        assertTrue(form instanceof NewDocumentElementDialog);
        // A keyboard entry has no decoded code, so the barcode field starts empty.
        assertEquals("", text(form.getView(), R.id.editTextDialogBarcode));
    }

    @Test
    public void autoScanItemSwitchesStoresAndSwapsItsIcon() {
        ScanningActivity scanner = scanner();
        // A fresh install starts in auto mode: the start button is hidden and the auto icon is
        // shown.
        assertEquals(View.GONE, startButton(scanner));
        assertEquals(R.drawable.ic_auto_scan, autoScanIcon(scanner));

        menu(scanner).performIdentifierAction(R.id.action_auto_scan, 0);
        assertFalse(new Database(main).isAutoScanMode());
        assertEquals(View.VISIBLE, startButton(scanner));
        assertEquals(R.drawable.ic_manual_scan, autoScanIcon(scanner));
        scanner.finish();

        // After the mode change, Settings starts a second SettingsActivity, so that one is
        // followed before the checkbox is read.
        SettingsActivity reloaded = follow(settings(main), SettingsActivity.class);
        assertFalse(checked(reloaded, "pref_auto_scan"));
        reloaded.finish();

        // A new scanner must pick up manual mode from storage. Toggling again must restore the
        // auto state both on screen and in the Database.
        ScanningActivity manual = scanner();
        assertEquals(View.VISIBLE, startButton(manual));
        assertEquals(R.drawable.ic_manual_scan, autoScanIcon(manual));
        menu(manual).performIdentifierAction(R.id.action_auto_scan, 0);
        assertTrue(new Database(main).isAutoScanMode());
        assertEquals(View.GONE, startButton(manual));
        assertEquals(R.drawable.ic_auto_scan, autoScanIcon(manual));
    }

    @Test
    public void inManualModeOnlyTheStartButtonLetsAFrameThrough() {
        // Two decodes without pressing start, with queued main-thread work run between them, must
        // not open the element form.
        new Database(main).updateIsAutoScanMode(false);
        ScanningActivity scanner = scanner();
        decode(scanner, "111");
        idle();
        decode(scanner, "111");
        assertNull(dialog(scanner));

        // One press of start lets the next decoded frame through to the element form.
        startButtonView(scanner).performClick();
        decode(scanner, "111");
        assertTrue(dialog(scanner) instanceof NewDocumentElementDialog);
    }
}
