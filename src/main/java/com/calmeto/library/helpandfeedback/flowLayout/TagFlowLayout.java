/*
 * setAdapter discards the existing children and adds one view per adapter item, in order. Child
 * index therefore equals item position, and select relies on that.
 */
package com.calmeto.library.helpandfeedback.flowLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout of tags from a TagAdapter, one of them selected: a tap selects the tag (and
 * deselects the others), then goes to the listener.
 */
public class TagFlowLayout extends FlowLayout {
    private OnTagClickListener onTagClickListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public <T> void setAdapter(TagAdapter<T> adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            // Several positions may start selected; the first tap leaves only one.
            tag.setSelected(adapter.getPreCheckedList().contains(i));
            final int position = i;
            tag.setOnClickListener(v -> {
                // The selection changes before the listener runs, so the listener sees the tapped
                // tag already selected.
                select(position);
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(v, position, this);
                }
            });
            addView(tag);
        }
    }

    /**
     * Marks only the child at position as selected and clears every other child, so tapping an
     * already selected tag keeps it selected.
     */
    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
