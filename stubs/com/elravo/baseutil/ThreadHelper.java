/*
 * Stand-in for the ad SDK's thread helper (the SDK is not served by any registry). Thread 0 is the
 * main thread, the only one the debug envoy asks for; every task is posted on the main looper.
 */
package com.elravo.baseutil;

import android.os.Handler;
import android.os.Looper;

public final class ThreadHelper {
    private ThreadHelper() {
    }

    public static void postDelayed(int thread, Runnable task, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }
}
