/*
 * Stand-in for Google Maps (com.google.android.gms.maps, not served by any registry): a plain
 * map without tiles (see GoogleMap), only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Where to put the camera: a centre and, if not null, a zoom level. */
public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
