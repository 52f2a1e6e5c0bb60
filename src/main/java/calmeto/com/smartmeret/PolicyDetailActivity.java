/*
 * Shows one legal text fetched as plain text. The extra chooses the title and the URL that
 * Utils.getPolicyUrl builds, and the reply body goes into content unchanged.
 */
package calmeto.com.smartmeret;

import android.widget.TextView;

import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.utils.Utils;
import com.calmeto.wificonfig.Link.util.CustomToast;

import okhttp3.Call;

/**
 * The privacy policy (extra eb_policy_extra true) or the user agreement (false): the text file
 * of the user's language, from Utils.getPolicyUrl.
 */
public class PolicyDetailActivity extends BaseActivity {
    public static final String EB_POLICY_EXTRA = "eb_policy_extra";
    private TextView content;

    @Override
    protected void setContentView() {
        setContentView(R.layout.policy_detail);
    }

    @Override
    protected void init() {
        // Without the extra, the privacy policy is shown.
        boolean isPolicy = getIntent().getBooleanExtra(EB_POLICY_EXTRA, true);
        ((TextView) findViewById(R.id.title_tv)).setText(isPolicy ? R.string.about_policy : R.string.about_agreement);
        content = findViewById(R.id.content);
        // On failure only a toast appears, and the text view keeps whatever the layout gave it.
        // The request is tagged "policy".
        OkhttpUtil.okHttpGet(Utils.getPolicyUrl(context, isPolicy), new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                CustomToast.longToast(context, R.string.error);
            }

            @Override
            public void onResponse(String response) {
                content.setText(response);
            }
        }, "policy");
    }

    @Override
    protected void setlisteners() {
        findViewById(R.id.back).setOnClickListener(view -> back());
    }
}
