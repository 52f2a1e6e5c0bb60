/*
 * Builds and shows an alert dialog with a title, a message or custom view, and one or two buttons.
 * The nested Builder creates the dialog at once, and its setters write straight into the dialog's
 * fields; create returns that same instance. Nothing reaches the views until show is called.
 * super.show runs onCreate on first display, which inflates the layout and finds the views, and
 * then the private show copies the stored fields onto them. Button clicks cancel the dialog unless
 * the caller supplies listeners.
 */
package calmeto.com.smartmeret.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import calmeto.com.smartmeret.R;

public class EAlertDialog extends Dialog {
    private TextView positiveTv, negativeTv, msgTv, titleTv;
    private String mTitle, mMessage;
    private String positiveText, negativeText;
    /**
     * -1 means no custom background, so the positive button keeps the background from the layout.
     */
    private int positiveBgResId = -1;
    private View mView;
    /**
     * When false, show hides the negative button and attaches neither its listener nor its text.
     */
    private boolean isNegativeBtnShow = true;

    /**
     * Private, so instances come only from Builder; the R.style.CommonDialog theme is applied to
     * every one.
     */
    private EAlertDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);
        this.context = context;
    }

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commom_alert_dialog_layout);
        msgTv = findViewById(R.id.content);
        titleTv = findViewById(R.id.title);
        positiveTv = findViewById(R.id.submit);
        negativeTv = findViewById(R.id.cancel);
        // Runs on first display. The views found here must exist before the private show writes to
        // them.
        setAttribute();
    }

    private void setAttribute() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The dialog is 70% of the screen width: a 1080 px wide display gives (int)(1080 * 0.7) =
        // 756 px.
        params.width = (int) (outMetrics.widthPixels * 0.7);
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void show() {
        // super.show comes first so that onCreate has run and the view fields are set before they
        // are written.
        super.show();
        show(this);
    }

    private void show(EAlertDialog dialog){
        if (!TextUtils.isEmpty(dialog.mTitle)) {
            dialog.titleTv.setText(dialog.mTitle);
        }

        // A set custom view hides the message text and is added to the layout in its place.
        if (dialog.mView != null) {
            dialog.msgTv.setVisibility(View.GONE);
            // On a repeat show the custom view already has a parent, and adding a view that has a
            // parent throws IllegalStateException, so it is added only once.
            if (dialog.mView.getParent() == null) {
                ViewGroup parent = (ViewGroup) dialog.msgTv.getParent();
                // Inserting at the message's index places the custom view where the hidden message
                // sits.
                parent.addView(dialog.mView, parent.indexOfChild(dialog.msgTv));
            }
        } else {
            // A null or empty message leaves the message view as the layout defines it.
            if (!TextUtils.isEmpty(dialog.mMessage)) {
                dialog.msgTv.setText(dialog.mMessage);
                dialog.msgTv.setVisibility(View.VISIBLE);
            }
        }

        if (dialog.positiveBgResId != -1) {
            dialog.positiveTv.setBackgroundResource(positiveBgResId);
        }
        if (!dialog.isNegativeBtnShow) {
            dialog.negativeTv.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialog.positiveTv.getLayoutParams();
            layoutParams.setMargins(150, layoutParams.topMargin, 150, layoutParams.bottomMargin);
            dialog.negativeTv.setLayoutParams(layoutParams);
        } else {
            // The listener is attached only while the button is shown.
            dialog.negativeTv.setOnClickListener(dialog.onNegativeListener);
            if (!TextUtils.isEmpty(dialog.negativeText)) {
                dialog.negativeTv.setText(dialog.negativeText);
            }
        }

        // Unless Builder replaced them, both buttons use onDefaultClickListener.
        dialog.positiveTv.setOnClickListener(dialog.onPositiveListener);
        if (!TextUtils.isEmpty(dialog.positiveText)) {
            dialog.positiveTv.setText(dialog.positiveText);
        }
    }

    /**
     * Calls cancel, which dismisses the dialog and fires any listener given through
     * setOnCancelListener.
     */
    private View.OnClickListener onDefaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
        }
    };
    /**
     * These must stay below onDefaultClickListener. Field initializers run in declaration order,
     * so declaring these first would copy a null.
     */
    private View.OnClickListener onPositiveListener = onDefaultClickListener, onNegativeListener = onDefaultClickListener;

    /**
     * Every setter writes into the single dialog made in the constructor, so one Builder yields
     * one instance, and create only hands it back.
     */
    public static class Builder {

        private EAlertDialog mDialog;

        public Builder(Context context) {
            mDialog = new EAlertDialog(context);
        }

        public Builder setTitle(String title) {
            mDialog.mTitle = title;
            return this;
        }

        public Builder setMessage(String msg) {
            mDialog.mMessage = msg;
            return this;
        }

        public Builder setPositiveBackground(int resId) {
            mDialog.positiveBgResId = resId;
            return this;
        }

        public Builder setPositiveButton(View.OnClickListener listener) {
            mDialog.onPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            mDialog.positiveText = text;
            mDialog.onPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(View.OnClickListener listener) {
            mDialog.onNegativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            mDialog.negativeText = text;
            mDialog.onNegativeListener = listener;
            return this;
        }

        public Builder setView(View view) {
            mDialog.mView = view;
            return this;
        }

        /**
         * Shares its name with the listener setters but only toggles the negative button's
         * visibility.
         */
        public Builder setNegativeButton(boolean isShow) {
            mDialog.isNegativeBtnShow = isShow;
            return this;
        }

        public Builder setCancelable(boolean isCancel) {
            mDialog.setCancelable(isCancel);
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            mDialog.setOnCancelListener(listener);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mDialog.setOnDismissListener(listener);
            return this;
        }

        public EAlertDialog create() {
            return mDialog;
        }
    }
}
