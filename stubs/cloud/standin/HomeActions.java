/*
 * Part of the stand-in cloud (see CloudServer): the home dashboard and the alarm lists (server-api.md section 5).
 */
package standin;

class HomeActions {
    static void register(CloudServer s) {
    }
}
