/*
 * Looks up the suggestion-and-teamwork screen's views by id under a root view, stores them in the
 * activity's fields, and sends clicks on three of them to target.onClickListener. Each lookup
 * throws if the id is missing or the view has the wrong type, so the constructor must run after
 * the activity's layout is in place. The three clickable views are kept in fields so that unbind
 * can remove their listeners later. unbind clears every field and listener and can run only once.
 */
package com.calmeto.library.helpandfeedback.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calmeto.library.helpandfeedback.R;

public class SuggestionAndTeamWorkActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. unbind sets it to null, and a second unbind uses that
     * null to detect that bindings were already cleared.
     */
    private SuggestionAndTeamWorkActivity target;

    /**
     * These three fields hold the clickable views so unbind can detach their listeners: this one
     * is the back view, the next is the demand submit view and the last is the submit view.
     */
    private View view2131427395;
    private View view2131427605;
    private View view2131427366;

    @UiThread
    public SuggestionAndTeamWorkActivity_ViewBinding(SuggestionAndTeamWorkActivity target) {
        // Searches from the window's decor view, so the content view must already be set or the
        // required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SuggestionAndTeamWorkActivity_ViewBinding(final SuggestionAndTeamWorkActivity target, View source) {
        this.target = target;

        target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_center_tv, "field 'titleTv'", TextView.class);
        target.suggestionEt = Utils.findRequiredViewAsType(source, R.id.suggestion_et, "field 'suggestionEt'", EditText.class);
        target.nameEt = Utils.findRequiredViewAsType(source, R.id.name_et, "field 'nameEt'", EditText.class);
        target.phoneEt = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'phoneEt'", EditText.class);
        target.companyEt = Utils.findRequiredViewAsType(source, R.id.company_et, "field 'companyEt'", EditText.class);
        target.emailEt = Utils.findRequiredViewAsType(source, R.id.email_et, "field 'emailEt'", EditText.class);
        target.wechartEt = Utils.findRequiredViewAsType(source, R.id.wechart_et, "field 'wechartEt'", EditText.class);
        target.demandEt = Utils.findRequiredViewAsType(source, R.id.demand_et, "field 'demandEt'", EditText.class);
        // The demand submit view is both a field and a click source. It is found once as a plain
        // View, then cast, and the error text names both uses.
        View view = Utils.findRequiredView(source, R.id.demand_submit_tv, "field 'teamWorkSubmitTv' and method 'onClickListener'");
        target.teamWorkSubmitTv = Utils.castView(view, R.id.demand_submit_tv, "field 'teamWorkSubmitTv'", TextView.class);
        view2131427605 = view;
        // DebouncingOnClickListener filters rapid repeat clicks, so a quick double tap reaches
        // onClickListener once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        target.suggestionGroup = Utils.findRequiredViewAsType(source, R.id.suggestion_group, "field 'suggestionGroup'", Group.class);
        target.demandGroup = Utils.findRequiredViewAsType(source, R.id.demand_group, "field 'demandGroup'", Group.class);
        target.rootLayout = Utils.findRequiredViewAsType(source, R.id.suggestion_root_layout, "field 'rootLayout'", NestedScrollView.class);
        // The back and submit views only handle clicks and have no field on the activity, so only
        // their listener holders are stored.
        view = Utils.findRequiredView(source, R.id.back, "method 'onClickListener'");
        view2131427395 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.submit_tv, "method 'onClickListener'");
        view2131427366 = view;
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
        // target is copied and then nulled before any fields are cleared, so a repeated unbind
        // throws instead of clearing twice.
        SuggestionAndTeamWorkActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.titleTv = null;
        target.suggestionEt = null;
        target.nameEt = null;
        target.phoneEt = null;
        target.companyEt = null;
        target.emailEt = null;
        target.wechartEt = null;
        target.demandEt = null;
        target.teamWorkSubmitTv = null;
        target.suggestionGroup = null;
        target.demandGroup = null;
        target.rootLayout = null;

        // Removing the listeners drops the anonymous listeners' references to the activity, which
        // the views would otherwise keep alive.
        view2131427605.setOnClickListener(null);
        view2131427605 = null;
        view2131427395.setOnClickListener(null);
        view2131427395 = null;
        view2131427366.setOnClickListener(null);
        view2131427366 = null;
    }
}
