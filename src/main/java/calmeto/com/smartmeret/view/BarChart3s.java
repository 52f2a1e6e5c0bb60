/*
 * Draws up to four bar series as side-by-side groups, one group per x position, and keeps the x
 * values in xDatas to label the axis and the tap marker. Call initview once to set up the axes,
 * legend and marker, then call setdata for each refresh. setdata copies the x values, builds and
 * groups the bars, and uses setViewStyle to pick the axis range and label formatter from the
 * VIEW_MODE preference. The axis formatters and MyMarkerView read the xDatas field at draw time,
 * so they show the values from the latest setdata call.
 */
package calmeto.com.smartmeret.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BarChart3s extends BarChart {
    public Context context;
    /**
     * Copy of the x values from the last setdata call. The formatters and the marker index it by
     * bar position, not by x value.
     */
    List<Integer> xDatas = new ArrayList<Integer>();//底部X轴显示的值
    /**
     * Fetched once in the constructor, so every method configures the same axis object.
     */
    XAxis xAxis;
    boolean isDrawMonthXLabel;

    public BarChart3s(Context context) {
        this(context, null);
    }

    public BarChart3s(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        xAxis = getXAxis();
    }

    //图表初始化
    public void initview() {
        removeAllViews();
        // -1 for both width and height is MATCH_PARENT, so the chart fills its LinearLayout
        // parent.
        setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        setDrawBarShadow(false);//每个二级条形背景(-1:0的条形,非-1的条形是数字是多少就会背景占多大)
        setDrawValueAboveBar(true);//值顶部显示
        getDescription().setText("");//不显示描述
        setNoDataText("");//没有数据显示的文字
        setPinchZoom(false);//xy轴不可同时缩放
        setDrawMarkerViews(true);//当点击的时候是否显示MarkerView控件
        setDrawGridBackground(false);//绘制背景
        getAxisRight().setEnabled(false);//右边Y轴
        Legend legend = getLegend();
        legend.setEnabled(true);
        setScaleXEnabled(true);
        setScaleYEnabled(false);//y轴缩放
        setDoubleTapToZoomEnabled(false);//双击缩放
        // 设置格式
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//X轴位置
        xAxis.setDrawGridLines(false); //垂直网格线
        xAxis.setAxisLineColor(getResources().getColor(R.color.black));
        xAxis.setGridColor(getResources().getColor(R.color.black));
        xAxis.setTextSize(10);//文字显示大小
        xAxis.setGranularity(1);//两个区间的间隔大小，1是一格（正整数）
        // 设置Y轴格式
        YAxis axisLeft = getAxisLeft();
        // Passing false makes six a target rather than a forced count, so the library may choose a
        // nearby count of round steps.
        axisLeft.setLabelCount(6, false); // Y轴标签数量
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);//Y轴的样式，是在里面还是外面
        axisLeft.setValueFormatter(new ValueFormatter() {

            //格式化刻度值
            public String getFormattedValue(float v) {
                String d;
                // -0 is the int zero and compares equal to both 0.0f and -0.0f, so a negative-zero
                // tick prints as "0.00" rather than "-0.00". Any other value gets two decimals,
                // e.g. 12.5 becomes "12.50".
                if (v == -0) {
                    d = "0";
                } else {
                    d = "" + v;
                }
                return String.format("%.2f", Float.parseFloat(d));
            }

        });
        axisLeft.setSpaceTop(15);//最高的刻度顶部的空隙
        axisLeft.setAxisLineColor(getResources().getColor(R.color.black));
        axisLeft.setGridColor(getResources().getColor(R.color.black));
        axisLeft.setTextSize(10);//文字显示大小
        axisLeft.setDrawGridLines(false); //水平网格线
        axisLeft.setGridLineWidth(2);
        // The legend ends up disabled, so the form and text settings below only take effect if it
        // is enabled again.
        legend = getLegend();
        legend.setEnabled(false);//不显示标识
        legend.setForm(Legend.LegendForm.SQUARE);//标识图像样式
        legend.setTextColor(getResources().getColor(R.color.white));//标识文字颜色
        legend.setFormSize(6);//标识图像大小
        legend.setTextSize(5);//标识文字大小
        legend.setXEntrySpace(6);//标识的间距
        axisLeft.setTextColor(getResources().getColor(R.color.black));
        xAxis.setTextColor(getResources().getColor(R.color.black));
        // Centred labels sit in the middle of each x unit. setdata makes each bar group exactly
        // one unit wide, so each label falls under its group.
        xAxis.setCenterAxisLabels(true);
        // The marker shows the tapped bar's x label and value. It is the only place values appear,
        // because setdata hides the value labels.
        MyMarkerView mv = new MyMarkerView(R.layout.custom_marker_view);
        mv.setChartView(this); // For bounds control
        setMarker(mv);

    }

    //填充图表数据
    public void setdata(List<Integer> xDatas, List<Float> datas, List<Float> datas2, List<Float> datas3, List<Float> data41) {
        // min starts at 0 and only drops for negative values. It ends as the lowest negative value
        // across all four series, or 0 when none is negative.
        float min = 0;
        boolean isGtLessZero = false;
        // The field is cleared and refilled rather than replaced, so it holds a copy of the
        // caller's list. Below this point, xDatas means the parameter, which shadows the field.
        if (this.xDatas != null && this.xDatas.size() > 0) {
            this.xDatas.clear();
        }

        if (this.xDatas != null && xDatas.size() > 0) {
            this.xDatas.addAll(xDatas);
        }
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        ArrayList<BarEntry> yVals2 = new ArrayList<>();
        ArrayList<BarEntry> yVals3 = new ArrayList<>();
        ArrayList<BarEntry> yVals4 = new ArrayList<>();
        // Each series is read by index and paired with the x value at the same index, so no series
        // may be longer than xDatas; series may differ in length from each other. Example: datas
        // [3, -2] with xDatas [1, 2] gives entries (1, 3) and (2, -2) and sets min to -2.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i) < 0) {
                isGtLessZero = true;
                min = Math.min(min, datas.get(i));
            }
            yVals1.add(new BarEntry(xDatas.get(i), datas.get(i)));
        }

        for (int i = 0; i < datas2.size(); i++) {
            if (datas2.get(i) < 0) {
                isGtLessZero = true;
                min = Math.min(min, datas2.get(i));
            }
            yVals2.add(new BarEntry(xDatas.get(i), datas2.get(i)));
        }

        for (int i = 0; i < datas3.size(); i++) {
            if (datas3.get(i) < 0) {
                isGtLessZero = true;
                min = Math.min(min, datas3.get(i));
            }
            yVals3.add(new BarEntry(xDatas.get(i), datas3.get(i)));
        }

        for (int i = 0; i < data41.size(); i++) {
            if (data41.get(i) < 0) {
                isGtLessZero = true;
                min = Math.min(min, data41.get(i));
            }
            yVals4.add(new BarEntry(xDatas.get(i), data41.get(i)));
        }
        // With no negatives the axis starts at 0. Otherwise it starts at the lowest value, e.g. -5
        // when the smallest entry is -5, so negative bars are not cut off.
        if (!isGtLessZero) {
            getAxisLeft().setAxisMinimum(0);
        } else {
            getAxisLeft().setAxisMinimum(min);
        }

        // Runs before setData so the axis range and formatter are already in place when the chart
        // redraws.
        setViewStyle(xDatas);
        BarDataSet set1;
        BarDataSet set2;
        BarDataSet set3;
        BarDataSet set4;
        // All four sets get the same label, " (kWh)", and differ only by colour. Set labels only
        // appear in the legend, which initview disables.
        set1 = new BarDataSet(yVals1, String.format("%s (%s)", "", "kWh"));
        set1.setColor(getResources().getColor(R.color.skyblue));
        set2 = new BarDataSet(yVals2, String.format("%s (%s)", "", "kWh"));
        set2.setColor(getResources().getColor(R.color.peru));
        set3 = new BarDataSet(yVals3, String.format("%s (%s)", "", "kWh"));
        set3.setColor(getResources().getColor(R.color.green));

        set4 = new BarDataSet(yVals4, String.format("%s (%s)", "", "kWh"));
        set4.setColor(getResources().getColor(R.color.red));
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        dataSets.add(set2);
        dataSets.add(set3);
        dataSets.add(set4);
        BarData data = new BarData(set1, set2, set3, set4);
        // Zero text size and a transparent colour hide the value labels on the bars.
        data.setValueTextSize(0);//数据值
        data.setValueTextColor(Color.TRANSPARENT);//数据值颜色
        // With four sets, each bar is 0.7 / 4 = 0.175 wide. Grouping with groupSpace 0.3 and
        // barSpace 0 then makes each group 4 × 0.175 + 0.3 = 1.0 wide.
        data.setBarWidth(0.7f / dataSets.size());
        // groupBars rewrites each entry's x, laying group i over [i, i + 1) starting from 0. The
        // integer part of a bar's x is therefore its index into xDatas, which the formatters and
        // marker rely on. Example: the first bar of group 2 sits at 2 + 0.15 + 0.0875 = 2.2375.
        data.groupBars(0, 0.3f, 0);
        // 设置数据
        setData(data);
        invalidate();
    }

    /**
     * Chooses label count, x range and formatter from the stored view mode, and an unknown mode
     * changes nothing. In month and total modes an empty list returns early, which leaves the
     * previous range and formatter in place.
     */
    private void setViewStyle(List<Integer> xDatas) {
        int viewMode = SharedPreferencesUtils.getInt(context, "VIEW_MODE");// 日 0  周 1  月 2  年 3  总 4
        int size = xDatas.size();
        switch (viewMode) {
            case 0: // 天
                isDrawMonthXLabel = false;
                // Day mode: 12 labels over 0 to 24, each showing the position itself rather than
                // an xDatas value.
                setXLabel(12, 0, 24);
                setxAxisNoral();
                break;
            case 1: // 周

                isDrawMonthXLabel = false;
                setXLabel(7, 0, 7);
                setWeekXAxisValueFormatter();
                break;
            case 2: // 月
                isDrawMonthXLabel = true;
                if (size <= 0) return;
                // The last x value sets both the label count and the axis maximum, e.g. 31 for a
                // month whose last x value is 31.
                Integer lable = xDatas.get(size - 1);
                if (lable > 28) {
                    setXLabel(lable, 0, lable);
                } else {
                    setXLabel(lable, 0, lable);
                }

                setMonthXAxisValueFormatter();
                break;
            case 3: // 年
                isDrawMonthXLabel = false;
                setXLabel(12, 0, 12);
                setYearXAxisValueFormatter();
                break;
            case 4: // 总
                isDrawMonthXLabel = false;
                if (size <= 0) return;
                setXLabel(size, 0, size);
                setTolXAxisValueFormatter();
                break;
        }

    }

    /**
     * Fixing the minimum and maximum stops the axis from fitting itself to the data, so the range
     * stays the same whatever values are plotted.
     */
    public void setXLabel(int labelCount, int min, int max) {
        xAxis.setLabelCount(labelCount); // 显示的个数
        xAxis.resetAxisMinimum();
        xAxis.resetAxisMaximum();
        xAxis.setAxisMinimum(min);
        xAxis.setAxisMaximum(max);
    }


    public void setWeekXAxisValueFormatter() {
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                // The position is truncated and clamped into xDatas. A value past the last group
                // shows the last x value, a negative one shows the first, and an empty list gives
                // a blank label.
                int pos = (int) v;
                if (xDatas.size() == 0)
                    return "";
                if (pos > xDatas.size() - 1) {
                    pos = xDatas.size() - 1;
                } else if (pos < 0) {
                    pos = 0;
                }
                String xLabel = xDatas.get(pos) + "";
                return xLabel;
            }
        });
    }

    public void setMonthXAxisValueFormatter() {
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                int pos = (int) v;
                if (xDatas.size() == 0)
                    return "";
                if (pos > xDatas.size() - 1) {
                    pos = xDatas.size() - 1;
                } else if (pos < 0) {
                    pos = 0;
                }
                // Only odd positions get a label: positions 1, 3 and 5 show xDatas[1], xDatas[3]
                // and xDatas[5], and even ones are blank, so a full month's labels do not crowd.
                String xLabel = pos % 2 == 0 ? "" : (xDatas.get(pos) + "");
                return xLabel;
            }
        });
    }

    public void setYearXAxisValueFormatter() {
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                int pos = (int) v;
                if (xDatas.size() == 0)
                    return "";
                if (pos > xDatas.size() - 1) {
                    pos = xDatas.size() - 1;
                } else if (pos < 0) {
                    pos = 0;
                }
                String xLabel = xDatas.get(pos) + "";
                return xLabel;
            }
        });
    }

    /**
     * Same clamped lookup as the week formatter. Total mode differs only in the label count and
     * range, both set to the number of x values.
     */
    public void setTolXAxisValueFormatter() {
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                int pos = (int) v;
                if (xDatas.size() == 0)
                    return "";
                if (pos > xDatas.size() - 1) {
                    pos = xDatas.size() - 1;
                } else if (pos < 0) {
                    pos = 0;
                }
                String xLabel = xDatas.get(pos) + "";
                return xLabel;
            }
        });
    }

    public void setxAxisNoral() {
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                int pos = (int) v;
                // Position 0 is left blank, so day-mode labels start at 1.
                if (pos == 0) {
                    return "";// 隐藏第一个
                } else {
                    return pos + "";
                }
            }
        });
    }


    /**
     * Tap marker with two text views: the bar's x label from xDatas and its value.
     */
    class MyMarkerView extends MarkerView {

        public static final int ARROW_SIZE = 10;
        private final TextView vTime;
        private final TextView vVal;
        private MPPointF mOffset;

        private static final float STOKE_WIDTH = 5;

        MyMarkerView(int customLayoutId) {
            super(context, customLayoutId);

            vTime = findViewById(R.id.tvContent);
            vVal = findViewById(R.id.tvContent1);


        }

        @Override
        public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {

            // halfHeight holds the full height, so the offset puts the marker's bottom edge at the
            // point and centres it horizontally. It is computed on the first call and then reused,
            // so later size changes are not reflected.
            int halfWidth = getWidth() / 2;
            int halfHeight = getHeight();
            if (mOffset == null) {
                // center the marker horizontally, above the point
                mOffset = new MPPointF(-halfWidth, -halfHeight);
            }

            return mOffset;
        }

        @Override
        public void refreshContent(Entry entry, Highlight highlight) {
            // The value gets one decimal, e.g. 12.36 becomes "12.4".
            DecimalFormat df = new DecimalFormat("########0.0");
            // The float x is turned into a string and cut at the dot, which truncates it. For
            // example, 2.2375 becomes "2" and selects xDatas[2], the group index set by groupBars.
            String timeStr = entry.getX() + "";
            String valStr = df.format(entry.getY());
            if (timeStr.indexOf(".") != -1) {
                timeStr = timeStr.substring(0, timeStr.indexOf("."));
            }
            Integer str = xDatas.get(Integer.parseInt(timeStr));
            vVal.setText(valStr);
            vTime.setText(str + "");
            // The super call runs last so the marker measures and lays itself out with the new
            // text.
            super.refreshContent(entry, highlight);
        }

    }



}
