/*
 * A small floating label laid over the content of an activity; show() needs an Activity and does
 * nothing for any other context, dismiss() takes the label off again.
 */
package com.elravo.sdk.dg.floating.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows at most one label per controller; floatView is non-null only between a show that added it
 * and the next dismiss.
 */
public class FloatWindowController {
    private final String label;
    private final int color;
    private final int gravity;
    private TextView floatView;

    public FloatWindowController(String label, int color, int gravity) {
        this.label = label;
        this.color = color;
        this.gravity = gravity;
    }

    public void show(Context context) {
        // A second show while the label is up returns here, so repeated calls add no duplicate.
        if (!(context instanceof Activity) || floatView != null) {
            return;
        }
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        floatView = new TextView(context);
        floatView.setText(label);
        floatView.setTextColor(Color.WHITE);
        floatView.setBackgroundColor(color);
        floatView.setPadding(24, 16, 24, 16);
        // The content frame is a FrameLayout, so the gravity from the manager places the label,
        // for example END | BOTTOM in the bottom corner at the end edge; the padding above is in
        // pixels.
        content.addView(floatView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    public void dismiss() {
        if (floatView != null && floatView.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        // The field clears even when the view was never attached, so the next show can add a new
        // label.
        floatView = null;
    }
}
