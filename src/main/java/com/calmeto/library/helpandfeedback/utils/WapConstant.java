package com.calmeto.library.helpandfeedback.utils;

/**
 * Input patterns of the help and feedback forms.
 */
public class WapConstant {
    /**
     * Same pattern as the app's own, so both check email alike.
     */
    public static final String Pattern_Email = calmeto.com.smartmeret.utils.Utils.Pattern_Email;
}
