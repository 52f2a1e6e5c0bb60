/*
 * Stand-in for MPAndroidChart (not served by any registry): draws each bar from 0 to its value,
 * BarData's width wide, with an optional shadow and the values above (or inside) the bars.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    @Override
    protected float xSpace() {
        // Pads the x range by half a bar on each side every time, as the library does only after
        // setFitBars(true); by default it leaves the outer bars cut in half.
        return data.getBarWidth() / 2f;
    }

    @Override
    protected boolean yIncludesZero() {
        return true;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = data.getBarWidth() / 2f;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            DataSet<?> set = data.getDataSet(i);
            for (int k = 0; k < set.getEntries().size(); k++) {
                Entry e = set.getEntries().get(k);
                float left = px(e.getX() - half);
                float right = px(e.getX() + half);
                float top = py(Math.max(e.getY(), 0));
                float bottom = py(Math.min(e.getY(), 0));
                paint.setStyle(Paint.Style.FILL);
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, content.top, right, content.bottom, paint);
                }
                paint.setColor(set.getColor(k));
                canvas.drawRect(left, top, right, bottom, paint);
                // A touched bar gets no highlight fill here, unlike the library, which paints it
                // in the set's highlight colour.
                if (set.isDrawValuesEnabled()) {
                    text(set.getValueTextSize(), set.getValueTextColor(), Paint.Align.CENTER);
                    float y = drawValueAboveBar ? top - dp(3) : top + dp(set.getValueTextSize()) + dp(2);
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), (left + right) / 2f, y, paint);
                }
            }
        }
    }
}
