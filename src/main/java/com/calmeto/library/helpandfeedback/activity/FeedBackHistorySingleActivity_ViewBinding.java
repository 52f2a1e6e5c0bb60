/*
 * Looks up the activity's required views inside a source view and stores them in the activity's
 * fields. It then gives five views one debounced click listener each, and every listener forwards
 * to the activity's onClickListener. The one-argument constructor uses the window's decor view as
 * the source. unbind clears the fields and detaches the listeners, and the clickViews array is the
 * state that binding and unbinding share.
 */
package com.calmeto.library.helpandfeedback.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calmeto.library.helpandfeedback.R;

/**
 * Binds the views of FeedBackHistorySingleActivity and routes clicks on back, submit, send,
 * and the enlarged picture and its layer to onClickListener.
 */
public class FeedBackHistorySingleActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a null target marks the binding as already cleared.
     */
    private FeedBackHistorySingleActivity target;

    /**
     * Holds the clickable views in the same order as clickIds, so that unbind can detach their
     * listeners later.
     */
    private View[] clickViews;

    @UiThread
    public FeedBackHistorySingleActivity_ViewBinding(FeedBackHistorySingleActivity target) {
        // The decor view is the root of the whole window, so every id in the activity's content
        // layout can be found under it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FeedBackHistorySingleActivity_ViewBinding(final FeedBackHistorySingleActivity target, View source) {
        this.target = target;

        // Butter Knife's findRequiredViewAsType throws if the id is missing or has another view
        // type. The quoted text names the field in that error message.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.picRecyclerView = Utils.findRequiredViewAsType(source, R.id.pic_recyclerview, "field 'picRecyclerView'", RecyclerView.class);
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_center_tv, "field 'titleTv'", TextView.class);
        target.descTv = Utils.findRequiredViewAsType(source, R.id.question_content_tv, "field 'descTv'", TextView.class);
        target.createTimeTv = Utils.findRequiredViewAsType(source, R.id.question_create_time_tv, "field 'createTimeTv'", TextView.class);
        target.typeTv = Utils.findRequiredViewAsType(source, R.id.question_type_tv, "field 'typeTv'", TextView.class);
        target.questionTitleTv = Utils.findRequiredViewAsType(source, R.id.question_tile_content_tv, "field 'questionTitleTv'", TextView.class);
        target.submitTv = Utils.findRequiredViewAsType(source, R.id.submit_tv, "field 'submitTv'", TextView.class);
        target.replyEt = Utils.findRequiredViewAsType(source, R.id.reply_et, "field 'replyEt'", EditText.class);
        target.sendReply = Utils.findRequiredViewAsType(source, R.id.send_reply, "field 'sendReply'", TextView.class);
        target.replyLayout = Utils.findRequiredViewAsType(source, R.id.reply_layout, "field 'replyLayout'", LinearLayout.class);
        target.showBigLayout = Utils.findRequiredViewAsType(source, R.id.show_big_layout, "field 'showBigLayout'", RelativeLayout.class);
        target.showBigIv = Utils.findRequiredViewAsType(source, R.id.show_big_iv, "field 'showBigIv'", ImageView.class);

        // The back view gets no field and is only made clickable. The position of each id here
        // becomes its index in clickViews.
        int[] clickIds = {R.id.back, R.id.submit_tv, R.id.send_reply, R.id.show_big_iv, R.id.show_big_layout};
        clickViews = new View[clickIds.length];
        for (int i = 0; i < clickIds.length; i++) {
            View view = Utils.findRequiredView(source, clickIds[i], "method 'onClickListener'");
            clickViews[i] = view;
            // A DebouncingOnClickListener ignores repeated taps that arrive before the current
            // click has been handled, so a quick double tap reaches onClickListener once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    // p0 is the clicked view, so onClickListener has to tell the five views apart
                    // by their ids.
                    target.onClickListener(p0);
                }
            });
        }
    }

    @Override
    @CallSuper
    public void unbind() {
        FeedBackHistorySingleActivity target = this.target;
        // A second call to unbind fails here, because the first call already set the target to
        // null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the fields are released, so the check above also catches a
        // repeated call.
        this.target = null;

        target.recyclerView = null;
        target.picRecyclerView = null;
        target.titleTv = null;
        target.descTv = null;
        target.createTimeTv = null;
        target.typeTv = null;
        target.questionTitleTv = null;
        target.submitTv = null;
        target.replyEt = null;
        target.sendReply = null;
        target.replyLayout = null;
        target.showBigLayout = null;
        target.showBigIv = null;

        // clickViews is filled in the constructor and set to null only at the end of the first
        // unbind. It is therefore still set whenever the check above passes.
        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
        clickViews = null;
    }
}
