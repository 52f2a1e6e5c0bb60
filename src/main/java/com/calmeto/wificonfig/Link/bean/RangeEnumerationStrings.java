package com.calmeto.wificonfig.Link.bean;

import java.util.List;

/** Texts of value ranges of a register: a value from min to max (both included) shows as text. */
public class RangeEnumerationStrings {
    public List<Range> ranges;

    public static class Range {
        /**
         * Both bounds are included: min 0 and max 9 cover ten values.
         */
        public long min;
        public long max;
        public String text;
    }
}
