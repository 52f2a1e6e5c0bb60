/*
 * Shows the result of a router setting in a dialog fragment, in one of two modes chosen by the
 * boolean passed to newInstance. A success dialog hides the retry and reset buttons and keeps the
 * reboot tip and countdown text, which the caller updates through countdownTime. A failure dialog
 * hides those two texts and wires retry to onDialogPositiveClick and reset to
 * onDialogNegativeClick, each of which then dismisses the dialog. The listener comes from the host
 * activity in onAttach or from setWiFiListDialogListener.
 */
package calmeto.com.smartmeret.link.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import calmeto.com.smartmeret.R;

public class RouterTipDialogFragment extends DialogFragment {

    private TextView mCountDownTv, mResultTipTv, mRebootTipTv;

    private boolean isSuccessDialog;

    private static final String KEY_SUCCESS = "com.calmeto.smartlink.RouterTipDialogFragment.SUCCESS";

    public static RouterTipDialogFragment newInstance(boolean isSuccess) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_SUCCESS, isSuccess);
        RouterTipDialogFragment fragment = new RouterTipDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, before onCreateDialog builds the views that depend on it.
        isSuccessDialog = getArguments().getBoolean(KEY_SUCCESS);
    }

    private RouterTipDialogListener mListener;

    public interface RouterTipDialogListener {
        void onDialogPositiveClick(RouterTipDialogFragment dialogFragment);

        void onDialogNegativeClick(RouterTipDialogFragment dialogFragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An existing listener is kept when the activity doesn't implement the interface, so one
        // set through setWiFiListDialogListener before attach is not lost.
        if (activity instanceof RouterTipDialogListener) {
            mListener = (RouterTipDialogListener) activity;
        }
    }

    /**
     * Replaces any listener taken from the activity, so a call made after attach wins.
     */
    public void setWiFiListDialogListener(RouterTipDialogListener listener) {
        mListener = listener;
    }

    /**
     * mCountDownTv is assigned in onCreateDialog, so call this only after the dialog is created;
     * on a failure dialog the text lands on a hidden view.
     */
    public void countdownTime(String text) {
        mCountDownTv.setText(text);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MessageDialog);
        // Touching outside cancels the dialog, but the key listener below consumes Back, so Back
        // cannot close it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true swallows Back's key events; other keys pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_link_dialog_router_tip, null);
        mCountDownTv = (TextView) view.findViewById(R.id.tv_count_down);
        mResultTipTv = (TextView) view.findViewById(R.id.tv_result_tip);
        mRebootTipTv = (TextView) view.findViewById(R.id.tv_reboot_tip);
        Button retryButton = (Button) view.findViewById(R.id.btn_retry);
        Button resetButton = (Button) view.findViewById(R.id.btn_reset);
        if (isSuccessDialog) {
            retryButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
            mResultTipTv.setText(getString(R.string.router_setting_success));
        } else {
            mRebootTipTv.setVisibility(View.GONE);
            mCountDownTv.setVisibility(View.GONE);
            mResultTipTv.setText(getString(R.string.router_setting_failed));
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDialogPositiveClick(RouterTipDialogFragment.this);
                    }
                    RouterTipDialogFragment.this.dismiss();
                }
            });
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDialogNegativeClick(RouterTipDialogFragment.this);
                    }
                    RouterTipDialogFragment.this.dismiss();
                }
            });
        }
        dialog.setContentView(view);
        return dialog;
    }
}
