package calmeto.com.smartmeret.utils;

import java.util.Locale;

/**
 * Turns the time keys of the day charts into the x values the line charts draw on their 0..24
 * axis and their markers read back ("9.05" is shown as "09:05").
 */
public class ChartUtils {

    /**
     * "2024-05-01 09:05:00" (or "09:05") gives "9.05": the hour, then the minutes as the two
     * decimals. A key without a time of day is returned as it is.
     */
    public static String getXChartTime(String key) {
        if (key == null) {
            return null;
        }
        String time = key.trim();
        // This keeps what follows the last space, so a date before the time is dropped and a key
        // without a space is used whole.
        time = time.substring(time.lastIndexOf(' ') + 1);
        String[] parts = time.split(":");
        if (parts.length < 2) {
            return key;
        }
        try {
            // %02d keeps two decimals: 9:5 gives 9.05, not 9.5, which would read as 09:50. Seconds
            // are ignored.
            return String.format(Locale.US, "%d.%02d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (NumberFormatException e) {
            return key;
        }
    }
}
