package com.calmeto.wificonfig.Link.bean;

import java.util.List;

/**
 * A device protocol file (assets/&lt;name&gt;.json): its configuration, its items (root) and its named
 * tables; the screens also wrap the items they show in one.
 */
public class Protocol {
    private Configuration configuration;
    private List<ProRoot> root;
    private OtherCodes otherCodes;

    /**
     * For wrapping the items a screen shows; configuration stays null in a Protocol built here.
     */
    public Protocol(List<ProRoot> root, OtherCodes otherCodes) {
        this.root = root;
        this.otherCodes = otherCodes;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public List<ProRoot> getRoot() {
        return root;
    }

    public OtherCodes getOtherCodes() {
        return otherCodes;
    }
}
