/*
 * Shows the router setting result as a plain Dialog built from an Activity at construction. It has
 * the same two modes, buttons and listener calls as RouterTipDialogFragment. Unlike that fragment,
 * neither an outside touch nor Back can close it. The user can close only a failure dialog,
 * through retry or reset, and a success dialog stays until the caller dismisses it. The listener
 * is set only through setWiFiListDialogListener.
 */
package com.calmeto.wificonfig.Link.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmeto.wificonfig.R;

public class RouterTipDialog extends Dialog {
    private boolean isSuccessDialog;
    private Activity activity;

    public RouterTipDialog(Activity activity,boolean isRestartSucc) {
        super(activity, R.style.MessageDialog);
        this.activity = activity;
        this.isSuccessDialog = isRestartSucc;
        // The fields are set before onCreateDialog runs, because it reads activity and
        // isSuccessDialog; the views therefore exist right after construction, so countdownTime
        // can be called at once.
        onCreateDialog();
    }

    private TextView mCountDownTv, mResultTipTv, mRebootTipTv;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private RouterTipDialogListener mListener;

    public interface RouterTipDialogListener {
        void onDialogPositiveClick(RouterTipDialog dialogFragment);

        void onDialogNegativeClick(RouterTipDialog dialogFragment);
    }

    public void setWiFiListDialogListener(RouterTipDialogListener listener) {
        mListener = listener;
    }

    public void countdownTime(String text) {
        mCountDownTv.setText(text);
    }

    /**
     * Sets up this dialog's content, buttons and cancel settings, and returns this dialog.
     */
    public Dialog onCreateDialog() {
        // Not cancelable, so Back and outside touches don't close the dialog; the key listener
        // below also consumes Back.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.link_fragment_link_dialog_router_tip, null);
        mCountDownTv = (TextView) view.findViewById(R.id.tv_count_down);
        mResultTipTv = (TextView) view.findViewById(R.id.tv_result_tip);
        mRebootTipTv = (TextView) view.findViewById(R.id.tv_reboot_tip);
        Button retryButton = (Button) view.findViewById(R.id.btn_retry);
        Button resetButton = (Button) view.findViewById(R.id.btn_reset);
        // Success hides both buttons, so the user has no button that closes the dialog.
        if (isSuccessDialog) {
            retryButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
            mResultTipTv.setText(activity.getString(R.string.link_router_setting_success));
        } else {
            mRebootTipTv.setVisibility(View.GONE);
            mCountDownTv.setVisibility(View.GONE);
            mResultTipTv.setText(activity.getString(R.string.link_router_setting_failed));
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; each button notifies it if set, then closes the
                    // dialog.
                    if (mListener != null) {
                        mListener.onDialogPositiveClick(RouterTipDialog.this);
                    }
                    RouterTipDialog.this.dismiss();
                }
            });
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDialogNegativeClick(RouterTipDialog.this);
                    }
                    RouterTipDialog.this.dismiss();
                }
            });
        }
        setContentView(view);
        // Returns this same dialog, already configured, so the constructor's call can ignore the
        // result.
        return this;
    }
}
