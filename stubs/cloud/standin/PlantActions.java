/*
 * Part of the stand-in cloud (see CloudServer): one plant: its information, flow and charts (server-api.md section 5),
 * computed from the readings it holds (see Readings), and the image upload whose files it serves back.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class PlantActions {
    static final String IMAGE_HOST = "img.solarportal.example";
    static final String IMAGE_PATH = "/file/img";
    private static final int THUMBNAIL_WIDTH = 200;
    private static final Pattern DATE = Pattern.compile("^(\\d{4})(?:-(\\d{1,2}))?(?:-(\\d{1,2}))?");

    static void register(CloudServer s) {
        s.on("queryPlantInfo", CloudServer.Form.TOKEN, call -> PlantListActions.plant(call).deepCopy());
        s.on("queryAmmeterPlantFlowEm", CloudServer.Form.TOKEN, PlantActions::flow);
        s.on("queryAmmeterPlantEnergyEm", CloudServer.Form.TOKEN, PlantActions::energy);
        s.on("queryAmmeterPlantChartEm", CloudServer.Form.TOKEN, PlantActions::chart);
        s.on("queryAmmeterPlantGeneratedEm", CloudServer.Form.TOKEN, PlantActions::generated);
        s.on("queryAmmeterPlantConsumedEm", CloudServer.Form.TOKEN, PlantActions::consumed);
        s.on("queryAmmeterPlantAnalyEm", CloudServer.Form.TOKEN, PlantActions::analysis);
        s.on("uploadImg", CloudServer.Form.TOKEN, PlantActions::uploadImg);
        s.onResource(IMAGE_HOST + IMAGE_PATH, PlantActions::image);
    }

    /** Power now: PV from the inverters, grid from the meters (+ in, - out), consumption from both. */
    private static JsonObject flow(Call call) throws CloudError {
        JsonObject plant = PlantListActions.plant(call);
        JsonObject state = call.server.state;
        int pid = plant.get("pid").getAsInt();
        LocalDateTime now = Readings.now();
        double pv = hourly(state, pid, "generated", now.toLocalDate(), now.getHour());
        double grid = hourly(state, pid, "purchased", now.toLocalDate(), now.getHour())
                - hourly(state, pid, "sold", now.toLocalDate(), now.getHour());
        double consumption = pv + grid;
        int pvStatus = pv > 0 ? 1 : online(state, pid, Readings.INVERTER) ? 2 : 0;
        int gridStatus = grid > 0 ? 1 : grid < 0 ? -1 : online(state, pid, Readings.METER) ? 2 : 0;
        JsonObject dat = new JsonObject();
        dat.addProperty("status", pv == 0 && grid == 0 ? 0 : 1);
        dat.add("pv_status", flowItem(pv, pvStatus));
        dat.add("gd_status", flowItem(Math.abs(grid), gridStatus));
        dat.add("bc_status", flowItem(consumption, consumption > 0 ? 1 : 0));
        return dat;
    }

    private static boolean online(JsonObject state, int pid, int type) {
        for (JsonObject d : Readings.devices(state, pid, type)) {
            if (d.get("status").getAsInt() == 0) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray flowItem(double kw, int status) {
        JsonObject item = new JsonObject();
        item.addProperty("val", HomeActions.number(kw));
        item.addProperty("unit", "kW");
        item.addProperty("status", status);
        JsonArray a = new JsonArray();
        a.add(item);
        return a;
    }

    /** One day's power lines, a point per hour that has come (an hour's kWh is its mean kW). */
    private static JsonObject energy(Call call) throws CloudError {
        JsonObject plant = PlantListActions.plant(call);
        LocalDate day = date(call.require("sdate"));
        LocalDateTime now = Readings.now();
        int last = day.isBefore(now.toLocalDate()) ? 23 : day.equals(now.toLocalDate()) ? now.getHour() : -1;
        JsonObject dat = new JsonObject();
        for (String series : new String[]{"generated", "consumed", "sold", "purchased"}) {
            JsonArray chart = new JsonArray();
            for (int h = 0; h <= last; h++) {
                chart.add(point(String.format("%s %02d:00:00", day, h),
                        hourly(call.server.state, plant.get("pid").getAsInt(), series, day, h)));
            }
            dat.add(series, chartOf(chart));
        }
        return dat;
    }

    /** Bars of the period of `standard`: hours of a day, days of a week or month, months of a year, years. */
    private static JsonObject chart(Call call) throws CloudError {
        JsonObject plant = PlantListActions.plant(call);
        int pid = plant.get("pid").getAsInt();
        int standard = call.intParam("standard", 1);
        LocalDate[] period = period(plant, standard, call.param("date", ""));
        JsonObject state = call.server.state;
        JsonObject dat = new JsonObject();
        for (String series : new String[]{"generated", "consumed", "sold", "purchased"}) {
            JsonArray chart = new JsonArray();
            if (standard == 1) {
                for (int h = 0; h < 24; h++) {
                    chart.add(point(String.valueOf(h), hourly(state, pid, series, period[0], h)));
                }
            } else if (standard == 4) {
                for (LocalDate m = period[0]; !m.isAfter(period[1]); m = m.plusMonths(1)) {
                    chart.add(point(String.valueOf(m.getMonthValue()),
                            Readings.plant(state, pid, series, m, m.plusMonths(1).minusDays(1))));
                }
            } else if (standard == 5) {
                for (int y = period[0].getYear(); y <= period[1].getYear(); y++) {
                    LocalDate from = y == period[0].getYear() ? period[0] : LocalDate.of(y, 1, 1);
                    LocalDate to = y == period[1].getYear() ? period[1] : LocalDate.of(y, 12, 31);
                    chart.add(point(String.valueOf(y), Readings.plant(state, pid, series, from, to)));
                }
            } else {
                for (LocalDate d = period[0]; !d.isAfter(period[1]); d = d.plusDays(1)) {
                    chart.add(point(String.valueOf(d.getDayOfMonth()), Readings.plant(state, pid, series, d, d)));
                }
            }
            dat.add(series, chartOf(chart));
        }
        return dat;
    }

    /** Generation of the period, split into self-consumed and sold. */
    private static JsonObject generated(Call call) throws CloudError {
        Totals t = totals(call);
        JsonObject dat = new JsonObject();
        dat.addProperty("generated", HomeActions.number(t.generated));
        dat.add("self", share(t.self, t.generated));
        dat.add("sold", share(t.sold, t.generated));
        return dat;
    }

    /** Consumption of the period, split into self-consumed and purchased. */
    private static JsonObject consumed(Call call) throws CloudError {
        Totals t = totals(call);
        JsonObject dat = new JsonObject();
        dat.addProperty("consumption", HomeActions.number(t.consumed));
        dat.add("self", share(t.self, t.consumed));
        dat.add("purchased", share(t.purchased, t.consumed));
        return dat;
    }

    /** Energy and money of the period, priced with the plant's profit settings, and its figures. */
    private static JsonObject analysis(Call call) throws CloudError {
        Totals t = totals(call);
        JsonObject profit = t.plant.getAsJsonObject("profit");
        JsonObject dat = new JsonObject();
        dat.addProperty("unitG", "kWh");
        dat.addProperty("unitM", profit.get("currency").getAsString());
        dat.add("generated", priced(t.generated, profit, "unitProfit"));
        dat.add("sold", priced(t.sold, profit, "soldProfit"));
        dat.add("self", priced(t.self, profit, "selfProfit"));
        dat.add("purchased", priced(t.purchased, profit, "purchProfit"));
        dat.add("consumption", priced(t.consumed, profit, "consProfit"));
        dat.addProperty("energy_surplus", HomeActions.number(t.generated - t.consumed));
        dat.addProperty("feed_tariff", HomeActions.number(t.sold * rate(profit, "feedProfit")));
        double peak = 0;
        for (LocalDate d = t.from; !d.isAfter(t.to); d = d.plusDays(1)) {
            for (int h = 0; h < 24; h++) {
                peak = Math.max(peak, hourly(call.server.state, t.pid, "generated", d, h));
            }
        }
        dat.addProperty("peak_generation", HomeActions.number(peak));
        if (t.generated == 0) {
            dat.addProperty("self_index", "NaN");
        } else {
            dat.addProperty("self_index", HomeActions.number(t.self / t.generated * 100));
        }
        double nominal = Double.parseDouble(t.plant.get("nominalPower").getAsString());
        dat.addProperty("hours_energy", HomeActions.number(nominal == 0 ? 0 : t.generated / nominal));
        return dat;
    }

    private static final class Totals {
        JsonObject plant;
        int pid;
        LocalDate from, to;
        double generated, consumed, sold, purchased, self;
    }

    private static Totals totals(Call call) throws CloudError {
        Totals t = new Totals();
        t.plant = PlantListActions.plant(call);
        t.pid = t.plant.get("pid").getAsInt();
        LocalDate[] period = period(t.plant, call.intParam("standard", 1), call.param("date", ""));
        t.from = period[0];
        t.to = period[1];
        JsonObject state = call.server.state;
        t.generated = Readings.plant(state, t.pid, "generated", t.from, t.to);
        t.sold = Readings.plant(state, t.pid, "sold", t.from, t.to);
        t.purchased = Readings.plant(state, t.pid, "purchased", t.from, t.to);
        t.consumed = t.generated + t.purchased - t.sold;
        t.self = t.generated - t.sold;
        return t;
    }

    /** The days of `standard` around the date: 1 its day, 2 its week (Monday first), 3 its month, 4 its year, 5 since the install. */
    private static LocalDate[] period(JsonObject plant, int standard, String date) throws CloudError {
        LocalDate d = date(date.isEmpty() ? Readings.now().toLocalDate().toString() : date);
        switch (standard) {
            case 2:
                LocalDate monday = d.with(DayOfWeek.MONDAY);
                return new LocalDate[]{monday, monday.plusDays(6)};
            case 3:
                return new LocalDate[]{d.withDayOfMonth(1), d.withDayOfMonth(d.lengthOfMonth())};
            case 4:
                return new LocalDate[]{d.withDayOfYear(1), d.withDayOfYear(d.lengthOfYear())};
            case 5:
                return new LocalDate[]{date(plant.get("install").getAsString()), Readings.now().toLocalDate()};
            default:
                return new LocalDate[]{d, d};
        }
    }

    /** The date a text starts with: "yyyy", "yyyy-MM" or "yyyy-MM-dd" (missing parts are 1). */
    private static LocalDate date(String text) throws CloudError {
        Matcher m = DATE.matcher(text);
        if (!m.find()) {
            throw new CloudError(6, "ERR_FORMAT_ERROR");
        }
        try {
            return LocalDate.of(Integer.parseInt(m.group(1)), m.group(2) == null ? 1 : Integer.parseInt(m.group(2)),
                    m.group(3) == null ? 1 : Integer.parseInt(m.group(3)));
        } catch (RuntimeException e) {
            throw new CloudError(6, "ERR_FORMAT_ERROR");
        }
    }

    /** The plant's series in one hour: generated, purchased, sold, or consumed = generated + purchased - sold. */
    private static double hourly(JsonObject state, int pid, String series, LocalDate day, int hour) {
        if (series.equals("consumed")) {
            return hourly(state, pid, "generated", day, hour) + hourly(state, pid, "purchased", day, hour)
                    - hourly(state, pid, "sold", day, hour);
        }
        List<JsonObject> devices = Readings.devices(state, pid, series.equals("generated") ? Readings.INVERTER : Readings.METER);
        double sum = 0;
        for (JsonObject d : devices) {
            sum += Readings.hourly(state, d.get("sn").getAsString(), series.equals("generated") ? "power" : series, day, hour);
        }
        return sum;
    }

    private static JsonObject point(String key, double val) {
        JsonObject p = new JsonObject();
        p.addProperty("key", key);
        p.addProperty("val", HomeActions.number(val));
        return p;
    }

    private static JsonObject chartOf(JsonArray chart) {
        JsonObject o = new JsonObject();
        o.add("chart", chart);
        return o;
    }

    private static JsonObject share(double part, double whole) {
        JsonObject o = new JsonObject();
        o.addProperty("valG", HomeActions.number(part));
        o.addProperty("valP", HomeActions.number(whole == 0 ? 0 : part / whole * 100));
        return o;
    }

    private static JsonObject priced(double kwh, JsonObject profit, String rate) {
        JsonObject o = new JsonObject();
        o.addProperty("valG", HomeActions.number(kwh));
        o.addProperty("valM", HomeActions.number(kwh * rate(profit, rate)));
        return o;
    }

    private static double rate(JsonObject profit, String name) {
        try {
            return Double.parseDouble(profit.get(name).getAsString());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** U form POST, multipart part `img`: keeps the image (and a thumbnail) and returns the URLs it serves them at. */
    private static JsonObject uploadImg(Call call) throws CloudError {
        JsonObject user = call.user();
        if (!"POST".equals(call.method)) {
            throw new CloudError(6, "ERR_FORMAT_ERROR");
        }
        byte[] img = part(call, "img");
        if (img == null || img.length == 0) {
            throw new CloudError(7, "ERR_MISSING_PARAMETER");
        }
        byte[] small = img;
        if ("true".equals(call.param("thumbnail"))) {
            small = thumbnail(img);
        }
        JsonArray images = call.array("images");
        int id = images.size() + 1;
        JsonObject stored = new JsonObject();
        stored.addProperty("id", id);
        stored.addProperty("uid", user.get("uid").getAsInt());
        stored.addProperty("big", Base64.getEncoder().encodeToString(img));
        stored.addProperty("small", Base64.getEncoder().encodeToString(small));
        images.add(stored);
        String url = "http://" + IMAGE_HOST + IMAGE_PATH + "?id=" + id + "&size=";
        JsonObject dat = new JsonObject();
        dat.addProperty("picBig", url + "big");
        dat.addProperty("picSmall", url + "small");
        return dat;
    }

    /** A plain GET of an uploaded image: ?id=N&size=big|small. */
    private static CloudServer.Reply image(Call call) throws CloudError {
        JsonObject stored = call.find("images", "id", call.require("id"));
        if (stored == null) {
            throw new CloudError(6, "ERR_FORMAT_ERROR");
        }
        String size = "small".equals(call.param("size")) ? "small" : "big";
        return new CloudServer.Reply("image/png", Base64.getDecoder().decode(stored.get(size).getAsString()));
    }

    /** The bytes of the multipart/form-data part of that name, or null. */
    private static byte[] part(Call call, String name) {
        String type = call.contentType == null ? "" : call.contentType;
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] delimiter = ("--" + type.substring(at + "boundary=".length()).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.body;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start + delimiter.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + name + "\"")) {
                int from = headersEnd + 4;
                int to = next - 2;
                byte[] out = new byte[Math.max(0, to - from)];
                System.arraycopy(body, from, out, 0, out.length);
                return out;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The image scaled down to THUMBNAIL_WIDTH wide, as PNG (ERR_FORMAT_ERROR when it is no image). */
    private static byte[] thumbnail(byte[] img) throws CloudError {
        try {
            BufferedImage in = ImageIO.read(new ByteArrayInputStream(img));
            if (in == null) {
                throw new CloudError(6, "ERR_FORMAT_ERROR");
            }
            int w = Math.min(THUMBNAIL_WIDTH, in.getWidth());
            int h = Math.max(1, in.getHeight() * w / in.getWidth());
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            out.getGraphics().drawImage(in.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(out, "png", bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new CloudError(6, "ERR_FORMAT_ERROR");
        }
    }
}
