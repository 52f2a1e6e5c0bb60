/*
 * Stand-in for MPAndroidChart (not served by any registry): one pie slice, its value and label.
 */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label) {
        super(0, value);
        this.label = label;
    }

    /** A slice without a label; the object is the caller's own tag and is not drawn. */
    public PieEntry(float value, Object data) {
        // The object is dropped here; MPAndroidChart keeps it as the entry's data.
        this(value, (String) null);
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}
