package com.calmeto.wificonfig.Link.bean;

/**
 * Tells the Link tabs to reload their lists from the protocol (getEventRefresh).
 */
public class MessageEvent {
}
