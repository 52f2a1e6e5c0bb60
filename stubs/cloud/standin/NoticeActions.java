/*
 * Part of the stand-in cloud (see CloudServer): the notice service (CPS) and the update file (server-api.md section 8).
 */
package standin;

class NoticeActions {
    static void register(CloudServer s) {
    }
}
