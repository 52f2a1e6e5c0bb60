/*
 * Stand-in for Google Maps (com.google.android.gms.maps, not served by any registry): a plain
 * map without tiles (see GoogleMap), only the members the app calls.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
