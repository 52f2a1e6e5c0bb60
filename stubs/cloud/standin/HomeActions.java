/*
 * Part of the stand-in cloud (see CloudServer): the home dashboard and the alarm lists
 * (server-api.md section 5), over the logged-in account's plants.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class HomeActions {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(CloudServer s) {
        s.on("queryPlantsActiveOuputPowerCurrent", CloudServer.Form.TOKEN, HomeActions::outputPower);
        s.on("queryPlantsNominalPower", CloudServer.Form.TOKEN, HomeActions::nominalPower);
        s.on("queryAmmeterPlantsEm", CloudServer.Form.TOKEN, HomeActions::plantsEnergy);
        s.on("webQueryPlantsWarning", CloudServer.Form.TOKEN, HomeActions::warnings);
    }

    static List<JsonObject> plantsOf(Call call) throws CloudError {
        int uid = call.user().get("uid").getAsInt();
        List<JsonObject> plants = new ArrayList<>();
        for (JsonElement e : call.array("plants")) {
            if (e.getAsJsonObject().get("uid").getAsInt() == uid) {
                plants.add(e.getAsJsonObject());
            }
        }
        return plants;
    }

    static String number(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** The output power of all the account's inverters now, in kW. */
    private static JsonObject outputPower(Call call) throws CloudError {
        double kw = 0;
        for (JsonObject plant : plantsOf(call)) {
            for (JsonObject inverter : Readings.devices(call.server.state, plant.get("pid").getAsInt(), Readings.INVERTER)) {
                kw += Readings.powerNow(call.server.state, inverter.get("sn").getAsString());
            }
        }
        JsonObject dat = new JsonObject();
        dat.addProperty("outputPower", number(kw));
        return dat;
    }

    /** The installed capacity of all the account's plants, in kW. */
    private static JsonObject nominalPower(Call call) throws CloudError {
        double kw = 0;
        for (JsonObject plant : plantsOf(call)) {
            kw += plant.get("nominalPower").getAsDouble();
        }
        JsonObject dat = new JsonObject();
        dat.addProperty("nominalPower", number(kw));
        return dat;
    }

    /** Today's energies of all the account's plants, the income of today's generation, and the total generation. */
    private static JsonObject plantsEnergy(Call call) throws CloudError {
        JsonObject state = call.server.state;
        LocalDate today = Readings.now().toLocalDate();
        double generated = 0, purchased = 0, sold = 0, consumed = 0, self = 0, income = 0, total = 0;
        String currency = "";
        for (JsonObject plant : plantsOf(call)) {
            int pid = plant.get("pid").getAsInt();
            double g = Readings.plant(state, pid, "generated", today, today);
            generated += g;
            purchased += Readings.plant(state, pid, "purchased", today, today);
            sold += Readings.plant(state, pid, "sold", today, today);
            consumed += Readings.plant(state, pid, "consumed", today, today);
            self += Readings.plant(state, pid, "self", today, today);
            total += Readings.plant(state, pid, "generated", today.minusYears(10), today);
            JsonObject profit = plant.getAsJsonObject("profit");
            income += g * profit.get("unitProfit").getAsDouble();
            currency = profit.get("currency").getAsString();
        }
        JsonObject dat = new JsonObject();
        dat.addProperty("income_unit", currency);
        dat.addProperty("income", number(income));
        dat.addProperty("daily_purchased", number(purchased));
        dat.addProperty("daily_sold", number(sold));
        dat.addProperty("daily_consumed", number(consumed));
        dat.addProperty("self_consumed", number(self));
        dat.addProperty("energy_today", number(generated));
        dat.addProperty("energy_total", number(total));
        return dat;
    }

    /** The time of an alarm: its day relative to today at its time of day. */
    static LocalDateTime alarmTime(JsonObject alarm) {
        return LocalDate.now().plusDays(alarm.get("day").getAsLong()).atTime(java.time.LocalTime.parse(alarm.get("time").getAsString()));
    }

    /**
     * The account's alarms, newest first, filtered by plant, level, device type (512 inverters,
     * 3072 meters), cleared state and the days from sdate to edate (both included), then paged.
     */
    private static JsonObject warnings(Call call) throws CloudError {
        List<Integer> pids = new ArrayList<>();
        for (JsonObject plant : plantsOf(call)) {
            pids.add(plant.get("pid").getAsInt());
        }
        String pid = call.param("pid");
        String level = call.param("level");
        String devtype = call.param("devtype");
        String handle = call.param("handle");
        String sdate = call.param("sdate", "");
        String edate = call.param("edate", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : call.array("alarms")) {
            JsonObject a = e.getAsJsonObject();
            LocalDate day = alarmTime(a).toLocalDate();
            if (!pids.contains(a.get("pid").getAsInt())
                    || (pid != null && !pid.equals(a.get("pid").getAsString()))
                    || (level != null && !level.equals(a.get("level").getAsString()))
                    || (devtype != null && (a.get("devcode").getAsInt() & 0xF00) != Integer.parseInt(devtype))
                    || (handle != null && Boolean.parseBoolean(handle) != a.get("handle").getAsBoolean())
                    || (!sdate.isEmpty() && day.isBefore(LocalDateTime.parse(sdate, TIME).toLocalDate()))
                    || (!edate.isEmpty() && day.isAfter(LocalDateTime.parse(edate, TIME).toLocalDate()))) {
                continue;
            }
            found.add(a);
        }
        found.sort(Comparator.comparing(HomeActions::alarmTime).reversed());
        int page = call.intParam("page", 0);
        int size = call.intParam("pagesize", 10);
        JsonArray warning = new JsonArray();
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            JsonObject a = found.get(i).deepCopy();
            a.addProperty("gts", alarmTime(a).format(TIME));
            a.remove("day");
            a.remove("time");
            warning.add(a);
        }
        JsonObject dat = new JsonObject();
        dat.addProperty("total", found.size());
        dat.add("warning", warning);
        return dat;
    }
}
