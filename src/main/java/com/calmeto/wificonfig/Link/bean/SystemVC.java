package com.calmeto.wificonfig.Link.bean;

import java.util.ArrayList;

/** A group of the protocol (system information or system setting): its title and its segments. */
public class SystemVC {
    /**
     * ProSettingAdapter shows this title in the phone's language and falls back to its base text.
     */
    private ProTitle title;
    private ArrayList<Segment> segments;

    public ProTitle getTitle() {
        return title;
    }

    public ArrayList<Segment> getSegments() {
        return segments;
    }
}
