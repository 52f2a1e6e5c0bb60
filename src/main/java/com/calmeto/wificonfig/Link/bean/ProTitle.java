package com.calmeto.wificonfig.Link.bean;

/** A name in the protocol file: base text plus its Chinese and English forms (either may be empty). */
public class ProTitle {
    /**
     * Text with no language attached.
     */
    private String base;
    private String zh_cn;
    private String en_us;

    public String getBase() {
        return base;
    }

    public String getZh_cn() {
        return zh_cn;
    }

    public String getEn_us() {
        return en_us;
    }
}
