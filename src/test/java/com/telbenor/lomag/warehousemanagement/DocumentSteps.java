package com.telbenor.lomag.warehousemanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Steps a user takes on the document screens, shared by the document tests. */
public final class DocumentSteps {

    public static MainActivity mainMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Background.finish();
        return main;
    }

    /** Starts the activity the given one asked for. */
    public static <T extends Activity> T follow(Activity from) throws Exception {
        return DocumentSteps.<T>start(from).get();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<T> c = (Class<T>) Class.forName(next.getComponent().getClassName());
        ActivityController<T> started = Robolectric.buildActivity(c, next).setup();
        Background.finish();
        return started;
    }

    /** Picks a year in the date slider of a new-document form and sets it. */
    public static void pickYear(View dateField, int year) {
        dateField.performClick();
        Dialog slider = ShadowDialog.getLatestDialog();
        DatePicker picker = (DatePicker) slider.findViewById(R.id.dateSliderDatePicker);
        picker.updateDate(year, picker.getMonth(), picker.getDayOfMonth());
        slider.findViewById(R.id.dateSliderOkButton).performClick();
    }

    /** Taps a main-menu entry, then Add on the new-document form; returns the element screen. */
    public static <T extends Activity> T newDocument(MainActivity main, int menuId) throws Exception {
        main.findViewById(menuId).performClick();
        NewDocumentActivity form = follow(main);
        form.findViewById(R.id.buttonAddDocument).performClick();
        return follow(form);
    }

    /** A whole receipt of one new or known item, through the main menu and the scanner. */
    public static void receive(MainActivity main, String code, String name, String count, String price)
            throws Exception {
        ScanningActivity scanning = newDocument(main, R.id.linearLayoutMainDataAquire);
        enter(scan(scanning, code), name, count, price, R.id.buttonNegative);
    }

    public static DialogFragment dialog(FragmentActivity a) {
        Background.finish();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Scans a code; returns the element form it opens. */
    public static View scan(ScanningActivity a, String code) {
        a.handleDecode(new Result(code, null, null, BarcodeFormat.EAN_13), null);
        return dialog(a).getView();
    }

    /** The manual screen's element form. */
    public static View form(FragmentActivity a) {
        Background.finish();
        return a.getSupportFragmentManager().findFragmentByTag("main fragment").getView();
    }

    public static String text(View form, int id) {
        return ((android.widget.TextView) form.findViewById(id)).getText().toString();
    }

    /** The texts of the given views, joined by spaces. */
    public static String texts(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() > 0 ? " " : "").append(text(root, id));
        return s.toString();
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

    public static String dialogText(FragmentActivity a) {
        return text(dialog(a).getDialog().getWindow().getDecorView(), R.id.textViewConfText);
    }

    /** Taps a button of the confirmation dialog shown by the activity. */
    public static void answer(FragmentActivity a, int buttonId) {
        dialog(a).getDialog().findViewById(buttonId).performClick();
        Background.finish();
    }

    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
