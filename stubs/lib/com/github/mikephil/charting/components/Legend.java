/*
 * Stand-in for MPAndroidChart (not served by any registry): the row under the chart naming each
 * data set (or slice) beside a mark of its colour.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    /**
     * Only SQUARE here; MPAndroidChart also has CIRCLE, LINE and others.
     */
    public enum LegendForm { SQUARE }

    private LegendForm form = LegendForm.SQUARE;
    private float formSize = 8f;
    private float xEntrySpace = 6f;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }

    /** The side of the colour mark, in dp. */
    public void setFormSize(float size) {
        formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }

    /** The space between two entries, in dp. */
    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }
}
