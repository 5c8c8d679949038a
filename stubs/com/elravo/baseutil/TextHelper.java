/*
 * Stand-in for the ad SDK's text helper (the SDK is not served by any registry).
 */
package com.elravo.baseutil;

import android.text.TextUtils;

public final class TextHelper {
    private TextHelper() {
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }
}
