/*
 * Decodes a plain string response into Rsp and calls onServerRspSuccess when err is 0, or
 * onServerRspException otherwise. No hook runs when the body fails to parse or the request itself
 * fails.
 */
package calmeto.com.smartmeret.okhttputils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.callback.StringCallback;

import calmeto.com.smartmeret.bean.Rsp;

import okhttp3.Call;

public abstract class ServerNoDataCallback extends StringCallback {

    @Override
    public void onResponse(String response, int id) {
        Rsp rsp = null;
        try {
            rsp = new Gson().fromJson(response, Rsp.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // A parse failure leaves rsp null, and the method ends silently.
        if (rsp != null) {
            boolean isok = rsp.err == 0;
            if (isok) {
                onServerRspSuccess();
            } else {
                onServerRspException( rsp);
            }
        }
    }

    /**
     * Request errors end here with no callback to the subclass.
     */
    @Override
    public void onError(Call call, Exception e, int id) {

    }

    public abstract void onServerRspSuccess();

    public abstract void onServerRspException(Rsp serverRsp);

}
