/*
 * Binds DocActivity's views and click handlers. The constructor finds each view by id in the
 * source view, stores it in the activity's field, and routes clicks on advisory_btn, submit_tv and
 * back to DocActivity.setOnClickListener through debouncing listeners. unbind reverses this by
 * nulling the fields and clearing the three listeners, and it throws if called a second time.
 */
package com.calmeto.library.helpandfeedback.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calmeto.library.helpandfeedback.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class DocActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind, which uses the null to detect a repeated call.
     */
    private DocActivity target;

    /**
     * Views that carry click listeners, kept so unbind can detach them; backView has no matching
     * field in the activity.
     */
    private View advisoryBtnView;
    private View submitTvView;
    private View backView;

    @UiThread
    public DocActivity_ViewBinding(DocActivity target) {
        // Uses the window's decor view as the search root, so the activity's content must be set
        // before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DocActivity_ViewBinding(DocActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the field when the id is missing or
        // the view has the wrong type.
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_center_tv, "field 'titleTv'", TextView.class);
        target.searchEt = Utils.findRequiredViewAsType(source, R.id.doc_search_et, "field 'searchEt'", EditText.class);

        View view = Utils.findRequiredView(source, R.id.advisory_btn, "field 'advisoryBtn' and method 'setOnClickListener'");
        target.advisoryBtn = Utils.castView(view, R.id.advisory_btn, "field 'advisoryBtn'", Button.class);
        advisoryBtnView = view;
        // DebouncingOnClickListener drops a click that follows another too closely, so a fast
        // double tap reaches setOnClickListener once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setOnClickListener(p0);
            }
        });

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.advisoryTipsTv = Utils.findRequiredViewAsType(source, R.id.advisory_tv_tips, "field 'advisoryTipsTv'", TextView.class);

        view = Utils.findRequiredView(source, R.id.submit_tv, "field 'submitTv' and method 'setOnClickListener'");
        target.submitTv = Utils.castView(view, R.id.submit_tv, "field 'submitTv'", TextView.class);
        submitTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setOnClickListener(p0);
            }
        });

        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);

        view = Utils.findRequiredView(source, R.id.back, "method 'setOnClickListener'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setOnClickListener(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DocActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTv = null;
        target.searchEt = null;
        target.advisoryBtn = null;
        target.recyclerView = null;
        target.advisoryTipsTv = null;
        target.submitTv = null;
        target.refreshLayout = null;

        // Detaching the listeners drops their captured references to the activity.
        advisoryBtnView.setOnClickListener(null);
        advisoryBtnView = null;
        submitTvView.setOnClickListener(null);
        submitTvView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
