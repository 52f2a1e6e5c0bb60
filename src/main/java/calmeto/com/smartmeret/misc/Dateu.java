package calmeto.com.smartmeret.misc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the date pickers and the day stepping.
 */
public class Dateu {

    /** True when the two date texts name the same day (or month, or year). */
    public static boolean checkistoday(String date, String other) {
        // Texts are compared after trimming, not parsed as dates, so "05" and "5" differ. A null
        // on either side gives false.
        return date != null && date.trim().equals(other == null ? null : other.trim());
    }

    /** The number of days in the month of the date. */
    public static int monthDays(Date date) {
        // Uses the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Parses a yyyyMMdd text; null when it is not one. */
    public static Date parseDateyyyyMMdd(String text) {
        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            // Locale.US keeps the digits ASCII. The default lenient parsing rolls a month 13 into
            // the next year instead of rejecting it.
            return new SimpleDateFormat("yyyyMMdd", Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Parses a yyyy-MM-dd HH:mm:ss text; null when it is not one. */
    public static Date parseDateyyyy_MM_dd_HH_mm_ss(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
