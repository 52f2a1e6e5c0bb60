/*
 * A document type that serves as a group in the expandable list. Its children list starts empty
 * and is replaced through setChidList. getChildCount treats a null list as zero children, and a
 * group can expand only when it has at least one child.
 */
package com.calmeto.library.helpandfeedback.bean;

import com.hgdendi.expandablerecycleradapter.BaseExpandableRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A document type; as a group of the expandable list it holds the documents loaded for it.
 */
public class QuestionTypeBean implements BaseExpandableRecyclerViewAdapter.BaseGroupBean<DocChildBean> {
    public int id;
    public String typeName;
    /**
     * Starts empty, so a type that has just been parsed or created has zero children and cannot
     * expand.
     */
    private List<DocChildBean> chidList = new ArrayList<>();

    public List<DocChildBean> getChidList() {
        return chidList;
    }

    public void setChidList(List<DocChildBean> chidList) {
        // The list is stored as given; null is accepted, and getChildCount then reports 0.
        this.chidList = chidList;
    }

    @Override
    public int getChildCount() {
        return chidList == null ? 0 : chidList.size();
    }

    @Override
    public DocChildBean getChildAt(int index) {
        return chidList.get(index);
    }

    @Override
    public boolean isExpandable() {
        // A type becomes expandable only after a non-empty list has been set.
        return getChildCount() > 0;
    }
}
