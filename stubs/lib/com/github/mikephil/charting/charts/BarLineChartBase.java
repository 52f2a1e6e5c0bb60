/*
 * Stand-in for MPAndroidChart (not served by any registry): what line and bar charts share: the x
 * axis under the data, the left (and right) y axis with labels from their formatters, grid lines,
 * legend, and the marker at the entry nearest to a touch.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * On by default in this stub, while the library starts with the grid background off, so a
     * chart that never calls setDrawGridBackground gets the grey fill only here.
     */
    private boolean drawGridBackground = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    /** Where the data is drawn, in view pixels. */
    protected final RectF content = new RectF();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Gesture switches: kept, but this stand-in has no zoom; a drag moves the highlight. */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    /** Half a bar for bar charts, so the outer bars fit. */
    protected float xSpace() {
        return 0f;
    }

    /** Whether 0 belongs to the y range (bars grow from it). */
    protected boolean yIncludesZero() {
        return false;
    }

    protected abstract void drawData(Canvas canvas);

    protected float px(float x) {
        return content.left + (x - xAxis.shownMin) / (xAxis.shownMax - xAxis.shownMin) * content.width();
    }

    protected float py(float y) {
        return content.bottom - (y - axisLeft.shownMin) / (axisLeft.shownMax - axisLeft.shownMin) * content.height();
    }

    private List<String> legendLabels() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < data.getDataSets().size(); i++) labels.add(data.getDataSet(i).getLabel());
        return labels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasEntries()) {
            drawNoData(canvas);
            return;
        }
        float[] r = data.getRange();
        float yMin = yIncludesZero() ? Math.min(r[2], 0) : r[2];
        float yMax = yIncludesZero() ? Math.max(r[3], 0) : r[3];
        xAxis.calculate(r[0] - xSpace(), r[1] + xSpace());
        axisLeft.calculate(yMin, yMax);
        // Both y axes get the same range, that of all data sets, and py always maps on the left
        // axis; the library works out the right axis from the sets bound to it by their axis
        // dependency and plots those sets on that axis.
        axisRight.calculate(yMin, yMax);

        List<String> labels = legendLabels();
        float pad = dp(6);
        float left = pad + (axisLeft.isEnabled() ? widestLabel(axisLeft) + pad : 0);
        float right = getWidth() - pad - (axisRight.isEnabled() ? widestLabel(axisRight) + pad : dp(8));
        float bottom = getHeight() - pad - legendHeight(labels) - (xAxis.isEnabled() ? dp(xAxis.getTextSize()) + pad : 0);
        content.set(left, pad + dp(4), right, bottom);
        if (content.width() <= 0 || content.height() <= 0) return;

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawGrid(canvas);
        int saved = canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restoreToCount(saved);
        drawAxes(canvas);
        drawLegend(canvas, labels, legendColors());
        drawDescription(canvas);
        if (highlightedEntry != null) drawMarker(canvas, px(highlightedEntry.getX()), py(highlightedEntry.getY()));
    }

    private List<Integer> legendColors() {
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < data.getDataSets().size(); i++) colors.add(data.getDataSet(i).getColor(0));
        return colors;
    }

    private float widestLabel(AxisBase axis) {
        text(axis.getTextSize(), axis.getTextColor(), Paint.Align.LEFT);
        float widest = 0;
        for (float v : axis.labelPositions) widest = Math.max(widest, paint.measureText(axis.getLabel(v)));
        return widest;
    }

    private void drawGrid(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(xAxis.getGridColor());
            paint.setStrokeWidth(dp(xAxis.getGridLineWidth()));
            for (float v : xAxis.labelPositions) canvas.drawLine(px(v), content.top, px(v), content.bottom, paint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            paint.setColor(axisLeft.getGridColor());
            paint.setStrokeWidth(dp(axisLeft.getGridLineWidth()));
            for (float v : axisLeft.labelPositions) canvas.drawLine(content.left, py(v), content.right, py(v), paint);
        }
    }

    private void drawAxes(Canvas canvas) {
        if (xAxis.isEnabled()) {
            line(canvas, xAxis.getAxisLineColor(), content.left, content.bottom, content.right, content.bottom);
            text(xAxis.getTextSize(), xAxis.getTextColor(), Paint.Align.CENTER);
            // The x labels always go under the data here; the library's x axis sits at the top
            // unless its position is set.
            float baseline = content.bottom + dp(4) + dp(xAxis.getTextSize());
            for (float v : xAxis.labelPositions) canvas.drawText(xAxis.getLabel(v), px(v), baseline, paint);
        }
        if (axisLeft.isEnabled()) {
            line(canvas, axisLeft.getAxisLineColor(), content.left, content.top, content.left, content.bottom);
            yLabels(canvas, axisLeft, content.left - dp(6), Paint.Align.RIGHT);
        }
        if (axisRight.isEnabled()) {
            line(canvas, axisRight.getAxisLineColor(), content.right, content.top, content.right, content.bottom);
            yLabels(canvas, axisRight, content.right + dp(6), Paint.Align.LEFT);
        }
    }

    private void yLabels(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        text(axis.getTextSize(), axis.getTextColor(), align);
        for (float v : axis.labelPositions) canvas.drawText(axis.getLabel(v), x, py(v) + dp(axis.getTextSize()) / 3f, paint);
    }

    private void line(Canvas canvas, int color, float x0, float y0, float x1, float y1) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(color);
        canvas.drawLine(x0, y0, x1, y1, paint);
    }

    /** A touch (and, when dragging is on, a drag) highlights the entry nearest to it along x. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasEntries() || content.isEmpty()) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && dragEnabled)) {
            highlightNearest(event.getX());
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (action == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    private void highlightNearest(float touchX) {
        float best = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            DataSet<?> set = data.getDataSet(i);
            for (Entry e : set.getEntries()) {
                float d = Math.abs(px(e.getX()) - touchX);
                if (d < best) {
                    best = d;
                    highlightedEntry = e;
                    highlight = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        invalidate();
    }
}
