package calmeto.com.smartmeret.okhttputils;

/**
 * The package's name for the request callback of com.zhy okhttputils, so a subclass can be handed
 * to RequestCall.execute like the library's own callbacks.
 */
public abstract class Callback<T> extends com.zhy.http.okhttp.callback.Callback<T> {
}
