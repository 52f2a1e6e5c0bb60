package com.calmeto.library.helpandfeedback.custom;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The layout manager of the lists sized to their content (a question's pictures and replies).
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    /**
     * Same arguments as LinearLayoutManager: context, orientation and whether items run in
     * reverse.
     */
    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
