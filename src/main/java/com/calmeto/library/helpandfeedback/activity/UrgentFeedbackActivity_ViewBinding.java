/*
 * Looks up the urgent-feedback screen's title, image and WeChat text views and its refresh view by
 * id under a root view, and stores them in the activity's fields. Refresh clicks go to
 * clickListener and back clicks go to onClickListener, both through debouncing listeners. The
 * image view gets no click listener here, so through this binding clickListener receives only
 * refresh clicks. unbind clears every field and listener and throws if it is called a second time.
 */
package com.calmeto.library.helpandfeedback.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calmeto.library.helpandfeedback.R;

public class UrgentFeedbackActivity_ViewBinding implements Unbinder {
    private UrgentFeedbackActivity target;

    /**
     * These hold the clickable views so unbind can detach them: the first is the refresh view and
     * the second is the back view.
     */
    private View view2131427561;
    private View view2131427395;

    @UiThread
    public UrgentFeedbackActivity_ViewBinding(UrgentFeedbackActivity target) {
        // The decor view is the search root, so the layout must already be set or the required
        // lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UrgentFeedbackActivity_ViewBinding(final UrgentFeedbackActivity target, View source) {
        this.target = target;

        target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_center_tv, "field 'titleTv'", TextView.class);
        target.weChartIv = Utils.findRequiredViewAsType(source, R.id.wechart_iv, "field 'weChartIv'", ImageView.class);
        target.weChartTv = Utils.findRequiredViewAsType(source, R.id.wechart_tv, "field 'weChartTv'", TextView.class);
        // The refresh view is both a field and a click source, so it is found once and then cast
        // to TextView.
        View view = Utils.findRequiredView(source, R.id.right_tv, "field 'refreshTv' and method 'clickListener'");
        target.refreshTv = Utils.castView(view, R.id.right_tv, "field 'refreshTv'", TextView.class);
        view2131427561 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.back, "method 'onClickListener'");
        view2131427395 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UrgentFeedbackActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.titleTv = null;
        target.weChartIv = null;
        target.weChartTv = null;
        target.refreshTv = null;

        // Detaching the listeners releases the anonymous listeners' references to the activity.
        view2131427561.setOnClickListener(null);
        view2131427561 = null;
        view2131427395.setOnClickListener(null);
        view2131427395 = null;
    }
}
