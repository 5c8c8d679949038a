/*
 * Keeps one shared FloatManager, reached only through getInstance(), whose float is labelled "V2"
 * and sits in the centre.
 */
package com.elravo.sdk.dg.floating;

import android.graphics.Color;
import android.view.Gravity;

public final class FloatManagerV2 extends FloatManager {
    private static final FloatManagerV2 INSTANCE = new FloatManagerV2();

    private FloatManagerV2() {
        super("V2", Color.rgb(0xF5, 0x7C, 0x00), Gravity.CENTER);
    }

    public static FloatManagerV2 getInstance() {
        return INSTANCE;
    }
}
