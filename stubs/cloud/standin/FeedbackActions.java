/*
 * Part of the stand-in cloud (see CloudServer): the help and feedback service, CFB (server-api.md
 * section 8). State: cfbParam (contact), docTypes, documents, questions, replies, and what the
 * forms save (consults, suggestions, cooperations). Requests are signed sha1(salt + rest).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

class FeedbackActions {
    static final String HOST = "cfb.vendor.example";

    static void register(CloudServer s) {
        CloudServer.Form f = CloudServer.Form.PLAIN;
        s.on("consultParam/getParam", f, call -> call.server.state.getAsJsonObject("cfbParam").deepCopy());
        s.on("consult/save", f, FeedbackActions::saveConsult);
        s.on("documentType/listpage", f, call -> page(call, call.array("docTypes")));
        s.on("document/listpage", f, FeedbackActions::documentPage);
        s.on("document/list", f, FeedbackActions::documentsOfType);
        s.on("question/list", f, FeedbackActions::questionsOfUser);
        s.on("question/detail", f, FeedbackActions::questionDetail);
        s.on("question/reply", f, FeedbackActions::reply);
        s.on("question/evaluate", f, FeedbackActions::evaluate);
        s.on("suggestion/save", f, call -> save(call, "suggestions", new String[]{"content"}, "usr"));
        s.on("cooperation/save", f, call -> save(call, "cooperations",
                new String[]{"username", "phoneNo", "email", "content"}, "company", "wechat", "usr"));
        s.onResource(HOST + "/cfb/doc", FeedbackActions::documentPageHtml);
        s.onResource(HOST + "/cfb/upload/wechat-qrcode.png", FeedbackActions::qrCode);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static int nextId(JsonArray items) {
        int max = 0;
        for (JsonElement e : items) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    /** Adds an entry with the required and the optional parameters to a state array; dat {id}. */
    private static JsonObject save(Call call, String arrayName, String[] required, String... optional) throws CloudError {
        JsonArray items = call.array(arrayName);
        JsonObject entry = new JsonObject();
        entry.addProperty("id", nextId(items));
        for (String name : required) {
            entry.addProperty(name, call.require(name));
        }
        for (String name : optional) {
            entry.addProperty(name, call.param(name, ""));
        }
        entry.addProperty("createTime", now());
        items.add(entry);
        JsonObject dat = new JsonObject();
        dat.addProperty("id", entry.get("id").getAsInt());
        return dat;
    }

    private static JsonObject saveConsult(Call call) throws CloudError {
        int productType = call.intParam("productType", 0);
        if (productType < 1 || productType > 6) {
            throw new CloudError(6, "ERR_FORMAT_ERROR");
        }
        return save(call, "consults", new String[]{"productType", "content", "username", "phoneNo", "email"}, "usr");
    }

    /** Page pageNum (from 0) of pageSize items: {list, totalElements}. */
    private static JsonObject page(Call call, JsonArray items) {
        int size = Math.max(1, call.intParam("pageSize", 10));
        int from = Math.max(0, call.intParam("pageNum", 0)) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(items.size(), from + size); i++) {
            list.add(items.get(i).deepCopy());
        }
        JsonObject dat = new JsonObject();
        dat.add("list", list);
        dat.addProperty("totalElements", items.size());
        return dat;
    }

    /** All documents, or those whose title holds the title parameter (any case). */
    private static JsonObject documentPage(Call call) {
        String title = call.param("title", "").toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement e : call.array("documents")) {
            if (e.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT).contains(title)) {
                found.add(e);
            }
        }
        return page(call, found);
    }

    private static JsonArray documentsOfType(Call call) throws CloudError {
        String typeId = call.require("typeId");
        JsonArray found = new JsonArray();
        for (JsonElement e : call.array("documents")) {
            JsonObject doc = e.getAsJsonObject();
            if (doc.get("typeId").getAsString().equals(typeId)) {
                JsonObject item = doc.deepCopy();
                item.addProperty("url", "http://" + HOST + "/cfb/doc?id=" + doc.get("id").getAsInt());
                found.add(item);
            }
        }
        return found;
    }

    private static JsonArray questionsOfUser(Call call) throws CloudError {
        String usr = call.require("usr");
        JsonArray found = new JsonArray();
        JsonArray questions = call.array("questions");
        for (int i = questions.size() - 1; i >= 0; i--) {
            JsonObject q = questions.get(i).getAsJsonObject();
            if (q.get("usr").getAsString().equals(usr)) {
                found.add(q.deepCopy());
            }
        }
        return found;
    }

    private static JsonObject question(Call call, String idParam) throws CloudError {
        JsonObject q = call.find("questions", "id", call.require(idParam));
        if (q == null) {
            throw new CloudError(9, "ERR_NOT_FOUND_QUESTION");
        }
        return q;
    }

    private static JsonObject questionDetail(Call call) throws CloudError {
        JsonObject q = question(call, "questionId");
        JsonArray replies = new JsonArray();
        for (JsonElement e : call.array("replies")) {
            if (e.getAsJsonObject().get("questionId").getAsInt() == q.get("id").getAsInt()) {
                replies.add(e.deepCopy());
            }
        }
        JsonObject dat = new JsonObject();
        dat.add("question", q.deepCopy());
        dat.add("replyList", replies);
        return dat;
    }

    private static JsonObject reply(Call call) throws CloudError {
        JsonObject q = question(call, "questionId");
        JsonObject reply = new JsonObject();
        reply.addProperty("questionId", q.get("id").getAsInt());
        reply.addProperty("replyType", call.intParam("replyType", 1));
        reply.addProperty("usr", call.param("usr", ""));
        reply.addProperty("content", call.require("content"));
        reply.addProperty("createTime", now());
        call.array("replies").add(reply);
        return null;
    }

    private static JsonObject evaluate(Call call) throws CloudError {
        JsonObject q = question(call, "id");
        int star = call.intParam("star", -1);
        if (star < 0 || star > 5) {
            throw new CloudError(6, "ERR_FORMAT_ERROR");
        }
        q.addProperty("star", star);
        return null;
    }

    /** A consultation document's page (its url): the title and text as HTML. */
    private static CloudServer.Reply documentPageHtml(Call call) throws CloudError {
        JsonObject doc = call.find("documents", "id", call.require("id"));
        if (doc == null) {
            throw new CloudError(9, "ERR_NOT_FOUND_DOCUMENT");
        }
        String html = "<html><body><h3>" + doc.get("title").getAsString() + "</h3>"
                + doc.get("content").getAsString() + "</body></html>";
        return new CloudServer.Reply("text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The WeChat QR code: a block pattern drawn from the WeChat id. */
    private static CloudServer.Reply qrCode(Call call) {
        String wechat = call.server.state.getAsJsonObject("cfbParam").get("wechat").getAsString();
        int cells = 21;
        int scale = 4;
        BufferedImage image = new BufferedImage(cells * scale, cells * scale, BufferedImage.TYPE_INT_RGB);
        // The cells come from a linear congruential sequence seeded with the id's hash, so the
        // same id always gives the same 84x84 picture (21 cells of 4 pixels). Unlike a real QR
        // code, it has no finder patterns or error correction, so a scanner reads nothing from it.
        int seed = wechat.hashCode();
        for (int y = 0; y < cells; y++) {
            for (int x = 0; x < cells; x++) {
                seed = seed * 1103515245 + 12345;
                int rgb = (seed >>> 16 & 1) == 1 ? 0x000000 : 0xFFFFFF;
                for (int dy = 0; dy < scale; dy++) {
                    for (int dx = 0; dx < scale; dx++) {
                        image.setRGB(x * scale + dx, y * scale + dy, rgb);
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new CloudServer.Reply("image/png", png.toByteArray());
    }
}
