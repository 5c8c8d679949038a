/*
 * Keeps one shared FloatManager, reached only through getInstance(), whose float is labelled
 * "Legacy" and is centred, in its own colour.
 */
package com.elravo.sdk.dg.floating;

import android.graphics.Color;
import android.view.Gravity;

public final class LegacyFloatManager extends FloatManager {
    private static final LegacyFloatManager INSTANCE = new LegacyFloatManager();

    private LegacyFloatManager() {
        super("Legacy", Color.rgb(0x45, 0x5A, 0x64), Gravity.CENTER);
    }

    public static LegacyFloatManager getInstance() {
        return INSTANCE;
    }
}
