/*
 * Holds one chart at a time. initbarchart replaces the children with a single-series MBarChart,
 * and duibiintview replaces them with a BarChart3s that reflash later fills with four series.
 * reflash writes only to the BarChart3s from the most recent duibiintview call, so that method has
 * to run first or barChart3s is still null.
 */
package calmeto.com.smartmeret.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import calmeto.com.smartmeret.bean.Kv;
import calmeto.com.smartmeret.ui.MBarChart;

import java.util.ArrayList;
import java.util.List;

public class PlantBarChartLayout extends LinearLayout {

    private MBarChart mBarChart;
    private BarChart3s barChart3s;

    public PlantBarChartLayout(Context context) {
        super(context);
    }

    public PlantBarChartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void duibiintview() {
        removeAllViews();
        barChart3s = new BarChart3s(getContext());
        addView(barChart3s);
        barChart3s.initview();

    }

    /**
     * Clears any earlier chart and hands the x labels, y values and num to MBarChart.initview,
     * with empty strings for its last two arguments.
     */
    public void initbarchart( List<String> xValues,
                             List<Float> yValues , int num){
        removeAllViews();
        mBarChart = new MBarChart(getContext());
        addView(mBarChart);
        mBarChart.initview(xValues,yValues,num,"","");
    }
    /**
     * 刷新界面
     */
    public void reflash(List<Kv> fileds, List<Kv> usearrs,
                        List<Kv> net3rodatas, List<Kv> net1radatas) {
        // X positions come from the keys of the first non-empty list, checked in the order fileds,
        // usearrs, net3rodatas, net1radatas. For example, if fileds has keys 1, 2 and 3, those
        // become the x values even when another list is longer.
        List<Integer> xvalues = new ArrayList<>();
        List<Float> usevalues = new ArrayList<>();
        List<Float> addvalues = new ArrayList<>();
        List<Float> toaddvalues = new ArrayList<>();
        List<Float> toxxvalues = new ArrayList<>();

        if (fileds.size() != 0) {
            for (int i=0;i<fileds.size();i++){
                // Keys must be integer text and values must be float text; otherwise
                // Integer.parseInt or Float.parseFloat throws NumberFormatException out of this
                // method.
                xvalues.add( Integer.parseInt(fileds.get(i).getKey()) );
            }
        }else if (usearrs.size() != 0) {
            for (int i=0;i<usearrs.size();i++){
                xvalues.add( Integer.parseInt(usearrs.get(i).getKey()) );
            }
        }else if (net3rodatas.size()!= 0) {
            for (int i=0;i<net3rodatas.size();i++){
                xvalues.add( Integer.parseInt(net3rodatas.get(i).getKey()) );
            }
        }else if (net1radatas.size() != 0) {
            for (int i=0;i<net1radatas.size();i++){
                xvalues.add( Integer.parseInt(net1radatas.get(i).getKey()) );
            }
        }

        // Each list's values are converted separately, so a series can be shorter than xvalues or
        // empty.
        for(int i=0;i<fileds.size();i++){
            usevalues.add(Float.parseFloat(fileds.get(i).getVal()));
        }
        for(int i=0;i<usearrs.size();i++){
            addvalues.add(Float.parseFloat(usearrs.get(i).getVal()) );
        }
        for(int i=0;i<net3rodatas.size();i++){
            toaddvalues.add(Float.parseFloat(net3rodatas.get(i).getVal()) );
        }
        for(int i=0;i<net1radatas.size();i++){
            toxxvalues.add(Float.parseFloat(net1radatas.get(i).getVal()) );
        }
        barChart3s.setdata( xvalues,  usevalues,  addvalues,
         toaddvalues,  toxxvalues);
    }
}
