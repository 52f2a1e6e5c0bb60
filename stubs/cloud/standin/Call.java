/*
 * Part of the stand-in cloud (see CloudServer): one request, its decoded parameters, the account
 * whose token signed it, and helpers over the server's state.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Call {
    public final CloudServer server;
    public final String method;
    public final URI uri;
    public final String host;
    public final String path;
    public final String rawQuery;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final String action;
    public final byte[] body;
    public final String contentType;
    private JsonObject user;

    Call(CloudServer server, String method, URI uri, byte[] body, String contentType) {
        this.server = server;
        this.method = method;
        this.uri = uri;
        this.host = uri.getHost();
        this.path = uri.getRawPath() == null ? "" : uri.getRawPath();
        this.rawQuery = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        this.body = body;
        this.contentType = contentType;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.putIfAbsent(key, value);
        }
        this.action = params.get("action");
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A parameter that must be present and not empty (else ERR_MISSING_PARAMETER, err 7). */
    public String require(String name) throws CloudError {
        String v = params.get(name);
        if (v == null || v.isEmpty()) {
            throw new CloudError(7, "ERR_MISSING_PARAMETER");
        }
        return v;
    }

    /** The account that signed the request (ERR_NO_AUTH, err 10, when there is none). */
    public JsonObject user() throws CloudError {
        if (user == null) {
            throw new CloudError(10, "ERR_NO_AUTH");
        }
        return user;
    }

    public boolean hasUser() {
        return user != null;
    }

    /** Checks a V/S/U sign: sha1(salt + secret + token + the query after the token). */
    void checkTokenSign() throws CloudError {
        String token = params.get("token");
        String marker = "&token=";
        int at = rawQuery.indexOf(marker);
        if (token == null || at < 0) {
            throw new CloudError(10, "ERR_NO_AUTH");
        }
        String rest = rawQuery.substring(rawQuery.indexOf('&', at + marker.length()) < 0
                ? rawQuery.length() : rawQuery.indexOf('&', at + marker.length()));
        String secret = "";
        if (!token.isEmpty()) {
            user = find("accounts", "token", token);
            if (user == null) {
                throw new CloudError(10, "ERR_NO_AUTH");
            }
            secret = user.get("secret").getAsString();
        }
        if (!sha1(params.get("salt") + secret + token + rest).equals(params.get("sign"))) {
            throw new CloudError(4, "ERR_INVALID_SIGN");
        }
    }

    /** Checks a P0/P1/CFB sign: sha1(salt + key + the query after the salt). */
    public void checkSign(String key) throws CloudError {
        String salt = params.get("salt");
        String marker = "&salt=" + salt;
        int at = rawQuery.indexOf(marker);
        if (salt == null || at < 0 || !sha1(salt + key + rawQuery.substring(at + marker.length())).equals(params.get("sign"))) {
            throw new CloudError(4, "ERR_INVALID_SIGN");
        }
    }

    public JsonArray array(String name) {
        JsonArray a = server.state.getAsJsonArray(name);
        if (a == null) {
            a = new JsonArray();
            server.state.add(name, a);
        }
        return a;
    }

    /** The first object of a state array whose member equals the value, or null. */
    public JsonObject find(String arrayName, String member, String value) {
        for (JsonElement e : array(arrayName)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(member) && !o.get(member).isJsonNull() && o.get(member).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    public static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
