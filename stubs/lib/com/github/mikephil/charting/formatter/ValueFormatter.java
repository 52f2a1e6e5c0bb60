/*
 * Stand-in for MPAndroidChart (not served by any registry): turns values into the texts drawn on
 * axes, above points and bars, and on pie slices. Subclasses override what they need.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class ValueFormatter {

    /** Up to two decimals, e.g. 12.5 gives "12.5" and 3 gives "3". */
    public String getFormattedValue(float value) {
        // MPAndroidChart returns String.valueOf(value), so 3 gives "3.0" there.
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** The text of a pie slice: value is its percentage when the chart shows percentages. */
    public String getPieLabel(float value, PieEntry pieEntry) {
        return getFormattedValue(value);
    }
}
