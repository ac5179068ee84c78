/*
 * Covers the unlock entry of Settings, the buy paths that open the store page, and the instruction
 * and help pages. The unlock tests build the main screen through an ActivityController. That lets
 * them pause, stop and restart it around the settings result, as happens while another screen is
 * in front, before checking for the dialog on the main screen. The buy tests fill the database
 * until the receipt flow raises its confirmation dialog, then check where that dialog's delete
 * button leads.
 */
package com.telbenor.lomag.warehousemanagement.settings;

import static com.telbenor.lomag.warehousemanagement.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.Background;
import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.NewDocumentActivity;
import com.telbenor.lomag.warehousemanagement.PromoActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.ScanningActivity;
import com.telbenor.lomag.warehousemanagement.SettingsActivity;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.data.SqlReader;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.UnlockDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class HelpAndUnlockTest {

    /**
     * Market URI that every buy path must open as an ACTION_VIEW intent.
     */
    private static final String STORE_PAGE = "market://details?id=com.telbenor.lomag.warehousemanagementpay";

    @Before
    public void setUp() {
        Background.capture();
    }

    @Test
    public void unlockEntryOpensTheDialogWhichRefusesCodes() {
        // Built by hand rather than through mainMenu() so the controller stays at hand for the
        // lifecycle calls below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.linearLayoutMainSettings).performClick();
        // Takes the intent of the startActivityForResult call, which result() needs to match the
        // answer to its request.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        tap(settings, "pref_unlock_full");

        // The main screen is paused and stopped before the result arrives, and restarted and
        // resumed after, as it would be while Settings is in front.
        controller.pause().stop();
        result(settings, request.intent, main);
        controller.restart().start().resume();
        DialogFragment unlock = dialog(main);
        assertTrue(unlock instanceof UnlockDialog);
        Dialog shown = unlock.getDialog();
        ((TextView) shown.findViewById(R.id.editTextUnlockCode)).setText("ABCD-1234");
        shown.findViewById(R.id.buttonUnlock).performClick();

        TextView message = (TextView) shown.findViewById(R.id.textViewUnlockMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(main.getString(R.string.unlock_refused), message.getText().toString());
        assertFalse(MainActivity.full_version);
        assertFalse(new Database(main).isFullVersion());
    }

    @Test
    public void settingsRestartedByAChangedModeStillHandsItsChoiceToTheMainScreen() {
        // Toggling auto-scan from the scanner's menu changes a stored mode. The next settings
        // screen then starts a second SettingsActivity, whose intent is taken below.
        ScanningActivity scanner = newDocument(mainMenu(), R.id.linearLayoutMainDataAquire);
        shadowOf(scanner).getOptionsMenu().performIdentifierAction(R.id.action_auto_scan, 0);
        scanner.finish();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        main.findViewById(R.id.linearLayoutMainSettings).performClick();
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SettingsActivity first = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        Intent restart = shadowOf(first).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        tap(settings, "pref_unlock_full");

        controller.pause().stop();
        // As the system does: a forwarded result reaches the caller, else the first screen's does.
        Activity answering = (restart.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 ? settings : first;
        assertTrue(answering.isFinishing());
        shadowOf(main).callOnActivityResult(request.requestCode, shadowOf(answering).getResultCode(),
                shadowOf(answering).getResultIntent());
        controller.restart().start().resume();
        // The unlock choice made on the second settings screen must still open the unlock dialog
        // on the main screen, whichever screen's result is delivered.
        assertTrue(dialog(main) instanceof UnlockDialog);
    }

    @Test
    public void buyButtonsOpenTheStorePage() {
        MainActivity main = mainMenu();
        main.findViewById(R.id.buttonBuy).performClick();
        assertStorePage(main);

        Database db = new Database(main);
        // With fifty stored documents of type 2, Add on the new-document form raises the
        // confirmation dialog instead of opening the scanner, and that dialog's delete button must
        // open the store page.
        for (int i = 0; i < 50; i++) {
            db.insertDocument(2, "2020-01-01 00:00:00.000", "", "D" + i);
        }
        main.findViewById(R.id.linearLayoutMainDataAquire).performClick();
        NewDocumentActivity form = follow(main, NewDocumentActivity.class);
        form.findViewById(R.id.buttonAddDocument).performClick();
        answer(form, R.id.buttonDelete);
        assertStorePage(form);

        // Deleting one document lets Add reach the scanner again. Thirty stored items then make
        // saving a further scanned item raise the same kind of dialog.
        db.deleteDocument(db.getSimpleDocuments().get(0).getId());
        for (int i = 0; i < 30; i++) {
            db.insertItem(new Item(-1, "Item " + i, "C" + i, "pcs", 0, 0, null));
        }
        ScanningActivity scanner = newDocument(main, R.id.linearLayoutMainDataAquire);
        enter(scan(scanner, "590"), "Nails", "1", "2", R.id.buttonPositive);
        answer(scanner, R.id.buttonDelete);
        assertStorePage(scanner);
    }

    private static void assertStorePage(Activity screen) {
        // Consumes the next started intent, so each call checks a fresh request from that screen.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE_PAGE, intent.getDataString());
    }

    @Test
    public void instructionAndHelpPagesShowTheirTexts() {
        MainActivity main = mainMenu();
        main.findViewById(R.id.buttonInstruction).performClick();
        // The instruction page must show the text read from the raw instruction resource,
        // unchanged.
        String instruction = SqlReader.getSqlFromFile(main.getResources().openRawResource(R.raw.instruction));
        assertEquals(instruction, shownPage(follow(main, PromoActivity.class)));

        main.findViewById(R.id.buttonHelp).performClick();
        String help = shownPage(follow(main, PromoActivity.class));
        assertTrue(help.startsWith(main.getString(R.string.contact_text)));
        // The help page must contain a mailto link to the promo address followed by a query part.
        assertTrue(help.contains("<a href=\"mailto:" + main.getString(R.string.promo_mail) + "?"));
    }

    private static String shownPage(PromoActivity promo) {
        // The view with this id is a WebView, so its content is read back from the last
        // loadDataWithBaseURL call the shadow recorded.
        WebView page = (WebView) promo.findViewById(R.id.textViewPromoText);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }
}
