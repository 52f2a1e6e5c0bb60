/*
 * Stand-in for MPAndroidChart (not served by any registry): a data set as charts hold it.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    void setValueTextColor(int color);
}
