/*
 * Stand-in for MPAndroidChart (not served by any registry): what every chart part has (shown or
 * not, text colour and size in dp).
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextSize(float size) {
        // Kept as given; MPAndroidChart clamps it to 6–24.
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
