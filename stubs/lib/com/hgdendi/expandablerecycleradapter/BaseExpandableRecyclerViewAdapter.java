/*
 * Stand-in for the hgdendi expandable RecyclerView adapter (not served by any registry): a list of
 * groups, each followed by its children while it is expanded. A tap on a group expands or
 * collapses it (unless the listener intercepts), a tap on a child goes to the listener.
 * Only what the app's subclass and its caller use.
 */
package com.hgdendi.expandablerecycleradapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * Flattens the groups into adapter positions, each group followed by its children while it is in
 * the expanded set, which is keyed by the group beans' equals and hashCode. Every fold or expand
 * calls notifyDataSetChanged, so all rows are bound again, and each group's click handler takes
 * its current expanded state from that new bind.
 */
public abstract class BaseExpandableRecyclerViewAdapter<GroupBean extends BaseExpandableRecyclerViewAdapter.BaseGroupBean<ChildBean>,
        ChildBean, GroupViewHolder extends BaseExpandableRecyclerViewAdapter.BaseGroupViewHolder,
        ChildViewHolder extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;

    private final Set<GroupBean> expanded = new HashSet<>();
    private ExpandableRecyclerViewOnClickListener<GroupBean, ChildBean> listener;

    public interface BaseGroupBean<ChildBean> {
        int getChildCount();

        ChildBean getChildAt(int index);

        boolean isExpandable();
    }

    public abstract static class BaseGroupViewHolder extends RecyclerView.ViewHolder {
        public BaseGroupViewHolder(android.view.View itemView) {
            super(itemView);
        }
    }

    public interface ExpandableRecyclerViewOnClickListener<GroupBean, ChildBean> {
        boolean onGroupLongClicked(GroupBean groupItem);

        /** True keeps the group as it is. */
        boolean onInterceptGroupExpandEvent(GroupBean groupItem, boolean isExpand);

        void onGroupClicked(GroupBean groupItem);

        void onChildClicked(GroupBean groupItem, ChildBean childItem);
    }

    public abstract int getGroupCount();

    public abstract GroupBean getGroupItem(int groupIndex);

    public abstract GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int groupViewType);

    public abstract ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int childViewType);

    public abstract void onBindGroupViewHolder(GroupViewHolder holder, GroupBean groupBean, boolean isExpand);

    public abstract void onBindChildViewHolder(ChildViewHolder holder, GroupBean groupBean, ChildBean childBean);

    public void setListener(ExpandableRecyclerViewOnClickListener<GroupBean, ChildBean> listener) {
        this.listener = listener;
    }

    public void expandGroup(GroupBean group) {
        if (group.isExpandable() && expanded.add(group)) {
            notifyDataSetChanged();
        }
    }

    public void foldGroup(GroupBean group) {
        if (expanded.remove(group)) {
            notifyDataSetChanged();
        }
    }

    /** {group index, child index or -1} of an adapter position. */
    private int[] locate(int position) {
        for (int g = 0; g < getGroupCount(); g++) {
            if (position == 0) {
                return new int[]{g, -1};
            }
            position--;
            GroupBean group = getGroupItem(g);
            int children = expanded.contains(group) ? group.getChildCount() : 0;
            if (position < children) {
                return new int[]{g, position};
            }
            position -= children;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            GroupBean group = getGroupItem(g);
            count += 1 + (expanded.contains(group) ? group.getChildCount() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        GroupBean group = getGroupItem(at[0]);
        if (at[1] < 0) {
            boolean isExpand = expanded.contains(group);
            onBindGroupViewHolder((GroupViewHolder) holder, group, isExpand);
            holder.itemView.setOnClickListener(v -> {
                if (listener != null && listener.onInterceptGroupExpandEvent(group, isExpand)) {
                    return;
                }
                if (isExpand) {
                    foldGroup(group);
                } else {
                    expandGroup(group);
                }
                if (listener != null) {
                    listener.onGroupClicked(group);
                }
            });
            holder.itemView.setOnLongClickListener(v -> listener != null && listener.onGroupLongClicked(group));
        } else {
            ChildBean child = group.getChildAt(at[1]);
            onBindChildViewHolder((ChildViewHolder) holder, group, child);
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onChildClicked(group, child);
                }
            });
        }
    }
}
