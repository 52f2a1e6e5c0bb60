/*
 * Modal dialog that shows agreement and privacy text in which parts can be tapped, plus accept and
 * decline buttons. onCreate loads the text from resources and wraps quoted parts in clickable
 * spans; each span, and each button, calls back into the listener given at construction. The
 * dialog cannot be closed by the back key or an outside tap, so it goes away through the accept
 * button or when the caller dismisses it. setAttribute sizes the window after the content is set.
 */
package calmeto.com.smartmeret.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import calmeto.com.smartmeret.R;

public class AgreementAndPolicyDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private PolicyOnClickListener policyOnClickListener;

    public AgreementAndPolicyDialog(@NonNull Context context, PolicyOnClickListener onClickListener) {
        super(context, R.style.CommonDialog);
        this.context = context;
        this.policyOnClickListener = onClickListener;
    }


    /**
     * This constructor leaves the listener null, so taps on spans and buttons do nothing beyond
     * the accept button's dismiss.
     */
    protected AgreementAndPolicyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_policy_dialog_layout);

        TextView submitTv = (TextView) findViewById(R.id.submit);
        TextView cancelTv = (TextView) findViewById(R.id.cancel);
        TextView contentReadTv  = (TextView) findViewById(R.id.content_read_tv);
        /* 用户文字符串替换为可点击状态，并且点击进入对应的协议界面 */
        String content = context.getString(R.string.policy_read_click_content);
        SpannableStringBuilder spannableText = new SpannableStringBuilder();
        spannableText.append(content);
        // Chinese text has two book-title marked parts, one for each document; other languages get
        // a single quoted part that opens the policy.
        if(Utils.isZh(context)){
            /*将中文的两个书名号中的的信息设置成可点击的*/
            int agreementPosition = content.indexOf("《");
            // The +1 makes the exclusive end cover the closing mark, so marks at 3 and 8 give the
            // span 3 to 9.
            int agreementPositionEnd = content.indexOf("》")+1;
            // lastIndexOf picks the second marked part, so the string needs two pairs for the two
            // spans to differ.
            int policyPosition = content.lastIndexOf("《");
            int policyPositionEnd = content.lastIndexOf("》")+1;
            ClickableSpan clickableSpan = new PolicyReadClickableSpan(true);
            spannableText.setSpan(clickableSpan,agreementPosition,agreementPositionEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(new PolicyReadClickableSpan(false),policyPosition,policyPositionEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            /*将英文的双引号中的信息设置成可点击的*/
            int agreementPosition = content.indexOf("\"");
            // Searches from just past the opening quote for the closing one, and both quotes fall
            // inside the span.
            int agreementPositionEnd = content.indexOf("\"",agreementPosition+1)+1;
            ClickableSpan clickableSpan = new PolicyReadClickableSpan(false);
            spannableText.setSpan(clickableSpan,agreementPosition,agreementPositionEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        contentReadTv.setText(spannableText);
        // LinkMovementMethod is what passes taps to the clickable spans.
        contentReadTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Accept reports to the listener, then closes the dialog.
        submitTv.setOnClickListener(view -> {
            if (policyOnClickListener != null) {
                policyOnClickListener.positiveClickListener();
            }
            dismiss();
        });
        // Decline only reports; the dialog stays open unless the listener dismisses it.
        cancelTv.setOnClickListener(view -> {
            if (policyOnClickListener != null) {
                policyOnClickListener.negativeClickListener();
            }
        });

        setAttribute();

        // Both calls together keep the dialog up until a button path closes it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }


    /**
     * 相关属性设置
     */
    private void setAttribute() {
        // No window means no sizing is done.
        Window window = getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        /** * 获取屏幕信息，用于设置对话框宽度*/
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);

        // Width is 80% of the screen, so a 1080-pixel-wide display gives 864.
        params.width = (int) (metric.widthPixels * 0.8);
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onClick(View v) {

    }

    public interface PolicyOnClickListener {
        public void positiveClickListener();

        public void negativeClickListener();

        public void agreementClickListener();

        public void policyClickListener();
    }


    /**
     * Routes a tap to the agreement or the policy callback, chosen when the span is made.
     */
    private class PolicyReadClickableSpan extends ClickableSpan{
        private boolean isAgreement;

        public PolicyReadClickableSpan(boolean isAgreement){
            this.isAgreement = isAgreement;
        }
        @Override
        public void onClick(@NonNull View view) {
            if(policyOnClickListener!=null){
                if(isAgreement){
                    policyOnClickListener.agreementClickListener();
                }else{
                    policyOnClickListener.policyClickListener();
                }
            }
        }
    }


}
