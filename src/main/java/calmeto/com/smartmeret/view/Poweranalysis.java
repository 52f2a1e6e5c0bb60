/*
 * Shows one day's generated, consumed, sold and purchased energy for the plant stored under
 * "PLANT_ID" as four lines in a PlantLineChartLayout. The constructor inflates the layout,
 * prepares the multi-line chart, wires four toggle icons and requests today's data. The parser
 * fills showlindata in fixed order: 0 generated, 1 consumed, 2 sold, 3 purchased. It then copies
 * those beans into linedata as the master set. Each toggle either puts an empty series at its
 * index or restores the master bean, then redraws. After each load, the y-axis label shows the
 * unit the chart computed.
 */
package calmeto.com.smartmeret.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.Kv;
import calmeto.com.smartmeret.bean.Morelinebean;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.utils.ChartUtils;
import com.calmeto.wificonfig.Link.util.L;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class Poweranalysis extends LinearLayout{
    private Context context;
    private PlantLineChartLayout linchart;
    /**
     * Master series from the last successful load, index-aligned with showlindata; toggles restore
     * visible lines from here.
     */
    private List<Morelinebean> linedata=new ArrayList<>();
    /**
     * What the chart draws; a hidden line's slot holds a bean with an empty Kv list.
     */
    private List<Morelinebean> showlindata=new ArrayList<>();

    private ImageView gener_cb,consum_cb,sold_cb,pur_cb;
    /**
     * Each flag is true while its line is visible; the constructor and setdefultdata start all
     * four as visible.
     */
    private boolean gener_se=true;
    private boolean con_se=true;
    private boolean sold_se=true;
    private boolean pur_se=true;
    /**
     * Used as the log tag and also passed to OkhttpUtil.okHttpGet as the request tag.
     */
    private String tag="feifei";
    private Calendar calendar=null;
    private String pid;
    private TextView yUnit,xunit;
    private CustomProgressDialog dialog;
    public Poweranalysis(Context context) {
        super(context);
        this.context = context;
        init();
    }
    public Poweranalysis(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    private void init(){
        View.inflate(getContext(), R.layout.poweranalysis_main, this);

        calendar=Calendar.getInstance();
        // The plant id is read once here; a later change to the stored value reaches getalldata
        // only in a new instance.
        pid= SharedPreferencesUtils.getData(context,"PLANT_ID");
        linchart= (PlantLineChartLayout) findViewById(R.id.line_char);
        gener_cb= (ImageView) findViewById(R.id.gener_cb);
        consum_cb= (ImageView) findViewById(R.id.consum_cb);
        sold_cb= (ImageView) findViewById(R.id.sold_cb);
        pur_cb= (ImageView) findViewById(R.id.pur_cb);
        xunit = (TextView) findViewById(R.id.xunit);
        yUnit = (TextView) findViewById(R.id.unit);
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.loading), R.drawable.frame);
        // Must come before getalldata, because the response handler calls reflash on the view that
        // initView1 creates.
        linchart.initView1();
        setonclik();
        String date=Utils.DateFormat("yyyy-MM-dd", calendar.getTime());
        getalldata(date);

    }
    private void setonclik(){
        gener_cb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag and icon flip even when the guards below return early, such as a tap
                // before any data has loaded.
                gener_se=!gener_se;
                if(gener_se){
                    gener_cb.setBackground(getResources().getDrawable(R.drawable.generated));
                    Morelinebean morelinebean=new Morelinebean();
                    if(linedata.size()==0)
                        return;
                    // Restores the same bean object as the master list; it is already marked
                    // converted, so reflash does not rescale it again.
                    morelinebean=linedata.get(0);
                    showlindata.set(0,morelinebean);
                    linchart.reflash(showlindata);
                }else {
                    gener_cb.setBackground(getResources().getDrawable(R.drawable.generated_low));
                    Morelinebean morelinebean=new Morelinebean();
                    // An empty series is skipped when reflash looks for the minimum, so hiding a
                    // line can change the unit of the others.
                    morelinebean.setKv(new ArrayList<Kv>());
                    if(showlindata.size()==0)
                        return;
                    showlindata.set(0,morelinebean);
                    linchart.reflash(showlindata);
                }
            }
        });
        // Same pattern as the generated toggle, acting on slot 1.
        consum_cb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                con_se=!con_se;
                if(con_se){
                    consum_cb.setBackground(getResources().getDrawable(R.drawable.consum));
                    Morelinebean morelinebean=new Morelinebean();
                    if(linedata.size()==0)
                        return;
                    morelinebean=linedata.get(1);
                    showlindata.set(1,morelinebean);
                    linchart.reflash(showlindata);
                }else {
                    consum_cb.setBackground(getResources().getDrawable(R.drawable.consum_low));
                    Morelinebean morelinebean=new Morelinebean();
                    morelinebean.setKv(new ArrayList<Kv>());
                    if(showlindata.size()==0)
                        return;
                    showlindata.set(1,morelinebean);
                    linchart.reflash(showlindata);
                }
            }
        });
        // Same pattern, acting on slot 2.
        sold_cb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sold_se=!sold_se;
                if(sold_se){
                    sold_cb.setBackground(getResources().getDrawable(R.drawable.sold));
                    Morelinebean morelinebean=new Morelinebean();
                    if(linedata.size()==0)
                        return;
                    morelinebean=linedata.get(2);
                    showlindata.set(2,morelinebean);
                    linchart.reflash(showlindata);
                }else {
                    sold_cb.setBackground(getResources().getDrawable(R.drawable.sold_low));
                    Morelinebean morelinebean=new Morelinebean();
                    morelinebean.setKv(new ArrayList<Kv>());
                    if(showlindata.size()==0)
                        return;
                    showlindata.set(2,morelinebean);
                    linchart.reflash(showlindata);
                }
            }
        });
        // Same pattern, acting on slot 3.
        pur_cb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pur_se=!pur_se;
                if(pur_se){
                    pur_cb.setBackground(getResources().getDrawable(R.drawable.pur));
                    Morelinebean morelinebean=new Morelinebean();
                    if(linedata.size()==0)
                        return;
                    morelinebean=linedata.get(3);
                    showlindata.set(3,morelinebean);
                    linchart.reflash(showlindata);
                }else {
                    pur_cb.setBackground(getResources().getDrawable(R.drawable.pur_low));
                    Morelinebean morelinebean=new Morelinebean();
                    morelinebean.setKv(new ArrayList<Kv>());
                    if(showlindata.size()==0)
                        return;
                    showlindata.set(3,morelinebean);
                    linchart.reflash(showlindata);
                }
            }
        });
    }
    /**
     * Only the flags and icons are reset; showlindata is left as is. Lines hidden earlier stay
     * hidden until getalldata rebuilds both lists with all four series.
     */
    public void setdefultdata(){
        pur_se=true;
         sold_se=true;
         con_se=true;
         gener_se=true;
        pur_cb.setBackground(getResources().getDrawable(R.drawable.pur));
        sold_cb.setBackground(getResources().getDrawable(R.drawable.sold));
        consum_cb.setBackground(getResources().getDrawable(R.drawable.consum));
        gener_cb.setBackground(getResources().getDrawable(R.drawable.generated));
    }

    /*得到所有统计数据*/
    public void getalldata(String date){
        // Covers the whole day from midnight to the last second; date must already be in
        // yyyy-MM-dd form to match what init passes.
        String date1=date+" 00:00:00";
        String date2=date+" 23:59:59";
        try {
            // Encoding is needed for the space and colons; UTF-8 is a charset every Java platform
            // supports, so the catch does not run.
            date1 = URLEncoder.encode(date1, "UTF-8");
            date2 = URLEncoder.encode(date2, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final String url1 = Misc.printf2Str("&action=queryAmmeterPlantEnergyEm&plantid=%s&sdate=%s&edate=%s&precision=5",
                pid, date1, date2);

        final String url = Utils.venderfomaturl(context, url1);
        L.e(url);
        // The dialog is shown before the request and dismissed in both callbacks, so neither path
        // leaves it open.
        Utils.showDialogSilently(dialog);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
              Log.d(tag,">>>>>>>>fial");
              Utils.dimissDialogSilently(dialog);
            }

            @Override
            public void onResponse(String response) {
                Log.e(tag,">>>>>>>>"+response);
                Utils.dimissDialogSilently(dialog);
                // On failure nothing is parsed, so the chart and both lists keep the previous
                // day's data.
                getjsonarry(response);

            }
        },tag);

    }
    /*解析数据，依次为发电、用电、售电、购电*/
    private void getjsonarry(String j){
        try {
            JSONObject jsonObject=new JSONObject(j);
            String desc=jsonObject.optString("desc");
            // Any other desc value leaves the lists and chart untouched.
            if(desc.equals("ERR_NONE")){
                // Both lists are cleared before parsing. If any of the four objects is missing,
                // optJSONObject returns null and the next call throws. The catch then leaves
                // linedata empty, so restore toggles return early.
                showlindata.clear();
                linedata.clear();
                JSONObject jsonObject1=jsonObject.optJSONObject("dat");
                JSONObject jsonObject2=jsonObject1.optJSONObject("generated");
                JSONArray array=jsonObject2.optJSONArray("chart");
                // The order of these four calls sets the indexes that the toggle handlers use.
                setlistdata(array);

                JSONObject jsonObject22=jsonObject1.optJSONObject("consumed");
                JSONArray array2=jsonObject22.optJSONArray("chart");
                setlistdata(array2);

                JSONObject jsonObject23=jsonObject1.optJSONObject("sold");
                JSONArray array23=jsonObject23.optJSONArray("chart");
                setlistdata(array23);

                JSONObject jsonObject24=jsonObject1.optJSONObject("purchased");
                JSONArray array24=jsonObject24.optJSONArray("chart");
                setlistdata(array24);
                // linedata receives the same bean objects, not copies. Conversion and the
                // isUnitChange flag set by reflash therefore apply to both lists.
                linedata.addAll(showlindata);
                linchart.reflash(linedata);
                // Read after reflash because reflash sets the unit; a null unit leaves the label's
                // previous text.
                String unit=linchart.getUnit();
                if(unit!=null)yUnit.setText(unit);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Builds one series from a chart array. Each key is reformatted through
     * ChartUtils.getXChartTime and each val is kept as its string. The series is appended to
     * showlindata, so call order decides its index. An empty array yields a bean with an empty
     * list.
     */
    private void setlistdata(JSONArray array){
        Morelinebean morelinebean=new Morelinebean();
        List<Kv> torul=new ArrayList<>();
        for(int i=0;i<array.length();i++){
            Kv kv=new Kv();
            kv.setKey(ChartUtils.getXChartTime(array.optJSONObject(i).optString("key")));
            kv.setVal(array.optJSONObject(i).optString("val"));
            torul.add(kv);
        }
        morelinebean.setKv(torul);
        showlindata.add(morelinebean);
    }

}
