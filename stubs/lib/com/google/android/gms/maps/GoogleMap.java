/*
 * Stand-in for Google Maps (com.google.android.gms.maps, not served by any registry): a plain
 * map without tiles. It keeps the camera (a centre and a zoom level, Web Mercator, 256 px per
 * world at zoom 0), the markers and the listeners; its view (MapCanvas, inside SupportMapFragment)
 * draws a grid and the markers, pans on a drag, and turns a tap into a LatLng: a tap on a
 * marker goes to OnMarkerClickListener (its info window opens unless that returns true), any
 * other tap to OnMapClickListener. There is no location source: the my-location button only calls
 * its listener.
 */
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationClickListener {
        void onMyLocationClick(Location location);
    }

    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;
    private static final double TILE = 256;

    final MapCanvas canvas;
    private final UiSettings uiSettings;
    final List<Marker> markers = new ArrayList<>();
    Marker infoWindowMarker;
    InfoWindowAdapter infoWindowAdapter;
    OnMapClickListener onMapClickListener;
    OnMarkerClickListener onMarkerClickListener;
    OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    OnMyLocationClickListener onMyLocationClickListener;
    boolean myLocationEnabled;
    private LatLng center = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;

    GoogleMap(MapCanvas canvas) {
        this.canvas = canvas;
        this.uiSettings = new UiSettings(canvas::updateButtons);
        canvas.map = this;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, m -> {
            infoWindowMarker = m;
            canvas.invalidate();
        });
        markers.add(marker);
        canvas.invalidate();
        return marker;
    }

    /** Removes every marker (and the open info window). */
    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        canvas.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        center = update.target;
        if (update.zoom != null) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
        canvas.invalidate();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // No permission check here; Google Maps throws SecurityException without a location
        // permission.
        myLocationEnabled = enabled;
        canvas.updateButtons();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        onMyLocationClickListener = listener;
    }

    UiSettings settings() {
        return uiSettings;
    }

    float zoom() {
        return zoom;
    }

    void zoomBy(float amount) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom + amount));
        canvas.invalidate();
    }

    /** Moves the camera so that the map follows a drag of dx, dy pixels. */
    void panBy(float dx, float dy) {
        double[] c = world(center);
        center = latLng(c[0] - dx, c[1] - dy);
        canvas.invalidate();
    }

    /** The point on the view (width w, height h) where the position is drawn. */
    PointF toScreen(LatLng position, int w, int h) {
        double[] p = world(position);
        double[] c = world(center);
        return new PointF((float) (p[0] - c[0] + w / 2.0), (float) (p[1] - c[1] + h / 2.0));
    }

    /** The position drawn at the point x, y of the view (width w, height h). */
    LatLng fromScreen(float x, float y, int w, int h) {
        double[] c = world(center);
        return latLng(c[0] + x - w / 2.0, c[1] + y - h / 2.0);
    }

    private double worldSize() {
        return TILE * Math.pow(2, zoom);
    }

    /** World pixel coordinates (x east, y south) of a position at the current zoom. */
    private double[] world(LatLng position) {
        double size = worldSize();
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, position.latitude))));
        return new double[]{(position.longitude + 180) / 360 * size,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    private LatLng latLng(double x, double y) {
        double size = worldSize();
        double n = Math.PI - 2 * Math.PI * y / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / size * 360 - 180);
    }
}
