/*
 * Collects the details of a new plant in a form, checks them, and submits them as one GET request.
 * The request's query carries the name, capacity, designer, address, coordinates, time-zone offset
 * in seconds, profit and emission figures and install date. init binds the views and fills the
 * address from the launching intent, setlisteners wires the pickers, and the done button runs
 * createNewPlant. Address, latitude and longitude come back from a map activity through
 * onActivityResult into getAddressData. Time zone and currency come from drop-down popups that
 * share one item listener keyed by popwindowindex; on success the screen posts a refresh event on
 * EventBus and closes.
 */
package calmeto.com.smartmeret;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import calmeto.com.smartmeret.bean.MessageEvent;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.ui.MyDialog;
import calmeto.com.smartmeret.ui.SpinnerPopwindow;
import calmeto.com.smartmeret.utils.ConstantData;
import com.calmeto.wificonfig.Link.util.CustomToast;
import calmeto.com.smartmeret.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 添加电站
 */
public class AddPlantAct extends BaseActivity {
    private SpinnerPopwindow mSpinerPopWindow;
    private ImageView back;
    private Button done_btn;
    private LinearLayout help_lay;
    private RelativeLayout address_lay;
    private RelativeLayout timezone_lin;
    private RelativeLayout unitlinlay13;
    private RelativeLayout linlay_time;
    private EditText plantname_edt, moneyshouyi_edt;
    private TextView timezine_edt, timetv;
    private EditText room_edt;
    private EditText maker_edt;
    private EditText feed_in_edt, jieyuemei_edt, co2_edt, so2_edt;
    private TextView latitude_ed;
    private TextView longitudetv;
    private TextView address_tv;
    private EditText totalpur_edt, sold_edt, self_edt, totalcon_edt;
    private TextView moneynuit_edt;
    private SpinnerPopwindow unitpopwindow;
    private String tag = "feifei";
    /**
     * Currency choices are loaded once in init from the moneyunit string array; getMoneySymbol
     * expects each chosen entry to carry its symbol in parentheses.
     */
    private List<String> unitdata = new ArrayList<String>();
    /**
     * Tells the shared itemClickListener which popup is open: 0 for the time-zone list, 1 for the
     * currency list. Each opening click sets it before showing its popup.
     */
    private int popwindowindex = 0;


    private DatePickerDialog dp;
    private CustomProgressDialog dialog;
    /**
     * Captured once in init and never advanced, so the date picker always opens on the date the
     * screen was created, not on the last chosen date.
     */
    private Calendar calendar;

    private MyDialog myDialog1;
    /**
     * Request code for the map picker; onActivityResult only applies results that carry this code.
     */
    public static final int REQUEST_LOCATION_CODE = 1231;

    /**
     * Filled by getAddressData from the picker's extras; only provice is shown (in address_tv),
     * while city and dis are just kept. The la and lo fields hold the raw extras, but
     * createNewPlant reads coordinates back from the text views instead.
     */
    private String provice;
    private String city;
    private String dis;
    private String la;
    private String lo;


    @Override
    protected void setContentView() {
        setContentView(R.layout.edplantinfo_main);
    }

    @Override
    protected void init() {
        help_lay = (LinearLayout) findViewById(R.id.help_lay);
        address_lay = (RelativeLayout) findViewById(R.id.address_lay);
        unitlinlay13 = (RelativeLayout) findViewById(R.id.unitlinlay13);
        plantname_edt = (EditText) findViewById(R.id.plantname_edt);
        room_edt = (EditText) findViewById(R.id.room_edt);
        maker_edt = (EditText) findViewById(R.id.maker_edt);
        latitude_ed = (TextView) findViewById(R.id.latitude_ed);
        longitudetv = (TextView) findViewById(R.id.longitudetv);
        address_tv = (TextView) findViewById(R.id.address_tv);
        moneynuit_edt = (TextView) findViewById(R.id.moneynuit_edt);
        sold_edt = (EditText) findViewById(R.id.sold_edt);
        self_edt = (EditText) findViewById(R.id.self_edt);
        totalpur_edt = (EditText) findViewById(R.id.totalpur_edt);
        totalcon_edt = (EditText) findViewById(R.id.totalcon_edt);
        feed_in_edt = (EditText) findViewById(R.id.feed_in_edt);
        moneyshouyi_edt = (EditText) findViewById(R.id.moneyshouyi_edt);
        timezine_edt = (TextView) findViewById(R.id.timezine_edt);
        jieyuemei_edt = (EditText) findViewById(R.id.jieyuemei_edt);
        co2_edt = (EditText) findViewById(R.id.co2_edt);
        so2_edt = (EditText) findViewById(R.id.so2_edt);
        back = (ImageView) findViewById(R.id.back);
        done_btn = (Button) findViewById(R.id.done_btn);
        timetv = (TextView) findViewById(R.id.timetv);
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.loading), R.drawable.frame);
        linlay_time = (RelativeLayout) findViewById(R.id.linlay_time);
        calendar = Calendar.getInstance();
        timezone_lin = (RelativeLayout) findViewById(R.id.timezone_lin);
        // Runs after the views are bound because it writes into address_tv and the coordinate
        // views; this lets a caller pre-fill the address through the launching intent's extras.
        getAddressData(getIntent());

        for (int i = 0; i < getResources().getStringArray(R.array.moneyunit).length; i++) {
            String s = getResources().getStringArray(R.array.moneyunit)[i];
            unitdata.add(s);
        }
        // Shows the current date in yyyy-MM-dd as the default install date, which createNewPlant
        // later reformats.
        timetv.setText(Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));

    }


    @Override
    protected void setlisteners() {
        address_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Utils.checkLanguage() picks AddPlantGdMApAct when true and GMapActivity
                 // otherwise; the chosen activity must return RESULT_OK with the ConstantData
                 // address extras for onActivityResult to fill the form.
                 Intent intent = new Intent(context, Utils.checkLanguage() ? AddPlantGdMApAct.class : GMapActivity.class);
                intent.putExtra("ADD_RETRY_CHOOSE_ADDRESS", true);
                startActivityForResult(intent, REQUEST_LOCATION_CODE);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });


        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In demo mode nothing is submitted; only a tip is shown.
                if (Utils.isdemo) {
                    Toast.makeText(context, getResources().getString(R.string.demotip), Toast.LENGTH_SHORT).show();
                    return;
                }
                createNewPlant();
            }
        });

        linlay_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chevktime();
            }
        });

        timezone_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before building the popup so the shared itemClickListener treats the tapped
                // position as an index into Utils.timezonearray.
                popwindowindex = 0;
                Utils.setlistdata(context);
                // A new popup is built on every click from Utils.timezonearray, right after
                // Utils.setlistdata(context) is called; it is made as wide as the tapped row and
                // drops down beneath it.
                mSpinerPopWindow = new SpinnerPopwindow(context, Utils.timezonearray, itemClickListener);
                mSpinerPopWindow.setOnDismissListener(dismissListener);
                mSpinerPopWindow.setWidth(v.getWidth());
                mSpinerPopWindow.showAsDropDown(v);
            }
        });

        unitlinlay13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the shared listener to the currency list, whose positions index
                // unitdata.
                popwindowindex = 1;
                unitpopwindow = new SpinnerPopwindow(context, unitdata, itemClickListener);
                unitpopwindow.setOnDismissListener(dismissListener);
                unitpopwindow.setWidth(v.getWidth());
                unitpopwindow.showAsDropDown(v);
            }
        });

        help_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showtip();
            }
        });
    }


    /*添加电站*/
    private void createNewPlant() {
        String plantName = plantname_edt.getText().toString().trim();
        // Checks run in order and stop at the first failure: first an empty trimmed name, then a
        // capacity that Utils.isNumeric rejects. Nothing is sent in either case.
        if (Utils.isnull(plantName)) {
            CustomToast.longToast(context, R.string.plant_name_cannot_empty);
            return;
        }
        String room = room_edt.getText().toString();
        if (!Utils.isNumeric(room)) {
            CustomToast.longToast(context, R.string.installed_capacity_tips);
            return;
        }
        String maker = maker_edt.getText().toString();
        if (TextUtils.isEmpty(maker)) {
            // A blank designer field falls back to "calmeto" so designCompany is never sent empty.
            maker = "calmeto";
        }
        // Already URL-encoded, so it goes into the query as is.
        String moneysign = getMoneySymbol();

        String country = "";
        String plantname = "";
        String time = "";
        String address = "";


        // The default of 28800 seconds (8 * 3600) stays whenever the selected label cannot be
        // parsed, because timezone is only overwritten after both the hour and minute parts
        // succeed. A label with no "T" or ":" makes substring or parseInt throw, which keeps the
        // default.
        int timezone = 28800;
        String name = timezine_edt.getText().toString();
        try {
            // signed hour offset between "T" and ":", e.g. "+08"
            String na = name.substring(name.indexOf("T") + 1, name.indexOf(":"));
            // Integer.parseInt accepts a leading "+" or "-", so "+08" gives 8 and "-05" gives -5;
            // the offset becomes 8 * 3600 = 28800 or -5 * 3600 = -18000 seconds. Minutes after the
            // colon count with the hour's sign, so a half-hour zone like "+05:30" yields 19800.
            int num = Integer.parseInt(na);
            // Takes the two characters right after the colon, so a label ending in +05:30 yields
            // 30; fewer than two characters there throws and keeps the default.
            int minutes = Integer.parseInt(name.substring(name.indexOf(":") + 1, name.indexOf(":") + 3));
            timezone = num * 60 * 60 + (na.startsWith("-") ? -minutes : minutes) * 60;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Only the free-text values (name, install date, address, designer) and a fixed country
        // literal are URL-encoded; coordinates and the numeric profit fields are inserted as
        // typed.
        try {
            country = URLEncoder.encode("中国", "UTF-8");
            plantname = URLEncoder.encode(plantname_edt.getText().toString().trim(), "UTF-8");
            // Before encoding, Utils.getFormatDate converts the shown date from yyyy-MM-dd to
            // yyyy-MM-dd HH:mm:ss.
            time = URLEncoder.encode(Utils.getFormatDate(timetv.getText().toString().trim(), "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"), "UTF-8");
            address = URLEncoder.encode(address_tv.getText().toString().trim(), "UTF-8");
            maker = URLEncoder.encode(maker, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Coordinates are read from the views that getAddressData filled, so they reflect the
        // latest map pick.
        String la = latitude_ed.getText().toString();
        String lo = longitudetv.getText().toString();
        String coal = jieyuemei_edt.getText().toString();
        String co2 = co2_edt.getText().toString();
        String so2 = so2_edt.getText().toString();
        String moneyshouyi = moneyshouyi_edt.getText().toString();
        String soldProfit = sold_edt.getText().toString();
        String selfProfit = self_edt.getText().toString();
        String purchProfit = totalpur_edt.getText().toString();
        String consProfit = totalcon_edt.getText().toString();
        String feedProfit = feed_in_edt.getText().toString();
        // Arguments are positional and must follow the placeholder order. Lon precedes lat, and
        // picBig and picSmall are always sent empty.
        String url = Misc.printf2Str("&action=addPlant&name=%s&nominalPower=%s&designCompany=%s" +
                        "&address.country=%s&address.address=%s&address.timezone=%s&address.lon=%s&address.lat=%s" +
                        "&profit.unitProfit=%s&profit.currency=%s&profit.coal=%s&profit.co2=%s&profit.so2=%s&install=%s" +
                        "&picBig=%s&picSmall=%s" +
                        "&profit.soldProfit=%s&profit.selfProfit=%s&profit.purchProfit=%s&profit.consProfit=%s&profit.feedProfit=%s",
                plantname, room, maker,
                country, address, timezone, lo, la,
                moneyshouyi, moneysign, coal, co2, so2, time,
                "", "",
                soldProfit, selfProfit, purchProfit, consProfit, feedProfit);
        // Utils.venderfomaturl turns this query string into the full request URL.
        url = Utils.venderfomaturl(this, url);
        Log.e(tag, url);
        // The progress dialog is shown before the request and hidden in both callbacks.
        Utils.showDialogSilently(dialog);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // On a network failure the dialog is hidden and the form stays open, so the user
                // can press done again.
                Utils.dimissDialogSilently(dialog);
                Log.d(tag, ">>>>>>>>fial");
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                Log.e(tag, ">>>>>>>>" + response);
                try {
                    // A response that is not valid JSON is caught below and only logged; the user
                    // sees no message.
                    JSONObject object = new JSONObject(response);
                    // The server reports its outcome in the desc field. ERR_NONE means created,
                    // ERR_DUPLICATE_OPER is shown as a repeated plant name, and any other value
                    // goes through Utils.getErrMsg.
                    if (object.optString("desc").equals("ERR_NONE")) {
                        CustomToast.longToast(AddPlantAct.this, R.string.finish_plant);
                        // Subscribers listening for this message string are told to reload their
                        // plant list before this screen finishes.
                        EventBus.getDefault().post(new MessageEvent("com.calmeto.smartclient.activitys.AddPlantAct.REFERSH_PLANT_LIST"));
                        finish();
                    } else if (object.optString("desc").equals("ERR_DUPLICATE_OPER")) {
                        CustomToast.longToast(context, R.string.plant_name_repeat);
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, object));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }
            }
        }, tag);
    }

    /**
     * Extracts the currency symbol between the parentheses of the chosen unit label and
     * URL-encodes it. For a label such as "Dollar ($)" it returns "$" encoded as %24. If the text
     * has no ")", including an empty label, substring throws and the full-width yen sign is used.
     * A half-width ¥ is also turned into the full-width form, so both yen spellings reach the
     * server alike.
     */
    private String getMoneySymbol() {
        String moneymark = "";
        try {
            String moneysign = moneynuit_edt.getText().toString().trim();
            moneymark = moneysign.substring(moneysign.indexOf("(") + 1, moneysign.indexOf(")"));
        } catch (Exception e) {
            e.printStackTrace();
            moneymark = "￥";
        }
        if (moneymark.equals("¥")) {
            moneymark = "￥";
        }

        try {
            moneymark = URLEncoder.encode(moneymark, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moneymark;
    }

    private void chevktime() {
        // The month from DatePicker is zero-based, hence m + 1. The parts are not zero-padded, so
        // month index 2 and day 5 are written as 3 and 5.
        dp = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                timetv.setText(String.format("%s-%s-%s", y, (m + 1), d));
                dp.dismiss();
            }
        }, calendar.get(calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DAY_OF_MONTH));
        dp.show();

    }

    private String formatSdate(Calendar calendar) {
        return Utils.DateFormat("yyyy-MM-dd", calendar.getTime());
    }

    private void showtip() {
        // Shows the help layout; tapping ok_tv just dismisses it.
        myDialog1 = new MyDialog(context, R.layout.help, new int[]{R.id.ok_tv});
        myDialog1.setOnCenterItemClickListener(new MyDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(MyDialog dialog, View view) {
                myDialog1.dismiss();
            }
        });
        myDialog1.show();
    }

    /**
     * One listener serves both popups. popwindowindex, set by the click that opened the popup,
     * decides whether the position indexes the time-zone list or unitdata, and which popup is
     * dismissed.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (popwindowindex) {
                case 0:
                    String name = Utils.timezonearray.get(position);
                    timezine_edt.setText(name);
                    mSpinerPopWindow.dismiss();
                    break;
                case 1:
                    moneynuit_edt.setText(unitdata.get(position));
                    unitpopwindow.dismiss();
                    break;
                default:
                    break;
            }

        }
    };

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the earlier address, latitude and longitude untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_LOCATION_CODE) {
                getAddressData(data);
            }
        }
    }

    private void getAddressData(Intent data) {
        // A null intent is ignored, which covers a result delivered without data; missing extras
        // come back as null from getStringExtra.
        if (data == null) {
            return;
        }
        provice = data.getStringExtra(ConstantData.COUNTRY);
        city = data.getStringExtra(ConstantData.CITY);
        dis = data.getStringExtra(ConstantData.DISTRICT);
        la = data.getStringExtra(ConstantData.LA);
        lo = data.getStringExtra(ConstantData.LO);
        address_tv.setText(provice);
        latitude_ed.setText(la);
        longitudetv.setText(lo);
    }
}
