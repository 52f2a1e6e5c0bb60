/*
 * Shows a single message with an OK button in a dialog fragment. The text travels through the
 * arguments set by newInstance, so onCreate reads it back and it survives re-creation. OK notifies
 * the host activity if it implements MessageDialogListener, then dismisses.
 */
package calmeto.com.smartmeret.link.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import calmeto.com.smartmeret.R;

public class MessageDialogFragment extends DialogFragment {

    /**
     * Argument key for the message text; newInstance and onCreate must use the same key.
     */
    private static final String MESSAGE_TEXT_KEY = "com.calmeto.smartlink.MessageDialogFragment.MESSAGE_TEXT_KEY";

    private String mMessageText;

    public static MessageDialogFragment newInstance(String messageText) {
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_TEXT_KEY, messageText);
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be built by newInstance, since only newInstance sets the
        // arguments.
        mMessageText = getArguments().getString(MESSAGE_TEXT_KEY);
    }

    private MessageDialogListener mListener;

    public interface MessageDialogListener {
        void onDialogOkClick(MessageDialogFragment dialogFragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is reset to null when the host doesn't implement the interface, so OK then
        // only closes the dialog.
        if (activity instanceof MessageDialogListener) {
            mListener = (MessageDialogListener) activity;
        } else {
            mListener = null;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MessageDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_dialog_message, null);
        TextView textView = (TextView) view.findViewById(R.id.fragment_dialog_message_textview_msg);
        textView.setText(mMessageText);
        Button buttonOk = (Button) view.findViewById(R.id.fragment_dialog_message_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is notified first, then the dialog is dismissed.
                if (mListener != null) {
                    mListener.onDialogOkClick(MessageDialogFragment.this);
                }
                MessageDialogFragment.this.dismiss();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

}
