/*
 * Shows one page of the manual: the DocBean from the PARAM_LINK extra gives the title and the HTML
 * text loaded into a WebView. The user info from PARAM_USER goes to setInitImmersionBar.
 */
package com.calmeto.library.helpandfeedback.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.calmeto.library.helpandfeedback.R;
import com.calmeto.library.helpandfeedback.bean.DocBean;
import com.calmeto.library.helpandfeedback.bean.UserInfo;

/**
 * One page of the online manual (DocActivity.PARAM_LINK, a DocBean): its title and its text.
 */
public class DocDetailActivity extends MyBaseActivity {
    private UserInfo userInfo;

    @Override
    protected int initLayout() {
        return R.layout.activity_doc_web_layout;
    }

    @Override
    protected void initData() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // Without extras, the page shows nothing and userInfo stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        userInfo = bundle.getParcelable(DocActivity.PARAM_USER);
        DocBean doc = bundle.getParcelable(DocActivity.PARAM_LINK);
        // A missing DocBean leaves the title and the web view empty.
        if (doc != null) {
            ((TextView) findViewById(R.id.title_center_tv)).setText(doc.title);
            ((WebView) findViewById(R.id.doc_web_view)).loadDataWithBaseURL(null,
                    doc.content == null ? "" : doc.content, "text/html", "utf-8", null);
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
