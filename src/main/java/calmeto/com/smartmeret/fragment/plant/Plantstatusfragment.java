/*
 * Shows a plant's live power-flow screen: it reads the plant name, id and status from shared
 * preferences, then fetches the plant's nominal power and its meter flow data over HTTP. The flow
 * response decides which flow animations run, which of the four node buttons are enabled, and what
 * the generation, grid and consumption texts show. A Handler re-runs only the flow query every two
 * minutes and reschedules itself after each run, until onDestroy removes the pending runnable.
 * initViews reads preferences through the context that onAttach stores, so it relies on attachment
 * happening first.
 */
package calmeto.com.smartmeret.fragment.plant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calmeto.com.smartmeret.BaseFragment;
import calmeto.com.smartmeret.PlantAlarmAct;
import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.utils.AnimationHelper;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class Plantstatusfragment extends BaseFragment {
    private ImageButton back_iv;
    private ImageButton doinfo_btn;
    private ImageView satusiv;
    private ImageButton genertion_imv,gird_imv,consum_imv,inverter_imv;
    private TextView title_tv,generated_tv,gord_tv,coum_tv,reade_tv,address_tv;
    private LinearLayout big_linear;
    /**
     * tag is both the log tag and the request tag passed to OkhttpUtil; pid is the plant id read
     * in initViews and formatted into both query URLs.
     */
    private String tag="feifei_plantinfo",pid;
    /**
     * One dialog is shared by both requests: each request shows it before sending and dismisses it
     * on failure or on response.
     */
    private CustomProgressDialog dialog;
    private Context context;
    /**
     * Drives the flow animations drawn over big_linear; the flow response starts and stops them.
     */
    private AnimationHelper animationHelper;

    @Override
    protected void initViews(View view) {
        title_tv = view.findViewById(R.id.title_tv);
        generated_tv=view.findViewById(R.id.generated_tv);
        gord_tv=view.findViewById(R.id.gord_tv);
        coum_tv=view.findViewById(R.id.coum_tv);
        genertion_imv=view.findViewById(R.id.genertion_imv);
        gird_imv=view.findViewById(R.id.gird_imv);
        consum_imv=view.findViewById(R.id.consum_imv);
        inverter_imv=view.findViewById(R.id.inverter_imv);
        // The title is set here only when the stored name passes Utils.isnull; getalldata sets it
        // again using TextUtils.isEmpty.
        if(!Utils.isnull(SharedPreferencesUtils.get(context, "PLANTNAME"))) {
            title_tv.setText(SharedPreferencesUtils.get(context, "PLANTNAME"));
        }
        reade_tv=view.findViewById(R.id.reade_tv);
        address_tv=view.findViewById(R.id.address_tv);
        // pid must be read before getalldata runs below, because both requests build their URL
        // from it.
        pid = SharedPreferencesUtils.getData(context,"PLANT_ID");
        back_iv = view.findViewById(R.id.back_iv);
        doinfo_btn = view.findViewById(R.id.doinfo_btn);
        satusiv = view.findViewById(R.id.status_iv);
        // This status comes from the "status" key, but getalldata then redraws the icon from
        // "PLANT_STATUS", so the later value is what stays on screen.
        int getsum = SharedPreferencesUtils.getsum(context, "status");
        Utils.setstatus(context,satusiv,getsum);
        doinfo_btn.setBackground(getResources().getDrawable(R.drawable.plant_alarm_hign_default));
        big_linear=view.findViewById(R.id.big_linear);
        setonclik();
        // animationHelper must exist before getalldata starts the flow request, because the
        // response handler calls it.
        animationHelper=new AnimationHelper(context,big_linear);

        // The dialog is created before getalldata because both requests show it right away.
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.loading), R.drawable.frame);
        getalldata();
        // The first automatic refresh comes 120000 ms (2 * 60 * 1000) after the initial load.
        Refreshhandler.postDelayed(runnable, 2 * 60 * 1000);
    }

    /**
     * Only sends message 0 to the handler, which ignores the message content and just refreshes.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Refreshhandler.sendEmptyMessage(0);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. Each
     * message re-queries the flow data and re-posts the runnable, so the refresh repeats every two
     * minutes. Plant info is not refreshed this way.
     */
    Handler Refreshhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e(tag,"开始刷新数据了");
            queryAmmeterPlantFlowEm();
            Refreshhandler.postDelayed(runnable, 2 * 60 * 1000);
        }
    };

    @Override
    protected View initRootView(LayoutInflater inflater) {
        // The layout is inflated without a parent view, and the result becomes the fragment's root
        // view.
        View inflate = inflater.inflate(R.layout.plantstatus_main, null);
        return inflate;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Back finishes the host activity; the alarm button opens PlantAlarmAct.
     */
    private void setonclik() {
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        doinfo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, PlantAlarmAct.class));
            }
        });
    }

    /**
     * Redraws the title and status icon from preferences, then fires both requests. The requests
     * run at the same time and share one dialog, so whichever answers first dismisses it.
     */
    public void getalldata() {
        String str = SharedPreferencesUtils.get(context, "PLANTNAME");
        if (title_tv != null) {
            if (!TextUtils.isEmpty(str)) {
                title_tv.setText(str);
            }
        }
        int sum = SharedPreferencesUtils.getsum(context, "PLANT_STATUS");
        Utils.setstatus(context,satusiv,sum);
        getinplantinfo();
        queryAmmeterPlantFlowEm();

    }

    /**
     * Sends the queryPlantInfo action for pid. Only a desc of "ERR_NONE" updates the view; any
     * other desc leaves it unchanged, and parse errors are printed and swallowed.
     */
    public void getinplantinfo(){
        String encodedSender = Misc.printf2Str("&action=queryPlantInfo&plantid=%s", pid);
        String url = Utils.venderfomaturl(context, encodedSender);
        Utils.showDialogSilently(dialog);
        Log.e(tag,">>>>>>>>"+url);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.dimissDialogSilently(dialog);
                Log.d(tag, ">>>>>>>>fial");
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                Log.e(tag, ">>>>>>>>" + response);
                try {
                    JSONObject ob = new JSONObject(response);
                    String desc = ob.optString("desc");
                    if (desc.equals("ERR_NONE")) {
                        Utils.dimissDialogSilently(dialog);
                        JSONObject dat = ob.optJSONObject("dat");
                        String installation = dat.optString("nominalPower");
                        // unitConversion returns the scaled number at index 0 and its unit at
                        // index 1; decimalDeal formats the number before the two are joined into
                        // reade_tv.
                        String[] strings = Utils.unitConversion(installation, 0);
                        String sisi = Utils.decimalDeal(strings[0]);
                        reade_tv.setText(String.format("%s%s",sisi,strings[1]));
                        JSONObject address = dat.optJSONObject("address");
                        String  address1= address.optString("address");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, tag);
    }

    /**
     * Same request pattern as getinplantinfo, but the URL is built with vendervssfomaturl and the
     * response drives the flow diagram.
     */
    private void queryAmmeterPlantFlowEm() {
        String encodedSender = Misc.printf2Str("&action=queryAmmeterPlantFlowEm&plantid=%s", pid);
        String url = Utils.vendervssfomaturl(context, encodedSender);
        Utils.showDialogSilently(dialog);
        Log.e(tag, url);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.dimissDialogSilently(dialog);
                Log.d(tag, ">>>>>>>>fial");
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                Log.e(tag, ">>>>>>>>" + response);
                try {
                    JSONObject ob = new JSONObject(response);
                    String desc = ob.optString("desc");
                    if (desc.equals("ERR_NONE")) {
                        Utils.dimissDialogSilently(dialog);
                        JSONObject dat = ob.optJSONObject("dat");
                        // Overall status 0 stops all four flows and disables all four buttons; any
                        // other value enables only the inverter. The per-source sections below run
                        // afterwards, so for example a pv status of 1 re-enables generation even
                        // when the overall status is 0.
                        if(dat.optInt("status")==0){
                            animationHelper.stopgen2Inverter();//发电->逆变器
                            animationHelper.stopGrid2Inverter();//电网->逆变器
                            animationHelper.stopInverter2Grid();//逆变器->电网
                            animationHelper.stopinverter2com();//逆变器->消费
                            genertion_imv.setEnabled(false);
                            gird_imv.setEnabled(false);
                            consum_imv.setEnabled(false);
                            inverter_imv.setEnabled(false);
                        }else{
                            inverter_imv.setEnabled(true);
                        }

                        JSONArray pv_status = dat.optJSONArray("pv_status");
                        // Only the first entry of each status array is read.
                        if(pv_status.length()!=0){
                            JSONObject item = pv_status.optJSONObject(0);
                            String value = item.optString("val");
                            String unit = item.optString("unit");
                            String[] pvs = Utils.unitConversion(value, 0);
                            generated_tv.setText(String.format("%s%s",Utils.decimalDeal(pvs[0]),pvs[1]));
                            int xx = item.optInt("status");
                            // Status 1 stops and then starts the generation flow, so each refresh
                            // restarts it from a stopped state. Status 0 greys the text and
                            // disables the button. Status 2 keeps the button enabled and the text
                            // red but stops the flow. Any other value changes nothing, so the
                            // previous state stays.
                            if(xx==1){//有值时
                                animationHelper.stopgen2Inverter();//发电->逆变器
                                animationHelper.startgen2Inverter();
                                generated_tv.setTextColor(getResources().getColor(R.color.light_red));
                                genertion_imv.setEnabled(true);
                                inverter_imv.setEnabled(true);
                            }else if(xx==0){//无功率
                                genertion_imv.setEnabled(false);
                                generated_tv.setTextColor(getResources().getColor(R.color.gray));
                                animationHelper.stopgen2Inverter();//发电->逆变器
                            }else if(xx==2){
                                genertion_imv.setEnabled(true);
                                generated_tv.setTextColor(getResources().getColor(R.color.light_red));
                                animationHelper.stopgen2Inverter();//发电->逆变器
                            }
                        }

                        JSONArray gd_status = dat.optJSONArray("gd_status");
                        // Unlike pv_status, this array is checked for null, so a missing grid
                        // section is simply skipped.
                        if(gd_status!=null&&gd_status.length()!=0){
                            JSONObject item = gd_status.optJSONObject(0);
                            String value = item.optString("val");
                            String unit = item.optString("unit");
                            String[] gds = Utils.unitConversion(value, 0);
                            gord_tv.setText(String.format("%s%s",Utils.decimalDeal(gds[0]),gds[1]));
                            int xx = item.optInt("status");
                            // Status 1 animates grid to inverter and -1 animates inverter to grid.
                            // Both directions are stopped first, so at most one runs. Statuses 0
                            // and 2 stop both directions; 2 keeps the button enabled and the text
                            // red, while 0 disables the button and greys the text.
                            if(xx==1){//有值时，且为正值
                                animationHelper.stopInverter2Grid();//逆变器->电网
                                animationHelper.stopGrid2Inverter();//电网->逆变器
                                animationHelper.startGrid2Inverter();
                                gird_imv.setEnabled(true);
                                inverter_imv.setEnabled(true);
                                gord_tv.setTextColor(getResources().getColor(R.color.light_red));
                            }else if(xx==-1){//有值时，且为负值
                                animationHelper.stopGrid2Inverter();//电网->逆变器
                                animationHelper.stopInverter2Grid();//逆变器->电网
                                animationHelper.startInverter2Grid();
                                gird_imv.setEnabled(true);
                                inverter_imv.setEnabled(true);
                                gord_tv.setTextColor(getResources().getColor(R.color.light_red));
                            }else if(xx==0){//无功率
                                animationHelper.stopGrid2Inverter();//电网->逆变器
                                animationHelper.stopInverter2Grid();//逆变器->电网
                                gird_imv.setEnabled(false);
                                gord_tv.setTextColor(getResources().getColor(R.color.gray));
                            }else if(xx==2){
                                animationHelper.stopGrid2Inverter();//电网->逆变器
                                animationHelper.stopInverter2Grid();//逆变器->电网
                                gird_imv.setEnabled(true);
                                gord_tv.setTextColor(getResources().getColor(R.color.light_red));
                            }
                        }
                        JSONArray bc_status = dat.optJSONArray("bc_status");
                        if(bc_status!=null&&bc_status.length()!=0){
                            JSONObject item = bc_status.optJSONObject(0);
                            String value = item.optString("val");
                            String unit = item.optString("unit");
                            String[] bcs = Utils.unitConversion(value, 0);
                            coum_tv.setText(String.format("%s%s",Utils.decimalDeal(bcs[0]),bcs[1]));
                            // The consumption value is formatted and coloured but always hidden;
                            // only the button and the animation show the consumption state.
                            coum_tv.setVisibility(View.GONE);
                            int xx = item.optInt("status");
                            // Status 1 restarts the inverter-to-consumption flow. Statuses 0 and 2
                            // both stop it: 0 disables the button and greys the text, while 2
                            // keeps the button enabled and the text red.
                            if(xx==1){//状态在线
                                animationHelper.stopinverter2com();//逆变器->消费
                                animationHelper.startinverter2com();
                                consum_imv.setEnabled(true);
                                coum_tv.setTextColor(getResources().getColor(R.color.light_red));
                            }else if(xx==0){ //离线
                                animationHelper.stopinverter2com();//逆变器->消费
                                consum_imv.setEnabled(false);
                                coum_tv.setTextColor(getResources().getColor(R.color.gray));
                            }else if(xx==2){
                                animationHelper.stopinverter2com();//逆变器->消费
                                consum_imv.setEnabled(true);
                                coum_tv.setTextColor(getResources().getColor(R.color.light_red));
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the runnable cancels the next scheduled refresh, which ends the
        // self-rescheduling loop.
        Refreshhandler.removeCallbacks(runnable);
    }
}
