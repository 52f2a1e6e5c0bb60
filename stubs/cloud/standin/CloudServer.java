/*
 * Stand-in for the vendor's cloud (not the real service; see README.md). A small HTTP server on
 * 127.0.0.1 that the app reaches through the JVM's http proxy setting, so the code's URLs stay as
 * they are. It answers by host and by the `action` parameter, from the state it keeps (accounts,
 * plants, devices, readings, ...) seeded from seed.json, and checks the sign the app computes.
 * One instance per class loader; tests call start() before each test, which resets the state.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class CloudServer {
    /** How an action's request is signed (server-api.md section 2). */
    public enum Form {
        /** V, S and U: sha1(salt + secret + token + rest), rest starting at the action. */
        TOKEN,
        /** P0 and CFB: sha1(salt + rest), rest starting after the salt. */
        PLAIN,
        /** P1: sha1(salt + sha1(password) + rest); the action checks it with Call.checkSign. */
        PASSWORD
    }

    public interface Action {
        /** Returns the reply's dat (null for an empty object) or throws CloudError. */
        JsonElement handle(Call call) throws CloudError;
    }

    /** A plain GET or POST answered with raw bytes (files, images). */
    public interface Resource {
        Reply handle(Call call) throws CloudError;
    }

    public static final class Reply {
        public final String contentType;
        public final byte[] body;

        public Reply(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static CloudServer instance;

    private final HttpServer http;
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, Form> forms = new HashMap<>();
    private final Map<String, Resource> resources = new HashMap<>();
    /** The state of the cloud; replaced by the seed on reset. Guard access with synchronized (server). */
    public JsonObject state;
    public final Gson gson = new Gson();

    private CloudServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        AccountActions.register(this);
        HomeActions.register(this);
        PlantListActions.register(this);
        PlantActions.register(this);
        DeviceActions.register(this);
        RechargeActions.register(this);
        FeedbackActions.register(this);
        NoticeActions.register(this);
        http.start();
    }

    /** Starts the server once, resets its state to the seed and points the JVM's http proxy at it. */
    public static synchronized CloudServer start() {
        try {
            if (instance == null) {
                instance = new CloudServer();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in cloud", e);
        }
        instance.reset();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.port()));
        // The main API's and the upload's URLs are https, which the proxy setting cannot carry:
        // Utils takes them from these run settings instead, the same hosts over http.
        System.setProperty("api.url", "http://android.solarportal.example/public");
        System.setProperty("upload.url", "http://" + PlantActions.IMAGE_HOST + "/file/");
        return instance;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized void reset() {
        try (InputStream in = CloudServer.class.getResourceAsStream("/standin/seed.json")) {
            state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    public void on(String action, Form form, Action handler) {
        actions.put(action, handler);
        forms.put(action, form);
    }

    /** Answers requests to host + path (path without the query), whatever their action. */
    public void onResource(String hostAndPath, Resource handler) {
        resources.put(hostAndPath, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        String type = "application/json;charset=utf-8";
        try {
            Call call = new Call(this, exchange.getRequestMethod(), requestUri(exchange), readAll(exchange.getRequestBody()),
                    exchange.getRequestHeaders().getFirst("Content-Type"));
            Resource resource = resources.get(call.host + call.path);
            if (resource != null) {
                Reply reply;
                synchronized (this) {
                    reply = resource.handle(call);
                }
                out = reply.body;
                type = reply.contentType;
            } else {
                out = envelope(call).getBytes(StandardCharsets.UTF_8);
            }
        } catch (CloudError e) {
            out = error(e).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String envelope(Call call) throws CloudError {
        Action action = actions.get(call.action);
        if (action == null) {
            System.err.println("stand-in cloud: no action " + call.action + " for " + call.uri);
            throw new CloudError(2, "ERR_UNKNOWN_ACTION");
        }
        JsonElement dat;
        synchronized (this) {
            Form form = forms.get(call.action);
            if (form == Form.TOKEN) {
                call.checkTokenSign();
            } else if (form == Form.PLAIN) {
                call.checkSign("");
            }
            dat = action.handle(call);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("err", 0);
        reply.addProperty("desc", "ERR_NONE");
        reply.add("dat", dat == null ? new JsonObject() : dat);
        return gson.toJson(reply);
    }

    private String error(CloudError e) {
        JsonObject reply = new JsonObject();
        reply.addProperty("err", e.err);
        reply.addProperty("desc", e.desc);
        reply.add("dat", new JsonObject());
        return gson.toJson(reply);
    }

    /** The absolute URI of the request: proxied requests carry it whole, others have a Host header. */
    private static URI requestUri(HttpExchange exchange) {
        URI uri = exchange.getRequestURI();
        if (uri.getHost() != null) {
            return uri;
        }
        return URI.create("http://" + exchange.getRequestHeaders().getFirst("Host") + uri.getRawPath()
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
