/*
 * Stand-in for Google Maps (com.google.android.gms.maps, not served by any registry): a plain
 * map without tiles (see GoogleMap), only the members the app calls.
 */
package com.google.android.gms.maps.model;

/** A marker on the map; its map shows the info window of one marker at a time. */
public final class Marker {
    /** What the map does when a marker asks for its info window. */
    public interface Host {
        void showInfoWindow(Marker marker);
    }

    private final MarkerOptions options;
    private final Host host;

    public Marker(MarkerOptions options, Host host) {
        this.options = options;
        this.host = host;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }
}
