/*
 * Starts the app under Robolectric the way a launcher would, then prints the text of every visible
 * view on its screen. launch() asks the package manager which activity in this package answers
 * MAIN with LAUNCHER, builds that activity from the same intent, and drains the main looper.
 * shownTexts() walks the window's view tree from the decor view down. The start() test only chains
 * the two and prints; it asserts nothing.
 */
package com.telbenor.lomag.warehousemanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): starts the app the way Android's launcher does, through the
 * manifest's MAIN/LAUNCHER activity, under Robolectric, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Resolves the launcher activity from the manifest and brings it up to the resumed state. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The query uses flags 0, and only the first match is taken. If the manifest declares no
        // launcher activity the list is empty, and get(0) throws IndexOutOfBoundsException.
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        String name = found.get(0).activityInfo.name;
        // The intent now names the component that was resolved, so the activity receives an intent
        // matching the class built on the next lines.
        intent.setClassName(context, name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(name);
        // setup() takes the activity through create, start, postCreate, resume and visible, so
        // views filled in those callbacks exist before reading.
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Runs whatever the startup posted to the main thread, so views updated by posted messages
        // show their final text.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts of the shown views, in screen order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view cuts off its whole subtree, because its children are not on screen
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. TextView subclasses such as buttons and edit fields are
        // collected too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The walk is depth-first in child index order, so a parent's text comes before its
        // children's texts.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("Started " + activity.getClass().getName() + "; the screen shows:");
        for (String text : shownTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
