package com.calmeto.wificonfig.Link.bean;

/** One choice of a setting: the value written, the text shown and its unit. */
public class StepEnumernation {
    /**
     * value is the text written to the device; showValue is only for display.
     */
    private String value;
    private String showValue;
    private String unit;

    public String getValue() {
        return value;
    }

    public String getShowValue() {
        return showValue;
    }

    public String getUnit() {
        // A missing unit becomes "", so the value can be shown followed by its unit without
        // printing "null".
        return unit == null ? "" : unit;
    }
}
