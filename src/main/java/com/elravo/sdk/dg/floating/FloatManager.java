/*
 * Shared base of the float managers: init creates the manager's float controller once, release
 * dismisses it and drops it.
 */
package com.elravo.sdk.dg.floating;

import android.content.Context;

import androidx.annotation.Nullable;

import com.elravo.sdk.dg.floating.core.FloatWindowController;

/**
 * Subclasses pass a fixed label, colour and gravity; the controller built from them is the only
 * state that changes.
 */
public abstract class FloatManager {
    private final String label;
    private final int color;
    private final int gravity;
    @Nullable
    private FloatWindowController floatController;

    protected FloatManager(String label, int color, int gravity) {
        this.label = label;
        this.color = color;
        this.gravity = gravity;
    }

    /**
     * A second init keeps the existing controller, so a float already shown stays the one in use.
     */
    public void init(Context context) {
        if (floatController == null) {
            floatController = new FloatWindowController(label, color, gravity);
        }
    }

    @Nullable
    public FloatWindowController getFloatController() {
        return floatController;
    }

    /**
     * Dismisses before dropping the reference, so no float is left on screen without a controller;
     * the next init builds a fresh one.
     */
    public void release() {
        if (floatController != null) {
            floatController.dismiss();
            floatController = null;
        }
    }
}
