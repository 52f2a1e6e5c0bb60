/*
 * Takes a tariff package and a PN list from the intent and shows the package, the PNs and the
 * total, for example a price of 12.5 with 3 PNs shows 37.5. The pay button creates the order with
 * one GET. A reply with desc ERR_NONE hands its dat to pay, which turns the signed JSON into a
 * WeChat PayReq, sends it and closes the screen whether or not WeChat accepted it. The click
 * listeners are set in init after the extras check, and setlisteners is left empty.
 */
package calmeto.com.smartmeret;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import calmeto.com.smartmeret.bean.GPRSRechargeRsp;
import calmeto.com.smartmeret.bean.GPRSTariffPackageBean;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.utils.Rsp;
import calmeto.com.smartmeret.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Shows the tariff package and the dataloggers picked on GPRSRechargeActivity, places the order
 * for them and asks WeChat Pay to pay it. The order stays unpaid until WeChat reports the payment
 * (WXPayEntryActivity); RechargeHistoryAct lists it either way.
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_GPRS_PACKAGE = "com.calmeto.smartclient.activitys.OrderConfirmActivity.EXTRA_GPRS_PACKAGE";
    public static final String EXTRA_GPRS_COLLECTOR_LIST = "com.calmeto.smartclient.activitys.OrderConfirmActivity.EXTRA_GPRS_COLLECTOR_LIST";
    /**
     * Server action name for placing the order, sent as the action parameter.
     */
    private static final String ACTION_CREATE_ORDER = "createGprsRechargeOrder";
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private String tag = "order";
    private View backRl, payBtn;
    private Dialog loadingDialog;
    private GPRSTariffPackageBean tariffPackage;
    private ArrayList<String> pnList;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_order_confirm);
    }

    @Override
    protected void init() {
        // getParcelableExtra gives null when the extra is missing, which the check below catches.
        tariffPackage = getIntent().getParcelableExtra(EXTRA_GPRS_PACKAGE);
        pnList = getIntent().getStringArrayListExtra(EXTRA_GPRS_COLLECTOR_LIST);
        // GPRSRechargeActivity sends a null package when the package list it got was empty.
        if (tariffPackage == null || pnList == null || pnList.isEmpty()) {
            finish();
            return;
        }
        loadingDialog = new CustomProgressDialog(this, getResources().getString(R.string.loading), R.drawable.frame);
        backRl = findViewById(R.id.rl_back);
        payBtn = findViewById(R.id.btn_order_pay);
        ((TextView) findViewById(R.id.tv_order_package)).setText(
                tariffPackage.name + "  " + tariffPackage.months + " " + getString(R.string.mounth));
        ((TextView) findViewById(R.id.tv_order_collectors)).setText(TextUtils.join("\n", pnList));
        // The package price is per datalogger.
        ((TextView) findViewById(R.id.tv_order_amount)).setText(getString(R.string.recharge_money_title)
                + new BigDecimal(tariffPackage.sellPrice).multiply(new BigDecimal(pnList.size())).toPlainString());
        backRl.setOnClickListener(this);
        payBtn.setOnClickListener(this);
    }

    @Override
    protected void setlisteners() {

    }

    @Override
    public void onClick(View v) {
        // Compared by identity against the two views registered in init.
        if (v == backRl) {
            finish();
        } else if (v == payBtn) {
            createOrder();
        }
    }

    private void createOrder() {
        Utils.showDialogSilently(loadingDialog);
        // The PNs are joined with commas without URL-encoding, so [A1, B2] becomes pns=A1,B2;
        // number identifies the chosen package.
        String url = Utils.venderfomaturl(this, Misc.printf2Str("&action=%s&number=%s&pns=%s",
                ACTION_CREATE_ORDER, tariffPackage.number, TextUtils.join(",", pnList)));
        Log.e(tag, url);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.dimissDialogSilently(loadingDialog);
                Utils.showToast(OrderConfirmActivity.this, R.string.order_failed);
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(loadingDialog);
                Rsp<GPRSRechargeRsp> rsp = Misc.json2type(response, new TypeToken<Rsp<GPRSRechargeRsp>>() {
                }.getType());
                // The constant comes first, so a missing desc counts as failure instead of
                // throwing.
                if ("ERR_NONE".equals(rsp.desc)) {
                    pay(rsp.dat);
                } else {
                    Utils.showToast(OrderConfirmActivity.this, R.string.order_failed);
                }
            }
        }, tag);
    }

    /**
     * Hands the order to WeChat Pay with the pay parameters the cloud signed for it (the JSON text
     * in recharge). WeChat answers through WXPayEntryActivity; without WeChat the request is
     * refused and the order stays unpaid.
     */
    private void pay(GPRSRechargeRsp order) {
        // true turns on the SDK's check of the app signature.
        IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        PayReq req = new PayReq();
        try {
            // If recharge is not JSON the pay fields stay unset and the request still goes out
            // below.
            JSONObject params = new JSONObject(order.recharge);
            req.appId = params.optString("appid");
            req.partnerId = params.optString("partnerid");
            req.prepayId = params.optString("prepayid");
            req.packageValue = params.optString("package");
            req.nonceStr = params.optString("noncestr");
            req.timeStamp = params.optString("timestamp");
            req.sign = params.optString("sign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // WeChat returns extData in its pay response, which ties the reply to this order number.
        req.extData = order.orderno;
        // A refusal only shows order_placed_wx_missing; this screen offers no retry.
        if (!api.sendReq(req)) {
            Utils.showToast(this, R.string.order_placed_wx_missing);
        }
        // Closes in every case, so the payment outcome never comes back to this screen.
        finish();
    }
}
