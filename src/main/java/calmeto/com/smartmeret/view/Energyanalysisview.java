/*
 * Shows a plant's energy analysis as two lists: five labelled rows of energy and money totals on
 * top, and five labelled indicator rows below. init inflates the layout, reads PLANT_ID from
 * shared preferences, binds both adapters and fills the row titles through initlistdata. It then
 * requests today's data with standard 1. queryAmmeterPlantAnalyEm fetches the figures over HTTP,
 * and its callback writes them into the existing beans by position before refreshing both
 * adapters. The response handling therefore depends on the row order that initlistdata sets up.
 */
package calmeto.com.smartmeret.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.adapter.EnergyanalysisBean;
import calmeto.com.smartmeret.adapter.EnergyanalysisbuttomAdapter;
import calmeto.com.smartmeret.adapter.Energyanalysistopadapter;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import com.calmeto.wificonfig.Link.util.L;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class Energyanalysisview extends LinearLayout {

    private String tag="feifei";
    /**
     * Plant id read once in init; every request built by queryAmmeterPlantAnalyEm carries this
     * value.
     */
    private String pid;
    private TextView kwhunit_tv;
    private TextView moneyunit_tv;
    private ListView toplistview;
    private ListView bottomlistview;
    private CustomProgressDialog dialog;
    private Context context;
    private  Calendar calendar = null;
    /**
     * Five beans in a fixed order (generated, sold, self, purchased, consumption). onResponse
     * fills them by index 0 to 4, setting both kwh and money.
     */
    private List<EnergyanalysisBean> topdata;
    private Energyanalysistopadapter topadapter;
    /**
     * Five beans in a fixed order (surplus, feed-in, peak, self index, hours). onResponse fills
     * them by index 0 to 4 and writes the whole display text into the money field.
     */
    private List<EnergyanalysisBean> buttomdata;
    private EnergyanalysisbuttomAdapter buttomadapter;

    public Energyanalysisview(Context context) {
        super(context);
        this.context=context;
        init();
    }

    /**
     * Both constructors store the context before init, because init uses it to build the dialog,
     * read preferences and create the adapters.
     */
    public Energyanalysisview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.energyanalysis_main, this);
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.loading),
                R.drawable.frame);
        pid= SharedPreferencesUtils.getData(context,"PLANT_ID");
        kwhunit_tv= (TextView) findViewById(R.id.kwhunit_tv);
        moneyunit_tv= (TextView) findViewById(R.id.moneyunit_tv);
        bottomlistview= (ListView) findViewById(R.id.bottomlistview);
        toplistview= (ListView) findViewById(R.id.toplistview);
        topdata =new ArrayList<>();
        buttomdata =new ArrayList<>();
        // The adapters wrap the same list objects that are filled later, so changes to topdata and
        // buttomdata reach the lists once notifyDataSetChanged is called.
        topadapter= new Energyanalysistopadapter(topdata,context);
        buttomadapter=new EnergyanalysisbuttomAdapter(buttomdata,context);
        bottomlistview.setAdapter(buttomadapter);
        toplistview.setAdapter(topadapter);
        // The titles must exist before a response arrives, because onResponse reads indexes 0 to 4
        // of both lists and would throw IndexOutOfBoundsException on empty lists.
        initlistdata();
        calendar = Calendar.getInstance();
        // Standard 1 with a full yyyy-MM-dd date loads the current day; the switch in
        // queryAmmeterPlantAnalyEm leaves such a date unchanged.
        queryAmmeterPlantAnalyEm(1,Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
    }
    /**
     * Creates one bean per row title, five for each list; the add order fixes the index that
     * onResponse uses for each row.
     */
    private void initlistdata() {
        EnergyanalysisBean bean=new EnergyanalysisBean();
        bean.title = getResources().getString(R.string.generatedenergy);
        topdata.add(bean);
        EnergyanalysisBean bean2=new EnergyanalysisBean();
        bean2.title = getResources().getString(R.string.sold);
        topdata.add(bean2);
        EnergyanalysisBean bean3=new EnergyanalysisBean();
        bean3.title = getResources().getString(R.string.charself_con);
        topdata.add(bean3);
        EnergyanalysisBean bean4=new EnergyanalysisBean();
        bean4.title = getResources().getString(R.string.total_pur);
        topdata.add(bean4);
        EnergyanalysisBean bean5=new EnergyanalysisBean();
        bean5.title = getResources().getString(R.string.total_con);
        topdata.add(bean5);
        topadapter.notifyDataSetChanged();
        EnergyanalysisBean bean6=new EnergyanalysisBean();
        bean6.title = getResources().getString(R.string.energysur);
        buttomdata.add(bean6);
        EnergyanalysisBean bean7=new EnergyanalysisBean();
        bean7.title = getResources().getString(R.string.feed_in);
        buttomdata.add(bean7);
        EnergyanalysisBean bean8=new EnergyanalysisBean();
        bean8.title = getResources().getString(R.string.peakgener);
        buttomdata.add(bean8);
        EnergyanalysisBean bean9=new EnergyanalysisBean();
        bean9.title = getResources().getString(R.string.selfconindex);
        buttomdata.add(bean9);
        EnergyanalysisBean bean10=new EnergyanalysisBean();
        bean10.title = getResources().getString(R.string.hoursofgener);
        buttomdata.add(bean10);
        buttomadapter.notifyDataSetChanged();
    }

    /**
     * 发电量分析图表数据
     */
    public void queryAmmeterPlantAnalyEm(int standard,String date) {
        // Pads a shorter date to a full day. Standard 3 turns a yyyy-MM value into yyyy-MM-01, and
        // standard 4 turns a yyyy value into yyyy-01-01; other standards send the date as given.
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

        // The query string carries the action, plant id, standard and date; Utils.venderfomaturl
        // builds the full request URL from it.
        String str = Misc.printf2Str(//
                "&action=queryAmmeterPlantAnalyEm&plantid=%s&standard=%s&date=%s", pid, standard,
                date);

        String url = Utils.venderfomaturl(context,str);
        // The dialog is shown here and dismissed in onResponse or onFailure.
        Utils.showDialogSilently(dialog);
        L.e(url);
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
                    // Only a desc of ERR_NONE updates the beans; any other reply leaves the
                    // earlier values in place, though both adapters are still notified below.
                    if(code.equals("ERR_NONE")) {
                        String kwhunit = "";
                        String moneyunit = "";
                        // optJSONObject returns null for an absent key, so a missing dat or
                        // sub-object throws NullPointerException. The catch below swallows it,
                        // which also skips the remaining updates and the adapter refresh.
                        JSONObject dat = json.optJSONObject("dat");
                        kwhunit = dat.optString("unitG");
                        moneyunit = dat.optString("unitM");
                        // The money unit is formatted once and used both in its header text and as
                        // the prefix of the feed-in tariff row.
                        moneyunit= Utils.MoneyFormat(moneyunit);
                        kwhunit_tv.setText(kwhunit);
                        moneyunit_tv.setText(moneyunit);
                        JSONObject generated = dat.optJSONObject("generated");
                        topdata.get(0).kwh = generated.optString("valG");
                        topdata.get(0).money = generated.optString("valM");
                        JSONObject sold = dat.optJSONObject("sold");
                        topdata.get(1).kwh = sold.optString("valG");
                        topdata.get(1).money = sold.optString("valM");
                        JSONObject self = dat.optJSONObject("self");
                        topdata.get(2).kwh = self.optString("valG");
                        topdata.get(2).money = self.optString("valM");
                        JSONObject purchased = dat.optJSONObject("purchased");
                        topdata.get(3).kwh = purchased.optString("valG");
                        topdata.get(3).money = purchased.optString("valM");
                        JSONObject consumption = dat.optJSONObject("consumption");
                        topdata.get(4).kwh = consumption.optString("valG");
                        topdata.get(4).money = consumption.optString("valM");
                       // self_index energy_surplus feed_tariff peak_generation  hours_energy
                        buttomdata.get(0).money = Utils.decimalDeal(dat.optString("energy_surplus"))+"kWh";
                        buttomdata.get(1).money = moneyunit+ Utils.decimalDeal(dat.optString("feed_tariff"));
                        // The result is read as a number at index 0 and unit text at index 1; the
                        // number goes through decimalDeal and the unit is appended.
                        String[] peak_generation = Utils.unitConversion(dat.optString("peak_generation"),Utils.TYPE_POWER_CONVERTION_UNIT_0);
                        buttomdata.get(2).money = Utils.decimalDeal(peak_generation[0])+peak_generation[1];
                        // A self_index of the literal text NaN is shown as 0.0% instead of being
                        // passed to decimalDeal.
                        if(dat.optString("self_index").equals("NaN")){
                            buttomdata.get(3).money = "0.0%";
                        }else{
                            buttomdata.get(3).money = Utils.decimalDeal(dat.optString("self_index"))+"%";
                        }
                        buttomdata.get(4).money = Utils.decimalDeal(dat.optString("hours_energy"))+"h";

                    }
                    // Runs after both successful and non-ERR_NONE replies, redrawing the lists
                    // from whatever the beans now hold.
                    topadapter.notifyDataSetChanged();
                    buttomadapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },tag);
    }
}
