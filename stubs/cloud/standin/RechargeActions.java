/*
 * Part of the stand-in cloud (see CloudServer): GPRS data-card recharge orders (server-api.md section 7).
 */
package standin;

class RechargeActions {
    static void register(CloudServer s) {
    }
}
