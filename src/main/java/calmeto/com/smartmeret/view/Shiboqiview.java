/*
 * A MPAndroidChart LineChart subclass for one smoothed line. initview applies fixed styling:
 * bottom x-axis, left y-axis from zero, hidden right axis, a marker view on highlight, and a
 * square-form legend. setdata plots a list of floats with each point's x set to its index and
 * replaces any earlier data.
 */
package calmeto.com.smartmeret.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.ui.MyMarkerView;

import java.util.ArrayList;
import java.util.List;

public class Shiboqiview  extends LineChart {

    public Shiboqiview (Context context) {
        super(context);
    }

    public Shiboqiview (Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void initview(){
        removeAllViews();
        // Fills its parent with LinearLayout parameters, overriding any size given in XML.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                      LinearLayout.LayoutParams.MATCH_PARENT));
        setDrawGridBackground(false);
        getDescription().setText("");
        // An empty no-data text keeps the chart blank until setdata supplies points.
        setNoDataText("");
        setDrawMarkerViews(true);

        // enable touch gestures
        setTouchEnabled(true);

        // enable scaling and dragging
        setDragEnabled(true);
        setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        setPinchZoom(true);

        // getLegend returns the chart's single Legend, so l, l1 and mLegend below all configure
        // the same object.
        Legend l = getLegend();
        l.setEnabled(true);

        Legend l1 = getLegend();
        l1.setEnabled(true);

        XAxis x = getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);//设置x轴在底部
        x.setDrawGridLines(false);
        x.setAxisLineColor(getResources().getColor(R.color.black));
        x.setGridColor(Color.BLACK);
        x.setTextColor(getResources().getColor( R.color.black));
        x.setTextSize(10f);

        YAxis leftAxis = getAxisLeft();
        // The axis minimum is fixed at zero, so points below zero fall outside the drawn range.
        leftAxis.setStartAtZero(true);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.black));
        leftAxis.setTextColor(getResources().getColor( R.color.black));
        // Left-axis grid lines are drawn in a transparent color and so do not show.
        leftAxis.setGridColor(Color.TRANSPARENT);
        leftAxis.setTextSize(10f);
        leftAxis.setGridLineWidth(1f);
        YAxis rightAxis = getAxisRight();
        rightAxis.setEnabled(false);
        // The marker appears when a point is highlighted by touch.
        MyMarkerView mMarkerView = new MyMarkerView(getContext(), R.layout.custom_marker_view);
        setMarkerView(mMarkerView);

        //获取此图表的图例
        Legend mLegend = getLegend();
        //设置显示类型，LINE CIRCLE SQUARE EMPTY 等等 多种方式，查看LegendForm 即可
        mLegend.setForm(Legend.LegendForm.SQUARE);
        mLegend.setTextColor(getResources().getColor(R.color.gray));
        mLegend.setFormSize(9f);// 设置图例标签大小
        mLegend.setTextSize(15f);
        mLegend.setXEntrySpace(4f);// 设置图例实体之间延 X 轴的大小
    }
    /**
     * X values are point indexes: redata [3.0, 5.5] becomes entries (0, 3.0) and (1, 5.5). Labels
     * from keyName are not applied to the axis here.
     */
    public void setdata(List<String> keyName,List<Float> redata){

        List<Entry> paac1=new ArrayList<>();
        int len=redata.size();
        for(int i=0;i<len;i++){
            paac1.add(new Entry(i,redata.get(i)));
        }
        LineDataSet mLineDataSetData = new LineDataSet(paac1,"");
        mLineDataSetData.setValueTextColor(getResources().getColor(R.color.black));
        mLineDataSetData.setLineWidth(2f);
        mLineDataSetData.setValueTextSize(9f);
        mLineDataSetData.setFillAlpha(255);
        mLineDataSetData.setMode(LineDataSet.Mode.CUBIC_BEZIER);// 平滑点
        // With circles, value labels and fill off, only the cubic curve in the power color is
        // drawn.
        mLineDataSetData.setDrawCircles(false);
        mLineDataSetData.setDrawValues(false);
        mLineDataSetData.setDrawFilled(false);

        mLineDataSetData.setColor(getResources().getColor(R.color.power));// 数据线
        mLineDataSetData.setFillColor(getResources().getColor(R.color.power));
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(mLineDataSetData);
        LineData data = new LineData(dataSets);
        // setData replaces any earlier LineData; invalidate triggers the redraw.
        setData(data);
        invalidate();
    }
}
