/*
 * Part of the stand-in cloud (see CloudServer): the help and feedback service, CFB (server-api.md section 8).
 */
package standin;

class FeedbackActions {
    static void register(CloudServer s) {
    }
}
