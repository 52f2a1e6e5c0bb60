/*
 * Part of the stand-in cloud (see CloudServer): the energy arithmetic over the readings it holds.
 * A reading gives a device's hourly values for every day from `from` to `to` (days relative to
 * today): an inverter's output power in kW ("power", so one hour gives that many kWh), a meter's
 * purchased and sold kWh per hour. Hours of today that have not come yet count as zero.
 * A plant's series: generated (its inverters), purchased and sold (its meters),
 * consumed = generated + purchased - sold, self = generated - sold.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class Readings {
    public static final int INVERTER = 0x200;
    public static final int METER = 0xC00;

    public static LocalDateTime now() {
        return LocalDateTime.now();
    }

    /** The device's value of the series in one hour of a day. */
    public static double hourly(JsonObject state, String sn, String series, LocalDate day, int hour) {
        LocalDateTime now = now();
        if (day.isAfter(now.toLocalDate()) || (day.equals(now.toLocalDate()) && hour > now.getHour())) {
            return 0;
        }
        long offset = day.toEpochDay() - now.toLocalDate().toEpochDay();
        for (JsonElement e : state.getAsJsonArray("readings")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("sn").getAsString().equals(sn) && r.has(series)
                    && offset >= r.get("from").getAsLong() && offset <= r.get("to").getAsLong()) {
                return r.getAsJsonArray(series).get(hour).getAsDouble();
            }
        }
        return 0;
    }

    /** The device's sum of the series over the days from..to, both included. */
    public static double energy(JsonObject state, String sn, String series, LocalDate from, LocalDate to) {
        double sum = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            for (int h = 0; h < 24; h++) {
                sum += hourly(state, sn, series, d, h);
            }
        }
        return sum;
    }

    /** The inverter's output power now, in kW. */
    public static double powerNow(JsonObject state, String sn) {
        LocalDateTime now = now();
        return hourly(state, sn, "power", now.toLocalDate(), now.getHour());
    }

    /** The plant's devices of one type (INVERTER or METER), through its dataloggers. */
    public static List<JsonObject> devices(JsonObject state, int pid, int type) {
        List<String> pns = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("collectors")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("pid").getAsInt() == pid) {
                pns.add(c.get("pn").getAsString());
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            if (pns.contains(d.get("pn").getAsString()) && (d.get("devcode").getAsInt() & 0xF00) == type) {
                found.add(d);
            }
        }
        return found;
    }

    /** The plant's series (generated, purchased, sold, consumed or self) over from..to. */
    public static double plant(JsonObject state, int pid, String series, LocalDate from, LocalDate to) {
        switch (series) {
            case "generated":
                return sum(state, devices(state, pid, INVERTER), "power", from, to);
            case "purchased":
            case "sold":
                return sum(state, devices(state, pid, METER), series, from, to);
            case "consumed":
                return plant(state, pid, "generated", from, to) + plant(state, pid, "purchased", from, to)
                        - plant(state, pid, "sold", from, to);
            case "self":
                return plant(state, pid, "generated", from, to) - plant(state, pid, "sold", from, to);
            default:
                throw new IllegalArgumentException(series);
        }
    }

    private static double sum(JsonObject state, List<JsonObject> devices, String series, LocalDate from, LocalDate to) {
        double sum = 0;
        for (JsonObject d : devices) {
            sum += energy(state, d.get("sn").getAsString(), series, from, to);
        }
        return sum;
    }
}
