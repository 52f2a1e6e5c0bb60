/*
 * Part of the stand-in cloud (see CloudServer): GPRS data-card recharge orders (server-api.md section 7).
 * Billing is not rebuilt: an order is kept unpaid (status 0), the WeChat pay parameters it returns
 * are unsigned placeholders, and no action marks an order paid (only a test changing the state may).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

class RechargeActions {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(CloudServer s) {
        s.on("webQueryGprsCollector", CloudServer.Form.TOKEN, RechargeActions::gprsCollectors);
        s.on("queryGprsRechargeTariffPackage", CloudServer.Form.TOKEN, RechargeActions::tariffPackages);
        s.on("createGprsRechargeOrder", CloudServer.Form.TOKEN, RechargeActions::createOrder);
        s.on("queryGprsRechargeHistory", CloudServer.Form.TOKEN, RechargeActions::history);
    }

    /** The account's GPRS dataloggers: the collectors of its plants that hold a data card (ccid). */
    private static List<JsonObject> ownGprsCollectors(Call call) throws CloudError {
        int uid = call.user().get("uid").getAsInt();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : call.array("collectors")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject plant = call.find("plants", "pid", c.get("pid").getAsString());
            if (plant != null && plant.get("uid").getAsInt() == uid && !c.get("ccid").getAsString().isEmpty()) {
                list.add(c);
            }
        }
        return list;
    }

    /** One page (page, pagesize) of the items under the given name, with the paging totals. */
    private static JsonObject page(Call call, List<JsonObject> items, String name) {
        int page = call.intParam("page", 0);
        int size = call.intParam("pagesize", 10);
        JsonArray rows = new JsonArray();
        for (int i = page * size; i < Math.min(items.size(), (page + 1) * size); i++) {
            rows.add(items.get(i));
        }
        JsonObject dat = new JsonObject();
        dat.addProperty("page", page);
        dat.addProperty("pagesize", size);
        dat.addProperty("total", items.size());
        dat.add(name, rows);
        return dat;
    }

    private static JsonObject gprsCollectors(Call call) throws CloudError {
        List<JsonObject> beans = new ArrayList<>();
        for (JsonObject c : ownGprsCollectors(call)) {
            JsonObject b = new JsonObject();
            for (String key : new String[]{"pn", "ccid", "load", "status", "alias", "timezone", "pid"}) {
                b.add(key, c.get(key));
            }
            String edate = c.get("gprsEdate").getAsString();
            if (!c.get("gprsAdate").getAsString().isEmpty()) {
                b.addProperty("adate", c.get("gprsAdate").getAsString());
            }
            if (!edate.isEmpty()) {
                b.addProperty("edate", edate);
            }
            b.addProperty("gprsStatus", cardStatus(edate));
            JsonObject gprs = new JsonObject();
            gprs.add("ccid", c.get("ccid"));
            gprs.add("card", c.get("card"));
            b.add("gprs", gprs);
            beans.add(b);
        }
        if (beans.isEmpty()) {
            throw new CloudError(263, "ERR_NOT_FOUND_COLLECTOR");
        }
        return page(call, beans, "collector");
    }

    /** 0 normal, 1 warning (expires within 30 days), 2 expired, 4 unknown (no end date). */
    private static int cardStatus(String edate) {
        if (edate.isEmpty()) {
            return 4;
        }
        LocalDateTime end = LocalDateTime.parse(edate, TIME);
        LocalDateTime now = LocalDateTime.now();
        return end.isBefore(now) ? 2 : end.isBefore(now.plusDays(30)) ? 1 : 0;
    }

    private static JsonObject tariffPackages(Call call) throws CloudError {
        String ctype = call.require("ctype");
        JsonArray packages = new JsonArray();
        for (JsonElement e : call.array("tariffPackages")) {
            if (e.getAsJsonObject().get("ctype").getAsString().equals(ctype)) {
                packages.add(e);
            }
        }
        JsonObject dat = new JsonObject();
        dat.add("tariffPackage", packages);
        return dat;
    }

    /** One unpaid order (one row per datalogger) for a package matching the dataloggers' load. */
    private static JsonObject createOrder(Call call) throws CloudError {
        JsonObject user = call.user();
        JsonObject pkg = call.find("tariffPackages", "number", call.require("number"));
        if (pkg == null) {
            throw new CloudError(6, "ERR_FORMAT_ERROR");
        }
        List<JsonObject> own = ownGprsCollectors(call);
        List<JsonObject> picked = new ArrayList<>();
        for (String pn : call.require("pns").split(",")) {
            JsonObject c = call.find("collectors", "pn", pn);
            if (c == null || !own.contains(c)) {
                throw new CloudError(259, "ERR_INVALID_PN");
            }
            if (!c.get("load").getAsString().equals(pkg.get("ctype").getAsString())) {
                throw new CloudError(6, "ERR_FORMAT_ERROR");
            }
            picked.add(c);
        }
        JsonArray orders = call.array("rechargeOrders");
        LocalDateTime now = LocalDateTime.now();
        String orderno = now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", orders.size() + 1);
        for (JsonObject c : picked) {
            JsonObject o = new JsonObject();
            o.addProperty("orderno", orderno);
            o.add("uid", user.get("uid"));
            o.add("rechargeUid", user.get("uid"));
            o.add("pn", c.get("pn"));
            o.add("ccid", c.get("ccid"));
            o.add("card", c.get("card"));
            o.addProperty("months", pkg.get("months").getAsLong());
            o.add("amount", pkg.get("sellPrice"));
            o.addProperty("status", 0);
            o.addProperty("channel", 1);
            o.addProperty("gts", now.format(TIME));
            orders.add(o);
        }
        // These pay parameters cannot start a WeChat Pay payment: appid and partnerid are
        // placeholder text, prepayid is made up here instead of being issued by WeChat Pay, and
        // sign stays empty. WeChat Pay requires a prepay id it issued and a sign computed over the
        // other fields.
        JsonObject pay = new JsonObject();
        pay.addProperty("appid", "YOUR_WX_APP_ID");
        pay.addProperty("partnerid", "YOUR_WX_PARTNER_ID");
        pay.addProperty("prepayid", "standin" + orderno);
        pay.addProperty("package", "Sign=WXPay");
        pay.addProperty("noncestr", AccountActions.randomHex(16));
        pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.addProperty("sign", "");
        JsonObject dat = new JsonObject();
        dat.addProperty("orderno", orderno);
        dat.addProperty("amount", new BigDecimal(pkg.get("sellPrice").getAsString())
                .multiply(BigDecimal.valueOf(picked.size())).toPlainString());
        dat.addProperty("recharge", pay.toString());
        return dat;
    }

    /** The account's orders, newest first. */
    private static JsonObject history(Call call) throws CloudError {
        int uid = call.user().get("uid").getAsInt();
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement e : call.array("rechargeOrders")) {
            if (e.getAsJsonObject().get("uid").getAsInt() == uid) {
                own.add(0, e.getAsJsonObject());
            }
        }
        return page(call, own, "order");
    }
}
