/*
 * Stand-in for the ad SDK's preferences helper (the SDK is not served by any registry).
 */
package com.elravo.baseutil;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPreferencesHelper {
    private SharedPreferencesHelper() {
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
