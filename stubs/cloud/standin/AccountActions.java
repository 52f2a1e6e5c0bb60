/*
 * Part of the stand-in cloud (see CloudServer): accounts and login (server-api.md section 4).
 */
package standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

class AccountActions {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(CloudServer s) {
        s.on("auth", CloudServer.Form.PASSWORD, AccountActions::auth);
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
            call.checkSign(Call.sha1(account.get("password").getAsString()));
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

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
