/*
 * Stand-in for MPAndroidChart (not served by any registry): draws each line data set as a straight
 * or smoothed line, with its fill, point circles and values as the set asks.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int i = 0; i < data.getDataSets().size(); i++) {
            LineDataSet set = (LineDataSet) data.getDataSet(i);
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) continue;
            Path line = new Path();
            float lastX = 0, lastY = 0;
            for (int k = 0; k < entries.size(); k++) {
                float x = px(entries.get(k).getX());
                float y = py(entries.get(k).getY());
                if (k == 0) {
                    line.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float mid = (lastX + x) / 2f;
                    line.cubicTo(mid, lastY, mid, y, x, y);
                } else {
                    line.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
            }
            if (set.isDrawFilledEnabled()) {
                float base = py(Math.max(getAxisLeft().shownMin, Math.min(0, getAxisLeft().shownMax)));
                Path fill = new Path(line);
                fill.lineTo(lastX, base);
                fill.lineTo(px(entries.get(0).getX()), base);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor(0));
            canvas.drawPath(line, paint);

            for (Entry e : entries) {
                float x = px(e.getX());
                float y = py(e.getY());
                // Circles are solid here; the library by default punches a hole in each circle, in
                // the hole colour.
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, dp(set.getCircleSize()), paint);
                }
                // Values are drawn however many entries there are, while the library stops drawing
                // them once the chart holds its maximum visible count, 100 by default.
                if (set.isDrawValuesEnabled()) {
                    text(set.getValueTextSize(), set.getValueTextColor(), Paint.Align.CENTER);
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), x, y - dp(5), paint);
                }
            }
            if (highlight != null && highlight.getDataSetIndex() == i && highlightedEntry != null) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(1));
                paint.setColor(set.getHighLightColor());
                float x = px(highlightedEntry.getX());
                float y = py(highlightedEntry.getY());
                canvas.drawLine(x, content.top, x, content.bottom, paint);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
    }
}
