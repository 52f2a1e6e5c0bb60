/*
 * Connects AdvisoryActivity to its layout. The constructor looks up each annotated view by id and
 * stores it in the activity's fields, then wires three clickable views to onClickListener through
 * debouncing listeners. unbind reverses this and may run only once. The three view fields keep the
 * clickable views so their listeners can be removed later.
 */
package com.calmeto.library.helpandfeedback.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calmeto.library.helpandfeedback.R;
import com.calmeto.library.helpandfeedback.custom.ScrollerEditText;
import com.calmeto.library.helpandfeedback.flowLayout.TagFlowLayout;

public class AdvisoryActivity_ViewBinding implements Unbinder {
	private AdvisoryActivity target;

	private View view2131427436;
	private View view2131427395;
	private View view2131427547;

	@UiThread
	public AdvisoryActivity_ViewBinding(AdvisoryActivity target) {
		// Without an explicit root, the activity's decor view is searched, so the content view
		// must already be set.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public AdvisoryActivity_ViewBinding(final AdvisoryActivity target, View source) {
		this.target = target;

		View view;
		// Optional lookups leave null when the id is absent; required lookups throw, naming the
		// field or method in the message.
		target.titleTv = Utils.findOptionalViewAsType(source, R.id.title_center_tv, "field 'titleTv'", TextView.class);
		target.nameEt = Utils.findOptionalViewAsType(source, R.id.cfb_name_et, "field 'nameEt'", EditText.class);
		target.questionDescEt = Utils.findRequiredViewAsType(source, R.id.question_desc_et, "field 'questionDescEt'", ScrollerEditText.class);
		target.phoneEt = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'phoneEt'", EditText.class);
		target.emailEt = Utils.findRequiredViewAsType(source, R.id.email_et, "field 'emailEt'", EditText.class);
		target.tagFlowLayout = Utils.findRequiredViewAsType(source, R.id.flowlayout, "field 'tagFlowLayout'", TagFlowLayout.class);
		view = Utils.findRequiredView(source, R.id.demand_submit_tv, "method 'onClickListener'");
		view2131427436 = view;
		// DebouncingOnClickListener collapses rapid repeated clicks into one, so a fast double tap
		// does not run the handler twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClickListener(p0);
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
		view = Utils.findRequiredView(source, R.id.quick_feedback2, "method 'onClickListener'");
		view2131427547 = view;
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
		AdvisoryActivity target = this.target;
		// A second unbind fails here instead of touching views that were already cleared.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.titleTv = null;
		target.nameEt = null;
		target.questionDescEt = null;
		target.phoneEt = null;
		target.emailEt = null;
		target.tagFlowLayout = null;

		// Removing the listeners means the views no longer hold a reference to the activity.
		view2131427436.setOnClickListener(null);
		view2131427436 = null;
		view2131427395.setOnClickListener(null);
		view2131427395 = null;
		view2131427547.setOnClickListener(null);
		view2131427547 = null;
	}
}
