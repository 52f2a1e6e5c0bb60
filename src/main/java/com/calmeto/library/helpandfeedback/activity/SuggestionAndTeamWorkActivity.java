/*
 * Shows one of two forms from one layout, chosen by the IS_SUGGESTION extra, and sends the chosen
 * form as a GET request with URL-encoded fields. initData shows one view group and hides the
 * other, fills the contact fields from the user and puts an emoticon filter on every text field.
 * onClickListener sends each submit button to its own checking method, and that method hands the
 * finished query to send. After the server reports success, send clears only the form's main text
 * field.
 */
package com.calmeto.library.helpandfeedback.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.OnClick;

import calmeto.com.smartmeret.bean.Rsp;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.ServerNoDataCallback;

import com.calmeto.library.helpandfeedback.NetUtils;
import com.calmeto.library.helpandfeedback.R;
import com.calmeto.library.helpandfeedback.bean.UserInfo;
import com.calmeto.library.helpandfeedback.custom.EmoticonsFilter;
import com.calmeto.library.helpandfeedback.utils.Utils;
import com.calmeto.library.helpandfeedback.utils.WapConstant;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.wificonfig.Link.util.L;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.regex.Pattern;

/**
 * Suggestion form (IS_SUGGESTION true: one text, suggestion/save) or cooperation form (false:
 * name, phone, company, email, WeChat and the demand, cooperation/save). Name, phone, email and
 * the text are required.
 */
public class SuggestionAndTeamWorkActivity extends MyBaseActivity {
    /**
     * This is the extra's key. When the key is absent, the suggestion form is shown.
     */
    public static final String IS_SUGGESTION = "IS_SUGGESTION";

    @BindView(R.id.title_center_tv)
    TextView titleTv;
    @BindView(R.id.suggestion_et)
    EditText suggestionEt;
    @BindView(R.id.name_et)
    EditText nameEt;
    @BindView(R.id.phone_et)
    EditText phoneEt;
    @BindView(R.id.company_et)
    EditText companyEt;
    @BindView(R.id.email_et)
    EditText emailEt;
    @BindView(R.id.wechart_et)
    EditText wechartEt;
    @BindView(R.id.demand_et)
    EditText demandEt;
    @BindView(R.id.demand_submit_tv)
    TextView teamWorkSubmitTv;
    @BindView(R.id.suggestion_group)
    Group suggestionGroup;
    @BindView(R.id.demand_group)
    Group demandGroup;
    @BindView(R.id.suggestion_root_layout)
    NestedScrollView rootLayout;

    private UserInfo userInfo;
    /**
     * The default of true means that an activity started without extras shows the suggestion form.
     */
    private boolean isSuggestion = true;

    @Override
    protected int initLayout() {
        return R.layout.activity_suggestion_team_work_layout;
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userInfo = bundle.getParcelable("USER_FEED_BACK");
            isSuggestion = bundle.getBoolean(IS_SUGGESTION, true);
        }
        titleTv.setText(isSuggestion ? R.string.cfb_suggestion : R.string.cfb_team_work);
        suggestionGroup.setVisibility(isSuggestion ? View.VISIBLE : View.GONE);
        demandGroup.setVisibility(isSuggestion ? View.GONE : View.VISIBLE);
        if (userInfo != null) {
            // The contact fields are filled from the user but stay editable, and the values sent
            // are whatever they hold at submit time.
            nameEt.setText(userInfo.getqName());
            phoneEt.setText(userInfo.getPhone());
            emailEt.setText(userInfo.getEmill());
        }
        // setFilters replaces each field's filter array, so the EmoticonsFilter becomes the only
        // input filter on all seven fields.
        for (EditText et : new EditText[]{suggestionEt, nameEt, phoneEt, companyEt, emailEt, wechartEt, demandEt}) {
            et.setFilters(new InputFilter[]{new EmoticonsFilter()});
        }
    }

    @Override
    protected void initImmersionBar() {
        setInitImmersionBar(userInfo);
    }

    /**
     * Each form has its own submit button. The visible group decides which one the user can reach.
     */
    @OnClick({R.id.back, R.id.submit_tv, R.id.demand_submit_tv})
    public void onClickListener(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.submit_tv) {
            commitSuggestion();
        } else if (id == R.id.demand_submit_tv) {
            commitTeamWork();
        }
    }

    private String usr() {
        // When there is no user, an encoded empty name is sent as usr.
        return Utils.getValueUrlEncode(userInfo == null ? "" : userInfo.getName());
    }

    private void commitSuggestion() {
        // Trimming first means a text of only spaces counts as empty.
        String content = suggestionEt.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            CustomToast.shortToast(mContext, R.string.cfb_suggestion_empty);
            return;
        }
        // suggestionEt is passed along so that send can clear it after a successful save.
        send(Misc.printf2Str("&action=suggestion/save&content=%s&usr=%s", Utils.getValueUrlEncode(content), usr()), suggestionEt);
    }

    private void commitTeamWork() {
        String name = nameEt.getText().toString().trim();
        String phone = phoneEt.getText().toString().trim();
        String email = emailEt.getText().toString().trim();
        String demand = demandEt.getText().toString().trim();
        // Company and WeChat are optional; they are sent even when empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(email)) {
            CustomToast.shortToast(mContext, R.string.cfb_your_msg_empty_tips);
            return;
        }
        // matches() requires the whole address to fit WapConstant.Pattern_Email, not just a part
        // of it.
        if (!Pattern.compile(WapConstant.Pattern_Email).matcher(email).matches()) {
            CustomToast.longToast(mContext, R.string.cfb_regpage_email_format_tip);
            return;
        }
        // Demand is checked last, so a missing contact field or a bad email is reported before an
        // empty demand.
        if (TextUtils.isEmpty(demand)) {
            CustomToast.shortToast(mContext, R.string.cfb_demand_empty);
            return;
        }
        // Each value is encoded separately, so an '&' or '=' typed into a field cannot split it
        // into extra parameters. Only demandEt is cleared after success, and the contact fields
        // keep their text.
        send(Misc.printf2Str("&action=cooperation/save&username=%s&phoneNo=%s&company=%s&email=%s&wechat=%s&content=%s&usr=%s",
                Utils.getValueUrlEncode(name), Utils.getValueUrlEncode(phone),
                Utils.getValueUrlEncode(companyEt.getText().toString().trim()), Utils.getValueUrlEncode(email),
                Utils.getValueUrlEncode(wechartEt.getText().toString().trim()), Utils.getValueUrlEncode(demand), usr()), demandEt);
    }

    /** Sends the form; on success the text field is emptied. */
    private void send(String params, EditText textEt) {
        // The address is built with getCFBUrl here, while the home screen's list request uses
        // getCFBUrlQuery.
        String url = NetUtils.getCFBUrl(mContext, params);
        // The logged address holds every form value.
        L.d(url);
        OkHttpUtils.get().url(url).build().execute(new ServerNoDataCallback() {
            @Override
            public void onServerRspSuccess() {
                // Only the field that was passed in is emptied, and only once the server has
                // answered with success.
                textEt.setText("");
                CustomToast.shortToast(mContext, R.string.submit_succ);
            }

            @Override
            public void onServerRspException(Rsp serverRsp) {
                // On failure the text is kept, so the user can submit again without retyping.
                CustomToast.shortToast(mContext, R.string.action_failed);
            }
        });
    }
}
