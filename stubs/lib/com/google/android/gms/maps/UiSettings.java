/*
 * Stand-in for Google Maps (com.google.android.gms.maps, not served by any registry): a plain
 * map without tiles (see GoogleMap), only the members the app calls.
 */
package com.google.android.gms.maps;

/** Which gestures and buttons the map offers; the map reads these on each touch and layout. */
public final class UiSettings {
    boolean zoomGestures = true;
    boolean scrollGestures = true;
    boolean rotateGestures = true;
    boolean zoomControls;
    boolean myLocationButton = true;
    private final Runnable changed;

    UiSettings(Runnable changed) {
        this.changed = changed;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    /** The plain map has no bearing, so rotation is only recorded. */
    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
        changed.run();
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
        changed.run();
    }
}
