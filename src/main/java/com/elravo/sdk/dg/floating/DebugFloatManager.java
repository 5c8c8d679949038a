/*
 * Keeps one shared FloatManager, reached only through getInstance(), whose float is labelled
 * "Panel" and sits at the start edge, centred vertically.
 */
package com.elravo.sdk.dg.floating;

import android.graphics.Color;
import android.view.Gravity;

public final class DebugFloatManager extends FloatManager {
    private static final DebugFloatManager INSTANCE = new DebugFloatManager();

    private DebugFloatManager() {
        super("Panel", Color.rgb(0x38, 0x8E, 0x3C), Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public static DebugFloatManager getInstance() {
        return INSTANCE;
    }
}
