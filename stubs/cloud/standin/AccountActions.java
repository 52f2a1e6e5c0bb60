/*
 * Part of the stand-in cloud (see CloudServer): accounts and login, the codes it "sends", the
 * account's counts, the QR login and the app's update file (server-api.md section 4).
 * A password is kept as its sha1: seeded accounts hold the plain "password", an account that was
 * registered or whose password changed holds "passSha1" instead. A sent code is kept in the
 * state's "smsCodes" (usr, msgType, to, code, ts: the inbox a test reads) until it is used.
 * Errors besides those of server-api.md: 12 ERR_SMS_CODE_ERROR (no such code kept), 17
 * ERR_PASSWORD_FORMAT_ERROR (a reset password that does not decode), 525 ERR_SMS_CODE_SENDED.
 * The QR login is qrcodeLogin (V, key): it records {key, uid, ts} in "qrcodeLogins".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;

class AccountActions {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** A second code for the same user and purpose within this time is refused (err 525). */
    private static final long RESEND_MILLIS = 60_000;
    static final String UPDATE_HOST = "updates.example";
    static final String POLICY_HOST = "app.solarportal.example";
    static final String POLICY_PATH = "/bin/PrivacyPolicy/";

    static void register(CloudServer s) {
        s.on("auth", CloudServer.Form.PASSWORD, AccountActions::auth);
        s.on("regAddPlant", CloudServer.Form.PASSWORD, AccountActions::regAddPlant);
        // the phone flow signs P0, the email flow V (with no token before login)
        s.on("sendSmsCode", CloudServer.Form.PASSWORD, AccountActions::sendSmsCode);
        s.on("confirmSmsCode", CloudServer.Form.TOKEN, AccountActions::confirmSmsCode);
        s.on("smsCodeUpdatePassword", CloudServer.Form.PASSWORD, AccountActions::smsCodeUpdatePassword);
        s.on("queryAccountInfo", CloudServer.Form.TOKEN, AccountActions::queryAccountInfo);
        s.on("editAccount", CloudServer.Form.TOKEN, AccountActions::editAccount);
        s.on("updatePassword", CloudServer.Form.TOKEN, AccountActions::updatePassword);
        s.on("sendSmsCodeLogin", CloudServer.Form.TOKEN, AccountActions::sendSmsCodeLogin);
        s.on("bindUsrMobile", CloudServer.Form.TOKEN, AccountActions::bindUsrMobile);
        s.on("editUsrBindMobileStatus", CloudServer.Form.TOKEN, AccountActions::unbindMobile);
        s.on("queryUsrBindMobileStatus", CloudServer.Form.TOKEN, AccountActions::queryUsrBindMobileStatus);
        s.on("bindingEmail", CloudServer.Form.TOKEN, AccountActions::bindingEmail);
        s.on("bindingEmailStatus", CloudServer.Form.TOKEN, AccountActions::bindingEmailStatus);
        s.on("unbindingEmail", CloudServer.Form.TOKEN, AccountActions::unbindingEmail);
        s.on("queryPlantCount", CloudServer.Form.TOKEN, call -> count(plantIds(call).size()));
        s.on("queryDeviceCount", CloudServer.Form.TOKEN, AccountActions::queryDeviceCount);
        s.on("queryPlantsWarningCount", CloudServer.Form.TOKEN, AccountActions::queryPlantsWarningCount);
        s.on("qrcodeLogin", CloudServer.Form.TOKEN, AccountActions::qrcodeLogin);
        s.onResource(UPDATE_HOST + "/bin/json/SmartMerter.json", AccountActions::updateFile);
        s.onResource(UPDATE_HOST + "/bin/apk/SmartMeter.apk", AccountActions::apk);
        // The policy texts' URL is https, which the http proxy setting cannot carry: Utils takes
        // the place of the texts from this run setting instead, the same host over http.
        System.setProperty("policy.url", "http://" + POLICY_HOST + POLICY_PATH);
        for (String file : new String[]{"SmartClient_Privacy_Policy_en_US.txt", "SmartClient_Privacy_Policy_Agreement_en_US.txt",
                "SmartClient_Privacy_Policy_zh_CN.txt", "SmartClient_Privacy_Policy_Agreement_zh_CN.txt"}) {
            s.onResource(POLICY_HOST + POLICY_PATH + file, call -> new CloudServer.Reply("text/plain;charset=utf-8",
                    call.server.state.getAsJsonObject("policies").get(file).getAsString().getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** P1 login: the sign proves the password; the reply's token and secret sign later requests. */
    private static JsonObject auth(Call call) throws CloudError {
        JsonObject account = call.find("accounts", "usr", call.require("usr"));
        if (account == null) {
            throw new CloudError(258, "ERR_NOT_FOUND_USR");
        }
        if (!account.get("enable").getAsBoolean()) {
            throw new CloudError(257, "ERR_USR_DISABLED");
        }
        try {
            call.checkSign(passSha1(account));
        } catch (CloudError e) {
            throw new CloudError(16, "ERR_PASSWORD_VERIF_FAIL");
        }
        account.addProperty("token", randomHex(16));
        account.addProperty("secret", randomHex(20));
        JsonObject dat = new JsonObject();
        dat.addProperty("token", account.get("token").getAsString());
        dat.addProperty("secret", account.get("secret").getAsString());
        dat.addProperty("uid", account.get("uid").getAsInt());
        dat.addProperty("usr", account.get("usr").getAsString());
        dat.addProperty("role", account.get("role").getAsInt());
        return dat;
    }

    /**
     * P1 sign-up: a new owner account with its first plant and datalogger. pwd is
     * RC4(key = sha1(sn), sha1(password)) in hex; the sign is made with sha1(password) too.
     */
    private static JsonElement regAddPlant(Call call) throws CloudError {
        String usr = call.require("usr");
        String sn = call.require("sn");
        String mobile = call.require("mobile");
        String email = call.require("email");
        String passSha1 = decryptSha1(call.require("pwd"), Call.sha1(sn));
        if (passSha1 == null) {
            throw new CloudError(16, "ERR_PASSWORD_VERIF_FAIL");
        }
        call.checkSign(passSha1);
        if (sn.length() != 14 && sn.length() != 18) {
            throw new CloudError(259, "ERR_INVALID_PN");
        }
        if (call.find("accounts", "usr", usr) != null) {
            throw new CloudError(519, "ERR_USR_EXISTED");
        }
        if (call.find("collectors", "pn", sn) != null) {
            throw new CloudError(520, "ERR_PN_REGISTER");
        }
        int uid = nextId(call.array("accounts"), "uid");
        int pid = nextId(call.array("plants"), "pid");
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        JsonObject account = JsonParser.parseString("{\"role\": 0, \"enable\": true, \"emailAccr\": false}")
                .getAsJsonObject();
        account.addProperty("uid", uid);
        account.addProperty("usr", usr);
        account.addProperty("passSha1", passSha1);
        account.addProperty("qname", usr);
        account.addProperty("mobile", mobile);
        account.addProperty("email", email);
        account.addProperty("gts", now);
        call.array("accounts").add(account);
        JsonObject plant = JsonParser.parseString("{\"status\": 1, \"nominalPower\": \"0\", \"designCompany\": \"\","
                + " \"picBig\": \"\", \"picSmall\": \"\","
                + " \"address\": {\"country\": \"\", \"province\": \"\", \"city\": \"\", \"address\": \"\", \"timezone\": 28800, \"lat\": \"0\", \"lon\": \"0\"},"
                + " \"profit\": {\"currency\": \"¥\", \"unitProfit\": \"0\", \"coal\": \"0.40\", \"co2\": \"0.997\", \"so2\": \"0.030\","
                + " \"soldProfit\": \"0\", \"selfProfit\": \"0\", \"purchProfit\": \"0\", \"consProfit\": \"0\", \"feedProfit\": \"0\"}}")
                .getAsJsonObject();
        plant.addProperty("pid", pid);
        plant.addProperty("uid", uid);
        plant.addProperty("name", usr);
        plant.addProperty("install", now);
        call.array("plants").add(plant);
        JsonObject collector = JsonParser.parseString("{\"status\": 1, \"load\": 1, \"fireware\": \"\", \"gprsAdate\": \"\","
                + " \"gprsEdate\": \"\", \"ccid\": \"\", \"card\": \"\", \"manufactureDate\": \"\", \"descx\": \"\", \"timezone\": 28800}")
                .getAsJsonObject();
        collector.addProperty("pn", sn);
        collector.addProperty("pid", pid);
        collector.addProperty("alias", sn);
        call.array("collectors").add(collector);
        return null;
    }

    /** A code to reset the password: to the account's mobile (P0) or email (V, channel 1). */
    private static JsonElement sendSmsCode(Call call) throws CloudError {
        checkEitherSign(call);
        JsonObject account = account(call);
        String to = call.param("email") != null ? call.require("email") : call.require("mobile");
        if (!to.equals(string(account, call.param("email") != null ? "email" : "mobile"))) {
            throw new CloudError(258, "ERR_NOT_FOUND_USR");
        }
        send(call, account, call.require("msgType"), to, true);
        return null;
    }

    /** The email flow's check of the code before the new password is asked for. */
    private static JsonElement confirmSmsCode(Call call) throws CloudError {
        JsonObject account = account(call);
        findCode(call, account, call.require("msgType"), null, call.require("smsCode"));
        return null;
    }

    /** The new password, RC4(key = the mobile or email the code went to, sha1(new)) in hex. */
    private static JsonElement smsCodeUpdatePassword(Call call) throws CloudError {
        checkEitherSign(call);
        JsonObject account = account(call);
        String to = call.param("email") != null ? call.require("email") : call.require("mobile");
        findCode(call, account, call.require("msgType"), to, call.require("smsCode"));
        String passSha1 = decryptSha1(call.require("pwd"), to);
        if (passSha1 == null) {
            throw new CloudError(17, "ERR_PASSWORD_FORMAT_ERROR");
        }
        useCode(call, account, to);
        setPassSha1(account, passSha1);
        return null;
    }

    private static JsonObject queryAccountInfo(Call call) throws CloudError {
        JsonObject account = call.user();
        JsonObject dat = new JsonObject();
        // no photo until one is set: the Me tab hands the photo URL to Picasso as it is
        for (String member : new String[]{"uid", "usr", "role", "mobile", "email", "qname", "photo", "emailAccr", "enable", "gts"}) {
            if (account.has(member) && !(member.equals("photo") && string(account, member).isEmpty())) {
                dat.add(member, account.get(member));
            }
        }
        dat.addProperty("bomb", bool(account, "bomb"));
        return dat;
    }

    /** The display name (qname) or the photo URL, whichever is given. */
    private static JsonElement editAccount(Call call) throws CloudError {
        JsonObject account = call.user();
        if (call.param("qname") != null) {
            account.addProperty("qname", call.param("qname"));
        } else {
            account.addProperty("photo", call.require("photo"));
        }
        return null;
    }

    /** newpwd = RC4(key = sha1(old password), sha1(new password)) in hex: only the old password opens it. */
    private static JsonElement updatePassword(Call call) throws CloudError {
        JsonObject account = call.user();
        String passSha1 = decryptSha1(call.require("newpwd"), passSha1(account));
        if (passSha1 == null) {
            throw new CloudError(16, "ERR_PASSWORD_VERIF_FAIL");
        }
        setPassSha1(account, passSha1);
        return null;
    }

    /** A code to bind a phone (msgType 9); a new one replaces the last. */
    private static JsonElement sendSmsCodeLogin(Call call) throws CloudError {
        send(call, call.user(), call.require("msgType"), call.require("mobile"), false);
        return null;
    }

    private static JsonElement bindUsrMobile(Call call) throws CloudError {
        JsonObject account = call.user();
        String mobile = call.require("mobile");
        useCode(call, account, mobile);
        account.addProperty("mobile", mobile);
        account.addProperty("bomb", true);
        return null;
    }

    private static JsonElement unbindMobile(Call call) throws CloudError {
        call.user().addProperty("bomb", false);
        return null;
    }

    private static JsonObject queryUsrBindMobileStatus(Call call) throws CloudError {
        JsonObject dat = new JsonObject();
        dat.addProperty("status", bool(call.user(), "bomb"));
        return dat;
    }

    /** A code to the email to bind (msgType 8). */
    private static JsonElement bindingEmail(Call call) throws CloudError {
        send(call, call.user(), call.require("msgType"), call.require("email"), true);
        return null;
    }

    private static JsonElement bindingEmailStatus(Call call) throws CloudError {
        JsonObject account = call.user();
        String email = call.require("email");
        useCode(call, account, email);
        account.addProperty("email", email);
        account.addProperty("emailAccr", "1".equals(call.param("emailAccr")));
        return null;
    }

    private static JsonElement unbindingEmail(Call call) throws CloudError {
        JsonObject account = call.user();
        if (!call.require("email").equals(string(account, "email"))) {
            throw new CloudError(6, "ERR_FORMAT_ERROR");
        }
        account.addProperty("emailAccr", false);
        return null;
    }

    /** The devices (inverters, meters) behind the dataloggers of the user's plants. */
    private static JsonObject queryDeviceCount(Call call) throws CloudError {
        Set<String> pids = plantIds(call);
        Set<String> pns = new HashSet<>();
        for (JsonElement e : call.array("collectors")) {
            if (pids.contains(e.getAsJsonObject().get("pid").getAsString())) {
                pns.add(e.getAsJsonObject().get("pn").getAsString());
            }
        }
        int n = 0;
        for (JsonElement e : call.array("devices")) {
            n += pns.contains(e.getAsJsonObject().get("pn").getAsString()) ? 1 : 0;
        }
        return count(n);
    }

    /** The alarms of the user's plants that are (handle=true) or are not (handle=false) handled. */
    private static JsonObject queryPlantsWarningCount(Call call) throws CloudError {
        Set<String> pids = plantIds(call);
        boolean handled = "true".equals(call.param("handle"));
        int n = 0;
        for (JsonElement e : call.array("alarms")) {
            JsonObject alarm = e.getAsJsonObject();
            n += pids.contains(alarm.get("pid").getAsString()) && bool(alarm, "handle") == handled ? 1 : 0;
        }
        return count(n);
    }

    /** Lets the web page that showed the QR code (key, 32 characters) in with this account. */
    private static JsonElement qrcodeLogin(Call call) throws CloudError {
        String key = call.require("key");
        if (key.length() != 32) {
            throw new CloudError(6, "ERR_FORMAT_ERROR");
        }
        JsonObject login = new JsonObject();
        login.addProperty("key", key);
        login.add("uid", call.user().get("uid"));
        login.addProperty("ts", System.currentTimeMillis());
        call.array("qrcodeLogins").add(login);
        return null;
    }

    /** The update file: the state's "update" (ver a.b.c.d, url, betaUrl, desc, enDesc, patchUrl). */
    private static CloudServer.Reply updateFile(Call call) {
        JsonObject reply = new JsonObject();
        reply.addProperty("err", 0);
        reply.addProperty("desc", "ERR_NONE");
        reply.addProperty("isPatchOpen", 0);
        reply.add("dat", call.server.state.get("update"));
        return new CloudServer.Reply("application/json;charset=utf-8", call.server.gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** The package the update file points at (a stand-in: a text naming the version). */
    private static CloudServer.Reply apk(Call call) {
        String ver = call.server.state.getAsJsonObject("update").get("ver").getAsString();
        return new CloudServer.Reply("application/vnd.android.package-archive",
                ("stand-in package of SmartMeter " + ver).getBytes(StandardCharsets.UTF_8));
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String passSha1(JsonObject account) {
        return account.has("passSha1") ? account.get("passSha1").getAsString() : Call.sha1(account.get("password").getAsString());
    }

    private static void setPassSha1(JsonObject account, String passSha1) {
        account.remove("password");
        account.addProperty("passSha1", passSha1);
    }

    /** RC4 of the hex text with the key's bytes; the sha1 hex it must hold, or null. */
    private static String decryptSha1(String hex, String key) {
        if (!hex.matches("([0-9a-fA-F]{2})+")) {
            return null;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            data[n] ^= (byte) s[(s[i] + s[j]) & 0xff];
        }
        String plain = new String(data, StandardCharsets.ISO_8859_1);
        return plain.matches("[0-9a-f]{40}") ? plain : null;
    }

    private static void checkEitherSign(Call call) throws CloudError {
        if (call.param("token") != null) {
            call.checkTokenSign();
        } else {
            call.checkSign("");
        }
    }

    /** The account named by the request's usr (before login there is no token to tell it). */
    private static JsonObject account(Call call) throws CloudError {
        JsonObject account = call.find("accounts", "usr", call.require("usr"));
        if (account == null) {
            throw new CloudError(258, "ERR_NOT_FOUND_USR");
        }
        return account;
    }

    private static void send(Call call, JsonObject account, String msgType, String to, boolean once) throws CloudError {
        JsonArray codes = call.array("smsCodes");
        long now = System.currentTimeMillis();
        for (int i = codes.size() - 1; i >= 0; i--) {
            JsonObject c = codes.get(i).getAsJsonObject();
            if (c.get("usr").getAsString().equals(account.get("usr").getAsString()) && c.get("msgType").getAsString().equals(msgType)) {
                if (once && now - c.get("ts").getAsLong() < RESEND_MILLIS) {
                    throw new CloudError(525, "ERR_SMS_CODE_SENDED");
                }
                codes.remove(i);
            }
        }
        JsonObject code = new JsonObject();
        code.add("usr", account.get("usr"));
        code.addProperty("msgType", msgType);
        code.addProperty("to", to);
        code.addProperty("code", String.format("%06d", RANDOM.nextInt(1_000_000)));
        code.addProperty("ts", now);
        codes.add(code);
    }

    /** The kept code of the user for this purpose (and address, when given), if it is the one typed. */
    private static JsonObject findCode(Call call, JsonObject account, String msgType, String to, String typed) throws CloudError {
        for (JsonElement e : call.array("smsCodes")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("usr").getAsString().equals(account.get("usr").getAsString()) && c.get("msgType").getAsString().equals(msgType)
                    && (to == null || c.get("to").getAsString().equals(to)) && c.get("code").getAsString().equals(typed)) {
                return c;
            }
        }
        throw new CloudError(12, "ERR_SMS_CODE_ERROR");
    }

    /** Uses up the kept code the request names (msgType, smsCode) for that address. */
    private static void useCode(Call call, JsonObject account, String to) throws CloudError {
        call.array("smsCodes").remove(findCode(call, account, call.require("msgType"), to, call.require("smsCode")));
    }

    private static Set<String> plantIds(Call call) throws CloudError {
        Set<String> pids = new HashSet<>();
        for (JsonObject plant : HomeActions.plantsOf(call)) {
            pids.add(plant.get("pid").getAsString());
        }
        return pids;
    }

    private static JsonObject count(int n) {
        JsonObject dat = new JsonObject();
        dat.addProperty("count", n);
        return dat;
    }

    private static int nextId(JsonArray array, String member) {
        int max = 0;
        for (JsonElement e : array) {
            max = Math.max(max, e.getAsJsonObject().get(member).getAsInt());
        }
        return max + 1;
    }

    private static String string(JsonObject o, String member) {
        return o.has(member) && !o.get(member).isJsonNull() ? o.get(member).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String member) {
        return o.has(member) && !o.get(member).isJsonNull() && o.get(member).getAsBoolean();
    }
}
