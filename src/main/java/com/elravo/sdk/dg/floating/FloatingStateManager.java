/*
 * Keeps one shared FloatManager, reached only through getInstance(), whose float is labelled
 * "State" and sits in the top corner at the end edge.
 */
package com.elravo.sdk.dg.floating;

import android.graphics.Color;
import android.view.Gravity;

public final class FloatingStateManager extends FloatManager {
    private static final FloatingStateManager INSTANCE = new FloatingStateManager();

    private FloatingStateManager() {
        super("State", Color.rgb(0x00, 0x79, 0x6B), Gravity.TOP | Gravity.END);
    }

    public static FloatingStateManager getInstance() {
        return INSTANCE;
    }
}
