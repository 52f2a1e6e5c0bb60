/*
 * Shows the result of a router setting in a dialog that cannot be cancelled by touch or back. The
 * success variant shows the countdown and reboot tip and hides both buttons. The failure variant
 * hides the countdown and reboot tip. Retry calls onDialogPositiveClick and reset calls
 * onDialogNegativeClick, each followed by dismiss. The back key finishes the hosting activity
 * instead of closing the dialog. The listener comes from the host in onAttach or from the setter.
 */
package com.calmeto.wificonfig.Link.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.calmeto.wificonfig.R;

public class RouterTipDialogFragment extends DialogFragment {

    /**
     * Bundle key for the success flag, written by newInstance and read in onCreate.
     */
    private static final String KEY_SUCCESS = "com.calmeto.smartlink.RouterTipDialogFragment.SUCCESS";

    public interface RouterTipDialogListener {
        public void onDialogPositiveClick(RouterTipDialogFragment dialog);
        public void onDialogNegativeClick(RouterTipDialogFragment dialog);
    }

    private RouterTipDialogListener mListener;

    /**
     * Read in onCreate; onCreateDialog uses it to pick which views and buttons appear.
     */
    private boolean isSuccessDialog;

    /**
     * Set in onCreateDialog; null until the dialog has been built.
     */
    private TextView mCountDownTv;

    private TextView mResultTipTv;

    private TextView mRebootTipTv;

    public static RouterTipDialogFragment newInstance(boolean isSuccess) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_SUCCESS, isSuccess);
        RouterTipDialogFragment fragment = new RouterTipDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.isSuccessDialog = args.getBoolean(KEY_SUCCESS);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify the hosting activity implements the listener
        if (activity instanceof RouterTipDialogListener) {
            mListener = (RouterTipDialogListener) activity;
        }
    }

    /**
     * Can replace the listener at any time; the button handlers read mListener when clicked.
     */
    public void setWiFiListDialogListener(RouterTipDialogListener listener) {
        mListener = listener;
    }

    /**
     * Throws NullPointerException if called before onCreateDialog. In the failure variant the text
     * is set on a hidden view.
     */
    public void countdownTime(String time) {
        mCountDownTv.setText(time);
    }

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.MessageDialog);
        // With both flags off, only the key listener below reacts to back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the back key and closes the whole activity. Other keys return false and
                // keep default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    FragmentActivity activity = RouterTipDialogFragment.this.getActivity();
                    if(activity != null) {
                        activity.finish();
                    }
                    return true;
                }
                return false;
            }

        });

        View layoutView = getActivity().getLayoutInflater().inflate(R.layout.link_fragment_link_dialog_router_tip, null);

        mCountDownTv = (TextView)layoutView.findViewById(R.id.tv_count_down);
        mResultTipTv = (TextView)layoutView.findViewById(R.id.tv_result_tip);
        mRebootTipTv = (TextView)layoutView.findViewById(R.id.tv_reboot_tip);
        Button retryButton = (Button)layoutView.findViewById(R.id.btn_retry);
        Button resetButton = (Button)layoutView.findViewById(R.id.btn_reset);

        // Success hides the buttons, so their listeners are attached only in the failure branch.
        if (isSuccessDialog) {
            retryButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
            mResultTipTv.setText(getString(R.string.link_router_setting_success));
        } else {
            mRebootTipTv.setVisibility(View.GONE);
            mCountDownTv.setVisibility(View.GONE);
            mResultTipTv.setText(getString(R.string.link_router_setting_failed));
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each button notifies the listener first and then dismisses, even when no
                    // listener is set.
                    if (mListener != null) {
                        mListener.onDialogPositiveClick(RouterTipDialogFragment.this);
                    }
                    RouterTipDialogFragment.this.dismiss();
                }
            });

            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onDialogNegativeClick(RouterTipDialogFragment.this);
                    }
                    RouterTipDialogFragment.this.dismiss();
                }
            });
        }
        dialog.setContentView(layoutView);
        return dialog;
    }


}
