/*
 * Wraps the library's line chart to draw a single series across an x range capped at 24. Callers
 * run initview with parallel x strings and y values; it styles the chart, axes, legend and marker,
 * then passes the points to the private setData, which builds one data set styled as a filled area
 * or as a plain line and redraws. setDrawFilled changes the fill on data already set, so it only
 * works after initview has run. The inner marker shows a touched point's x as an hour:minute text
 * next to its y value.
 */
package calmeto.com.smartmeret.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

public class MLineChart extends LineChart {
    /**
     * Kept for the inner MyMarkerView, whose constructor passes this outer field to MarkerView.
     */
    public Context context;

    public MLineChart(Context context) {
        this(context, null);
    }

    public MLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Each x string must parse as a float, and x must hold at least as many items as y; extra x
     * items are ignored. fillEnable picks between the filled-area style and the plain-line style
     * in setData.
     */
    public void initview(List<String> xPoints, List<Float> yPoints, String lineName,String unit,boolean fillEnable) {
        removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
        setDrawGridBackground(false);

        // no description text显示的文本
        setNoDataText("");
        // An empty description removes the chart's corner caption.
        getDescription().setText("");

        // enable touch gestures 是否可以触摸
        setTouchEnabled(true);

        // enable scaling and dragging 是否可以拖拽
        setDragEnabled(true);
        //是否可以缩放 x和y轴, 默认是true
        setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately 默认为x和y轴
        setPinchZoom(true);

        Legend legend = getLegend();
        legend.setEnabled(true);

        //自定义markerview
        MyMarkerView mMarkerView = new MyMarkerView(R.layout.custom_marker_view);
        // Gives the marker its chart, which MarkerView uses when placing itself during drawing.
        mMarkerView.setChartView(this);
        setMarker(mMarkerView);

        // XAxis
        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//X轴标签位置

        xAxis.setDrawGridLines(false);//不显示网格
        xAxis.setAxisLineColor(getResources().getColor(R.color.black));//X轴线颜色值
        xAxis.setGridColor(Color.BLACK);
        xAxis.setTextColor(getResources().getColor(R.color.black));//X轴标签字体颜色值
        xAxis.setTextSize(10f);//X轴标签字体大小
        // 只显示非零的偶数标签
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                // Blanks zero and odd positions, so 2 gives "2", 3 gives "" and 0 gives "".
                if ((int) value == 0 || (int) value % 2 != 0) return "";
                return String.valueOf((int) value);
            }
        });
        // With a maximum of 24 and a step of 1, only the even labels 2 to 24 show text after the
        // formatter runs.
        xAxis.setLabelCount(12);
        xAxis.setAxisMaximum(24f);
        xAxis.setGranularity(1f);


        // Y轴信息
        YAxis axis = getAxisLeft();
        //设置Y轴的Y坐标是否从0开始,设置为true一直是从0开始,设置为false是，最小值为最前面那个值
        axis.setStartAtZero(true);

        axis.setAxisLineColor(getResources().getColor(R.color.black));//Y轴线的颜色值
        axis.setTextColor(getResources().getColor(R.color.black));//Y轴label字体颜色值
        // A color int of 0 is fully transparent, so the left axis grid lines are not visible.
        axis.setGridColor(0);//网格线颜色
        axis.setTextSize(10f);//Y轴label字体大小

        //Y轴round 网格竖线粗细
        axis.setGridLineWidth(1f);
        //Y轴是否从0开始，就是负数根据点来
        axis.setAxisMinimum(.0f);
        // Only the left axis carries y labels.
        getAxisRight().setEnabled(false);
        getAxisLeft().setEnabled(true);

        // 设置交互样式  图表底部集合样式
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setTextColor(getResources().getColor(R.color.gray));
        legend.setFormSize(9f);
        //字体
        legend.setTextSize(15f);
        legend.setXEntrySpace(4f);

        // Runs last so the data is applied to a chart that is already styled.
        setData(xPoints, yPoints, lineName,unit,fillEnable);
    }

    /**
     * Reads the current LineData, so it needs data from an earlier initview.
     */
    public void setDrawFilled(boolean isa){
        LineData data = (LineData)getData();

        List<ILineDataSet> sets = data.getDataSets();

        for(ILineDataSet setItem:sets){
            ((ILineDataSet)setItem).setDrawFilled(isa);
        }
    }

    /**
     * Builds a single data set from the points and hands it to the library's setData(LineData).
     */
    private void setData(List<String> x, List<Float> y, String lineName, String unit,boolean fillEnable) {


        ArrayList<Entry> values = new ArrayList<Entry>();

        for (int a = 0; a < y.size(); a++) {
            // Each x string becomes the entry's x, so "13.5" places the point at 13.5.
            Entry entryobj = new Entry(Float.parseFloat(x.get(a)), y.get(a));
            values.add(entryobj);
        }

        // With an empty y list the chart still gets one point at (0, 0) rather than no data.
        if(values.size()==0){
            for (int a = 0; a < 1; a++) {
                Entry entryobj = new Entry(0, 0);
                values.add(entryobj);
            }
        }



        LineDataSet set1;
        // The legend label joins name and unit, so "Power" and "kW" give "Power (kW)".
        set1 = new LineDataSet(values, String.format("%s (%s)", lineName, unit));
        set1.setValueTextColor(getResources().getColor(R.color.black));

        set1.setLineWidth(2.0f);//折线宽度
        set1.setValueTextSize(9

        );//折线点字体大小
        // 255 makes the fill fully opaque.
        set1.setFillAlpha(255);

        // Filled mode hides circles and value text and uses the same color for line and fill.
        if (fillEnable){
            set1.setDrawCircles(false);
            set1.setDrawValues(false);

            set1.setDrawFilled(true);
            set1.setColor(getResources().getColor(R.color.power));
            set1.setFillColor(getResources().getColor(R.color.power));
        }

        else if (!fillEnable) {
            Log.e("mlinechart","meiyou dise");
            // Line mode draws small white circles at each point and no fill.
            set1.setDrawCircles(true);
            set1.setDrawFilled(false);
            set1.setCircleColor(Color.WHITE);
            set1.setHighLightColor(Color.WHITE);
            set1.setLineWidth(2.0f);
            set1.setCircleSize(1.2f);
            set1.setColor(getResources().getColor(R.color.qixiangline));
            set1.setDrawValues(false);
        }

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(set1);

        // Installs the data, then invalidate makes the chart redraw with it.
        setData(data);
        invalidate();
    }

    /**
     * Within MLineChart this inner class shadows the same-named class in this package, so initview
     * builds this one.
     */
    class MyMarkerView extends MarkerView {

        private final TextView vTime ;
        private final TextView vVal ;

        private static final float STOKE_WIDTH = 5f;  // 箭头笔划宽度

        public static final int ARROW_SIZE = 10;  // 箭头大小

        private MPPointF mOffset;

        MyMarkerView(int layoutResource) {
            super(context, layoutResource);
            vTime = (TextView)findViewById(R.id.tvContent);
            vVal = (TextView)findViewById(R.id.tvContent1);
        }

        @Override
        public MPPointF getOffsetForDrawingAtPoint(float xpos, float ypos) {
            //偏移量：水平方向为负的宽度一半，垂直方向为标记的高度

            if (mOffset == null) {


                // Computed once and reused: minus half the width centers the marker on the point,
                // and a positive y equal to its height shifts it down by its own height.
                mOffset = new MPPointF(-(getWidth() / 2), getHeight() );
            }
            return mOffset;
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // Appending "0" and padding builds a time text: x 8.5 gives "8.50", then "08.50",
            // shown as "08:50"; the digits after the point are shown as they are, not converted to
            // minutes.
            String tt=e.getX()+"0";
            String yy=e.getY()+"0";
            if(tt.substring(0,tt.indexOf(".")).length()==1){
                tt="0"+tt;
            }


            // Trims to five characters, so x 13.25 gives "13.250", cut to "13.25" and shown as
            // "13:25".
            if (tt.length()>5) tt=tt.substring(0,5);
            // The y text also gets a trailing "0", so 3.5 shows as "3.50".
            vVal.setText(yy);
            vTime.setText(tt.replace(".",":"));

            // Called after setting the text so MarkerView can lay out the view again with the new
            // content.
            super.refreshContent(e, highlight);
        }
    }

}
