/*
 * Stand-in for MPAndroidChart (not served by any registry): the bar series of a bar chart, their
 * width on the x axis and their grouping side by side.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Arrays;
import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    private float barWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public BarData(IBarDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }

    /** In x-axis units. */
    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /**
     * Puts the i-th bar of every series side by side in group i: group i starts at
     * fromX + i * (series * (barWidth + barSpace) + groupSpace), with half the group space before
     * its first bar. The entries' x values are overwritten.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // With fewer than two data sets this still runs here; MPAndroidChart throws a
        // RuntimeException.
        int sets = getDataSets().size();
        int groups = 0;
        for (int j = 0; j < sets; j++) groups = Math.max(groups, getDataSet(j).getEntries().size());
        float groupWidth = sets * (barWidth + barSpace) + groupSpace;
        for (int i = 0; i < groups; i++) {
            float x = fromX + i * groupWidth + groupSpace / 2f;
            for (int j = 0; j < sets; j++) {
                List<? extends Entry> entries = getDataSet(j).getEntries();
                x += barSpace / 2f + barWidth / 2f;
                if (i < entries.size()) entries.get(i).setX(x);
                x += barWidth / 2f + barSpace / 2f;
            }
        }
    }
}
