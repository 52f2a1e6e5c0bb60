/*
 * Decodes a response body into a Rsp envelope plus a payload of the subclass's type argument,
 * built on the com.zhy.http.okhttp Callback. parseNetworkResponse fills the serverRsp field with
 * err and desc and converts "dat" into T. onResponse then reads serverRsp to call
 * onServerRspSuccess or onServerRspException, so the two calls share that field and must run in
 * that order.
 */
package calmeto.com.smartmeret.okhttputils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import calmeto.com.smartmeret.bean.Rsp;

import java.lang.reflect.ParameterizedType;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class ServerJsonGenericsCallback1<T> extends com.zhy.http.okhttp.callback.Callback<T> {

    private Rsp serverRsp;

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        serverRsp =new Rsp();
        String string = response.body().string();
        // For a body containing "null(", only the text after the first "(" is kept, minus the
        // final character: null({"err":1}) becomes {"err":1}.
        if(string.contains("null(")){
            int where = string.indexOf("(");
            string = string.substring( where+1, string.length()-1);
        }
        T bean = null;
        JSONObject jsonObject = new JSONObject(string);
        JSONObject jsondata = jsonObject.optJSONObject("dat");
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        Rsp server = gson.fromJson(string, Rsp.class);
        int where = string.indexOf("\"dat\"");
        serverRsp.desc = server.desc;
        serverRsp.err = server.err;
        // With no "dat" key or a non-object "dat", null is returned, though err and desc are
        // already recorded for onResponse.
        if(where <0 || jsondata == null){
            return null;
        }
        try {
            // The cast works only when the direct superclass names a plain class for T, as in an
            // anonymous new ServerJsonGenericsCallback1<Foo>(){}.
            Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                    .getActualTypeArguments()[0];
            bean = gson.fromJson(jsondata.toString(),entityClass);
            serverRsp.dat = bean;
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    public void onResponse(T o, int id) {

        try {
            // Both err == 0 and a non-null desc are required; otherwise the failure hook receives
            // serverRsp with its err and desc.
            boolean isok = serverRsp.err == 0 && serverRsp.desc!=null;
            if(isok){
                onServerRspSuccess(o,id);
            }else {
                onServerRspException(serverRsp, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public abstract void onServerRspSuccess(T data, int id);

    public abstract void onServerRspException( Rsp serverRsp, int id);
}
