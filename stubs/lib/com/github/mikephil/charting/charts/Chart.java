/*
 * Stand-in for MPAndroidChart (not served by any registry): a chart is a View (a ViewGroup, so
 * callers may clear it) holding its data, description, legend and marker. No animation, no zoom.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends ViewGroup {
    protected T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    protected boolean touchEnabled = true;
    private IMarker marker;
    private boolean drawMarkers = true;
    protected Highlight highlight;
    protected Entry highlightedEntry;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setData(T data) {
        this.data = data;
        highlight = null;
        highlightedEntry = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Shown in the middle while the chart has no entries. */
    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setMarkerView(IMarker marker) {
        setMarker(marker);
    }

    public void setDrawMarkerViews(boolean enabled) {
        drawMarkers = enabled;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).layout(0, 0, r - l, b - t);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected boolean hasEntries() {
        return data != null && data.getEntryCount() > 0;
    }

    protected void text(float sizeDp, int color, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(sizeDp));
        paint.setColor(color);
        paint.setTextAlign(align);
    }

    protected void drawNoData(Canvas canvas) {
        if (noDataText == null || noDataText.isEmpty()) return;
        // The no-data text is drawn in a fixed colour here; the library draws it in orange by
        // default and lets setNoDataTextColor change it.
        text(12f, 0xFF3F9FE8, Paint.Align.CENTER);
        canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
    }

    /** The legend's height, 0 when it is off or has nothing to name. */
    protected float legendHeight(List<String> labels) {
        if (!legend.isEnabled() || labels.isEmpty()) return 0;
        return Math.max(dp(legend.getFormSize()), dp(legend.getTextSize())) + dp(8);
    }

    /** One row at the bottom: a mark of each colour followed by its label. */
    protected void drawLegend(Canvas canvas, List<String> labels, List<Integer> colors) {
        float height = legendHeight(labels);
        if (height == 0) return;
        float form = dp(legend.getFormSize());
        float baseline = getHeight() - dp(4);
        float x = dp(8);
        for (int i = 0; i < labels.size(); i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.get(i));
            canvas.drawRect(x, baseline - form, x + form, baseline, paint);
            x += form + dp(4);
            String label = labels.get(i) == null ? "" : labels.get(i);
            text(legend.getTextSize(), legend.getTextColor(), Paint.Align.LEFT);
            canvas.drawText(label, x, baseline, paint);
            x += paint.measureText(label) + dp(legend.getXEntrySpace());
        }
    }

    protected void drawDescription(Canvas canvas) {
        String text = description.getText();
        if (!description.isEnabled() || text == null || text.isEmpty()) return;
        text(description.getTextSize(), description.getTextColor(), Paint.Align.RIGHT);
        canvas.drawText(text, getWidth() - dp(4), getHeight() - dp(4), paint);
    }

    /** Lets the marker show the highlighted entry, at the given point of the view. */
    protected void drawMarker(Canvas canvas, float x, float y) {
        if (marker == null || !drawMarkers || highlight == null || highlightedEntry == null) return;
        marker.refreshContent(highlightedEntry, highlight);
        marker.draw(canvas, x, y);
    }
}
