/*
 * Stand-in for MPAndroidChart (not served by any registry): an axis, its look, its range (fixed
 * or taken from the data) and where its labels go.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private int axisLineColor = Color.GRAY;
    private int gridColor = Color.LTGRAY;
    private float gridLineWidth = 1f;
    private boolean drawGridLines = true;
    private int labelCount = 6;
    private boolean forceLabels;
    private float granularity;
    private boolean centerAxisLabels;
    private boolean customMinimum;
    private boolean customMaximum;
    private float axisMinimum;
    private float axisMaximum;
    private ValueFormatter valueFormatter = new ValueFormatter() {
    };

    /** The range shown and the label positions, worked out before each draw. */
    public float shownMin;
    public float shownMax;
    public float[] labelPositions = new float[0];

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        // Grid lines are also off here when the grid colour is fully transparent; MPAndroidChart's
        // getter returns only the flag.
        return drawGridLines && Color.alpha(gridColor) != 0;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /** With force, exactly count labels spread evenly from the minimum to the maximum. */
    public void setLabelCount(int count, boolean force) {
        // Only a floor of 1 here, with no upper bound; MPAndroidChart keeps the count between 2
        // and 25.
        labelCount = Math.max(1, count);
        forceLabels = force;
    }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    /** Labels sit in the middle between two steps instead of on them. */
    public void setCenterAxisLabels(boolean enabled) {
        centerAxisLabels = enabled;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    public void resetAxisMinimum() {
        customMinimum = false;
    }

    public void resetAxisMaximum() {
        customMaximum = false;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public String getLabel(float value) {
        return valueFormatter.getFormattedValue(value);
    }

    /** Extra room above the data's maximum, as a fraction of the range (none by default). */
    protected float spaceTopFraction() {
        return 0f;
    }

    /** Sets shownMin/shownMax from the fixed bounds or the data and places the labels. */
    public void calculate(float dataMin, float dataMax) {
        float min = customMinimum ? axisMinimum : dataMin;
        float max = customMaximum ? axisMaximum : dataMax;
        if (!customMaximum) max += (max - min) * spaceTopFraction();
        if (max <= min) {
            if (customMaximum) min = max - 1;
            else max = min + 1;
        }
        shownMin = min;
        shownMax = max;

        float range = max - min;
        if (forceLabels) {
            int n = labelCount;
            labelPositions = new float[n];
            for (int i = 0; i < n; i++) labelPositions[i] = n == 1 ? min : min + range * i / (n - 1);
            return;
        }
        float step = niceStep(range / labelCount);
        if (granularity > 0 && step < granularity) step = granularity;
        float first = (float) Math.ceil(min / step) * step;
        float shift = centerAxisLabels ? step / 2f : 0f;
        int n = 0;
        float eps = step * 1e-3f;
        while (first + n * step + shift <= max + eps && n < 1000) n++;
        labelPositions = new float[n];
        for (int i = 0; i < n; i++) labelPositions[i] = first + i * step + shift;
    }

    /** 1, 2 or 5 times a power of ten, at least raw. */
    private static float niceStep(float raw) {
        if (raw <= 0 || Float.isNaN(raw) || Float.isInfinite(raw)) return 1f;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / magnitude;
        double nice = n > 5 ? 10 : n > 2 ? 5 : n > 1 ? 2 : 1;
        return (float) (nice * magnitude);
    }
}
