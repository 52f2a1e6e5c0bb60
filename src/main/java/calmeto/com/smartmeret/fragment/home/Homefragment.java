/*
 * Shows a home dashboard of solar power figures fetched over HTTP. initViews binds the views,
 * resets the current-power display and calls getalldata, which starts two GET requests: current
 * output power and ammeter/energy totals. The current-power callback stores its value in allgonglv
 * and then always chains the nominal-capacity request, which divides that power by the capacity to
 * set the percent text and the sinking view level. The capacity step parses the unit back out of
 * the label written by setCurrentPower, so that label must be set before it runs. All requests
 * share one progress dialog.
 */
package calmeto.com.smartmeret.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import calmeto.com.smartmeret.BaseFragment;
import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import com.calmeto.wificonfig.Link.util.L;
import calmeto.com.smartmeret.utils.Utils;
import calmeto.com.smartmeret.view.MySinkingView;

import okhttp3.Call;

import org.json.JSONObject;

public class Homefragment extends BaseFragment {
    /**
     * Used both as the log tag and as the last argument of every okHttpGet call.
     */
    private String tag = "feifei";
    private MySinkingView skinng_view;
    private TextView currentpower_tv;
    private TextView prent_tv;
    private TextView capacity_sum_tv;
    private CustomProgressDialog dialog;
    private TextView sum_daygen_tv;
    private TextView sum_totalgen_tv;
    private TextView sum_dayinc_tv;
    private TextView daypursum_tv;
    private TextView daysoldsum_tv;
    private TextView dayconsum_tv;
    private TextView selfconsum_tv;
    /**
     * Set in onAttach; initViews, the URL builders and setCurrentPower all read it, so onAttach
     * must run before initViews.
     */
    private Context context;
    private float dialChartData;
    /**
     * Nominal capacity string from the capacity response, or "0.0" when that field is empty.
     */
    private String alllonglaing;
    /**
     * Formatted current power, read by the capacity step for the percent; starts at "0" and
     * becomes "0.0" on request failure or an empty outputPower.
     */
    private String allgonglv = "0";
    private TextView unit_tv;
    private TextView currentPowerDescTv;
    private static final String UNIT_W = "W";
    private static final String UNIT_KWH = "kWh";

    @Override
    protected void initViews(View view) {
        skinng_view = (MySinkingView) view.findViewById(R.id.skinning_view);
        currentpower_tv = (TextView) view.findViewById(R.id.currentpower_tv);
        prent_tv = (TextView) view.findViewById(R.id.prent_tv);
        capacity_sum_tv = (TextView) view.findViewById(R.id.capacity_sum_tv);
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.loading), R.drawable.frame);
        sum_daygen_tv = (TextView) view.findViewById(R.id.sum_daygen_tv);//  当日发电量统计SUM_DAYGEN
        sum_totalgen_tv = (TextView) view.findViewById(R.id.sum_totalgen_tv);//总的发电量 SUM_TOTALGEN
        sum_dayinc_tv = (TextView) view.findViewById(R.id.sum_dayinc_tv);//单日收益SUM_DAYINC
        daypursum_tv = (TextView) view.findViewById(R.id.daypursum_tv);//当日总的购电
        daysoldsum_tv = (TextView) view.findViewById(R.id.daysoldsum_tv);
        dayconsum_tv = (TextView) view.findViewById(R.id.dayconsum_tv);
        selfconsum_tv = (TextView) view.findViewById(R.id.selfconsum_tv);
        unit_tv = (TextView) view.findViewById(R.id.unit_tv);
        currentPowerDescTv = (TextView) view.findViewById(R.id.current_power_desc);

        // Starts the sinking view at 0 before any data arrives.
        skinng_view.changgeState(0);
        // Writes "0.0" and the W unit so the description label already holds a parenthesised unit
        // for the capacity step to parse.
        setCurrentPower(null, null);
        getalldata();
    }

    @Override
    protected View initRootView(LayoutInflater inflater) {
        // With a null root the layout_ attributes of the inflated root element are not applied.
        View home_view = inflater.inflate(R.layout.homefargment_main, null);
        return home_view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }


    /**
     * The two requests run independently, and each callback dismisses the shared dialog, so it can
     * close before the other response arrives.
     */
    public void getalldata() {
        queryPlantsActiveOuputPowerCurrent();
        queryAmmeterPlantsEm();
    }

    //当前功率
    private void queryPlantsActiveOuputPowerCurrent() {
        Utils.showDialogSilently(dialog);
        String URL = Misc.printf2Str("&action=queryPlantsActiveOuputPowerCurrent", "");
        OkhttpUtil.okHttpGet(Utils.vendervssfomaturl(context, URL),
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Log.d(tag, ">>>>>>>>fial");
                        Utils.dimissDialogSilently(dialog);
                        // On failure the capacity request is not started.
                        allgonglv = "0.0";
                    }

                    @Override
                    public void onResponse(String response) {
                        Utils.dimissDialogSilently(dialog);
                        Log.e(tag, ">>>>>>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optString("desc").equals("ERR_NONE")) {
                                JSONObject jsondata = jsonObject.optJSONObject("dat");
                                String dat = jsondata.optString("outputPower");
                                String[] datas = null;
                                if (!TextUtils.isEmpty(dat)) {
                                    // The result is used as a pair: index 0 is the converted
                                    // number, index 1 its unit.
                                    datas = Utils.unitConversion(dat, 0);
                                    allgonglv = Utils.decimalDeal(datas[0]);
                                } else {
                                    allgonglv = "0.0";
                                }
                                // When outputPower was empty, datas is still null, so
                                // setCurrentPower falls back to the W unit.
                                setCurrentPower(allgonglv, datas == null ? null : datas[1]);

                                // If allgonglv is not numeric, the exception lands in the catch
                                // below, which resets the display.
                                dialChartData = Float.parseFloat(allgonglv);
                            } else {
                                setCurrentPower(null, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            setCurrentPower(null, null);
                        }
                        // Runs after every response, including an error desc or a parse exception,
                        // so the percent then uses whatever allgonglv already holds.
                        QuerytotalRoom();
                    }
                }, tag);
    }

    //总容量
    private void QuerytotalRoom() {
        String URL = Misc.printf2Str("&action=queryPlantsNominalPower", "");
        // Uses venderfomaturl, unlike the other requests, which build their URL with
        // vendervssfomaturl.
        OkhttpUtil.okHttpGet(Utils.venderfomaturl(context, URL),
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Log.d(tag, ">>>>>>>>fial");
                        // A failed capacity request leaves the capacity label, percent and sinking
                        // view unchanged.
                        Utils.dimissDialogSilently(dialog);
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e(tag, ">>>>>>>>" + response);
                        Utils.dimissDialogSilently(dialog);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optString("desc").equals("ERR_NONE")) {
                                JSONObject jsondata = jsonObject.optJSONObject("dat");
                                String dat = jsondata.optString("nominalPower");
                                if (!TextUtils.isEmpty(dat)) {
                                    alllonglaing = dat;
                                } else {
                                    alllonglaing = "0.0";
                                }
                                String[] datas = Utils.unitConversion(alllonglaing, 0);
                                String deal = Utils.decimalDeal(datas[0]);
                                // Capacity label is the converted number followed directly by its
                                // unit, with no space.
                                capacity_sum_tv.setText(deal + datas[1]);
                                String text = "0";
                                float statedata = 0;
                                // The int cast truncates, so a capacity such as "0.5" counts as
                                // zero: percent stays "0" and the view stays at 0.
                                if ((int) Float.parseFloat(alllonglaing) != 0) {
                                    String desc = currentPowerDescTv.getText().toString();
                                    // Takes the text between the first "(" and the last ")", e.g.
                                    // a label ending in "(kW)" yields "kW".
                                    String unit = desc.substring(desc.indexOf("(") + 1, desc.lastIndexOf(")"));
                                    // Utils.percentDataDeal receives the power and its unit, and
                                    // its numeric result is divided by the raw capacity; e.g. a
                                    // result of 1500 against a capacity of 3000 gives 0.5.
                                    statedata = Float.parseFloat(Utils.percentDataDeal(allgonglv, unit)) / Float.parseFloat(alllonglaing);
                                    Log.e(tag, "<>>>>>>>>>>>>>>>>>>>>>+" + statedata);
                                    // Clamping keeps the percent at most 100 and the sinking view
                                    // at most full.
                                    if (statedata >= 1) {
                                        statedata = 1;
                                    }
                                    if (statedata == 0) {
                                        statedata = 0;
                                    }
                                    // For a ratio of 0.5, statedata * 100 + "" is "50.0" before
                                    // decimalDeal formats it.
                                    text = Utils.decimalDeal(statedata * 100 + "");
                                }
                                prent_tv.setText(text + "%");
                                skinng_view.changgeState(statedata);
                            } else {
                                // Only the capacity label is reset here; the percent and the
                                // sinking view keep their earlier values.
                                capacity_sum_tv.setText("0.0");
                            }
                        } catch (Exception e) {
                            // A parse or format exception leaves all three capacity-related views
                            // unchanged.
                            e.printStackTrace();
                        }
                    }
                }, tag);
    }

    /**
     * Empty data shows "0.0", and an empty unit falls back to W. The label is the resource text
     * followed by the unit in parentheses, which is the format QuerytotalRoom parses.
     */
    private void setCurrentPower(String data, String unit) {
        currentpower_tv.setText(TextUtils.isEmpty(data) ? "0.0" : data);
        String bracket = TextUtils.isEmpty(unit) ? UNIT_W : unit;
        currentPowerDescTv.setText(String.format("%s%s%s%s", context.getString(R.string.current_power_no_unit), "(", bracket, ")"));
    }

    //单日收益
    private void queryPlantsProfitStaticData() {
        Utils.showDialogSilently(dialog);
        String URL = Misc.printf2Str("&action=queryPlantsProfitStatisticOneDay", "");
        String vendURL = Utils.vendervssfomaturl(context, URL);
        L.e(vendURL);
        OkhttpUtil.okHttpGet(vendURL,
                new CallBackUtil.CallBackString() {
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
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optString("desc").equals("ERR_NONE")) {
                                JSONObject jsondata = jsonObject.optJSONObject("dat");
                                String datap = Utils.decimalDeal(jsondata.optString("profit"));
                                L.e("数据  当日收益：" + datap);
                                sum_dayinc_tv.setText(datap);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, tag);
    }

    //购电、售电
    private void queryAmmeterPlantsEm() {
        // Fills the purchase, sale and consumption fields, the generation totals, income and its
        // unit from one response.
        Utils.showDialogSilently(dialog);
        String URL = Misc.printf2Str("&action=queryAmmeterPlantsEm", "");
        OkhttpUtil.okHttpGet(Utils.vendervssfomaturl(context, URL),
                new CallBackUtil.CallBackString() {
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
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optString("desc").equals("ERR_NONE")) {
                                JSONObject jsondata = jsonObject.optJSONObject("dat");
                                // MoneyFormat is applied to the income unit string shown in
                                // unit_tv.
                                String dayunit = Utils.MoneyFormat(jsondata.optString("income_unit"));
                                String daypupursum = Utils.decimalDeal(jsondata.optString("daily_purchased"));
                                String daysoldsum = Utils.decimalDeal(jsondata.optString("daily_sold"));
                                String dayconsum = Utils.decimalDeal(jsondata.optString("daily_consumed"));
                                String selfconsum = Utils.decimalDeal(jsondata.optString("self_consumed"));
                                // Consumption-type fields get " kWh" appended, while the
                                // generation totals below are shown as bare numbers.
                                daypursum_tv.setText(daypupursum + " " + UNIT_KWH);
                                daysoldsum_tv.setText(daysoldsum + " " + UNIT_KWH);
                                dayconsum_tv.setText(dayconsum + " " + UNIT_KWH);
                                selfconsum_tv.setText(selfconsum + " " + UNIT_KWH);

                                String daytotal = Utils.decimalDeal(jsondata.optString("energy_today"));
                                String total = Utils.decimalDeal(jsondata.optString("energy_total"));
                                sum_daygen_tv.setText(daytotal);
                                sum_totalgen_tv.setText(total);
                                String dayinc = Utils.decimalDeal(jsondata.optString("income"));//收益
                                sum_dayinc_tv.setText(dayinc);
                                unit_tv.setText(dayunit);
                            } else {
                                sum_daygen_tv.setText("0.0");
                                sum_totalgen_tv.setText("0.0");
                            }
                        } catch (Exception e) {
                            // An exception partway through may leave some fields already updated
                            // before the generation totals are reset.
                            e.printStackTrace();
                            sum_daygen_tv.setText("0.0");
                            sum_totalgen_tv.setText("0.0");
                        }
                    }
                }, tag);
    }

}
