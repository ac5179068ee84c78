/*
 * Checks that the default handler in place once the main menu is up turns an uncaught exception
 * into the error screen, whose text begins with the exception's class and message.
 */
package com.telbenor.lomag.warehousemanagement.settings;

import static com.telbenor.lomag.warehousemanagement.UserSteps.*;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.Background;
import com.telbenor.lomag.warehousemanagement.ErrorActivity;
import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorTest {

    /**
     * Read when each test instance is created, before any test code runs, so tearDown can put back
     * the handler that preceded the one in place after mainMenu().
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() {
        Background.capture();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void unhandledExceptionOpensTheErrorScreenWithItsText() {
        MainActivity main = mainMenu();
        // Calls the handler directly on the test thread instead of throwing, so the exception
        // never fails the test itself.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("stock list broke"));

        ErrorActivity error = follow(main, ErrorActivity.class);
        String shown = ((TextView) error.findViewById(R.id.textViewError)).getText().toString();
        assertTrue(shown, shown.startsWith("java.lang.IllegalStateException: stock list broke"));
    }
}
