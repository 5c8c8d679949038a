/*
 * Stand-in for the ad SDK's log helper (the SDK is not served by any registry).
 */
package com.elravo.baseutil;

import android.util.Log;

public final class LogHelper {
    private LogHelper() {
    }

    public static void print(String tag, String method, String message) {
        Log.i(tag, method + ": " + message);
    }
}
