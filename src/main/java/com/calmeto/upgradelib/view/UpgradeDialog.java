/*
 * Shows a modal confirm/cancel dialog built from the upgrade_dialog_common layout, with message
 * text given at construction and an optional title and button labels set through chained setters
 * that return the same dialog. The setters only store strings, and initView copies them into the
 * views during onCreate, so they must be called before the dialog is first shown. Taps on the
 * submit and cancel views report to an OnCloseListener with true or false.
 */
package com.calmeto.upgradelib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calmeto.upgradelib.R;

public class UpgradeDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private String content;
    private TextView submitTxt;
    private TextView cancelTxt;
    private TextView contentTxt;
    private TextView titleTxt;
    private String title;
    private String positiveName;
    private String negativeName;

    /**
     * Overloads Dialog.setTitle(CharSequence) for String arguments without calling the superclass,
     * so only the layout's title view gets the text; a null or empty title keeps the layout's own
     * text.
     */
    public UpgradeDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public UpgradeDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Neither this constructor nor the one-argument one sets a listener, so taps on submit then do
     * nothing and taps on cancel only dismiss.
     */
    public UpgradeDialog(Context context, int themeResId, String str) {
        super(context, themeResId);
        this.mContext = context;
        this.content = str;
    }

    public UpgradeDialog(Context context, int themeResId, String str, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = str;
        this.listener = listener;
    }

    public UpgradeDialog setPositiveButton(String postiveName) {
        this.positiveName = postiveName;
        return this;
    }

    public UpgradeDialog setNegativeButton(String negativeName) {
        this.negativeName = negativeName;
        return this;
    }

    protected UpgradeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches are ignored so the dialog closes through its buttons rather than a stray
        // tap.
        this.setContentView(R.layout.upgrade_dialog_common);
        this.setCanceledOnTouchOutside(false);

        initView();
    }

    private void initView() {
        contentTxt = (TextView) findViewById(R.id.content);
        titleTxt = (TextView) findViewById(R.id.title);
        submitTxt = (TextView) findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = (TextView) findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);

        // Content is set unconditionally; with the constructors that take no text it is null and
        // the view shows nothing.
        contentTxt.setText(content);
        if (!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
        }

        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        }
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Submit only notifies the listener with confirm=true and leaves the dialog open; cancel
        // notifies with false and then dismisses, even with no listener.
        if (id == R.id.submit) {
            if (listener != null) {
                listener.onClick(this, true);
            }
        } else if (id == R.id.cancel) {
            if (listener != null) {
                listener.onClick(this, false);
            }
            this.dismiss();
        }
    }


    /**
     * Callback interface of choose dialog
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    private OnCloseListener listener;
}
