/*
 * Shows a help page whose third tip contains a tappable link that opens the system Wi-Fi settings.
 * The page title replaces the header's subtitles, and the back icon returns through back().
 */
package calmeto.com.smartmeret.link.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import calmeto.com.smartmeret.R;

public class LinkHelpActivity extends AnimateBaseActivity implements
        View.OnClickListener {

    private TextView mTip3Tv;
    private View mBackView;
    private TextView mTitleTv;

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.activity_link_help);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        mTip3Tv = (TextView) findViewById(R.id.tv_tip_3);
        mBackView = findViewById(R.id.iv_back);
        mTitleTv = (TextView) findViewById(R.id.tv_main_title);
    }

    @Override
    protected void initData() {
        findViewById(R.id.tv_sub_title).setVisibility(View.GONE);
        findViewById(R.id.tv_sub_title_v).setVisibility(View.GONE);
        mTitleTv.setVisibility(View.VISIBLE);
        mTitleTv.setText(getString(R.string.help_page_title));
        mBackView.setVisibility(View.VISIBLE);

        // The span opens the Wi-Fi settings screen and draws its text underlined in #448ACA
        // instead of the theme's link color.
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                int color = Color.parseColor("#448ACA");
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        };

        // The tip is built from three strings, and only the HTML middle part is clickable. start
        // is the length after the first part, and end adds the middle part's rendered length,
        // which leaves out the HTML tags. For example, a first part of 10 characters and a
        // rendered middle part of 6 give a span from 10 to 16.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getString(R.string.help_page_tip_3_1));
        int start = ssb.length();
        Spanned spanned = Html.fromHtml(getString(R.string.help_page_tip_3_2));
        int end = start + spanned.length();
        ssb.append(spanned);
        ssb.append(getString(R.string.help_page_tip_3_3));
        // The span is set after the third part is appended, and EXCLUSIVE_EXCLUSIVE keeps that
        // trailing text outside the clickable range.
        ssb.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTip3Tv.setText(ssb);
        // Without LinkMovementMethod the TextView does not send taps to the ClickableSpan, so the
        // link would never open.
        mTip3Tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initListeners() {
        mBackView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                back();
                break;

        }
    }

}
