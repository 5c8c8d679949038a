/*
 * Keeps one shared FloatManager, reached only through getInstance(), whose float is labelled
 * "Debug" and sits at the end edge, centred vertically.
 */
package com.elravo.sdk.dg.floating;

import android.graphics.Color;
import android.view.Gravity;

public final class TriggerFloatManager extends FloatManager {
    private static final TriggerFloatManager INSTANCE = new TriggerFloatManager();

    private TriggerFloatManager() {
        super("Debug", Color.rgb(0xD3, 0x2F, 0x2F), Gravity.END | Gravity.CENTER_VERTICAL);
    }

    public static TriggerFloatManager getInstance() {
        return INSTANCE;
    }
}
