/*
 * Dialog that shows a content message with an optional title and confirm and cancel buttons, and
 * reports the choice through OnCloseListener. The constructors take the content, theme, listener
 * and whether to hide cancel. The chainable setters store the title, content gravity and button
 * labels in fields. Those fields are read only in initView, which onCreate calls when the dialog
 * is first created, so they must be set before the dialog is first shown. Later calls do not
 * change views already built. Confirm only notifies the listener, while cancel notifies it and
 * then dismisses the dialog.
 */
package com.calmeto.wificonfig.Link.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.calmeto.wificonfig.R;

public class CommonDialog extends Dialog {
    private Context mContext;
    private String title;
    private String content;
    /**
     * Holds this dialog so the click lambdas can pass it to the listener and dismiss it.
     */
    private Dialog dialog;
    private OnCloseListener listener;
    /**
     * Content stays centred unless setContentGravity is called before the dialog is created.
     */
    private int txtGravity = Gravity.CENTER;
    private String positiveName;
    private String negativeName;
    /**
     * When true, the cancel button is set to GONE and takes no space in the layout.
     */
    private boolean isHiddenCalcel;

    public CommonDialog(Context context) {
        super(context);
        dialog = this;
        mContext = context;
    }

    public CommonDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        mContext = context;
        this.content = content;
        dialog = this;
    }

    public CommonDialog(Context context, int themeResId, String content, CommonDialog.OnCloseListener listener) {
        super(context, themeResId);
        mContext = context;
        this.content = content;
        this.listener = listener;
        dialog = this;
    }

    public CommonDialog(Context context, int themeResId, String content, boolean isHiddenCalcel,CommonDialog.OnCloseListener listener) {
        super(context, themeResId);
        mContext = context;
        this.content = content;
        this.listener = listener;
        this.isHiddenCalcel = isHiddenCalcel;
        dialog = this;
    }

    protected CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        dialog = this;
    }

    /**
     * Returning this allows chained calls, for example setTitle(t).setPositiveButton(p) followed
     * by show().
     */
    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setContentGravity(int gravity) {
        this.txtGravity = gravity;
        return this;
    }

    public CommonDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public CommonDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.link_dialog_commom);
        // Touches outside the dialog do not close it, so the buttons decide the outcome.
        this.setCanceledOnTouchOutside(false);
        initView();
    }


    private void initView() {

        TextView txt_content = (TextView) this.findViewById(R.id.content);
        TextView txt_title = (TextView) this.findViewById(R.id.title);
        TextView btn_submit = (TextView) this.findViewById(R.id.submit);
        TextView btn_cancel = (TextView) this.findViewById(R.id.cancel);
        if(isHiddenCalcel){
            btn_cancel.setVisibility(View.GONE);
        }else {
            btn_cancel.setVisibility(View.VISIBLE);
        }

        // The confirm button leaves the dialog open; the listener decides whether to dismiss it.
        btn_submit.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(dialog, true);
            }
        });

        btn_cancel.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(dialog, false);
            }
            // Runs even when no listener is set, so cancel always closes the dialog.
            dialog.dismiss();
        });
        txt_content.setText(content);
        txt_content.setGravity(txtGravity);

        // Null or empty labels and title keep the text defined in the layout.
        if (!TextUtils.isEmpty(positiveName)) {
            btn_submit.setText(positiveName);
        }

        if (!TextUtils.isEmpty(negativeName)) {
            btn_cancel.setText(negativeName);
        }

        if (!TextUtils.isEmpty(title)) {
            txt_title.setText(title);
        }
    }
}
