/*
 * Launches the app through AppStart and checks that the main menu comes up showing nine entries in
 * a fixed order, from documents through instruction.
 */
package com.telbenor.lomag.warehousemanagement;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheMainMenu() throws Exception {
        Activity activity = AppStart.launch();

        assertEquals(MainActivity.class, activity.getClass());
        // The texts are compared as an ordered list, so any change to the menu's order fails this
        // test.
        assertEquals(Arrays.asList(
                activity.getString(R.string.documents_title),
                activity.getString(R.string.stock_title),
                activity.getString(R.string.aquire_title),
                activity.getString(R.string.release_title),
                activity.getString(R.string.inventarization_title),
                activity.getString(R.string.ustawienia),
                activity.getString(R.string.buy),
                activity.getString(R.string.help),
                activity.getString(R.string.instruction)),
                AppStart.shownTexts(activity.findViewById(R.id.container)));
    }
}
