/*
 * Fills in the base activity's hooks to show a help page. It hides the subtitle and action views
 * and shows a title and a back button. The third tip is built as one styled text, and tapping its
 * middle part opens the system Wi-Fi settings screen. The back button calls back().
 */
package com.calmeto.wificonfig.Link.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calmeto.wificonfig.R;

public class LinkHelpActivity extends AnimateBaseActivity {

    private TextView mTip3Tv;
    private View mBackView;
    private TextView mTitleTv;

    @Override
    protected void setContentView() {
        setContentView(R.layout.link_activity_link_help);
    }

    @Override
    protected void initViews(Bundle savedInstances) {
        mTip3Tv = findViewById(R.id.tv_tip_3);
        mBackView = findViewById(R.id.iv_back);
        mTitleTv = findViewById(R.id.tv_main_title);
    }

    @Override
    protected void initData() {

        findViewById(R.id.tv_sub_title).setVisibility(View.GONE);
        findViewById(R.id.tv_sub_title_v).setVisibility(View.GONE);
        mTitleTv.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_action).setVisibility(View.GONE);

        mTitleTv.setText(getString(R.string.link_help_page_title));
        mBackView.setVisibility(View.VISIBLE);

        // The span paints its range blue and underlined, and on tap it starts the platform Wi-Fi
        // settings action. It only receives taps because the LinkMovementMethod is set on the
        // TextView below.
        ClickableSpan spanner = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#448ACA"));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                startActivity(wifiSettingsIntent);
            }
        };

        SpannableStringBuilder spannerBuilder = new SpannableStringBuilder();
        spannerBuilder.append(getString(R.string.link_help_page_tip_3_1));

        // start is taken after the first part is appended, so the clickable range begins exactly
        // where the HTML part begins. For example, a 10-character first part and a 6-character
        // HTML part give the range [10,16).
        int start = spannerBuilder.length();

        spannerBuilder.append(Html.fromHtml(getString(R.string.link_help_page_tip_3_2)));

        // the link covers only the HTML part of the tip
        int end = spannerBuilder.length();

        spannerBuilder.append(getString(R.string.link_help_page_tip_3_3));

        // The span is set after all three parts are appended; this works because start and end
        // were recorded while appending. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // boundary out of the link.
        spannerBuilder.setSpan(spanner, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTip3Tv.setText(spannerBuilder);
        // Without this movement method, the span's onClick is never called.
        mTip3Tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initListeners() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }
}
