/*
 * Stand-in for MPAndroidChart (not served by any registry): draws the slices of its one data set
 * around the centre (from the rotation angle, clockwise), with an optional hole, the value text
 * (percentages when asked) and slice labels; a drag turns it when rotation is on.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one pie from its first data set: each slice sweeps its share of the summed absolute
 * values, clockwise from rotationAngle, and is trimmed by the slice gap; then the hole, the value
 * and label texts at a middle radius, the legend and the description are drawn.
 */
public class PieChart extends Chart<PieData> {
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean usePercentValues;
    private boolean drawSliceText = true;
    private boolean drawCenterText = true;
    private int centerTextColor = Color.BLACK;
    private float centerTextSize = 12f;
    private float lastTouchAngle;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** In percent of the pie's radius: a half-transparent ring around the hole. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /** Slices' value texts get their percentage of the whole instead of the value. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    /** The centre text settings; this stand-in has no centre text to draw. */
    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasEntries()) {
            drawNoData(canvas);
            return;
        }
        PieDataSet set = data.getDataSets().get(0);
        List<PieEntry> entries = set.getEntries();
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        float total = 0;
        for (int i = 0; i < entries.size(); i++) {
            total += Math.abs(entries.get(i).getValue());
            labels.add(entries.get(i).getLabel());
            colors.add(set.getColor(i));
        }
        float legend = legendHeight(labels);
        float cx = getWidth() / 2f;
        float cy = (getHeight() - legend) / 2f;
        float radius = Math.min(getWidth(), getHeight() - legend) / 2f - dp(set.getSelectionShift()) - dp(4);
        if (radius <= 0) return;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        float angle = rotationAngle;
        float gap = (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = total == 0 ? 0 : Math.abs(entries.get(i).getValue()) / total * 360f;
            if (sweep > 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                float drawn = sweep > gap ? sweep - gap : sweep;
                canvas.drawArc(oval, angle + (sweep - drawn) / 2f, drawn, true, paint);
            }
            angle += sweep;
        }
        if (drawHole) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setAlpha(100);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setAlpha(255);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }

        float inner = drawHole ? radius * holeRadius / 100f : 0;
        float textRadius = inner + (radius - inner) * (drawHole ? 0.5f : 0.6f);
        angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sweep = total == 0 ? 0 : Math.abs(e.getValue()) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            angle += sweep;
            if (sweep == 0) continue;
            float x = cx + (float) Math.cos(mid) * textRadius;
            float y = cy + (float) Math.sin(mid) * textRadius;
            text(set.getValueTextSize(), set.getValueTextColor(), Paint.Align.CENTER);
            float line = dp(set.getValueTextSize()) + dp(2);
            if (set.isDrawValuesEnabled()) {
                float value = usePercentValues ? Math.abs(e.getValue()) / total * 100f : e.getValue();
                canvas.drawText(set.getValueFormatter().getPieLabel(value, e), x, y, paint);
                y += line;
            }
            if (drawSliceText && e.getLabel() != null && !e.getLabel().isEmpty()) {
                // Slice labels reuse the value text's size and colour here and sit one line under
                // the value, whereas the library styles them separately with its own entry label
                // colour and size.
                canvas.drawText(e.getLabel(), x, y, paint);
            }
        }
        drawLegend(canvas, labels, colors);
        drawDescription(canvas);
    }

    /** A drag around the centre turns the pie. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch here only turns the pie by the angle moved since the last event; it selects no
        // slice and stops when the finger lifts, whereas the library's pie also highlights a
        // tapped slice and by default keeps turning after a fling.
        if (!touchEnabled || !rotationEnabled) return super.onTouchEvent(event);
        float a = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            rotationAngle += a - lastTouchAngle;
            invalidate();
        }
        lastTouchAngle = a;
        return true;
    }
}
