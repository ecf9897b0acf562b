/*
 * Polls a condition from the test thread and idles Robolectric's main looper before each check, so
 * that replies posted from worker threads run first. It fails with an AssertionError once the time
 * limit has passed.
 */
package com.obvanor.sns.client;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/** Waits for replies that come from worker threads: idles the main looper until a condition holds, with a time limit. */
public final class Idle {

    private Idle() {
    }

    /**
     * Uses a 30 000 ms limit.
     */
    public static void until(String what, Callable<Boolean> condition) {
        until(what, 30000, condition);
    }

    public static void until(String what, long millis, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (true) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                // The deadline is checked only after a failed check, so a condition that becomes
                // true on the last pass still counts as met.
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }
}
