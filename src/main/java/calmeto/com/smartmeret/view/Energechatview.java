/*
 * Shows a bar chart of four energy series (generated, consumed, sold and purchased) for the plant
 * whose id is read from shared preferences, and lets the user hide or show each series. init
 * builds the views, gives the chart four empty display lists, requests data with standard 1 for
 * the current date, and wires the toggles. Each series has a source list filled from the server
 * response and a display list passed to the chart. A toggle copies the source into the display
 * list or empties it, then refreshes the chart. queryAmmeterPlantChartEm is public, so a caller
 * can load another period.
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
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class Energechatview  extends LinearLayout {
    private TextView xunit;
    private ImageView gener_cb, consum_cb, sold_cb, pur_cb;
    /**
     * All four start true, matching the full display lists that a load produces.
     */
    private boolean gener_se = true, con_se = true, sold_se = true, pur_se = true;
    private Context context;
    private PlantBarChartLayout mDoubleLineChar;
    /**
     * The show lists are the ones handed to the chart. The others keep the last parsed response,
     * so a hidden series can be restored without a new request.
     */
    private List<Kv> gendata, condata, solddata, purdata,showgendata,showcondata,showsolddata,showpurdata;
    private CustomProgressDialog dialog;
    private String pid;
    private String tag = "feifei";
    private Calendar calendar = null;
    public Energechatview(Context context) {
        super(context);
        this.context = context;
        init();
    }
    public Energechatview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    private void init() {
        View.inflate(getContext(), R.layout.energechart_main, this);
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.loading), R.drawable.frame);

        // The plant id is read once here and reused for every later query.
        pid = SharedPreferencesUtils.getData(context, "PLANT_ID");
        mDoubleLineChar = findViewById(R.id.bar_char);
        gener_cb = findViewById(R.id.gener_cb);
        consum_cb = findViewById(R.id.consum_cb);
        sold_cb = findViewById(R.id.sold_cb);
        pur_cb = findViewById(R.id.pur_cb);
        xunit = findViewById(R.id.xunit);
        mDoubleLineChar.duibiintview();
        // The lists must exist before the query below, whose response clears and fills them.
        inittestdata();
        calendar = Calendar.getInstance();
        queryAmmeterPlantChartEm(1, Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
        setonclik();
    }
    public void inittestdata() {
        gendata = new ArrayList<>();
        condata = new ArrayList<>();
        solddata = new ArrayList<>();
        purdata = new ArrayList<>();
        showgendata=new ArrayList<>();
        showcondata=new ArrayList<>();
        showsolddata=new ArrayList<>();
        showpurdata=new ArrayList<>();
        // Gives the chart empty series so it can draw before any data arrives.
        mDoubleLineChar.reflash(showgendata, showcondata, showsolddata, showpurdata);
    }
    private void setonclik() {
        gener_cb.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The flag is flipped first, so the branch below handles the new state.
                gener_se = !gener_se;
                if (gener_se) {
                    gener_cb.setBackground(getResources().getDrawable(R.drawable.generated));
                    showgendata.clear();
                    showgendata.addAll(gendata);
                } else {
                    gener_cb.setBackground(getResources().getDrawable(R.drawable.generated_low));
                    // Here the display list is replaced by a new empty one rather than cleared.
                    // The chart therefore gets a different list object on the refresh below, and
                    // later loads fill that new list.
                    showgendata =new ArrayList<>();

                }
                mDoubleLineChar.reflash(showgendata, showcondata, showsolddata, showpurdata);
            }
        });
        consum_cb.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                con_se = !con_se;
                if (con_se) {
                    consum_cb.setBackground(getResources().getDrawable(R.drawable.consum));
                    // Clearing before addAll keeps the points from being doubled when the source
                    // is copied in.
                    showcondata.clear();
                    showcondata.addAll(condata);
                } else {
                    consum_cb.setBackground(getResources().getDrawable(R.drawable.consum_low));
                    showcondata.clear();
                }
                mDoubleLineChar.reflash(showgendata, showcondata, showsolddata, showpurdata);
            }
        });
        sold_cb.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                sold_se = !sold_se;
                if (sold_se) {
                    sold_cb.setBackground(getResources().getDrawable(R.drawable.sold));
                    showsolddata.clear();
                    showsolddata.addAll(solddata);
                } else {
                    sold_cb.setBackground(getResources().getDrawable(R.drawable.sold_low));
                    showsolddata.clear();
                }
                mDoubleLineChar.reflash(showgendata, showcondata, showsolddata, showpurdata);
            }
        });
        pur_cb.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                pur_se = !pur_se;
                if (pur_se) {
                    pur_cb.setBackground(getResources().getDrawable(R.drawable.pur));
                    showpurdata.clear();
                    showpurdata.addAll(purdata);
                } else {
                    pur_cb.setBackground(getResources().getDrawable(R.drawable.pur_low));
                    showpurdata.clear();
                }
                mDoubleLineChar.reflash(showgendata, showcondata, showsolddata, showpurdata);
            }
        });
    }
    /**
     * Resets all four flags and icons to the shown state without touching the lists. This matches
     * setdaydata, which refills every display list regardless of the flags.
     */
    public void setdefultdata() {
        pur_se = true;
        sold_se = true;
        con_se = true;
        gener_se = true;
        pur_cb.setBackground(getResources().getDrawable(R.drawable.pur));
        sold_cb.setBackground(getResources().getDrawable(R.drawable.sold));
        consum_cb.setBackground(getResources().getDrawable(R.drawable.consum));
        gener_cb.setBackground(getResources().getDrawable(R.drawable.generated));

    }
    /**
     * standard picks the period and the axis label: 1 and 2 label it (HH), 3 (DD), 4 (MM) and 5
     * (yy). Any other value leaves the label unchanged and the date as passed.
     */
    public void queryAmmeterPlantChartEm( int standard, String date) {
        switch (standard) {
            case 1:
                xunit.setText("(HH)");

                break;
            case 2:
                xunit.setText("(HH)");
                break;
            case 3:
                xunit.setText("(DD)");

                // A date of the form yyyy-MM is padded to yyyy-MM-01.
                date = date + "-" + "01";
                break;
            case 4:
                // A date of the form yyyy is padded to yyyy-01-01.
                date = date + "-" + "01" + "-" + "01";
                xunit.setText("(MM)");

                break;
            case 5:
                xunit.setText("(yy)");

                break;
        }

        // The values are formatted into the query string as given, and the result goes through
        // Utils.venderfomaturl before the request is sent.
        String url = Misc.printf2Str("&action=queryAmmeterPlantChartEm&plantid=%s&standard=%s&date=%s", pid , standard , date);
         url = Utils.venderfomaturl(context, url);
        // The loading dialog is dismissed on both failure and response.
        Utils.showDialogSilently(dialog);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag,">>>>>>>>fial = "+e);
                Utils.dimissDialogSilently(dialog);
            }

            @Override
            public void onResponse(String response) {

                Log.e(tag,">>>>>>>>"+response);
                Utils.dimissDialogSilently(dialog);
                setdaydata(response);
            }
        }, tag);
    }
    /**
     * Expects {desc, dat:{generated, consumed, sold, purchased}}, where each section holds a chart
     * array of {key, val} objects that become Kv entries. The lists are rebuilt only when desc
     * equals ERR_NONE. If dat or a section is missing, optJSONObject returns null and the
     * resulting exception is caught and printed. That skips the chart refresh, but any series
     * handled earlier has already been rebuilt.
     */
    private void setdaydata(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String desc = json.optString("desc");
            if (desc.equals("ERR_NONE")) {
                JSONObject jsonObject = json.optJSONObject("dat");

                JSONObject chartobj = jsonObject.optJSONObject("generated");
                JSONArray genechart = chartobj.optJSONArray("chart");
                // Both lists are cleared so the new response replaces the previous series instead
                // of appending to it.
                gendata.clear();
                showgendata.clear();
                for (int i = 0; i < genechart.length(); i++) {
                    JSONObject  chartitem = genechart.optJSONObject(i);
                    Kv  kv = new Kv();
                    kv.setKey(chartitem.optString("key"));
                    kv.setVal(chartitem.optString("val"));
                    gendata.add(kv);
                }
                // Each display list is refilled whatever its toggle flag says.
                showgendata.addAll(gendata);


                JSONObject chartobj1 = jsonObject.optJSONObject("consumed");

                JSONArray conschart = chartobj1.optJSONArray("chart");
                condata.clear();
                showcondata.clear();
                for (int i = 0; i < conschart.length(); i++) {
                    JSONObject chartitem = conschart.optJSONObject(i);
                    Kv kv = new Kv();
                    kv.setKey(chartitem.optString("key"));
                    kv.setVal(chartitem.optString("val"));
                    condata.add(kv );
                }
                showcondata.addAll(condata);

                JSONObject  chartobj2 = jsonObject. optJSONObject("sold");

                JSONArray soldchart =    chartobj2.optJSONArray("chart");
                solddata.clear();
                showsolddata.clear();
                for (int i = 0; i < soldchart.length(); i++) {
                    JSONObject chartitem = soldchart.optJSONObject(i);
                    Kv  kv = new Kv();
                    kv.setKey(chartitem.optString("key"));
                    kv.setVal(chartitem.optString("val"));
                    solddata.add(kv );
                }
                showsolddata.addAll(solddata);

                JSONObject  chartobj3 = jsonObject. optJSONObject("purchased");
                JSONArray pursec = chartobj3.optJSONArray("chart");
                purdata.clear();
                showpurdata.clear();
                for (int i = 0; i < pursec.length(); i++) {
                    JSONObject chartitem = pursec.optJSONObject(i);
                    Kv kv = new Kv();
                    kv.setKey(chartitem.optString("key"));
                    kv.setVal(chartitem.optString("val"));
                    purdata.add(kv);
                }
                showpurdata.addAll(purdata);

            }
            // The refresh runs for any desc, so a response without ERR_NONE redraws the lists as
            // they stood.
            mDoubleLineChar.reflash(showgendata, showcondata, showsolddata, showpurdata);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
