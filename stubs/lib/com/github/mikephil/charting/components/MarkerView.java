/*
 * Stand-in for MPAndroidChart (not served by any registry): a marker made of a layout, drawn at
 * the touched point (moved by getOffsetForDrawingAtPoint, kept inside the chart).
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout implements IMarker {
    private final MPPointF offset = new MPPointF(0, 0);
    private Chart<?> chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    /** The chart it is drawn on, whose bounds keep the marker inside. */
    public void setChartView(Chart<?> chart) {
        chartView = chart;
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        return offset;
    }

    /** Called with the touched entry before each draw, to put it into the layout's views. */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
    }

    /** Sizes the layout to its content, then draws it at the point moved by the offset. */
    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        // Measured on every draw here, since refreshContent does nothing; in MPAndroidChart
        // refreshContent measures and lays out the view.
        measureAndLayout();
        MPPointF off = getOffsetForDrawingAtPoint(posX, posY);
        float left = posX + off.x;
        float top = posY + off.y;
        if (chartView != null) {
            left = Math.max(0, Math.min(left, chartView.getWidth() - getWidth()));
            top = Math.max(0, Math.min(top, chartView.getHeight() - getHeight()));
        }
        int saved = canvas.save();
        canvas.translate(left, top);
        draw(canvas);
        canvas.restoreToCount(saved);
    }

    private void measureAndLayout() {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
