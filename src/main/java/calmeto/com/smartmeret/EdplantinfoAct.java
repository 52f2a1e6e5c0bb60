/*
 * Lets the user edit one field of a power plant record, picked by the integer "typle" passed in
 * the launching intent along with the plant id "qid" and the current value "data". onCreate calls
 * initview, which reads the extras, fills the text box and title, and lets initData build a
 * dropdown for the power unit (1), time zone (7) or currency (9); initListener then wires the
 * buttons. Saving runs saveMsg, which validates and calls updatainfo to build an editPlant query
 * and send it with OkhttpUtil. On a reply whose "desc" is "ERR_NONE" it posts an EventBus event,
 * writes shared preferences and closes. The dropdown label in moneySymbolTv, moneySymbol and the
 * arrow state are shared between the popup listeners and the save path.
 */
package calmeto.com.smartmeret;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calmeto.com.smartmeret.bean.MessageEvent;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import calmeto.com.smartmeret.utils.KeyBoardUtils;
import com.calmeto.wificonfig.Link.util.L;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;
import calmeto.com.smartmeret.view.SpinerPopWindow;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/*编辑电站信息*/

public class EdplantinfoAct extends BaseActivity
{

    private RelativeLayout backlay;

    private Context context;
    private Button surebtn;

    private TextView title;

    /**
     * Chooses the field being edited; it indexes titleList directly, so it must lie in 0..17, and
     * it picks the branch in initData, updatainfo and both success handlers. Bundle.getInt gives 0
     * when the key is missing.
     */
    private int typle;

    private EditText edtext;

    private String ed;

    /**
     * Plant id from the extras; updatainfo refuses to send anything while it is empty.
     */
    private String qid = null;

    /**
     * Value shown when the screen opened; saveMsg compares the edited text against it. For type 9
     * it holds the amount and the currency symbol joined by '#'.
     */
    private String dataTemp = "";

    private TextView moneySymbolTv;

    private String [] moneyUnit;

    private Button saveEt;

    /**
     * Currency symbol or chosen label, set from the extras and the dropdown. For type 9,
     * updatainfo replaces it with the URL-encoded symbol just before sending, and the success
     * callback stores that form.
     */
    private String moneySymbol = "";
    private String [] powerUnit = null;
    private List<String> powerUnitList = new ArrayList<>();

    private List<String> timeZoneList = new ArrayList<>();

    List<String> moneyList = new ArrayList<>();

    private List<String> moneySymbolList = new ArrayList<>();

    /*下拉框*/
    private SpinerPopWindow<String> mSpinerPopWindow;

    private CustomProgressDialog dialog;

    /**
     * Position of the last item picked in the dropdown.
     */
    private  int moneyIndex=0;

    private String tag = "feifei";

    private int []titleList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eddeviceinfo_main);
        context = this;
        initview();

        initListener();
    }

    /**
     * Prepares the dropdown behind moneySymbolTv for the three types that have one. Other types
     * leave mSpinerPopWindow null, so initListener attaches no dismiss listener to it.
     */
    private void initData(int typle)
    {
        if (typle == 9)
        {
            moneySymbolTv.setVisibility(View.VISIBLE);

            moneyUnit = context.getResources().getStringArray(R.array.money_array);

            // Each currency label is kept twice at the same index: in full for the popup, and
            // reduced by moneyDataDeal to the text inside its parentheses, so a label like 'Euro
            // (€)' pairs with '€'.
            for (int i = 0; i < moneyUnit.length; i++) {
                String s = moneyUnit[i];
                moneyList.add(s);
                moneySymbolList.add(moneyDataDeal(s));
            }

            mSpinerPopWindow = new SpinerPopWindow<String>(context, moneyList, popItemClickListener);

            // Starts on the first label; the loop below swaps in the label whose symbol equals the
            // one parsed from the extras, and with no match the first label stays.
            moneySymbolTv.setText(moneyList.get(0));

            if (!TextUtils.isEmpty(moneySymbol) && moneySymbolList.size() > 0) {

                for (int i = 0; i < moneySymbolList.size(); i++) {

                    String s = moneySymbolList.get(i);

                    if (s.equals(moneySymbol)) {
                        moneySymbolTv.setText(moneyList.get(i));
                    }
                }

            }

        } else if (typle == 1)
        {
            moneySymbolTv.setVisibility(View.VISIBLE);

            powerUnit = new String[]{"W","kW","MW","GW"};

            for (int i=0;i<powerUnit.length;i++)
            {
                String s2 = powerUnit[i];
                powerUnitList.add(s2);
            }

            mSpinerPopWindow = new SpinerPopWindow<String>(context, powerUnitList, popItemClickListener);

            // Index 1 makes kW the starting unit, whatever unit the stored value used.
            moneySymbolTv.setText(powerUnitList.get(1));

        } else if (typle == 7)
        {


            moneySymbolTv.setVisibility(View.VISIBLE);

            List<String> s = Arrays.asList(context.getResources().getStringArray(R.array.timezonne));

            timeZoneList.addAll(s);

            mSpinerPopWindow = new SpinerPopWindow<String>(context, timeZoneList, popItemClickListener);

            // Starts on the second entry; the loop below moves to the entry matching the device's
            // current zone and tells the user it was taken from the device.
            moneySymbolTv.setText(timeZoneList.get(1));

            // The time zone is edited only through the dropdown, so the text box is hidden and its
            // text stays equal to dataTemp.
            edtext.setVisibility(View.GONE);

            String syst = getCurrentTimeZone();

            // For a device zone name such as 'GMT+08:00' this yields '+08'.
            String lastOne = dealTimeZone(syst);

            for (int i=0; i< timeZoneList.size();i++)
            {
                String s1 = timeZoneList.get(i);

                // The same slice of the label, e.g. "GMT+08:00 Beijing" gives "+08".
                String substring = s1.substring(s1.indexOf("T") + 1, s1.indexOf(":"));

                // Only the hour text is compared, so zones that share hours but differ in minutes
                // all match the first one listed.
                if(substring.trim().equals(lastOne))
                {
                    moneySymbolTv.setText(timeZoneList.get(i));
                    CustomToast.shortToast(context, R.string.update_time_zone_tips);
                    break;

                }

            }

        }
    }

    /**
     * Returns the short, standard-time display name of the device's default zone; daylight saving
     * is ignored because the first argument is false.
     */
    public static String getCurrentTimeZone(){
        TimeZone tz = TimeZone.getDefault();
        return tz.getDisplayName(false, TimeZone.SHORT);

    }

    /**
     * Looks up views, reads the extras and sets up everything that depends on typle. It must run
     * before initListener, because the dismiss listener is attached only when initData has already
     * created the dropdown.
     */
    private void initview()
    {
        title = (TextView) findViewById(R.id.title);

        backlay = (RelativeLayout) findViewById(R.id.backlay);

        edtext = (EditText) findViewById(R.id.edtext);

        surebtn = (Button) findViewById(R.id.surebtn);

        moneySymbolTv = (TextView) findViewById(R.id.tv_money_select);

        saveEt = (Button) findViewById(R.id.edit_save);

        dialog = new CustomProgressDialog(this, getResources().getString(R.string.loading), R.drawable.frame);


        Bundle b = getIntent().getExtras();

        // Without extras, typle stays 0 and qid stays null, so the name screen opens but
        // updatainfo rejects any save.
        if (b != null) {
            typle = b.getInt("typle");
            qid = b.getString("qid");
            dataTemp = b.getString("data");
        } else {
            CustomToast.longToast(context, R.string.edit_plant_msg_error);
        }


        // Type 9 data must contain '#'. For example '0.5#€' puts 0.5 in the box and keeps € in
        // moneySymbol for initData to match.
        if (!TextUtils.isEmpty(dataTemp) && typle == 9) {
            String[] s = dataTemp.split("#");

            moneySymbol = s[1];
            edtext.setText(s[0]);
        } else {
            edtext.setText(dataTemp);
        }


        // Places the cursor after the existing text.
        if (edtext.length() > 0)
        {
            edtext.setSelection(edtext.length());
        }

        edtext.setSelectAllOnFocus(true);

        titleList = new int[]{R.string.newplant_name, R.string.zhuangjirl, R.string.installer, R.string.dataofinstallation, R.string.country, R.string.privince, R.string.city, R.string.timezone, R.string.address,R.string.capitalgains,R.string.standardcoal,R.string.co2,R.string.plant_so2,R.string.sold,R.string.self_con,R.string.total_pur,R.string.total_con,R.string.feed_in};


        // typle indexes this table directly, for example 1 gives R.string.zhuangjirl and 9 gives
        // R.string.capitalgains.
        int i = titleList[typle];
        initData(typle);

        L.i("plantInfo", getResources().getString(i));
        title.setText(getResources().getString(i));

        // Types 1, 8, 9, 10 and 11 get the phone-style keypad; the other types keep the input type
        // from the layout.
        if (typle == 1 || typle == 8 || typle == 9 || typle ==10 || typle ==11 ) {
            edtext.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        KeyBoardUtils.openKeybord(edtext, context);

    }


    public void initListener()
    {

        backlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                KeyBoardUtils.closeKeybord(EdplantinfoAct.this);
                EdplantinfoAct.this.finish();
            }
        });


        saveEt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                KeyBoardUtils.closeKeybord(EdplantinfoAct.this);
                saveMsg();
            }
        });

        // Shows the progress dialog first, but saveMsg dismisses it at once, and updatainfo shows
        // it again only when a request is actually sent.
        surebtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Utils.showDialogSilently(dialog);
                KeyBoardUtils.closeKeybord(EdplantinfoAct.this);
                saveMsg();
            }
        });

        // Opens the dropdown at the label's width and flips the arrow icon. For types without a
        // dropdown, mSpinerPopWindow is null, and the resulting exception is caught and printed.
        moneySymbolTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {

                    //使用下拉框
                    mSpinerPopWindow.setWidth(moneySymbolTv.getWidth());

                    mSpinerPopWindow.showAsDropDown(moneySymbolTv);

                    setTextImage(moneySymbolTv);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (mSpinerPopWindow != null) {
            mSpinerPopWindow.setOnDismissListener(popDismissListener);
        }

    }


    @Override
    protected void setContentView()
    {
    }

    @Override
    protected void init()
    {
    }

    @Override
    protected void setlisteners()
    {
    }


    /**
     * Handles a message whose what equals the hash of the last request url. It runs the same steps
     * as the callback in updatainfo: dismiss the dialog, parse the JSON reply, and on 'ERR_NONE'
     * notify listeners, save preferences and finish.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == url.hashCode())
            {
                Utils.dimissDialogSilently(dialog);
                try
                {
                    JSONObject messages = new JSONObject(msg.obj.toString());
                    String desc = messages.optString("desc");
                    if (desc.equals("ERR_NONE")) {

                        CustomToast.longToast(context, R.string.finish_plant);
                        String key = null;
                        String value = null;
                        // Only types 0 and 8 pick a preference entry here; for every other type,
                        // key and value stay null when passed to setData.
                        switch (typle) {
                            case 0:
                                key = "updatePlantPhoto";
                                value = "plantImage";
                                break;
                            case 8:
                                key = "CURRENCY";
                                value = moneySymbol;
                                break;
                        }

                        // A rated-power change posts 'ratePower'; every other type posts the new
                        // text under 'flagPlantMsgUpdate'.
                        if (typle == 1) {
                            //刷新页面
                            EventBus.getDefault().post(new MessageEvent("ratePower"));
                        } else {
                            EventBus.getDefault().post(new MessageEvent("flagPlantMsgUpdate", edtext.getText().toString()));
                        }

                        SharedPreferencesUtils.setSplash(context, "flagPlantMsgUpdate", true);

                        SharedPreferencesUtils.setData(context, key, value);


                        finish();

                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, messages));
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Runs for every message, matching or not, so the dialog never stays up after one
            // arrives.
            Utils.dimissDialogSilently(dialog);
        }
    };

    /**
     * Shared by both save buttons. It clears the dialog, copies the text into ed, rejects
     * unchanged or empty input with a toast, and otherwise hands over to updatainfo.
     */
    public void saveMsg()
    {
        try
        {
            Utils.dimissDialogSilently(dialog);
            ed = edtext.getText().toString();

            // Types 1, 7 and 9 skip this check because the dropdown can change while the text
            // stays the same; for type 7 the hidden box always equals dataTemp.
            if (dataTemp.equals(ed) && typle != 1 && typle != 7 && typle != 9)
            {
                CustomToast.longToast(context, R.string.no_modify);
                return;
            }

            // Only the plant name, type 0, must not be empty.
            if (typle == 0 && TextUtils.isEmpty(ed))
            {
                CustomToast.longToast(context, R.string.plant_name_cannot_empty);
                return;
            }
            updatainfo();
        }

        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Url of the last request, kept as a field so the handler can match messages by its hash.
     */
    String url ="";

    /**
     * Maps typle to a single editPlant query parameter in postdata, checking numeric types with
     * Utils.isNumeric first. It returns early with a toast on bad input, and sends a GET only if a
     * query was built.
     */
    private void updatainfo() throws UnsupportedEncodingException
    {

        String postdata = "";

        if(TextUtils.isEmpty(qid))
        {
            CustomToast.longToast(context, R.string.edit_plant_msg_error);
            return;
        }

        if(typle == 0)//平台名称
        {
            // Free text is URL-encoded as UTF-8, so spaces or '&' cannot split the query; the
            // numeric types further down are sent as typed.
            String et = URLEncoder.encode(ed, "UTF-8");
            postdata = Misc.printf2Str("&action=editPlant&plantid=%s&name=%s", qid, et);
        }
        else if (typle == 1)//额定功率
        {

            String ed = this.ed.toString();



            // Non-numeric text stops the save before any unit conversion.
            if(!Utils.isNumeric(ed))
            {
                CustomToast.shortToast(context, R.string.power_update);
                return;
            }

            //1、查出正在使用的单位
            String moDanwei = moneySymbolTv.getText().toString();

            //2、使用单位进行换算,使用W为单位转换
            ed = Utils.dealPowerUnit(ed, moDanwei);

            postdata = Misc.printf2Str("&action=editPlant&plantid=%s&nominalPower=%s", qid, ed);

        }

        else if(typle == 2)//安装商
        {
            String et = URLEncoder.encode(ed, "UTF-8");
            postdata = Misc.printf2Str("&action=editPlant&plantid=%s&designCompany=%s", qid, et);
        }
        else if(typle == 3)//安装日期
        {

            // The entered date gets ' 00:00:00' appended before encoding, so the server receives a
            // timestamp at midnight of that day.
            String et = URLEncoder.encode(ed + " 00:00:00", "UTF-8");

            postdata = Misc.printf2Str("&action=editPlant&plantid=%s&install=%s", qid, et);

        }
        else if(typle == 4)//国家
        {
            String et = URLEncoder.encode(ed, "UTF-8");

            postdata = Misc.printf2Str("&action=editPlant&plantid=%s&address.country=%s", qid, et);

        }
        else if(typle == 5)//州
        {
            String et = URLEncoder.encode(ed, "UTF-8");
            postdata = Misc.printf2Str("&action=editPlant&plantid=%s&address.province=%s", qid, et);
        }
        else if(typle == 6)//城市
        {
            String et = URLEncoder.encode(ed, "UTF-8");
            postdata = Misc.printf2Str("&action=editPlant&plantid=%s&address.city=%s", qid, et);
        }
        else if(typle == 9)
        {

            String ed = this.ed;

            if(!Utils.isNumeric(ed))
            {
                CustomToast.shortToast(context, R.string.power_update);
                return;
            }

            try {

                if (moneySymbol.equals("\u00a5")) {
                    moneySymbol = "\uffe5";
                }

                // The symbol actually sent comes from the parentheses of the label now shown. It
                // is URL-encoded and written back to moneySymbol, so the success callback saves
                // this encoded form under 'CURRENCY'.
                String s = moneyDataDeal(moneySymbolTv.getText().toString());

                moneySymbol = URLEncoder.encode(s, "UTF-8");

            } catch (Exception e) {
                e.printStackTrace();
            }

            //profit.unitProfit
            //profit.currency

            postdata = Misc.printf2Str("&action=editPlant&plantid=%s&profit.unitProfit=%s&profit.currency=%s", qid, ed, moneySymbol);

        }

        else if(typle == 10)//标煤
        {

            // Types 10 to 17 follow one pattern: reject non-numeric text, then send it unencoded
            // under a single profit.* parameter.
            String ed = this.ed;

            if(!Utils.isNumeric(ed))
            {
                CustomToast.shortToast(context, R.string.power_update);
                return;
            }

            //profit.coal

            postdata = Misc.printf2Str("&action=editPlant&plantid=%s&profit.coal=%s", qid, ed);
        }

        else if(typle == 11)//二氧化碳
        {

            String ed = this.ed;

            if(!Utils.isNumeric(ed))
            {
                CustomToast.shortToast(context, R.string.power_update);
                return;
            }

            postdata = Misc.printf2Str("&action=editPlant&plantid=%s&profit.co2=%s", qid, ed);
        }

        else if(typle == 12)//二氧化硫
        {
            String ed = this.ed;

            if(!Utils.isNumeric(ed))
            {
                CustomToast.shortToast(context, R.string.power_update);
                return;
            }

            postdata = Misc.printf2Str("&action=editPlant&plantid=%s&profit.so2=%s", qid, ed);
        }



        else if(typle == 13)//一个自然年售电能值获利----soldProfit
        {

            String ed = this.ed;

            if(!Utils.isNumeric(ed))
            {
                CustomToast.shortToast(context, R.string.power_update);
                return;
            }

            postdata = Misc.printf2Str("&action=editPlant&plantid=%s&profit.soldProfit=%s", qid, ed);
        }  else if(typle == 14)//一个自然年自用电能值获利----selfProfit
        {

            String ed = this.ed;

            if(!Utils.isNumeric(ed))
            {
                CustomToast.shortToast(context, R.string.power_update);
                return;
            }

            postdata = Misc.printf2Str("&action=editPlant&plantid=%s&profit.selfProfit=%s", qid, ed);
        }  else if(typle == 15)//一个自然年总用电节省电费----purchProfit
        {

            String ed = this.ed;

            if(!Utils.isNumeric(ed))
            {
                CustomToast.shortToast(context, R.string.power_update);
                return;
            }

            postdata = Misc.printf2Str("&action=editPlant&plantid=%s&profit.purchProfit=%s", qid, ed);
        }  else if(typle == 16)//一个自然年耗电能值获利----consProfit
        {

            String ed = this.ed;

            if(!Utils.isNumeric(ed))
            {
                CustomToast.shortToast(context, R.string.power_update);
                return;
            }

            postdata = Misc.printf2Str("&action=editPlant&plantid=%s&profit.consProfit=%s", qid, ed);
        }  else if(typle == 17)//一个自然年计划上网电能值获利----feedProfit
        {

            String ed = this.ed;

            if(!Utils.isNumeric(ed))
            {
                CustomToast.shortToast(context, R.string.power_update);
                return;
            }

            postdata = Misc.printf2Str("&action=editPlant&plantid=%s&profit.feedProfit=%s", qid, ed);
        }

        else if(typle == 7)//下面选择时区
        {
            // Turns the chosen label into an offset in seconds. For example 'GMT+05:45' gives
            // hours 5 and minutes 45, so 5*3600 + 45*60 = 20700.
            String s1 = moneySymbolTv.getText().toString().trim();

            String substring = dealTimeZone(s1);

            // These defaults survive only if parsing fails before assignment; if the hours parse
            // but the minutes do not, the parsed hours are kept with 0 minutes.
            int hours = 8;
            int minutes = 0;

            try
            {
                hours = Integer.parseInt(substring);
                minutes = Integer.parseInt(s1.substring(s1.indexOf(":") + 1, s1.indexOf(":") + 3));
                // Minutes take the sign of the hour text, so 'GMT-03:30' gives -3*3600 - 30*60 =
                // -12600. '-00:30' also comes out negative, because the check reads the text
                // rather than the parsed zero.
                if (substring.startsWith("-"))
                {
                    minutes = -minutes;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            int offsetSeconds = hours * 60 * 60 + minutes * 60;

            postdata = Misc.printf2Str("&action=editPlant&plantid=%s&address.timezone=%s", qid, offsetSeconds);

        }

        // This compares references: postdata is still the initial literal only when no branch
        // built a query, as for type 8, which has no branch here, so no request is sent.
        if(postdata == "")
        {
        } else
        {
            // Saved in the field before sending so a later message can be matched against its
            // hash.
            url = Utils.venderfomaturl(context, postdata);

            Log.e(tag, url);
            Utils.showDialogSilently(dialog);
            // The tag both labels log lines and is passed to OkhttpUtil with the request.
            OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString()
            {
                @Override
                public void onFailure(Call call, Exception e)
                {
                    // On a network failure the dialog closes and the screen stays open, so the
                    // user can retry.
                    Log.d(tag, ">>>>>>>>fial");
                    Utils.dimissDialogSilently(dialog);
                    CustomToast.longToast(context, R.string.edit_plant_msg_error);
                }

                @Override
                public void onResponse(String response)
                {
                    Utils.dimissDialogSilently(dialog);
                    Log.e(tag, response);
                    try
                    {
                        JSONObject messages = new JSONObject(response);
                        String desc = messages.optString("desc");
                        if (desc.equals("ERR_NONE"))
                        {

                            CustomToast.longToast(context, R.string.finish_plant);

                            String key = null;
                            String value = null;
                            // Types 0 and 9 record a preference entry; for type 9 the value is the
                            // encoded symbol set above, and other types pass null key and value.
                            switch (typle) {
                                case 0:
                                    key = "updatePlantPhoto";
                                    value = "plantImage";
                                    break;
                                case 9:
                                    key = "CURRENCY";
                                    value = moneySymbol;
                                    break;
                            }

                            if (typle == 1) {
                                //刷新页面
                                EventBus.getDefault().post(new MessageEvent("ratePower"));
                            } else {
                                EventBus.getDefault().post(new MessageEvent("flagPlantMsgUpdate", edtext.getText().toString()));
                            }

                            // Sets the 'flagPlantMsgUpdate' flag in shared preferences, alongside
                            // the EventBus event posted above.
                            SharedPreferencesUtils.setSplash(context, "flagPlantMsgUpdate", true);


                            SharedPreferencesUtils.setData(context, key, value);

                            // Closes the editor only after the events and preferences are written.
                            finish();

                        } else
                        {
                            CustomToast.longToast(context, Utils.getErrMsg(context, messages));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            }, tag);


        }

    }

    private String dealTimeZone(String s11)
    {
        // Returns the trimmed text between the first 'T' and the first ':', or null for empty
        // input. With no ':' the substring call throws, is caught, and the input comes back
        // unchanged; with no 'T' it returns everything before the ':'.
        if(TextUtils.isEmpty(s11))
        {
            return null;
        }

        String substring = s11;
        try
        {
            substring = s11.substring(s11.indexOf("T") + 1, s11.indexOf(":")).trim();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return substring;
    }

    /*分割币种*/
    private String moneyDataDeal(String string) {

        // Takes the text between the first '(' and the first ')', for example 'Euro (€)' gives
        // '€'. If the indexes make substring throw, the exception is caught and this '¥' default
        // is returned.
        String substring = "\u00a5";
        try {
            substring = string.substring(string.indexOf("(") + 1, string.indexOf(")"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (substring.equals("\u00a5")) {
            substring = "\u00a5";
        }

        return substring;
    }

    /*下拉选择*/
    private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            // Closes the popup and shows the full chosen label. moneySymbol also takes the full
            // label, while updatainfo reads the label back from moneySymbolTv.
            mSpinerPopWindow.dismiss();

             moneyIndex = i;

            if (typle == 1)
            {
                String s = powerUnitList.get(i);
                moneySymbolTv.setText(s);
                moneySymbol = s;
            }else if (typle == 9)
            {
                String s = moneyList.get(i);

                moneySymbolTv.setText(s);

                moneySymbol = s;
            }else if (typle == 7)
            {
                String s = timeZoneList.get(i);
                moneySymbolTv.setText(s);
                moneySymbol = s;
            }
        }
    };

    /**
     * Arrow state read by setTextImage: 0 while the down arrow shows, 1 while the up arrow shows.
     */
    private int popShowIndex = 0;

    /*下拉框消失*/
    private PopupWindow.OnDismissListener popDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            // Called when the popup closes, to turn the arrow back down.
            setTextImage(moneySymbolTv);
        }

    };

    /*设置图片*/
    private void setTextImage(TextView textView) {

        if (textView == null) {
            return;
        }

        // Each call flips popShowIndex: the click handler's call turns the arrow up and the
        // dismiss listener's call turns it down, so the two calls must stay paired or the arrow
        // shows the wrong direction.
        int resId;

        if (popShowIndex == 1) {
            popShowIndex = 0;
            resId = R.drawable.icon_down;
        } else {
            popShowIndex = 1;
            resId = R.drawable.icon_up;
        }

        Drawable nav_up = getResources().getDrawable(resId);
        // setCompoundDrawables uses the drawable's existing bounds, so they are set here to its
        // natural size first.
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        //使用setCompoundDrawables设置图片
        textView.setCompoundDrawables(null, null, nav_up, null);

    }
}
