/*
 * Configures an MPAndroidChart line chart for one day of hourly readings and fills it with one
 * filled curve per series. initview must run first, because it sets up touch handling, both axes
 * and the marker, and stores the left axis in leftAxis, which setData later adjusts; calling
 * setData before it dereferences a null axis. setData turns each Morelinebean's key/value strings
 * into chart points and hands every set to the chart in one LineData. The inner marker view shows
 * a touched point's x as a clock-style time and its y as plain text.
 */
package calmeto.com.smartmeret.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.Morelinebean;
import calmeto.com.smartmeret.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class sinengMorlineview extends LineChart {

    /**
     * Assigned only in initview; setData reads it to decide whether the value axis is pinned at
     * zero.
     */
    public YAxis leftAxis;
    public Context context;

    public sinengMorlineview(Context context) {
        this(context,null);
    }

    public sinengMorlineview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept so the inner marker view, which has no context of its own, can inflate its layout.
        this.context = context;
    }

    public void initview(){
        removeAllViews();
        ViewGroup.LayoutParams LayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        setLayoutParams(LayoutParams);
        setDrawGridBackground(false);
        getDescription().setText("");
        setNoDataText("");
        setTouchEnabled(true);// 是否可以触摸
        setDragEnabled(true);// 是否可以拖拽
        setScaleEnabled(false);// 是否可以缩放
        setPinchZoom(true);
        Legend l = getLegend();
        l.setEnabled(false);

        // The marker is drawn over the chart when a point is highlighted; setChartView lets it
        // know the chart's bounds.
        MyMarkerView mv = new MyMarkerView(R.layout.custom_marker_view);
        mv.setChartView(this); // For bounds control
        setMarker(mv); // Set the marker to the chart

        XAxis x = getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);//X轴的位置
        x.setDrawGridLines(false);

        x.setAxisLineColor(getResources().getColor(R.color.black));
        x.setGridColor(getResources().getColor(R.color.black));
        x.setTextColor(getResources().getColor(R.color.black));//X轴字体颜色
        x.setTextSize(10f);

        // 只显示非零的偶数小时
        x.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Labels are decided on the truncated whole hour, so 0 gives an empty label, 4
                // gives "4" and 3 gives an empty label.
                int i = (int) value;
                if(i == 0)
                    return "";
                else if (i % 2 == 0)
                    return String.valueOf(i);
                else
                    return "";
            }
        });
        // Caps the hour axis at 24, and granularity 1 keeps label steps at whole hours so the
        // formatter's int cast sees whole numbers.
        x.setLabelCount(12);
        x.setAxisMaximum(24);
        x.setGranularity(1);

        leftAxis = getAxisLeft();
        leftAxis.setAxisLineColor(getResources().getColor(R.color.black));//轴颜色
        leftAxis.setTextColor(getResources().getColor(R.color.black));//字体颜色
        leftAxis.setGridColor(getResources().getColor(R.color.black));//网格颜色
        leftAxis.setTextSize(10f);//字体大小
        leftAxis.setDrawGridLines(false);

        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return Utils.decimalDeal(String.valueOf(value));
            }
        });

        YAxis rightAxis = getAxisRight();
        rightAxis.setEnabled(false);
        getAxisLeft().setEnabled(true);
    }

    /**
     * Read only in setData; when it is null or empty the caller's defaultUnit is used instead.
     */
    public String unit;

    public String getUnit() {
        return unit;
    }

    /**
     *
     * @param povalues 各条曲线的数据
     * @param title 标题
     * @param defaultUnit 默认单位
     */
    public void setData(List<Morelinebean> povalues,String title,String defaultUnit){
        List<String> x = new ArrayList<String>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        // Declared outside the loop, so once any series has a negative value later series also
        // leave the axis floor free, while an empty series sets it back to false.
        boolean isMinus = false;
        for (int i = 0; i < povalues.size(); i++){

            List<Entry> yValues = new ArrayList<Entry>();

            // An empty series still gets one point at (0, 0), so its data set is never empty.
            if(povalues.get(i).getKv().size() > 0){
                for (int j = 0; j < povalues.get(i).getKv().size(); j++){
                    // Both key and value are strings; the key becomes the x value in hours and the
                    // value the y value, and a non-numeric string throws NumberFormatException.
                    Float fl = Float.valueOf(povalues.get(i).getKv().get(j).getVal());
                    yValues.add(new Entry(Float.parseFloat(povalues.get(i).getKv().get(j).getKey()),fl));
                    if (fl < 0) {
                        isMinus = true;
                    }
                }
            }else{
                isMinus = false;
                yValues.add(new Entry(0,0));
            }

            // This runs on every pass, so the axis settings chosen for the last series are the
            // ones left in place.
            if (!isMinus) {
                leftAxis.setAxisMinimum(0f);
                leftAxis.setStartAtZero(true);
            } else {
                leftAxis.setStartAtZero(false);
            }

            // For title "Power" with unit empty and defaultUnit "kW" the label reads "Power (kW)".
            LineDataSet set1 = new LineDataSet(yValues, String.format("%s (%s)", title,
                    !TextUtils.isEmpty(unit) ? unit : defaultUnit));

            set1.setValueTextColor(Color.BLACK);//设置字体颜色
            set1.setValueTextSize(0f);//设置字体大小
            set1.setFillAlpha(80);
            set1.setDrawCircles(false);
            set1.setCircleColor(Color.TRANSPARENT);
            set1.setLineWidth(1.8f);

            // Only the first four series get a set colour by their index; a fifth or later one
            // keeps the data set's default colour.
            if(i == 0)
                set1.setColor(Color.parseColor("#00a0e9"));
            else if(i == 1)
                set1.setColor(Color.parseColor("#f19149"));
            else if(i == 2)
                set1.setColor(Color.parseColor("#22ac38"));
            else if(i == 3)
                set1.setColor(getResources().getColor(R.color.light_red));
            set1.setDrawValues(true);
            set1.setDrawFilled(true);
            dataSets.add(set1); // add the datasets

        }

        // All sets are handed over in one LineData, and invalidate redraws the chart with them.
        LineData data = new LineData(dataSets);

        // set data
        setData(data);
        invalidate();
    }

    class MyMarkerView extends MarkerView {


        private final TextView vTime,vVal;
        private MPPointF mOffset;
        public static final int ARROW_SIZE = 10;
        private static final float STOKE_WIDTH = 5.0f;

        MyMarkerView(int layoutResource) {
            super(context, layoutResource);
            vTime = (TextView) findViewById(R.id.tvContent);
            vVal = (TextView) findViewById(R.id.tvContent1);
        }

        @Override
        public MPPointF getOffsetForDrawingAtPoint(float xpos, float ypos) {

            // The offset is computed once from the marker's size on first draw and reused
            // afterwards, placing the marker centred above the point.
            if (mOffset == null) {
                // center the marker horizontally, above the point
                mOffset = new MPPointF(-(getWidth() / 2), -getHeight());
            }

            return mOffset;
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {

            // Example: x 9.5 becomes "9.50", the part before the dot is one digit so it is padded
            // to "09.50", cut to five characters and shown as "09:50"; the fractional digits are
            // shown as they are, not converted to minutes.
            String hour = e.getX() + "0";
            String val = e.getY() + "0";
            int index_hour = hour.indexOf(".");
            if(hour.substring(0,index_hour).length() == 1)
                hour = "0"+hour;

            // Longer results such as "13.250" from x 13.25 are cut to "13.25" before the dot
            // becomes a colon.
            int end_index = hour.length() > 5 ? 5 : hour.length();
            hour = hour.substring(0,end_index);
            vVal.setText(val);
            hour = hour.replace(".",":");
            vTime.setText(hour);
            super.refreshContent(e, highlight);
        }
    }
}
