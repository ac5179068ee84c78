package com.telbenor.lomag.warehousemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.file_selector.FileData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps a user takes through the app's screens, shared by all tests. */
public final class UserSteps {

    private UserSteps() {
    }

    /** Runs the main-thread messages only (Background.finish() also runs the background tasks). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Screens

    public static MainActivity mainMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Background.finish();
        return main;
    }

    /** Starts the activity the given one asked for. */
    public static <T extends Activity> T follow(Activity from) {
        return UserSteps.<T>start(from).get();
    }

    /** Starts the activity the given one asked for, checking it is of the expected class. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        assertEquals(screen.getName(),
                shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
        return follow(from);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<T> c;
        try {
            c = (Class<T>) Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<T> started = Robolectric.buildActivity(c, next).setup();
        Background.finish();
        return started;
    }

    /** Checks the screen is finishing and hands its result to the one that started it. */
    public static void result(Activity finished, Intent request, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Main menu, Stock tile: the stock screen with its list loaded. */
    public static StockActivity openStock() throws Exception {
        Activity main = AppStart.launch();
        main.findViewById(R.id.linearLayoutMainStockState).performClick();
        return follow(main);
    }

    /** Taps a main-menu entry, then Add on the new-document form; returns the element screen. */
    public static <T extends Activity> T newDocument(MainActivity main, int menuId) {
        main.findViewById(menuId).performClick();
        NewDocumentActivity form = follow(main, NewDocumentActivity.class);
        form.findViewById(R.id.buttonAddDocument).performClick();
        return follow(form);
    }

    /** A whole receipt of one new or known item, through the main menu and the scanner. */
    public static void receive(MainActivity main, String code, String name, String count, String price) {
        ScanningActivity scanning = newDocument(main, R.id.linearLayoutMainDataAquire);
        enter(scan(scanning, code), name, count, price, R.id.buttonNegative);
    }

    // Preference screens

    public static SettingsActivity settings(MainActivity main) {
        main.findViewById(R.id.linearLayoutMainSettings).performClick();
        return follow(main, SettingsActivity.class);
    }

    /** Taps the preference row with this key in the screen's list. */
    public static void tap(PreferenceActivity screen, String key) {
        idle();
        ListAdapter adapter = screen.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                screen.getListView().performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    public static boolean checked(PreferenceActivity screen, String key) {
        return ((CheckBoxPreference) screen.findPreference(key)).isChecked();
    }

    /** Main menu, Settings, the entry with the key (then the option it opens), back to main. */
    public static void chooseInSettings(ActivityController<MainActivity> main, String key,
            String option) {
        main.get().findViewById(R.id.linearLayoutMainSettings).performClick();
        Intent toSettings = shadowOf(main.get()).peekNextStartedActivity();
        main.pause();
        SettingsActivity settings = follow(main.get());
        tap(settings, key);
        if (option != null) {
            Intent toOptions = shadowOf(settings).peekNextStartedActivity();
            ImportOptionsActivity options = follow(settings);
            tap(options, option);
            result(options, toOptions, settings);
        }
        result(settings, toSettings, main.get());
        main.resume();
        idle();
    }

    // Dialogs

    public static DialogFragment dialog(FragmentActivity a) {
        Background.finish();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    public static Dialog shownDialog(FragmentActivity a) {
        return dialog(a).getDialog();
    }

    public static String dialogText(FragmentActivity a) {
        return text(shownDialog(a), R.id.textViewConfText);
    }

    /** Taps a button of the confirmation dialog shown by the activity. */
    public static void answer(FragmentActivity a, int buttonId) {
        shownDialog(a).findViewById(buttonId).performClick();
        Background.finish();
    }

    /** Picks a year in the date slider the field opens, keeping the month and day it shows. */
    public static void pickYear(View dateField, int year) {
        pickDate(dateField, year, -1, -1);
    }

    /** Picks a date in the date slider the field opens; a negative month or day keeps the shown one. */
    public static void pickDate(View dateField, int year, int month, int day) {
        dateField.performClick();
        Dialog slider = ShadowDialog.getLatestDialog();
        DatePicker picker = (DatePicker) slider.findViewById(R.id.dateSliderDatePicker);
        picker.updateDate(year, month < 0 ? picker.getMonth() : month,
                day < 0 ? picker.getDayOfMonth() : day);
        slider.findViewById(R.id.dateSliderOkButton).performClick();
    }

    // Element forms

    public static void decode(ScanningActivity a, String code) {
        a.handleDecode(new Result(code, null, null, BarcodeFormat.EAN_13), null);
    }

    /** Scans a code; returns the element form it opens. */
    public static View scan(ScanningActivity a, String code) {
        decode(a, code);
        return dialog(a).getView();
    }

    /** The manual screen's element form. */
    public static View form(FragmentActivity a) {
        Background.finish();
        return a.getSupportFragmentManager().findFragmentByTag("main fragment").getView();
    }

    /** Fills the element form (null leaves a field as proposed) and taps a button. */
    public static void enter(View form, String name, String count, String price, int button) {
        if (name != null) set(form, R.id.editTextName, name);
        if (count != null) set(form, R.id.editTextCount, count);
        if (price != null) set(form, R.id.editTextDialogPrice, price);
        form.findViewById(button).performClick();
        Background.finish();
    }

    public static void set(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The texts of the given views, joined by spaces. */
    public static String texts(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() > 0 ? " " : "").append(text(root, id));
        return s.toString();
    }

    // Lists

    public static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listViewStockItems);
    }

    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Each shown row of the list as "name barcode quantity unit value", or with other text ids. */
    public static List<String> rows(Activity a, int... ids) {
        if (ids.length == 0) {
            ids = new int[] {R.id.textViewItemName, R.id.textViewItemBarcode, R.id.textViewItemCount,
                    R.id.textViewItemUnit, R.id.textViewItemValue};
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(a).getChildCount(); i++) {
            rows.add(texts(list(a).getChildAt(i), ids));
        }
        return rows;
    }

    // File selector

    public static void newFolder(Dialog selector, String name) {
        selector.findViewById(R.id.buttonNewFolder).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(name);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static List<String> entries(Dialog selector) {
        ListView list = selector.findViewById(R.id.listViewFileList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((FileData) list.getItemAtPosition(i)).getFileName());
        }
        return names;
    }

    /** Taps the entry of the file selector's list with the given name. */
    public static void open(Dialog selector, String name) {
        int i = entries(selector).indexOf(name);
        assertTrue("no entry " + name, i >= 0);
        ((ListView) selector.findViewById(R.id.listViewFileList)).performItemClick(null, i, i);
    }

    /** Tests on the main screen of the full version, whose files go to a temporary folder. */
    public abstract static class FullVersionMain {

        @Rule
        public TemporaryFolder tmp = new TemporaryFolder();

        protected ActivityController<MainActivity> main;
        protected Database db;

        @Before
        public void captureBackground() {
            Background.capture();
        }

        protected void startMain() {
            main = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity.full_version = true;
            db = new Database(main.get());
            db.updateDefaultFilePath(tmp.getRoot().getPath());
        }

        @After
        public void backToFreeVersion() {
            MainActivity.full_version = false;
        }
    }
}
