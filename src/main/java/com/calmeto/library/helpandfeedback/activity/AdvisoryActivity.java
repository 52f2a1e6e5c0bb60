/*
 * Runs a consultation form. It prefills contact fields from a parcelable in the intent, offers six
 * product categories as tags, validates the input and submits it as one GET request, and lets the
 * user dial a support number. That number is fetched from the server when the page opens and kept
 * in phone; if it never arrives, a string resource is used. questionTypeIndex carries the chosen
 * tag from the tag listener to the submit request.
 */
package com.calmeto.library.helpandfeedback.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calmeto.library.helpandfeedback.NetUtils;
import com.calmeto.library.helpandfeedback.R;
import com.calmeto.library.helpandfeedback.R2;
import calmeto.com.smartmeret.bean.UrgentFeedBackBean;
import com.calmeto.library.helpandfeedback.bean.UserInfo;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.library.helpandfeedback.custom.EmoticonsFilter;
import com.calmeto.library.helpandfeedback.custom.ScrollerEditText;
import com.calmeto.library.helpandfeedback.flowLayout.FlowLayout;
import com.calmeto.library.helpandfeedback.flowLayout.TagAdapter;
import com.calmeto.library.helpandfeedback.flowLayout.TagFlowLayout;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.bean.Rsp;
import com.calmeto.library.helpandfeedback.utils.AppUtil;
import calmeto.com.smartmeret.utils.KeyBoardUtils;
import com.calmeto.wificonfig.Link.util.L;
import com.calmeto.library.helpandfeedback.utils.Utils;
import com.calmeto.library.helpandfeedback.utils.WapConstant;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Call;

/**
 * 咨询页面
 */
public class AdvisoryActivity extends MyBaseActivity {
    @BindView(R2.id.title_center_tv)
    @Nullable
    TextView titleTv;
    @BindView(R2.id.cfb_name_et)
    @Nullable
    EditText nameEt;
    @BindView(R2.id.question_desc_et)
    ScrollerEditText questionDescEt;
    @BindView(R2.id.phone_et)
    EditText phoneEt;
    @BindView(R2.id.email_et)
    EditText emailEt;
    @BindView(R2.id.flowlayout)
    TagFlowLayout tagFlowLayout;


    private UserInfo userInfo;
    /**
     * 1-based category sent as productType; the default 1 matches tag 0, which starts selected.
     */
    private int questionTypeIndex = 1;
    /**
     * Filled asynchronously by queryQrCode, or on the first dial from the fallback resource, after
     * which that value is kept.
     */
    private String phone = null;

    @Override
    protected int initLayout() {
        return R.layout.activity_advisory_layout;
    }

    @Override
    protected void initData() {
        titleTv.setText(R.string.cfb_advisory_title);
        // The order of these six entries fixes the productType values 1 to 6 sent on submit.
        List<String> dataList = new ArrayList<String>();
        dataList.add(getStringRes(R.string.cfb_pro_app));
        dataList.add(getStringRes(R.string.cfb_pro_web));
        dataList.add(getStringRes(R.string.cfb_pro_box));
        dataList.add(getStringRes(R.string.cfb_pro_hardware));
        dataList.add(getStringRes(R.string.cfb_pro_service));
        dataList.add(getStringRes(R.string.cfb_pro_other));

        KeyBoardUtils.closeKeybord(this);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Stays null when there are no extras or no USER_FEED_BACK entry, and then the
                // fields start empty.
                userInfo = bundle.getParcelable("USER_FEED_BACK");
            }
        }

        if (userInfo != null) {
            nameEt.setText(userInfo.getqName());
            phoneEt.setText(userInfo.getPhone());
            emailEt.setText(userInfo.getEmill());
        }

        // Started before the tags are built; its result only matters once the dial button is
        // pressed.
        queryQrCode();


        final LayoutInflater mInflater = LayoutInflater.from(mContext);

        TagAdapter<String> adapter = new TagAdapter<String>(dataList) {
            @Override
            public View getView(FlowLayout parent, int position, String data) {
                TextView tv = (TextView) mInflater.inflate(R.layout.flow_item_layout, tagFlowLayout, false);
                tv.setText(data);
                return tv;
            }
        };
        // Preselects the first tag so the screen agrees with questionTypeIndex 1.
        adapter.setSelectedList(0);
        tagFlowLayout.setAdapter(adapter);
        tagFlowLayout.setOnTagClickListener((view, position, parent) -> {
            // Converts the 0-based tag position to the 1-based productType, e.g. position 2 gives
            // 3.
            questionTypeIndex = position + 1;
            return false;
        });

        setInputFilter();
    }

    private void setInputFilter() {
        // setFilters replaces whatever filter array each field already had with this single
        // filter.
        questionDescEt.setFilters(new InputFilter[]{new EmoticonsFilter()});
        nameEt.setFilters(new InputFilter[]{new EmoticonsFilter()});
        phoneEt.setFilters(new InputFilter[]{new EmoticonsFilter()});
        emailEt.setFilters(new InputFilter[]{new EmoticonsFilter()});
    }

    @Override
    protected void initImmersionBar() {
        setInitImmersionBar(userInfo);
    }

    /**
     * The R2 constants in the annotation mirror the R ids compared in the body.
     */
    @OnClick({R2.id.demand_submit_tv, R2.id.back, R2.id.quick_feedback2})
    public void onClickListener(View view) {

        int viewId = view.getId();

        if (viewId == R.id.back) {
            finish();
        } else if (viewId == R.id.demand_submit_tv) {
            commitAdvisory();

        } else if (viewId == R.id.quick_feedback2) {
            // Uses the bundled number when the server lookup has not filled phone.
            if (TextUtils.isEmpty(phone)) {
                phone = getStringRes(R.string.contant_us_phone);
            }
            AppUtil.call(mContext, phone);

        }
    }

    private void commitAdvisory() {
        String username = "";
        if (userInfo != null) {
            // Account name from the passed UserInfo, sent as usr; empty when none was passed.
            username = userInfo.getName();
        }
        String nameStr = nameEt.getText().toString().trim();
        String phoneStr = phoneEt.getText().toString().trim();
        String emailStr = emailEt.getText().toString().trim();
        String descStr = questionDescEt.getText().toString().trim();

        // Checks run in order: name, phone and email present, then email format, then description.
        // The first failure shows a toast and stops the submit.
        if (TextUtils.isEmpty(nameStr) || TextUtils.isEmpty(phoneStr) || TextUtils.isEmpty(emailStr)) {
            CustomToast.shortToast(mContext, R.string.cfb_your_msg_empty_tips);
            return;
        }
        Pattern emailPattern = Pattern.compile(WapConstant.Pattern_Email);
        if (!emailPattern.matcher(emailStr).matches()) {
            CustomToast.longToast(mContext, R.string.cfb_regpage_email_format_tip);
            return;
        }
        if (TextUtils.isEmpty(descStr)) {
            CustomToast.shortToast(mContext, R.string.cfb_advisory_content_empty);
            return;
        }

        // Each value goes through Utils.getValueUrlEncode before it is placed in the query.
        String usr = Utils.getValueUrlEncode(username);
        String username2 = Utils.getValueUrlEncode(nameStr);
        String phoneNo = Utils.getValueUrlEncode(phoneStr);
        String email = Utils.getValueUrlEncode(emailStr);
        String content = Utils.getValueUrlEncode(descStr);
        // The fragment starts with & as NetUtils requires, and productType carries the tag index.
        String formatStr = Misc.printf2Str("&action=consult/save&productType=%s&content=%s&usr=%s&username=%s&phoneNo=%s&email=%s",
                questionTypeIndex, content, usr,
                username2, phoneNo, email);
        String url = NetUtils.getCFBUrl(mContext, formatStr);
        L.d(url);
        OkHttpUtils.get().url(url)
                .build().execute(new StringCallback() {
            // A failed request shows nothing and leaves the form unchanged.
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                Rsp base = null;
                try {
                    // A body that is not valid JSON leaves base null, and then no toast is shown.
                    base = new Gson().fromJson(response, Rsp.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (base != null) {
                    L.d("http:" + base.toString());
                    // err 0 means success; only the description is cleared, so the contact fields
                    // stay for another question.
                    if (base.err == 0) {
                        questionDescEt.setText("");
                        CustomToast.shortToast(mContext, R.string.submit_succ);
                    } else {
                        CustomToast.shortToast(mContext, R.string.action_failed);
                    }
                }
            }
        });

    }


    /**
     * 获取电话
     */
    private void queryQrCode() {
        // Only dat.phoneNum of the reply is used, stored in phone for the dial button.
        String formatStr = Misc.printf2Str("&action=consultParam/getParam");
        String url = NetUtils.getCFBUrl(mContext, formatStr);
        L.d(url);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                UrgentFeedBackBean qrCodeBase = null;
                if (!TextUtils.isEmpty(response)) {
                    try {
                        qrCodeBase = new Gson().fromJson(response, UrgentFeedBackBean.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
                // An empty body, bad JSON or a null dat leaves phone unchanged, so the fallback
                // resource applies.
                if (qrCodeBase != null) {
                    if (qrCodeBase.dat != null) {
                        AdvisoryActivity.this.phone = qrCodeBase.dat.phoneNum;
                    }
                }
            }
        });
    }

}
