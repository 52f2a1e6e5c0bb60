/*
 * Invisible screen that the WeChat SDK launches to return a WeChat login response. onCreate sets a
 * full-size transparent view, creates the API object and lets it handle the launching intent. When
 * the response is a SendAuth.Resp, onResp sends a broadcast limited to this app's package with the
 * returned code and error code, then closes the screen.
 */
package calmeto.com.smartmeret.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import calmeto.com.smartmeret.BaseActivity;
import com.calmeto.wificonfig.Link.util.L;

public class WXRechargeActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void setContentView() {

    }

    /**
     * The layout is built here in code; setContentView() and init() are left empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setContentView(view);
        //注册API
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.handleIntent(getIntent(), this);

    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    protected void init() {

    }

    @Override
    protected void setlisteners() {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        L.e("debug", "回调------" + baseResp.toString());
        // Other response types are only logged, and the screen is not finished for them.
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            Intent intent = new Intent("com.calmeto.smartclient.BroadcastReceiver");
            // setPackage limits the broadcast to receivers inside this app.
            intent.setPackage(getPackageName());
            intent.putExtra("code", resp.code);
            intent.putExtra("errcode", resp.errCode);
            sendBroadcast(intent);
            finish();
        }
    }
}
