/*
 * Shows a plant's generated energy as a two-slice pie chart of self-consumed and sold energy, plus
 * a total and two text readouts. init inflates the layout, finds the chart and labels, reads
 * PLANT_ID, draws a zero-valued pie and requests today's figures with standard 1. The response
 * handler parses both parts, rebuilds the pie through getPieChartData and reapplies initPieChart.
 * Slice labels go through contentsMap: getPieChartData fills it, keyed by each slice's
 * whole-number percentage, and the formatter reads it back.
 */
package calmeto.com.smartmeret.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class Generatedenergyview extends LinearLayout {

    private String tag="feifei";
    private String pid;
    private CustomProgressDialog dialog;
    private Context context;
    private  Calendar calendar = null;
    private PieChart mPieChart;
    private TextView total_tv;
    private TextView charself_con_tv;
    private TextView char_pur_tv;
    /**
     * Label texts indexed like the float array passed to getPieChartData: index 0 for
     * self-consumption, index 1 for sold energy.
     */
    public String[] contents = {getResources().getString(R.string.charself_con),getResources().getString(R.string.char_sold_en),};
    /**
     * Maps a slice's truncated percentage to its label; it is only ever added to, so keys from
     * earlier responses remain.
     */
    public Map<Integer,String> contentsMap = new HashMap<>();

    public Generatedenergyview(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public Generatedenergyview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.generatedenergy_mian, this);
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.loading),
                R.drawable.frame);
        calendar = Calendar.getInstance();
        mPieChart= (PieChart) findViewById(R.id.bar_char);
        total_tv = (TextView) findViewById(R.id.total_tv);
        char_pur_tv = (TextView) findViewById(R.id.char_pur_tv);
        charself_con_tv = (TextView) findViewById(R.id.charself_con_tv);
        pid= SharedPreferencesUtils.getData(context,"PLANT_ID");
        String[] contents = {//
                getResources().getString(R.string.char_pur),// 充电量,publics_chargedEnergy
                getResources().getString(R.string.charself_con),// 自用电量
        };
        // Starts with two zero slices so the chart has data and colors before the first response
        // replaces them.
        PieData mPieData = getPieData( new int[]{0, 0});
        initPieChart(mPieChart,mPieData);
        //发电量分析  //standard=1表示当天数据
        queryAmmeterPlantGeneratedEm(1,Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
    }

    /**
     * Configures the chart and attaches the data. It runs once from init and again after each
     * successful response with the new data.
     */
    private void initPieChart(PieChart mPieChart, PieData mPieData) {
            mPieChart.setHoleRadius(180);//(半径)
            mPieChart.setTransparentCircleRadius(0);//设置PieChart内部透明圆的半径长度
            mPieChart.setDrawSliceText(true);
            mPieChart.getDescription().setText("");
            mPieChart.setDrawCenterText(false);  //饼状图中间可以添加文字

            mPieChart.setDrawHoleEnabled(false);
            mPieChart.setRotationAngle(0);//初始旋转角度

            mPieChart.setCenterTextColor(0);
            mPieChart.setCenterTextSize(13);
            // 可以手动旋转
            mPieChart.setRotationEnabled(true);
            mPieChart.setData(mPieData);
            // 显示成百分比
        mPieChart.setUsePercentValues(true);
        mPieChart.getLegend().setEnabled(false);
            mPieChart.invalidate();
    }

    /**
     * Builds one slice per value, holding its share of total as a percentage clamped to 0..100, or
     * 0 for every slice when total is 0. For example, self 30 and sold 10 give a total of 40, so
     * the slices hold 75 and 25 and are labelled 30.0kWh(75.0%) and 10.0kWh(25.0%). contentsMap
     * then maps 75 and 25 to the self-consumption and sold labels.
     */
    private PieData getPieChartData(float[] offlinedata, float total) {
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>(); //创建数据集
        float distuibute=0;
        for(int i=0;i<offlinedata.length;i++){
            float proportion = offlinedata[i];
            if(total!=0){
                // The ratio goes through Utils.decimalDeal as text and is parsed back, so the
                // stored percentage carries whatever rounding that helper applies.
                distuibute = Float.parseFloat(Utils.decimalDeal(  ((proportion/total)*100)+""));
            } else{
                distuibute = 0;
            }
            if(distuibute>100){
                distuibute = 100;
            }else if(distuibute<0){
                distuibute = 0;
            }
            // Keyed by the whole-number part of the percentage, the same form that getPieLabel
            // looks up.
            contentsMap.put((int)distuibute,contents[i]);
            entries.add(new PieEntry(distuibute,proportion+"kWh("+distuibute+"%)" ));
        }


        PieDataSet pieDataSet = new PieDataSet(entries,"");
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Colors follow slice order: dark orange for the first slice and yellow for the second,
        // matching getPieData.
        colors.add(getResources().getColor(R.color.darkorange));
        colors.add(getResources().getColor(R.color.yellow));

        pieDataSet.setColors(colors);
        pieDataSet.setValueTextSize(12f);  //数值的大小
        //******************************************
        // 在图上绘制内容，即扇形部分内部的内容，如数字，或者百分比
        //******************************************
        pieDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getPieLabel(float percent, PieEntry data) {
                String str = contentsMap.get((int)percent);
                if(str==null){
                    return "";
                }else{
                    return str;
                }
            }
        });
        pieDataSet.setValueTextColor(Color.WHITE);	//设置百分比文字颜色   百分比内容
        PieData pieData = new PieData(pieDataSet);
        pieData.setDrawValues(true);
        return pieData;
    }

    /**
     * Builds the placeholder pie, with one entry per int value and the slice index attached as the
     * entry's data.
     */
    private PieData getPieData(int[] data) {
        ArrayList<String> xValues = new ArrayList<String>();// xVals用来表示每个饼块上的内容
        for (int i = 0; i < data.length; i++) {
            xValues.add("");
        }

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();// yVals用来表示封装每个饼块的实际数据
        for (int i = 0; i < data.length; i++) {
            int value =data[i];
            entries.add(new PieEntry(data[i],i));
        }

        PieDataSet pieDataSet = new PieDataSet(entries,"");
        pieDataSet.setSliceSpace(0f);
        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(getResources().getColor(R.color.darkorange));
        colors.add(getResources().getColor(R.color.yellow));
        pieDataSet.setColors(colors);
        // Converts 5 dp to pixels; on a 320 dpi screen, 320 / 160 * 5 gives a 10 px selection
        // shift.
        float px = getResources().getDisplayMetrics().densityDpi / 160f * 5;
        pieDataSet.setSelectionShift(px);
        PieData pieData = new PieData(pieDataSet);

        pieData.setValueTextSize(12f);
        return pieData;
    }

    /**
     * 发电量分析图表数据
     */
    public void queryAmmeterPlantGeneratedEm(int standard,String date) {
        // Same padding as in the energy analysis query: standard 3 adds -01, standard 4 adds
        // -01-01, and other standards pass the date unchanged.
        switch (standard) {
            case 3:
                date += "-01";
                break;
            case 4:
                date += "-01-01";
                break;
            default:
                break;
        }

        String str = Misc.printf2Str(//
                "&action=queryAmmeterPlantGeneratedEm&plantid=%s&standard=%s&date=%s", pid, standard,
                date);

        String url = Utils.venderfomaturl(context,str);
        Log.e(tag,">>>>>>>>"+url);
        Utils.showDialogSilently(dialog);
        OkhttpUtil.okHttpGet(url,new CallBackUtil.CallBackString(){
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, ">>>>>>>>fial");
                Utils.dimissDialogSilently(dialog);
            }

            @Override
            public void onResponse(String response) {
                Log.e(tag, ">>>>>>>>" + response);
                Utils.dimissDialogSilently(dialog);
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("desc");
                    // Only an ERR_NONE reply updates the chart and texts; other replies leave the
                    // previous display.
                    if(code.equals("ERR_NONE")) {
                        JSONObject dat = json.optJSONObject("dat");
                        String generated = Utils.decimalDeal(dat.optString("generated"));
                        total_tv.setText(generated+"kWh");
                        JSONObject self = dat.optJSONObject("self");
                        String self_en = self.optString("valG");
                        String self_valP = Utils.decimalDeal(self.optString("valP"));
                        // Non-numeric text makes Float.parseFloat throw NumberFormatException, and
                        // the catch below then skips the rest of the update. The self amount is
                        // parsed from the raw valG, while the sold amount is parsed from the
                        // decimalDeal result.
                        float self_valP_f = Float.parseFloat(self_valP);
                        float self_en_f = Float.parseFloat(self_en);
                        self_en = Utils.decimalDeal(self_en);
                        charself_con_tv.setText(self_en+"kWh "+self_valP+"%");
                        JSONObject sold = dat.optJSONObject("sold");
                        String sold_en = Utils.decimalDeal(sold.optString("valG"));
                        String sold_valp = Utils.decimalDeal(sold.optString("valP"));
                        float sold_valp_f = Float.parseFloat(sold_valp);
                        float sold_en_f = Float.parseFloat(sold_en);
                        // The pie total is the sum of self-consumed and sold energy, not the
                        // generated figure shown in total_tv, so the two slices share 100% between
                        // them.
                        PieData mPieData = getPieChartData(new float[]{self_en_f,sold_en_f},(self_en_f+sold_en_f));
                        initPieChart(mPieChart,mPieData);
                        char_pur_tv.setText(sold_en+"kWh "+sold_valp+"%");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },tag);
    }
}
