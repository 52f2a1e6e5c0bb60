/*
 * Draws one bar series from two parallel lists and labels the X axis from the bars' whole-number x
 * values. initview sets up touch, axes, marker and legend, then builds the data and records each
 * bar's x in xData. The caller picks one of three formatters, each of which reads xData to produce
 * axis labels, and setXLabel fixes the label count and range. xData is filled only through
 * initview, so every formatter returns empty labels until that has run.
 */
package calmeto.com.smartmeret.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import calmeto.com.smartmeret.R;

import java.util.ArrayList;
import java.util.List;

public class MBarChart extends BarChart {
    /**
     * Holds one int per bar in data order; each data build clears and refills it, and all three
     * formatters read it.
     */
    public List<Integer> xData=new ArrayList<>();
    /**
     * Field initializers run after the BarChart constructor, so this holds the chart's own X axis,
     * used by every method below.
     */
    XAxis xAxis=getXAxis();

    public MBarChart(Context context) {
        this(context,null);
    }

    public MBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * xAxisValue needs at least as many entries as yAxisValue, each one an integer written as
     * text.
     */
    public void initview(List<String> xAxisValue, List<Float> yAxisValue,int color,String name,String danwei) {
        removeAllViews();
        // -1 is MATCH_PARENT for both width and height.
        setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
        setDrawBarShadow(false);
        setDrawValueAboveBar(true);
        getDescription().setText("");
        setNoDataText("无数据");//如果没有数据的时候，会显示这个，类似listview的emtpyview
        setPinchZoom(false);
        setDrawGridBackground(false);

        getAxisRight().setEnabled(false);
        getLegend().setEnabled(false);
        setScaleXEnabled(true); //是否支持X轴缩放
        setScaleYEnabled(false);  //同上

        setDoubleTapToZoomEnabled(false);//禁止双击缩放
        setTouchEnabled(true);  //可点击

        //设置X柱状图X轴底部的一些参数
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);//不绘制网格线
        xAxis.setAxisLineColor(getResources().getColor(R.color.black));//X轴线颜色
        // Color 0 is fully transparent.
        xAxis.setGridColor(0);
        xAxis.setTextColor(getResources().getColor(R.color.black));//X轴字体颜色
        xAxis.setTextSize(10f);//X轴字体大小
        xAxis.setGranularity(1f);
        //设置左部Y轴参数
        YAxis axisLeft = getAxisLeft();
        // Asks for six labels without forcing them, so the chart may pick a nearby count.
        axisLeft.setLabelCount(6,false);//6段划分即总共7条线
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);//Y值显示再chart外部
        axisLeft.setAxisLineColor(getResources().getColor(R.color.black));//Y轴线颜色
        axisLeft.setTextColor(getResources().getColor(R.color.black));//Y轴字体颜色
        axisLeft.setGridColor(0);
        axisLeft.setTextSize(10f);//Y轴字体大小
        axisLeft.setDrawGridLines(false);//不绘制网格线
        axisLeft.setGridLineWidth(2f);
        axisLeft.setAxisMinimum(0);//Y轴从0开始

        MyMarkerView myMarkerView = new MyMarkerView(getContext(), R.layout.custom_marker_view);
        myMarkerView.setChartView(this);//关联图表
        setMarker(myMarkerView);//点击或者滑动时，显示信息
        //设置图例参数
        Legend legend = getLegend();
        legend.setForm(Legend.LegendForm.SQUARE);
        // The legend was switched off above, so these settings take effect only if it is enabled
        // again.
        legend.setTextColor(getResources().getColor(R.color.white));
        legend.setFormSize(6);
        legend.setTextSize(5);
        legend.setXEntrySpace(6f);
        setData(xAxisValue, yAxisValue, color,name,danwei);
        invalidate();
         // A value text color of 0 is transparent, so bar values stay hidden even though drawing
         // above the bars is on.
         for (IDataSet iSet : ((BarData) getData())
                .getDataSets())

            iSet.setValueTextColor(0);
    }

    /**
     *
     * @param xAxisValue x值
     * @param yAxisValue y值
     * @param name 图例name
     * @param color 未使用
     * @param danwei 图例单位
     */
    private void setData(List<String> xAxisValue,List<Float> yAxisValue,int color ,String name,String danwei) {
        // Drops the previous call's x values so labels never mix two data sets.
        if (xData!=null&&xData.size()>0)
        xData.clear();
        ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
        for (int i = 0; i < yAxisValue.size(); i++) {
            // For example, xAxisValue ["1","2"] with yAxisValue [3.5, 4.0] gives bars (1, 3.5) and
            // (2, 4.0) and xData [1, 2]; text that is not an integer throws NumberFormatException.
            int xx=Integer.parseInt(xAxisValue.get(i));
            barEntries.add(new BarEntry(xx, yAxisValue.get(i)));
            xData.add(xx);
        }
        // The data set label is the name followed by the unit in parentheses, for example "Power
        // (kW)".
        BarDataSet barDataSet = new BarDataSet(barEntries, String.format("%s (%s)", name, danwei));
        barDataSet.setColor(getResources().getColor(R.color.power));//柱子颜色
        ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
        barDataSets.add(barDataSet);
        BarData barData = new BarData(barDataSets);
        barData.setValueTextSize(10);
        setData(barData);
        invalidate();
    }

    /**
     * With xData [1..31], axis value 4 sits at index 3 and shows "4", while value 5 sits at index
     * 4 and shows nothing, so only even values get labels.
     */
    public  void setMonthXAxisValueFormatter( ){
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The axis value is looked up in xData to find its entry's index, and a value
                // with no entry falls to index 0, which gets no label.
                int j=xData.indexOf((int) value);
                if (xData.size()==0)return "";
                if (j>xData.size()-1){
                    j=xData.size()-1;
                }else if(j<0){
                    j=0;
                }
                if (j%2==0)return "";//只显示奇数位置的标签
                return String.valueOf(xData.get(j));
            }
        } );
    }

    /**
     * Uses the axis value itself as an index into xData, clamped to its ends; with xData [1..12],
     * value 0 shows "1", 5 shows "6", and 20 is clamped to 11 and shows "12".
     */
    public  void setYearXAxisValueFormatter(){
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int j=(int) value;
                if (xData.size()==0)return "";
                if (j>xData.size()-1){
                    j=xData.size()-1;
                }else if(j<0){
                    j=0;
                }
                return String.valueOf(xData.get(j));
            }
        } );
    }
    public  void setTolXAxisValueFormatter(){
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int j=(int) value;
                if (xData.size()==0)return "";
                if (j>xData.size()-1){
                    j=xData.size()-1;
                }else if(j<0){
                    j=0;
                }
                return String.valueOf(xData.get(j));

            }
        } );
    }


    /**
     * Fixes the X range to min through max and asks for count labels, not forced; for example,
     * setXLabel(12, 0, 11) fits twelve bars at x 0 to 11.
     */
    public void setXLabel(int count,int min,int max){
        xAxis.setLabelCount(count);
        xAxis.resetAxisMinimum();
        xAxis.resetAxisMaximum();
        xAxis.setAxisMinimum(min);
        xAxis.setAxisMaximum(max);
    }
}
