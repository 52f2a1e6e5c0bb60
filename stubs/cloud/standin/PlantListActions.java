/*
 * Part of the stand-in cloud (see CloudServer): the plant list, adding and deleting plants, the maps (server-api.md section 5).
 */
package standin;

class PlantListActions {
    static void register(CloudServer s) {
    }
}
