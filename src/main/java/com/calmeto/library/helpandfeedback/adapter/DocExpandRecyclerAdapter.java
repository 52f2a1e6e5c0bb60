/*
 * Supplies a list of document types to the expandable adapter base. Each QuestionTypeBean is a
 * group, and the DocChildBean entries loaded into it are its children. Groups and children use the
 * same row layout and differ only in the text bound, the type name or the document title. Whether
 * a group can open is decided by QuestionTypeBean.isExpandable, so a type shows nothing until its
 * children list has been filled.
 */
package com.calmeto.library.helpandfeedback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.library.helpandfeedback.R;
import com.calmeto.library.helpandfeedback.bean.DocChildBean;
import com.calmeto.library.helpandfeedback.bean.QuestionTypeBean;
import com.hgdendi.expandablerecycleradapter.BaseExpandableRecyclerViewAdapter;

import java.util.List;

/**
 * Document types as groups, each opening onto the titles of its documents.
 */
public class DocExpandRecyclerAdapter extends BaseExpandableRecyclerViewAdapter<QuestionTypeBean, DocChildBean,
        DocExpandRecyclerAdapter.GroupHolder, DocExpandRecyclerAdapter.ChildHolder> {
    private final LayoutInflater inflater;
    /**
     * The caller's list is kept by reference; changes show only after the caller notifies the
     * adapter.
     */
    private final List<QuestionTypeBean> groups;

    public DocExpandRecyclerAdapter(Context context, List<QuestionTypeBean> groups) {
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public QuestionTypeBean getGroupItem(int groupIndex) {
        return groups.get(groupIndex);
    }

    @Override
    public GroupHolder onCreateGroupViewHolder(ViewGroup parent, int groupViewType) {
        // Group and child rows reuse item_help_feedback, the same layout the home screen uses for
        // question rows.
        return new GroupHolder(inflater.inflate(R.layout.item_help_feedback, parent, false));
    }

    @Override
    public ChildHolder onCreateChildViewHolder(ViewGroup parent, int childViewType) {
        return new ChildHolder(inflater.inflate(R.layout.item_help_feedback, parent, false));
    }

    @Override
    public void onBindGroupViewHolder(GroupHolder holder, QuestionTypeBean group, boolean isExpand) {
        holder.titleTv.setText(group.typeName);
    }

    @Override
    public void onBindChildViewHolder(ChildHolder holder, QuestionTypeBean group, DocChildBean child) {
        // Only the child's title is shown; the group parameter is not read.
        holder.titleTv.setText(child.title);
    }

    /**
     * Extends the base's group holder class, as the adapter's type parameters require.
     */
    static class GroupHolder extends BaseExpandableRecyclerViewAdapter.BaseGroupViewHolder {
        final TextView titleTv;

        GroupHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title_tv);
        }
    }

    static class ChildHolder extends RecyclerView.ViewHolder {
        final TextView titleTv;

        ChildHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title_tv);
        }
    }
}
