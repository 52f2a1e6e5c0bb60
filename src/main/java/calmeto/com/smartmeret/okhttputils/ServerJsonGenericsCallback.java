/*
 * Turns an HTTP body into a typed payload and routes it to a success or failure hook.
 * parseNetworkResponse copies err and desc into the serverRsp field and converts the "dat" object
 * into the subclass's type argument. onResponse later reads that same field to choose a hook, so
 * it depends on parseNetworkResponse having run first on this instance.
 */
package calmeto.com.smartmeret.okhttputils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import calmeto.com.smartmeret.bean.Rsp;

import java.lang.reflect.ParameterizedType;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class ServerJsonGenericsCallback<T> extends Callback<T> {

    private Rsp serverRsp;

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        serverRsp =new Rsp();
        String string = response.body().string();
        // A body containing "null(" keeps only the text after the first "(" and drops the last
        // character; for example, null({"err":0}) becomes {"err":0}.
        if(string.contains("null(")){
            int where = string.indexOf("(");
            string = string.substring( where+1, string.length()-1);
        }
        T bean = null;
        JSONObject jsonObject = new JSONObject(string);
        // optJSONObject gives null when "dat" is absent or is not an object.
        JSONObject jsondata = jsonObject.optJSONObject("dat");
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        Rsp server = gson.fromJson(string, Rsp.class);
        int where = string.indexOf("\"dat\"");
        serverRsp.desc = server.desc;
        serverRsp.err = server.err;
        // No payload is returned here, but err and desc are already stored, so onResponse can
        // still pick a hook.
        if(where <0 || jsondata == null){
            return null;
        }
        try {
            // T is read from the direct superclass's type argument, so the subclass must name a
            // concrete class, as new ServerJsonGenericsCallback<Foo>(){} does; a parameterized T
            // such as List<Foo> fails the Class cast.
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
            // Success needs err equal to 0 and a non-null desc; anything else hands the whole
            // serverRsp to the failure hook.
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
