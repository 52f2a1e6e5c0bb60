/*
 * Stand-in for MPAndroidChart (not served by any registry): the data sets of one chart and the
 * range their entries span.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<T> dataSets;

    public ChartData(List<T> dataSets) {
        // Copies the list; MPAndroidChart keeps the list it is given.
        this.dataSets = new ArrayList<>(dataSets);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /** The data set as it is drawn (every data set is a DataSet). */
    public DataSet<?> getDataSet(int index) {
        return (DataSet<?>) dataSets.get(index);
    }

    public int getEntryCount() {
        int count = 0;
        for (int i = 0; i < dataSets.size(); i++) count += getDataSet(i).getEntries().size();
        return count;
    }

    public void setValueTextColor(int color) {
        for (T set : dataSets) set.setValueTextColor(color);
    }

    public void setValueTextSize(float size) {
        for (int i = 0; i < dataSets.size(); i++) getDataSet(i).setValueTextSize(size);
    }

    public void setDrawValues(boolean enabled) {
        for (int i = 0; i < dataSets.size(); i++) getDataSet(i).setDrawValues(enabled);
    }

    /** {xMin, xMax, yMin, yMax} over all entries; null when there is none. */
    public float[] getRange() {
        float[] r = null;
        for (int i = 0; i < dataSets.size(); i++) {
            for (Entry e : getDataSet(i).getEntries()) {
                if (r == null) r = new float[]{e.getX(), e.getX(), e.getY(), e.getY()};
                r[0] = Math.min(r[0], e.getX());
                r[1] = Math.max(r[1], e.getX());
                r[2] = Math.min(r[2], e.getY());
                r[3] = Math.max(r[3], e.getY());
            }
        }
        return r;
    }
}
