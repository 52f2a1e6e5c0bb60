/*
 * Shows one message in a dialog with a single OK button. newInstance puts the text in the argument
 * bundle and onCreate reads it back. Pressing OK calls the host activity's MessageDialogListener,
 * if it implements one, and then dismisses.
 */
package com.calmeto.wificonfig.Link.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calmeto.wificonfig.R;

public class MessageDialogFragment extends DialogFragment{

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String MESSAGE_TEXT_KEY = "com.calmeto.smartlink.MessageDialogFragment.MESSAGE_TEXT_KEY";

    public interface MessageDialogListener {
        public void onDialogOkClick(MessageDialogFragment dialog);
    }

    /* Listener implemented by calling activity to handle button click events */
    private MessageDialogListener mListener;

    /* The message text to show on this dialog */
    private String mMessageText;

    /**
     * Passing text through arguments lets it survive recreation of the fragment.
     */
    public static MessageDialogFragment newInstance(String messageText) {
        Bundle args = new Bundle();
        args.putString(MESSAGE_TEXT_KEY, messageText);
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Relies on newInstance: a fragment built with the plain constructor has no arguments, so
        // args is null and this call throws.
        mMessageText = args.getString(MESSAGE_TEXT_KEY);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify the hosting activity implements the listener
        if (activity instanceof MessageDialogListener) {
            mListener = (MessageDialogListener) activity;
        } else {
            // Cleared explicitly, so a host that does not implement the interface gets no
            // callback.
            mListener = null;
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.MessageDialog);
        View layoutView = getActivity().getLayoutInflater().inflate(R.layout.link_fragment_dialog_message, null);
        ((TextView) layoutView.findViewById(R.id.fragment_dialog_message_textview_msg)).setText(mMessageText);

        Button okButton = (Button)layoutView.findViewById(R.id.fragment_dialog_message_button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, so the listener still receives a live
                // fragment.
                if(mListener != null) {
                    mListener.onDialogOkClick(MessageDialogFragment.this);
                }
                MessageDialogFragment.this.dismiss();
            }
        });
        dialog.setContentView(layoutView);
        return dialog;

    }

}
