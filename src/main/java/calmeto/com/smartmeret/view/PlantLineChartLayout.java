/*
 * Hosts one chart at a time, removing all children before each build. initmline draws a single
 * line in an MLineChart. When unitKey is "kw" it first rescales the data through
 * Utils.unitConversionFromList1, using the series maximum, and fills the area under the curve.
 * initView1 sets up a sinengMorlineview. reflash then rescales every series against the smallest
 * point across all of them, passes the result to that view, and records the unit that getUnit
 * returns. initView1 must run before reflash, because reflash uses mLineChart1 without a null
 * check.
 */
package calmeto.com.smartmeret.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import calmeto.com.smartmeret.bean.ChartDealBean;
import calmeto.com.smartmeret.bean.Kv;
import calmeto.com.smartmeret.bean.Morelinebean;
import calmeto.com.smartmeret.ui.MLineChart;
import com.calmeto.wificonfig.Link.util.L;
import calmeto.com.smartmeret.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlantLineChartLayout extends LinearLayout {

    private MLineChart mLineChart;
    private sinengMorlineview mLineChart1;
    private static final String UNIT_KW = "kw";
    /**
     * Stays null until a conversion succeeds; initmline's converted branch or reflash with a
     * parsable minimum sets it.
     */
    public String unit=null;
    public PlantLineChartLayout(Context context) {
        super(context);
    }

    public PlantLineChartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    public void initView1() {
        removeAllViews();
        mLineChart1 = new sinengMorlineview(getContext());
        addView(mLineChart1);
        mLineChart1.initview();
    }
    /**
     * 动态加入单线图表
     *
     * @param keyName
     * @param redata
     * @param unitKey 单位判断条件字段
     */
    public void initmline(List<String> keyName, List<Float> redata, String unitKey) {
        removeAllViews();
        mLineChart = new MLineChart(getContext());
        addView(mLineChart);

        // The comparison lower-cases unitKey, so "KW" and "Kw" also match; a null or empty key
        // gives false and the data is drawn unchanged.
        boolean isDrawFilled = !TextUtils.isEmpty(unitKey) && (unitKey.toLowerCase().equals(UNIT_KW));

        if (isDrawFilled) {
            // 当且仅当单位为kw时进行单位转换，否则不进行
            List<Kv> list = new ArrayList<>();
            // If redata is shorter than keyName, get throws; the catch keeps the pairs built so
            // far, so only the matching prefix is converted.
            try {
                for (int i = 0; i < keyName.size(); i++) {
                    Kv kv = new Kv(keyName.get(i), String.valueOf(redata.get(i)));
                    list.add(kv);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (redata != null && redata.size() > 0) {
                ChartDealBean chartDealBean;
                List<Kv> netKvConversied = null;
                String netValueString = String.valueOf(Collections.max(redata));//获得最大值

                chartDealBean = Utils.unitConversionFromList1(list, netValueString);
                // A null result falls through to the else branch, which draws the raw data with
                // the original unitKey.
                if (chartDealBean != null)
                    netKvConversied = chartDealBean.list;

                if (netKvConversied != null && netKvConversied.size() > 0) {
                    List<String> keyName1 = new ArrayList<>();
                    List<Float> listData1 = new ArrayList<>();

                    for (int i = 0; i < netKvConversied.size(); i++) {
                        Kv kv = netKvConversied.get(i);
                        String key = kv.getKey();
                        keyName1.add(key);

                        String val = kv.getVal();
                        listData1.add(Float.parseFloat(val));
                    }
                    // The unit field is updated only here, when conversion produced points.
                    unit=chartDealBean.unit;
                    mLineChart.initview(keyName1, listData1, "",chartDealBean.unit, true);
                } else {
                    mLineChart.initview(keyName, redata, "", unitKey, true);
                }
            } else {
                mLineChart.initview(keyName, redata, "", unitKey, true);
                // The early return skips setDrawFilled below, so an empty or null redata leaves
                // the chart's fill setting as MLineChart has it.
                return;
            }
        } else {
            mLineChart.initview(keyName, redata, "", unitKey, true);
        }

        mLineChart.setDrawFilled(isDrawFilled);// 单位为kw时填充曲线下方区域
    }

    /**
     * Takes each non-empty series' minimum Kv, then the minimum of those, parsed as a float. For
     * example, minima 3.5 and 1.2 give "1.2" as the reference for unit choice and conversion.
     */
    public void reflash(List<Morelinebean> li){
        List<Kv> ax=new ArrayList<>();
        for(int i=0;i<li.size();i++){
            List<Kv> kv=li.get(i).getKv();
            if(kv.size()>0){
                // Collections.min relies on Kv's natural ordering (by value as a number).
                ax.add(Collections.min(kv));
            }
        }
        // Remains null when every series is empty or the minimum does not parse; the series are
        // then passed through unconverted and unit keeps its old value.
        String minNetData=null;
        if(ax.size()>0){
            try {
                float f = Float.parseFloat(Collections.min(ax).getVal());
                minNetData=String.valueOf(f);
            }catch (NumberFormatException e){
               e.printStackTrace();
            }
        }
        L.e(" >>>最小值："+minNetData);
        List<Morelinebean> virtualMorelieData=new ArrayList<>();
        if(minNetData!=null){
            unit=Utils.getUnitByValue(minNetData);
            try {
                for(int i=0;i<li.size();i++){
                    Morelinebean morelinebean=li.get(i);
                    List<Kv> morlist=morelinebean.getKv();
                    // Beans are converted in place and the caller passes the same bean objects
                    // again on later redraws. The isUnitChange flag therefore keeps a bean from
                    // being rescaled a second time.
                    if(!morelinebean.isUnitChange()){
                        // The flag is set before conversion, so a bean whose conversion returns
                        // null is still marked and is never retried.
                        morelinebean.setUnitChange();
                        List<Kv> netKvConversied = Utils.unitConversionFromList(morlist,minNetData);
                        if (netKvConversied != null) {
                            morelinebean.setKv(netKvConversied);
                        }

                    }else {
                        morelinebean.setKv(morlist);
                    }
                    virtualMorelieData.add(morelinebean);
                }

            }catch (Exception e){
              e.printStackTrace();
              // On any failure the original beans are shown instead; beans already converted
              // before the failure keep their new values.
              virtualMorelieData.clear();
              virtualMorelieData.addAll(li);
            }
        }else {
            virtualMorelieData.addAll(li);
        }
        mLineChart1.setData(virtualMorelieData,"","");

    }
    public String getUnit() {
        return unit;
    }
}
