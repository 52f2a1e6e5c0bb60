/*
 * Screen that receives a WeChat Pay result through the WeChat SDK and shows a status text for it.
 * init creates the API object and lets it handle the launching intent before the views are bound;
 * if that intent carries a response, onResp fills showText from the recharge_status string array,
 * and initView then writes it into the result label. onNewIntent repeats the handling for a result
 * delivered to an existing instance and refreshes the label. The buttons either close the screen
 * or start a phone call to customer service.
 */
package calmeto.com.smartmeret.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import calmeto.com.smartmeret.BaseActivity;
import calmeto.com.smartmeret.R;
import com.calmeto.wificonfig.Link.util.L;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, View.OnClickListener {

    private IWXAPI api;
    private RelativeLayout btnBack;
    private TextView payResult;
    private View endView;
    private Button rechargeContinueBtn;
    private Button contactServiceBtn;
    /**
     * Filled by onResp and only displayed by initView and onNewIntent; it stays null when no pay
     * response has been handled.
     */
    private String showText;
    private String[] results;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_recharge_result);
    }

    @Override
    protected void init() {
        // Handling the intent before initView lets a response already carried by the launching
        // intent set showText before the label is bound.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.handleIntent(getIntent(), this);
        initView();
    }

    @Override
    protected void setlisteners() {

    }

    private void initView() {
        btnBack = (RelativeLayout) findViewById(R.id.rl_back);
        payResult = (TextView) findViewById(R.id.tv_pay_result);
        endView = findViewById(R.id.rl_end);
        rechargeContinueBtn = (Button) findViewById(R.id.btn_recharge_continue);
        contactServiceBtn = (Button) findViewById(R.id.btn_contact_custom_service);
        payResult.setText(showText);

        btnBack.setOnClickListener(this);
        endView.setOnClickListener(this);
        rechargeContinueBtn.setOnClickListener(this);
        contactServiceBtn.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent rather than the one that
        // first started the screen.
        setIntent(intent);
        api.handleIntent(intent, this);
        payResult.setText(showText);
    }

    @Override
    public void onClick(View v) {
        // Back, the end area and continue-recharge all just close the screen.
        if (v == btnBack) {
            finish();
        } else if (v == endView) {
            finish();
        } else if (v == rechargeContinueBtn) {
            finish();
        } else if (v == contactServiceBtn) {
            callCustomService();
        }
    }

    private void callCustomService() {
        try {
            Intent intent = new Intent();
            // ACTION_CALL dials directly and needs call permission; without it startActivity
            // throws, and the catch only prints the stack trace.
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:000-00000000"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types leave showText unchanged.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            results = getResources().getStringArray(R.array.recharge_status);
            // results[0] is the default; only errCode 0 switches to results[2], and -1, -2 and any
            // other code keep results[0].
            showText = results[0];
            if (resp.errCode == 0) {//支付成功
                showText = results[2];
            } else {//其他状态
                L.e("Data", "支付结果：" + "----" + resp.errCode + "---" + resp.errStr);
                if (resp.errCode == -1) {//错误
                    showText = results[0];
                } else if (resp.errCode == -2) {//用户取消
                    showText = results[0];
                }
            }
        }
    }


}
