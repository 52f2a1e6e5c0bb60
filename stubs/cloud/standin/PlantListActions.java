/*
 * Part of the stand-in cloud (see CloudServer): the plant list, adding, editing and deleting
 * plants (server-api.md section 5). The map screens read the same list.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class PlantListActions {
    /** The fields editPlant and addPlant take; the dotted ones live in the plant's address or profit object. */
    private static final List<String> FIELDS = Arrays.asList("name", "nominalPower", "designCompany", "install",
            "picBig", "picSmall", "address.country", "address.province", "address.city", "address.address",
            "address.timezone", "address.lon", "address.lat", "profit.unitProfit", "profit.currency", "profit.coal",
            "profit.co2", "profit.so2", "profit.soldProfit", "profit.selfProfit", "profit.purchProfit",
            "profit.consProfit", "profit.feedProfit");

    static void register(CloudServer s) {
        s.on("queryAmmeterPlantPowerEm", CloudServer.Form.TOKEN, PlantListActions::queryAmmeterPlantPowerEm);
        s.on("delPlant", CloudServer.Form.TOKEN, PlantListActions::delPlant);
        s.on("addPlant", CloudServer.Form.TOKEN, PlantListActions::addPlant);
        s.on("editPlant", CloudServer.Form.TOKEN, PlantListActions::editPlant);
    }

    /** The signing account's plant named by the plantid parameter (ERR_FORBIDDEN for any other). */
    static JsonObject plant(Call call) throws CloudError {
        String pid = call.require("plantid");
        for (JsonObject p : HomeActions.plantsOf(call)) {
            if (p.get("pid").getAsString().equals(pid)) {
                return p;
            }
        }
        throw new CloudError(8, "ERR_FORBIDDEN");
    }

    /** A page of the account's plants, filtered by status and name, in the asked order, with today's energies. */
    private static JsonObject queryAmmeterPlantPowerEm(Call call) throws CloudError {
        List<JsonObject> found = new ArrayList<>();
        String name = call.param("plantName", "").toLowerCase(Locale.ROOT);
        for (JsonObject p : HomeActions.plantsOf(call)) {
            if ((call.param("status") == null || p.get("status").getAsString().equals(call.param("status")))
                    && p.get("name").getAsString().toLowerCase(Locale.ROOT).contains(name)) {
                found.add(p);
            }
        }
        Comparator<JsonObject> byName = Comparator.comparing(p -> p.get("name").getAsString().toLowerCase(Locale.ROOT));
        Comparator<JsonObject> byInstall = Comparator.comparing(p -> p.get("install").getAsString());
        switch (call.param("orderBy", "")) {
            case "ascInstall":
                found.sort(byInstall);
                break;
            case "descInstall":
                found.sort(byInstall.reversed());
                break;
            case "ascPlantName":
                found.sort(byName);
                break;
            case "descPlantName":
                found.sort(byName.reversed());
                break;
            default:
                found.sort(Comparator.comparingInt(p -> p.get("pid").getAsInt()));
                break;
        }
        int size = Math.max(1, call.intParam("pagesize", 10));
        int from = Math.max(0, call.intParam("page", 0)) * size;
        LocalDate today = Readings.now().toLocalDate();
        JsonArray page = new JsonArray();
        for (JsonObject p : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
            int pid = p.get("pid").getAsInt();
            JsonObject address = p.getAsJsonObject("address");
            JsonObject row = new JsonObject();
            row.addProperty("pid", pid);
            row.addProperty("plantName", p.get("name").getAsString());
            row.addProperty("picBig", p.get("picBig").getAsString());
            row.addProperty("status", p.get("status").getAsInt());
            row.addProperty("address", address.get("address").getAsString());
            coordinate(row, "lat", address);
            coordinate(row, "lon", address);
            row.addProperty("energy_today", HomeActions.number(Readings.plant(call.server.state, pid, "generated", today, today)));
            row.addProperty("daily_consumed", HomeActions.number(Readings.plant(call.server.state, pid, "consumed", today, today)));
            row.addProperty("daily_sold", HomeActions.number(Readings.plant(call.server.state, pid, "sold", today, today)));
            row.addProperty("daily_purchased", HomeActions.number(Readings.plant(call.server.state, pid, "purchased", today, today)));
            page.add(row);
        }
        JsonObject dat = new JsonObject();
        dat.addProperty("total", found.size());
        dat.add("plant", page);
        return dat;
    }

    /** A coordinate of the address as a number; left out when the plant has none. */
    private static void coordinate(JsonObject row, String key, JsonObject address) {
        try {
            row.addProperty(key, Double.parseDouble(address.get(key).getAsString()));
        } catch (RuntimeException e) {
            // no coordinate
        }
    }

    private static JsonObject delPlant(Call call) throws CloudError {
        call.array("plants").remove(plant(call));
        return null;
    }

    /** A new plant of the account; its name must not be one the account already has. */
    private static JsonObject addPlant(Call call) throws CloudError {
        String name = call.require("name");
        checkName(call, name, null);
        int pid = 0;
        for (JsonElement e : call.array("plants")) {
            pid = Math.max(pid, e.getAsJsonObject().get("pid").getAsInt());
        }
        JsonObject plant = new JsonObject();
        plant.addProperty("pid", pid + 1);
        plant.addProperty("uid", call.user().get("uid").getAsInt());
        plant.addProperty("status", 1);
        plant.add("address", new JsonObject());
        plant.add("profit", new JsonObject());
        for (String field : FIELDS) {
            set(plant, field, call.param(field, ""));
        }
        call.array("plants").add(plant);
        return null;
    }

    /** Changes the fields sent (any of FIELDS) on one of the account's plants. */
    private static JsonObject editPlant(Call call) throws CloudError {
        JsonObject plant = plant(call);
        if (call.param("name") != null) {
            checkName(call, call.require("name"), plant);
        }
        boolean changed = false;
        for (String field : FIELDS) {
            if (call.param(field) != null) {
                set(plant, field, call.param(field));
                changed = true;
            }
        }
        if (!changed) {
            throw new CloudError(7, "ERR_MISSING_PARAMETER");
        }
        return null;
    }

    private static void checkName(Call call, String name, JsonObject self) throws CloudError {
        for (JsonObject p : HomeActions.plantsOf(call)) {
            if (p != self && p.get("name").getAsString().equals(name)) {
                throw new CloudError(12, "ERR_DUPLICATE_OPER");
            }
        }
    }

    private static void set(JsonObject plant, String field, String value) throws CloudError {
        int dot = field.indexOf('.');
        JsonObject target = dot < 0 ? plant : plant.getAsJsonObject(field.substring(0, dot));
        String key = field.substring(dot + 1);
        if (key.equals("timezone")) {
            try {
                target.addProperty(key, value.isEmpty() ? 28800 : Integer.parseInt(value));
            } catch (NumberFormatException e) {
                throw new CloudError(6, "ERR_FORMAT_ERROR");
            }
        } else {
            target.addProperty(key, value);
        }
    }
}
