/*
 * Lets the user view, bind, change and unbind the email address on their account, using three
 * layouts shown one at a time: an address form, a code-entry form and a binding-status view. The
 * intent extra BING_TYPE_PARAM chooses where it starts: the plain phone or email type configures
 * the address form, while the status types open on the status view, filled by a queryAccountInfo
 * request. Each code, bind and unbind request here is an email request, sent as a GET built by
 * Utils.venderfomaturl; it carries the URL-encoded username from shared preferences and shows the
 * shared progress dialog while it runs. Two fields carry state between clicks and callbacks:
 * bindType, which setBindStatusData and backToUpLayout switch between its plain and status values,
 * and statusType, which switchShowStatusLayout reads to pick the next layout.
 */
package calmeto.com.smartmeret;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;

import calmeto.com.smartmeret.bean.Rsp;
import calmeto.com.smartmeret.bean.UserBeanRsp;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.ServerJsonGenericsCallback1;
import calmeto.com.smartmeret.okhttputils.ServerNoDataCallback;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;

public class AccountBindingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the starting mode; init falls back to BIND_TYPE_EMAIL when the extra is
     * absent, so bindType keeps its BIND_TYPE_PHONE start value only when getIntent returns null.
     */
    public static final String BING_TYPE_PARAM = "ebBindTypeParam";
    /**
     * The first two values configure the address form for a new binding; the two status values
     * open straight on the binding-status view. setBindStatusData turns a plain value into a
     * status one, and backToUpLayout turns it back.
     */
    public static final int BIND_TYPE_PHONE = 0, BIND_TYPE_EMAIL = 1, BIND_TYPE_STATUS_PHONE = 2, BIND_TYPE_STATUS_EMAIL = 3;

    private int bindType = BIND_TYPE_PHONE;

    //上方发送验证码部分
    RelativeLayout bindSendLayout, bindCheckLayout;
    TextView bindTypeTipsTv, bindTypeTitleTv, checkAddressTv, haveCodeTv;
    EditText sendTypeAddressEt;
    private View sendCodeBtn;


    //验证码部分
    EditText smsCodeEt;
    Button checkSureBtn, resendBtn;
    //判断是修改绑定还是未绑定
    TextView checkCodeTitleTv;

    //绑定状态部分
    LinearLayout bindStatusLayout;
    TextView bindStatusTitleTv, bindStatusValueTv;
    TextView bindStatusBottomTipsTv;
    Button statusUnbindBtn, statusRebindBtn;
    private View titleLeftIv;
    private int accountType;
    private CustomProgressDialog baseDialog;
    private Context context;
    private Dialog unbindDialog;
    private CountDownTimer timer = null;
    private boolean isCanClick = true;
    private String userId;
    private String userName;
    /**
     * Fixed values for the channel, msgType and emailAccr query parameters: a code request and a
     * bind both send msgType 8 and channel 1, a bind sends emailAccr 1 and an unbind sends
     * emailAccr 0.
     */
    private static final int SEND_EMAIL_CODE_CHANNEL = 1;
    private static final int UNBIND_EMAIL_CODE_MSG_TYPE = 7;
    private static final int SEND_EMAIL_CODE_MSG_TYPE = 8;
    private static final int BIND_EMAIL_ACTION_TYPE_UNBIND = 0;
    private static final int BIND_EMAIL_ACTION_TYPE_BIND = 1;
    /**
     * Server error code that sendEmailCheckCode answers with the find_email_code_sended_next_tips
     * text instead of the message from Utils.getErrMsg.
     */
    private static final int ERR_SENDED = 525;
    /**
     * Set only by the rebind button and cleared by switchShowStatusLayout when it reopens the
     * address form; while it is false, the STATUS_SHOW step finishes the activity instead.
     */
    private boolean isChangeBind = false;
    private enum BindStatusType {
        STATUS_SEND,
        STATUS_CHECK,
        STATUS_SHOW
    }

    /**
     * switchShowStatusLayout reads this as the step to move on from: SEND opens the code form and
     * becomes CHECK, CHECK opens the status view and becomes SHOW, and SHOW reopens the address
     * form or finishes. backToUpLayout reads it to decide whether back closes the screen.
     */
    private BindStatusType statusType = BindStatusType.STATUS_SEND;

    @Override
    protected void setContentView() {
        setContentView(R.layout.account_binding);
    }

    @Override
    protected void init() {
        bindSendLayout = findViewById(R.id.account_bind_send_layout);
        bindCheckLayout = findViewById(R.id.account_bind_check_layout);
        bindStatusLayout = findViewById(R.id.account_bind_status_layout);

        bindTypeTipsTv = findViewById(R.id.bind_send_top_tips_tv);
        bindTypeTitleTv = findViewById(R.id.bind_send_title_tv);
        sendTypeAddressEt = findViewById(R.id.bind_send_address_et);
        checkAddressTv = findViewById(R.id.check_address_tv);
        haveCodeTv = findViewById(R.id.send_have_code_tv);

        smsCodeEt = findViewById(R.id.bind_check_code_et);
        checkCodeTitleTv = findViewById(R.id.bind_check_top_tips_tv);
        resendBtn = findViewById(R.id.bind_check_resend_btn);

        bindStatusTitleTv = findViewById(R.id.bind_status_title_tv);
        bindStatusValueTv = findViewById(R.id.bind_status_value_tv);
        bindStatusBottomTipsTv = findViewById(R.id.tv_bind_status_tips);
        statusUnbindBtn = findViewById(R.id.bind_status_unbind_btn);
        statusRebindBtn = findViewById(R.id.bind_status_rebind_btn);

        sendCodeBtn = findViewById(R.id.send_code_btn);
        checkSureBtn = findViewById(R.id.check_sure_btn);
        titleLeftIv = findViewById(R.id.title_left_iv);

        context = this;
        Intent intent = getIntent();
        if (intent != null) {
            accountType = intent.getIntExtra("venderUserInfo", 2);
            bindType = intent.getIntExtra(BING_TYPE_PARAM, BIND_TYPE_EMAIL);
        }
        // The stored username is URL-encoded into the usr parameter of every code, bind and unbind
        // request; queryAccountInfo does not send it.
        userName = SharedPreferencesUtils.get(context, "username");
        userId = SharedPreferencesUtils.get(context, "userId");
        // One progress dialog serves all requests: each callback shows it in onBefore and
        // dismisses it in onAfter.
        baseDialog = new CustomProgressDialog(AccountBindingActivity.this, getResources()
                .getString(R.string.loading), R.drawable.frame);
        // Runs last, after the views are found and bindType is read, because it writes into those
        // views according to bindType.
        setBindData();
    }

    @Override
    protected void setlisteners() {
        sendCodeBtn.setOnClickListener(this);
        haveCodeTv.setOnClickListener(this);
        checkSureBtn.setOnClickListener(this);
        statusUnbindBtn.setOnClickListener(this);
        statusRebindBtn.setOnClickListener(this);
        titleLeftIv.setOnClickListener(this);
        resendBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_code_btn: //发送验证码
                // false lets a successful send copy the address and open the code form; the resend
                // button passes true and stays on the code form.
                sendSmsCode(false);
                break;
            case R.id.send_have_code_tv:
                // Moves to the code form without a request for a code. The address is checked with
                // Utils.checkEmailFormat, then copied into checkAddressTv, where bindEmailAction
                // reads it. Setting SEND makes switchShowStatusLayout open the code form.
                String address = sendTypeAddressEt.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    CustomToast.longToast(context, R.string.enter_emailaddress);
                    return;
                }
                if (!Utils.checkEmailFormat(address)) {
                    CustomToast.longToast(context, R.string.regpage_email_format_tip);
                    return;
                }
                checkAddressTv.setText(address);
                statusType = BindStatusType.STATUS_SEND;
                switchShowStatusLayout();
                break;
            case R.id.bind_check_resend_btn: //重发
                sendSmsCode(true);
                break;
            // A bind is only attempted for BIND_TYPE_EMAIL; for any other type this button does
            // nothing.
            case R.id.check_sure_btn://确定绑定
                if (bindType == BIND_TYPE_EMAIL) {
                    bindEmailAction(BIND_EMAIL_ACTION_TYPE_BIND);
                }
                break;
            // Acts only when bindType is not BIND_TYPE_STATUS_PHONE; after setBindStatusData has
            // run, only the email status view reaches the confirmation dialog.
            case R.id.bind_status_unbind_btn://解绑
                //解绑
                if (bindType != BIND_TYPE_STATUS_PHONE) {
                    unbindDialog();
                }
                break;
            case R.id.bind_status_rebind_btn://更换绑定
                // Clears every input, then backToUpLayout, starting from CHECK, maps bindType back
                // to its plain value and calls switchShowStatusLayout with SHOW. Because the flag
                // is set, that clears it, shows the address form and reconfigures it through
                // setBindData.
                isChangeBind = true;
                sendTypeAddressEt.setText("");
                checkAddressTv.setText("");
                smsCodeEt.setText("");
                resendBtn.setEnabled(true);
                statusType = BindStatusType.STATUS_CHECK;
                backToUpLayout();
                break;
            case R.id.title_left_iv:
                // Back arrow: the result depends on statusType, as traced in backToUpLayout.
                backToUpLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Sets statusType to SEND before the request, so a successful first send moves on to the code
     * form. A resend also sets it, but the form does not change, so a later back press takes the
     * SEND branch of backToUpLayout and finishes. For phone types nothing is sent.
     */
    private void sendSmsCode(boolean resend) {
        statusType = BindStatusType.STATUS_SEND;
        if (bindType == BIND_TYPE_EMAIL) {
            sendEmailCheckCode(resend);
        }
    }

    /**
     * For the plain phone or email type, sets the address form's input type, hint and labels and
     * clears the address. For the status types it instead starts queryUserInfo and shows only the
     * status view, with statusType at CHECK; a back press there maps bindType back and then
     * finishes, because isChangeBind is false.
     */
    private void setBindData() {

        if (bindType == BIND_TYPE_PHONE) {
            sendTypeAddressEt.setInputType(InputType.TYPE_CLASS_PHONE);
            haveCodeTv.setVisibility(View.GONE);
            bindTypeTipsTv.setText(getRes(R.string.phone_info));
            bindTypeTitleTv.setText(getRes(R.string.mobile));
            sendTypeAddressEt.setHint(getRes(R.string.search_pwd_phone));
            sendTypeAddressEt.setText("");
        } else if (bindType == BIND_TYPE_EMAIL) {
            sendTypeAddressEt.setText("");
            sendTypeAddressEt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            haveCodeTv.setVisibility(View.VISIBLE);
            bindTypeTipsTv.setText(getRes(R.string.email_info));
            bindTypeTitleTv.setText(getRes(R.string.email));
            sendTypeAddressEt.setHint(getRes(R.string.enter_emailaddress));
        } else {
            if (bindType == BIND_TYPE_STATUS_EMAIL) {
                bindStatusTitleTv.setText(getRes(R.string.bind_account_user_email));
            }
            queryUserInfo();
            statusType = BindStatusType.STATUS_CHECK;
            hideStatusLayout();
            bindStatusLayout.setVisibility(View.VISIBLE);
            setBindStatusData();
        }
    }

    /**
     * Sends the bind request (BIND_EMAIL_ACTION_TYPE_BIND) or the unbind request. A bind uses the
     * address in checkAddressTv and the typed code. An unbind uses the address shown in
     * bindStatusValueTv, so the status view must already hold it.
     */
    private void bindEmailAction(final int actionAccr) {
        String address = checkAddressTv.getText().toString().trim();
        String smsCode = smsCodeEt.getText().toString().trim();
        final boolean isBindAction = actionAccr == BIND_EMAIL_ACTION_TYPE_BIND;
        int msgType = isBindAction ? SEND_EMAIL_CODE_MSG_TYPE : UNBIND_EMAIL_CODE_MSG_TYPE;
        // Only a bind needs the code; an unbind goes ahead with an empty code field.
        if(isBindAction && TextUtils.isEmpty(smsCode)){
            CustomToast.longToast(context, R.string.search_pwd_id);
            return;
        }

        String url = "";
        String usr = Utils.getValueUrlEncode(userName);
        // usr and email are URL-encoded and the code is inserted as typed; a bind with code 123456
        // ends in smsCode=123456&channel=1&emailAccr=1.
        String params = isBindAction ?
                Misc.printf2Str("&action=bindingEmailStatus&usr=%s&email=%s&msgType=%s&smsCode=%s&channel=%s&emailAccr=%s",
                        usr, Utils.getValueUrlEncode(address), msgType, smsCode, SEND_EMAIL_CODE_CHANNEL, actionAccr)
                : Misc.printf2Str("&action=unbindingEmail&usr=%s&email=%s&emailAccr=%s",
                usr, Utils.getValueUrlEncode(bindStatusValueTv.getText().toString().trim()), actionAccr);

        url = Utils.venderfomaturl(context, params);
        Log.i("103020", "bindEmailAction: url = " + url);
        OkHttpUtils.get().url(url).tag(this).build().execute(new ServerNoDataCallback() {
            @Override
            public void onServerRspSuccess() {
                // bindType is reset to the plain email value so that setBindStatusData labels the
                // status view as email. A bind goes on from CHECK, which refreshes the account
                // info and shows the status view; an unbind goes on from SHOW, which finishes
                // unless isChangeBind is set.
                int resId = R.string.bind_success;
                bindType = BIND_TYPE_EMAIL;
                if (isBindAction) {
                    statusType = BindStatusType.STATUS_CHECK;
                    resId = R.string.bind_success;
                    queryUserInfo();
                } else {
                    statusType = BindStatusType.STATUS_SHOW;
                    resId = R.string.unbind_success;
                }
                switchShowStatusLayout();
                CustomToast.longToast(context, resId);
            }

            @Override
            public void onServerRspException(Rsp rsp) {
                //只需要获取错误code
                if (rsp != null) {
                    CustomToast.longToast(context, Utils.getErrMsg(context, rsp));
                } else {
                    CustomToast.longToast(context, R.string.unbind_failed);
                }
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                Utils.showDialog(baseDialog);
                // The resend button stays disabled while a bind request runs; onAfter enables it
                // again.
                if(isBindAction){
                    resendBtn.setEnabled(false);
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                Utils.dimissDialogSilently(baseDialog);
                if (isBindAction && resendBtn != null) {
                    resendBtn.setEnabled(true);
                }
            }
        });

    }

    /**
     * Checks the typed address, first for emptiness and then against Utils.Pattern_Email; either
     * failure stops with a toast before any request. A valid address is sent with action
     * bindingEmail, msgType 8 and channel 1 to request a code.
     */
    private void sendEmailCheckCode(final boolean isResend) {
        String address = sendTypeAddressEt.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            CustomToast.longToast(context, R.string.enter_emailaddress);
            return;
        }
        Pattern emailPattern = Pattern.compile(Utils.Pattern_Email);
        Matcher emailMatcher = emailPattern.matcher(address);
        if (!emailMatcher.matches()) {
            CustomToast.longToast(context, R.string.regpage_email_format_tip);
            return;
        }

        String url = "";
        String usr = Utils.getValueUrlEncode(userName);
        String params = Misc.printf2Str("&action=bindingEmail&usr=%s&email=%s&msgType=%s&channel=%s",
                usr, Utils.getValueUrlEncode(address), SEND_EMAIL_CODE_MSG_TYPE, SEND_EMAIL_CODE_CHANNEL);
        url = Utils.venderfomaturl(context, params);
        Log.i("103020", "sendEmailCheckCode: url = " + url);
        OkHttpUtils.get().url(url).tag(this).build().execute(new ServerNoDataCallback() {
            @Override
            public void onServerRspSuccess() {
                CustomToast.longToast(context, R.string.find_email_code_send_success);
                // Only a first send moves on: it copies the address into checkAddressTv, which
                // bindEmailAction reads later, and moves on from the SEND status that sendSmsCode
                // set to the code form.
                if (!isResend) {
                    checkAddressTv.setText(sendTypeAddressEt.getText().toString().trim());
                    switchShowStatusLayout();
                }
            }

            @Override
            public void onServerRspException(Rsp rsp) {
                if (rsp != null) {
                    if (rsp.err == ERR_SENDED) {
                        CustomToast.longToast(context, context.getResources().getString(R.string.find_email_code_sended_next_tips));
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, rsp));
                    }
                } else {
                    CustomToast.longToast(context, R.string.find_email_code_send_failed);
                }
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                Utils.showDialog(baseDialog);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                Utils.dimissDialogSilently(baseDialog);
            }
        });
    }

    private void countDown() {
        timerCancel();
        timer = new CountDownTimer(90000, 1) {

            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                resendBtn.setText(context
                        .getResources().getString(R.string.leave_out)
                        + millisUntilFinished / 1000 + " s");
            }

            @Override
            public void onFinish() {
                resendBtn.setText(R.string.search_pwd_get_verification_code);
                resendBtn.setEnabled(true);
                resendBtn.setBackgroundResource(R.drawable.button_selector_no_corner);
                isCanClick = true;
            }
        }.start();
    }

    private void timerCancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    //解绑窗口
    public void unbindDialog() {
        // Builds a new confirmation dialog on each call. Cancel dismisses it and drops the
        // reference; OK starts the unbind request and then dismisses it.
        unbindDialog = new Dialog(context, R.style.MessageDialog);
        View unbindView = View.inflate(context, R.layout.unbind_eamil_tip_layout, null);

        final TextView unbindTitleTv = unbindView.findViewById(R.id.tv1);
        final TextView unbindContentTv = unbindView.findViewById(R.id.tv2);

        unbindTitleTv.setText(R.string.tips);
        unbindContentTv.setText(R.string.unbind_email_content);

        unbindDialog.setContentView(unbindView);

        Button unbindCancelBtn = unbindView.findViewById(R.id.cancebtn);
        Button unbindOKBtn = unbindView.findViewById(R.id.okbtn);

        unbindCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (unbindDialog != null) {
                    unbindDialog.dismiss();
                    unbindDialog = null;
                }
            }
        });
        unbindOKBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bindEmailAction(BIND_EMAIL_ACTION_TYPE_UNBIND);
                if (unbindDialog != null) {
                    unbindDialog.dismiss();
                }
            }
        });
        unbindDialog.show();
    }

    /**
     * Shows the mobile number for the phone types and the email address for all others. Every
     * failure path of queryUserInfo passes null here, which leaves "-".
     */
    private void setBindMessage(UserBeanRsp userBean) {
        String email = "-";
        String mobile = "-";
        if (userBean != null) {
            email = userBean.getEmail();
            mobile = userBean.getMobile();
        }
        bindStatusValueTv.setText(bindType == BIND_TYPE_STATUS_PHONE || bindType == BIND_TYPE_PHONE ? mobile : email);
    }

    /**
     * Fetches the account info with action queryAccountInfo and passes it to setBindMessage. The
     * reply may arrive after setBindStatusData has changed bindType to its status value; both
     * values select the same field.
     */
    private void queryUserInfo() {
        String url = "";
        String params = "&" + "action=queryAccountInfo";

        url = Utils.venderfomaturl(context, params);

        OkHttpUtils.get().url(url).tag(this).build().execute(new ServerJsonGenericsCallback1<UserBeanRsp>() {
            @Override
            public void onServerRspSuccess(UserBeanRsp response, int id) {
                if (response != null) {
                    setBindMessage(response);
                } else {
                    setBindMessage(null);
                }
            }

            @Override
            public void onServerRspException(Rsp rsp, int id) {
                setBindMessage(null);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                setBindMessage(null);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                Utils.showDialog(baseDialog);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                Utils.dimissDialogSilently(baseDialog);
            }
        });
    }

    /**
     * SEND and SHOW finish the activity. CHECK records SHOW, clears the code, maps a status
     * bindType to its plain value and calls switchShowStatusLayout. That shows the address form
     * when isChangeBind is set and finishes otherwise.
     */
    private void backToUpLayout() {
        switch (statusType) {
            case STATUS_SEND:
            case STATUS_SHOW://初始化获取数据之前要用
                finish();
                break;
            case STATUS_CHECK://原来的显示已经绑定内容
                statusType = BindStatusType.STATUS_SHOW;
                smsCodeEt.setText("");
                hideStatusLayout();
                if (bindType == BIND_TYPE_STATUS_PHONE || bindType == BIND_TYPE_PHONE)
                    bindType = BIND_TYPE_PHONE;
                else if (bindType == BIND_TYPE_STATUS_EMAIL || bindType == BIND_TYPE_EMAIL)
                    bindType = BIND_TYPE_EMAIL;
                switchShowStatusLayout();
                break;
            default:
                break;
        }
    }

    //切换界面
    private void switchShowStatusLayout() {
        // All three layouts are hidden first, so only the one chosen below ends up visible.
        hideStatusLayout();
        switch (statusType) {
            case STATUS_SEND://绑定验证码界面
                statusType = BindStatusType.STATUS_CHECK;
                bindCheckLayout.setVisibility(View.VISIBLE);
                // The code form's title uses the email text only for BIND_TYPE_EMAIL; every other
                // type gets yanzheng_info.
                checkCodeTitleTv.setText(getRes(bindType == BIND_TYPE_EMAIL ? R.string.email_yanzheninfo : R.string.yanzheng_info));
                break;
            case STATUS_CHECK://显示未绑定界面
                statusType = BindStatusType.STATUS_SHOW;
                bindStatusLayout.setVisibility(View.VISIBLE);
                setBindStatusData();
                break;
            case STATUS_SHOW://显示绑定界面数据
                if (isChangeBind) {
                    isChangeBind = false;
                    bindSendLayout.setVisibility(View.VISIBLE);
                    setBindData();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Fills the status view's buttons and tips with the phone or email wording, and stores the
     * status value of bindType that the unbind click checks.
     */
    private void setBindStatusData() {
        String bindTipsStr = getRes(R.string.bind_email_description);
        String unbindStr = getRes(R.string.bind_email_unbind);
        String rebindStr = getRes(R.string.bind_email_rebind);
        // Anything other than the phone types is treated as email, titled as such and stored as
        // BIND_TYPE_STATUS_EMAIL; the phone types keep the title from the layout.
        if (bindType == BIND_TYPE_STATUS_PHONE || bindType == BIND_TYPE_PHONE) {
            bindTipsStr = getRes(R.string.bind_phone_description);
            unbindStr = getRes(R.string.bind_phone_unbind);
            rebindStr = getRes(R.string.bind_phone_rebind);
            bindType = BIND_TYPE_STATUS_PHONE;
        } else {
            bindStatusTitleTv.setText(getRes(R.string.bind_account_user_email));
            bindType = BIND_TYPE_STATUS_EMAIL;
        }
        statusUnbindBtn.setText(unbindStr);
        statusRebindBtn.setText(rebindStr);
        bindStatusBottomTipsTv.setText(bindTipsStr);
    }

    /**
     * Each layout change calls this before showing one layout, so the three never stack.
     */
    private void hideStatusLayout() {
        bindSendLayout.setVisibility(View.GONE);
        bindStatusLayout.setVisibility(View.GONE);
        bindCheckLayout.setVisibility(View.GONE);
    }

    private String getRes(int resId) {
        return getResources().getString(resId);
    }
}
