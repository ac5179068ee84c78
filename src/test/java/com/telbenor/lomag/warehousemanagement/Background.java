package com.telbenor.lomag.warehousemanagement;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Holds the app's AsyncTasks until a test lets them run, so the test reads only after they and
 * what they post to the main thread have finished. Call capture() before the screen starts.
 */
public final class Background {

    private static PausedExecutorService executor;

    private Background() {
    }

    public static void capture() {
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /** Runs every pending background task and main-thread message, until none is left. */
    public static void finish() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
