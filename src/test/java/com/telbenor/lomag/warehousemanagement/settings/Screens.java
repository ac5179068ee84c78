package com.telbenor.lomag.warehousemanagement.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.telbenor.lomag.warehousemanagement.Background;
import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.NewDocumentActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.ScanningActivity;
import com.telbenor.lomag.warehousemanagement.SettingsActivity;

import org.robolectric.Robolectric;

/** Walks the app's screens as a user does, for the settings-area tests. */
final class Screens {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Starts the screen the given one asked for, checking it is of the expected class. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        Background.finish();
        return started;
    }

    static SettingsActivity settings(MainActivity main) {
        main.findViewById(R.id.linearLayoutMainSettings).performClick();
        return follow(main, SettingsActivity.class);
    }

    /** Taps the preference row with this key in the screen's list. */
    static void tap(PreferenceActivity screen, String key) {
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

    static boolean checked(PreferenceActivity screen, String key) {
        return ((CheckBoxPreference) screen.findPreference(key)).isChecked();
    }

    /** From the main menu tile, a new document of that tile's kind, up to its element screen. */
    static Activity newDocument(MainActivity main, int tile, Class<? extends Activity> elements) {
        main.findViewById(tile).performClick();
        Activity form = follow(main, NewDocumentActivity.class);
        form.findViewById(R.id.buttonAddDocument).performClick();
        return follow(form, elements);
    }

    /** Scans a code on the scanning screen and gives the element form it opens. */
    static Fragment scan(ScanningActivity scanner, String code) {
        scanner.handleDecode(new Result(code, null, null, BarcodeFormat.EAN_13), null);
        Background.finish();
        return form(scanner);
    }

    static Fragment form(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** A view of a dialog fragment, whether it shows its own view or an AlertDialog's. */
    static View find(Fragment dialog, int id) {
        View own = dialog.getView();
        return own != null ? own.findViewById(id) : ((DialogFragment) dialog).getDialog().findViewById(id);
    }

    static void type(Fragment form, int field, String text) {
        ((EditText) find(form, field)).setText(text);
    }

    static String text(Fragment form, int field) {
        return ((EditText) find(form, field)).getText().toString();
    }

    static ScanningActivity scanner(MainActivity main, int tile) {
        return (ScanningActivity) newDocument(main, tile, ScanningActivity.class);
    }

    /** Fills the element form for a new item "Nails" (code 590) and presses the given button. */
    static void enter(Fragment form, String count, int button) {
        type(form, R.id.editTextName, "Nails");
        type(form, R.id.editTextCount, count);
        type(form, R.id.editTextDialogPrice, "2");
        find(form, button).performClick();
        Background.finish();
    }

    /** A receipt of 590 through the scanning screen, ended from the element form. */
    static void receive(MainActivity main, String count) {
        enter(scan(scanner(main, R.id.linearLayoutMainDataAquire), "590"), count, R.id.buttonNegative);
    }
}
