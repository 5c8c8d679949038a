/*
 * Keeps one shared FloatManager, reached only through getInstance(), whose float is labelled
 * "Detail" and sits in the bottom corner at the start edge.
 */
package com.elravo.sdk.dg.floating;

import android.graphics.Color;
import android.view.Gravity;

public final class SecondaryFloatManager extends FloatManager {
    private static final SecondaryFloatManager INSTANCE = new SecondaryFloatManager();

    private SecondaryFloatManager() {
        super("Detail", Color.rgb(0x7B, 0x1F, 0xA2), Gravity.START | Gravity.BOTTOM);
    }

    public static SecondaryFloatManager getInstance() {
        return INSTANCE;
    }
}
