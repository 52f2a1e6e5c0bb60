/*
 * Turns an HTTP response body into a typed result for OkHttpUtils callbacks. The body is read once
 * and first parsed as an Rsp envelope to keep its err and desc. Only when the text contains a dat
 * key is it parsed again as the subclass's type argument. Request failures are only printed.
 */
package com.calmeto.cpslib.net;

import calmeto.com.smartmeret.utils.Rsp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class ServerJsonCallback<T> extends Callback<T> {
    private Rsp serverRsp;

    @Override
    public T parseNetworkResponse(Response response, int i) throws IOException {
        serverRsp = new Rsp();
        // The body can be consumed only once, so the string is kept and both parses work from
        // memory.
        String resp = response.body().string();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        Rsp rsp = gson.fromJson(resp,Rsp.class);
        int start = resp.indexOf("\"dat\"");
        serverRsp.desc = rsp.desc;
        serverRsp.err = rsp.err;
        if (start < 0) return null;
        Type genType = getClass().getGenericSuperclass();
        // This cast holds only when a direct subclass fixes T to a plain class, e.g. new
        // ServerJsonCallback<Foo>(){}; a generic subclass or a parameterized argument such as
        // List<Foo> fails here.
        Class<T> type = (Class<T>) ((ParameterizedType) genType).getActualTypeArguments()[0];
        // The whole response text, not only its dat member, is mapped onto T.
        T datItem = gson.fromJson(resp, type);
        serverRsp.dat = datItem;
        return datItem;
    }

    @Override
    public void onError(Call call, Exception e, int i) {
        e.printStackTrace();
    }
}
