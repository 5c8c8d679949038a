/*
 * Keeps one shared FloatManager, reached only through getInstance(), whose float is labelled "Log"
 * and sits in the bottom corner at the end edge.
 */
package com.elravo.sdk.dg.floating;

import android.graphics.Color;
import android.view.Gravity;

public final class LogFloatManager extends FloatManager {
    private static final LogFloatManager INSTANCE = new LogFloatManager();

    private LogFloatManager() {
        super("Log", Color.rgb(0x19, 0x76, 0xD2), Gravity.END | Gravity.BOTTOM);
    }

    public static LogFloatManager getInstance() {
        return INSTANCE;
    }
}
