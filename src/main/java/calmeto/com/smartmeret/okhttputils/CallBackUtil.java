package calmeto.com.smartmeret.okhttputils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callback of OkhttpUtil: onParseResponse turns the body into T on the network thread, then
 * onResponse or onFailure runs on the main thread.
 */
public abstract class CallBackUtil<T> {

    public abstract T onParseResponse(Call call, Response response) throws Exception;

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(T response);

    /**
     * The body as text.
     */
    public abstract static class CallBackString extends CallBackUtil<String> {
        @Override
        public String onParseResponse(Call call, Response response) throws Exception {
            // string() reads the whole body and closes it, so the body can be read only once.
            return response.body().string();
        }
    }

    /**
     * The dat member of the JSON envelope, read by Gson into the type argument of the subclass.
     */
    public abstract static class CallBackjson<T> extends CallBackUtil<T> {
        @Override
        public T onParseResponse(Call call, Response response) throws Exception {
            // Throws if the body is not a JSON object.
            JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // A missing dat gives null, and Gson then returns null.
            JsonElement dat = body.get("dat");
            // The type is read from the direct superclass. A subclass must therefore fix the type
            // argument, as in new CallBackjson<User>() {}. A raw subclass fails the cast.
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            return new Gson().fromJson(dat, type);
        }

        @Override
        public void onResponse(T response) {
        }
    }
}
