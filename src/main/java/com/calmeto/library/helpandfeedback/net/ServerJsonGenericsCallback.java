package com.calmeto.library.helpandfeedback.net;

import calmeto.com.smartmeret.bean.Rsp;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Parses a CFB reply into T, the type argument given by the subclass. A reply with err 0 goes to
 * onServerRspSuccess, any other to onServerRspException; a body that is not such a reply (or no
 * answer) goes to onError.
 */
public abstract class ServerJsonGenericsCallback<T> extends Callback<T> {
    private Rsp errRsp;

    public abstract void onServerRspSuccess(T rsp);

    public abstract void onServerRspException(Rsp errRsp);

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        // A response body can be read only once, so the text is kept for both parses.
        String body = response.body().string();
        Gson gson = new Gson();
        // First parse reads only the common fields, to check err before parsing as T.
        Rsp rsp = gson.fromJson(body, Rsp.class);
        if (rsp == null) {
            // Gson gives null for an empty body; throwing sends it to onError.
            throw new IllegalStateException("empty reply");
        }
        if (rsp.err != 0) {
            errRsp = rsp;
            // The null result reaches onResponse, which sees errRsp and reports the error instead.
            return null;
        }
        return gson.fromJson(body, dataType());
    }

    /** The T of the nearest parameterized ServerJsonGenericsCallback above the subclass. */
    private Type dataType() {
        Type t = getClass().getGenericSuperclass();
        while (!(t instanceof ParameterizedType)) {
            // Climbs past subclasses that add no type argument of their own.
            t = ((Class<?>) t).getGenericSuperclass();
        }
        return ((ParameterizedType) t).getActualTypeArguments()[0];
    }

    @Override
    public void onResponse(T response, int id) {
        if (errRsp != null) {
            onServerRspException(errRsp);
        } else {
            onServerRspSuccess(response);
        }
    }
}
