/*
 * Opens the address in the PARAM_LINK extra inside a WebView under the consultation title. The
 * user info, read under the key "USER_FEED_BACK", goes to setInitImmersionBar.
 */
package com.calmeto.library.helpandfeedback.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calmeto.library.helpandfeedback.R;
import com.calmeto.library.helpandfeedback.bean.UserInfo;

/**
 * A consultation document's page, opened at its address (DocActivity.PARAM_LINK).
 */
public class DocLinkActivity extends MyBaseActivity {
    private UserInfo userInfo;

    @Override
    protected int initLayout() {
        return R.layout.activity_doc_web_layout;
    }

    @Override
    protected void initData() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_center_tv)).setText(R.string.pro_advisory);
        Bundle bundle = getIntent().getExtras();
        // Without extras, no page loads and userInfo stays null.
        if (bundle == null) {
            return;
        }
        userInfo = bundle.getParcelable("USER_FEED_BACK");
        String url = bundle.getString(DocActivity.PARAM_LINK);
        if (!TextUtils.isEmpty(url)) {
            WebView webView = findViewById(R.id.doc_web_view);
            // A plain WebViewClient makes links that are followed load in this WebView, not in an
            // outside browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
        }
    }

    /**
     * This passes on the userInfo read in initData, or null.
     */
    @Override
    protected void initImmersionBar() {
        setInitImmersionBar(userInfo);
    }
}
