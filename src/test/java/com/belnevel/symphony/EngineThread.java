package com.belnevel.symphony;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs a call on a thread of its own, as the engine calls these classes, while the main looper
 * runs what the call hands to the UI thread.
 */
public final class EngineThread {
    /**
     * One thread, so calls run in the order submitted, as on the engine's own thread.
     */
    private static final ExecutorService ENGINE = Executors.newSingleThreadExecutor();

    private EngineThread() {
    }

    public static <T> T call(Callable<T> call) throws Exception {
        Future<T> result = ENGINE.submit(call);
        while (true) {
            // The main looper is idled between short waits. A call that waits on the UI thread
            // would never finish while this thread blocked on get.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                T value = result.get(2, TimeUnit.MILLISECONDS);
                // What the call posted last runs too.
                shadowOf(Looper.getMainLooper()).idle();
                return value;
            } catch (TimeoutException notYet) {
                // The call still waits for the UI thread.
            }
        }
    }

    /**
     * For calls with no result. An exception thrown by run comes back from Future.get wrapped in
     * ExecutionException.
     */
    public static void run(Runnable run) throws Exception {
        call(() -> {
            run.run();
            return null;
        });
    }
}
