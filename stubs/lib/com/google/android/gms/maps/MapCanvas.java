/*
 * Stand-in for Google Maps (com.google.android.gms.maps, not served by any registry): the view
 * of the plain map (see GoogleMap): a grid that moves with it, markers, one info window, zoom and my-location
 * buttons; taps become LatLng, drags pan.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Draws the plain map's grid, markers and single info window, and turns touches into pans, marker
 * clicks and map clicks; unlike Google Maps it offers no pinch or double-tap zoom, so only the
 * buttons change the zoom.
 */
class MapCanvas extends FrameLayout {
    private static final int PIN = 24;
    private static final float GRID = 64;
    GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private final Button zoomIn;
    private final Button zoomOut;
    private final Button myLocation;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    MapCanvas(Context context) {
        super(context);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextSize(28);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        myLocation = button(buttons, "\u25CE", v -> {
            if (map.onMyLocationButtonClickListener != null) {
                // The return value is ignored and nothing else happens, unlike Google Maps, which
                // moves the camera to the user's location when the listener returns false.
                map.onMyLocationButtonClickListener.onMyLocationButtonClick();
            }
        });
        zoomIn = button(buttons, "+", v -> map.zoomBy(1));
        zoomOut = button(buttons, "\u2212", v -> map.zoomBy(-1));
        addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
    }

    private static Button button(LinearLayout parent, String text, OnClickListener click) {
        Button b = new Button(parent.getContext());
        b.setText(text);
        b.setOnClickListener(click);
        b.setVisibility(GONE);
        parent.addView(b);
        return b;
    }

    void updateButtons() {
        UiSettings s = map.settings();
        myLocation.setVisibility(map.myLocationEnabled && s.myLocationButton ? VISIBLE : GONE);
        zoomIn.setVisibility(s.zoomControls ? VISIBLE : GONE);
        zoomOut.setVisibility(s.zoomControls ? VISIBLE : GONE);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        int w = getWidth();
        int h = getHeight();
        c.drawColor(Color.rgb(0xE8, 0xEE, 0xE4));
        if (map == null) {
            return;
        }
        paint.setColor(Color.rgb(0xC8, 0xD2, 0xC4));
        PointF origin = map.toScreen(new LatLng(85.0511, -180), w, h);
        for (float x = (origin.x % GRID + GRID) % GRID; x < w; x += GRID) {
            c.drawLine(x, 0, x, h, paint);
        }
        for (float y = (origin.y % GRID + GRID) % GRID; y < h; y += GRID) {
            c.drawLine(0, y, w, y, paint);
        }
        for (Marker m : map.markers) {
            PointF p = map.toScreen(m.getPosition(), w, h);
            Bitmap icon = m.getOptions().getIconBitmap();
            if (icon != null) {
                c.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), paint);
            } else {
                paint.setColor(Color.RED);
                c.drawCircle(p.x, p.y - PIN, PIN / 2f, paint);
                c.drawLine(p.x, p.y - PIN, p.x, p.y, paint);
            }
        }
        if (map.infoWindowMarker != null) {
            drawInfoWindow(c, map.infoWindowMarker, w, h);
        }
    }

    private void drawInfoWindow(Canvas c, Marker marker, int w, int h) {
        PointF p = map.toScreen(marker.getPosition(), w, h);
        View custom = null;
        if (map.infoWindowAdapter != null) {
            custom = map.infoWindowAdapter.getInfoWindow(marker);
            if (custom == null) {
                custom = map.infoWindowAdapter.getInfoContents(marker);
            }
        }
        float top = p.y - 2 * PIN;
        if (custom != null) {
            custom.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
            custom.layout(0, 0, custom.getMeasuredWidth(), custom.getMeasuredHeight());
            c.save();
            c.translate(p.x - custom.getMeasuredWidth() / 2f, top - custom.getMeasuredHeight());
            custom.draw(c);
            c.restore();
        } else if (marker.getTitle() != null && !marker.getTitle().isEmpty()) {
            float tw = paint.measureText(marker.getTitle());
            paint.setColor(Color.WHITE);
            c.drawRect(p.x - tw / 2 - 8, top - 40, p.x + tw / 2 + 8, top, paint);
            paint.setColor(Color.BLACK);
            c.drawText(marker.getTitle(), p.x - tw / 2, top - 10, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (map == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    dragging = map.settings().scrollGestures;
                }
                if (dragging) {
                    map.panBy(ev.getX() - lastX, ev.getY() - lastY);
                }
                lastX = ev.getX();
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && Math.hypot(ev.getX() - downX, ev.getY() - downY) <= touchSlop) {
                    tap(ev.getX(), ev.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y) {
        int w = getWidth();
        int h = getHeight();
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker m = map.markers.get(i);
            PointF p = map.toScreen(m.getPosition(), w, h);
            Bitmap icon = m.getOptions().getIconBitmap();
            float half = icon == null ? PIN / 2f : icon.getWidth() / 2f;
            float height = icon == null ? PIN * 1.5f : icon.getHeight();
            if (Math.abs(x - p.x) <= half && y <= p.y && y >= p.y - height) {
                if (map.onMarkerClickListener == null || !map.onMarkerClickListener.onMarkerClick(m)) {
                    // A false return opens the info window without also centring the camera on the
                    // marker, unlike Google Maps, which does both.
                    m.showInfoWindow();
                }
                return;
            }
        }
        // A tap off every marker leaves any open info window open, unlike Google Maps, which
        // closes it.
        if (map.onMapClickListener != null) {
            map.onMapClickListener.onMapClick(map.fromScreen(x, y, w, h));
        }
    }
}
