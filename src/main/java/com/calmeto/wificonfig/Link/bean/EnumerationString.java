package com.calmeto.wificonfig.Link.bean;

import java.util.Map;

/** Texts of a register's values (value in decimal to text), in the base, Chinese and English forms. */
public class EnumerationString {
    /**
     * Keys are the value in decimal as text, such as "3", not a number.
     */
    private Map<String, String> base;
    private Map<String, String> zh_cn;
    private Map<String, String> en_us;

    public Map<String, String> getBase() {
        return base;
    }

    public Map<String, String> getZh_cn() {
        return zh_cn;
    }

    public Map<String, String> getEn_us() {
        return en_us;
    }
}
