/*
 * Holds the tag items and the set of initially selected positions. TagFlowLayout reads both once,
 * when the adapter is set.
 */
package com.calmeto.library.helpandfeedback.flowLayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The tags of a TagFlowLayout: one view per item, and the positions selected at first.
 */
public abstract class TagAdapter<T> {
    private final List<T> datas;
    private final Set<Integer> preCheckedList = new HashSet<>();

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public int getCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    /**
     * Replaces any earlier selection; repeated positions collapse into one entry of the set.
     */
    public void setSelectedList(int... positions) {
        preCheckedList.clear();
        for (int p : positions) {
            preCheckedList.add(p);
        }
    }

    Set<Integer> getPreCheckedList() {
        return preCheckedList;
    }
}
