/*
 * Part of the stand-in cloud (see CloudServer): the notice service (CPS) and the update file (server-api.md section 8).
 * The notice service is an ad service, not rebuilt: getTask answers with the first notice held for
 * the asking client (seed "notices"), or with an empty dat when it holds none. It also serves the
 * notices' picture; the upgrade package they name is AccountActions' update package.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

class NoticeActions {
    /** A 2x2 orange PNG. */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP438MARAwQCgAvPgYtmKN0KQAAAABJRU5ErkJggg==");

    static void register(CloudServer s) {
        // The notice service's URL is https, which the http proxy setting cannot carry: CpsUtils
        // takes the URL from this run setting instead, the same host over http.
        System.setProperty("cps.url", "http://cps.vendor.example/cps/?action=getTask&client=2");
        // getTask is not signed; Form.PASSWORD leaves the check to the action, which has none.
        s.on("getTask", CloudServer.Form.PASSWORD, NoticeActions::getTask);
        s.onResource("cps.vendor.example/cps/img/summer.png", call -> new CloudServer.Reply("image/png", PICTURE));
    }

    private static JsonElement getTask(Call call) {
        String client = call.param("client_content", "");
        for (JsonElement e : call.array("notices")) {
            JsonObject notice = e.getAsJsonObject();
            if (notice.get("clientContent").getAsString().equals(client)) {
                return notice.deepCopy();
            }
        }
        return null;
    }
}
