package calmeto.com.smartmeret.utils;

import java.util.regex.Pattern;

/**
 * Checks of what the user types before it is sent.
 */
public class InfoCheckUtils {

    /**
     * A mainland mobile number: 11 digits starting with a known 1x prefix (Utils.Pattern_Phone).
     */
    public static boolean checkPhoneFormat(String phone) {
        // Null is rejected first. Pattern.matches requires the whole string to fit, not just a
        // part of it.
        return phone != null && Pattern.matches(Utils.Pattern_Phone, phone);
    }
}
