/*
 * Stand-in for MPAndroidChart (not served by any registry): a point whose value is its high.
 */
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    /**
     * MPAndroidChart has no (x, high) constructor; there y is the middle of high and low.
     */
    public CandleEntry(float x, float high) {
        super(x, high);
    }

    public float getHigh() {
        return getY();
    }
}
