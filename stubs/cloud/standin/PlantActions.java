/*
 * Part of the stand-in cloud (see CloudServer): one plant: its information, flow and charts (server-api.md section 5).
 */
package standin;

class PlantActions {
    static void register(CloudServer s) {
    }
}
