/*
 * Shows one inverter device on three tabs: live figures, energy charts and a paged per-day
 * history. Every figure comes from an HTTP GET keyed by the pn, devcode, sn and devaddr extras of
 * the launching intent. Each query formats its action and parameters with Misc.printf2Str, turns
 * them into a URL with Utils.venderfomaturl and passes a string callback to OkhttpUtil; the
 * callback parses the JSON reply and writes straight into views. One Calendar field holds the date
 * for both the chart and history tabs, moved by movetime and formatted per DATE_type, so a date
 * chosen in one tab carries over to the other. History replies are wrapped in a
 * DataDetailHistoryBean, whose pages are copied one at a time into the list the adapter shows. A
 * settings menu leads to alias editing, deletion, control and debug screens, and the edited alias
 * returns through onActivityResult.
 */
package calmeto.com.smartmeret;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import calmeto.com.smartmeret.adapter.Datalistadapter;
import calmeto.com.smartmeret.bean.DataDetailBeanRsp;
import calmeto.com.smartmeret.bean.DataDetailHistoryBean;
import calmeto.com.smartmeret.bean.Kv;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.ui.MyDialog1;
import com.calmeto.wificonfig.Link.util.CustomToast;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;
import calmeto.com.smartmeret.view.PlantBarChartLayout;
import calmeto.com.smartmeret.view.PlantLineChartLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Overrides the setContentView, init and setlisteners hooks of BaseActivity; all the state below
 * lives as long as the screen does.
 */
public class InverterAct extends BaseActivity {

    /**
     * The date-type values double as indexes into dateFormat (0 day, 1 month, 2 year, 3 history),
     * so changing a value changes which pattern movetime picks for that type.
     */
    private static final int DATE_TYPE_DAY = 0;
    private static final int DATE_TYPE_HISTORY = 3;
    private static final int DATE_TYPE_MOUNTH = 1;
    private static final int DATE_TYPE_YEAR = 2;
    /**
     * Request code for the alias editor; onActivityResult compares against it before it reads the
     * alias from the reply.
     */
    private static final int REQUEST_CODE_EDIT_ALIAS = 2;

    private TextView title_tv;
    private ImageButton back_iv;

    private LinearLayout interchatview, inverterdataview;
    private Button day_btn, yue_btn, year_btn, total_btn;
    private ImageView chartleft, chartright;
    private PlantLineChartLayout chartlin;
    private PlantBarChartLayout chartbar;

    private ImageView lastday_iv;
    private ImageView nextday_iv;
    private TextView datatime_tv;
    private ListView datalistview;
    /**
     * Device identity read from the launching intent in init; every request here sends these as
     * pn, devcode, sn and devaddr, and the settings menu forwards them to other screens.
     */
    private String devicepn, devicesn, devicecode, deviceaddr;

    private ImageView satusiv;
    /**
     * Progress dialog shared by the chart, history and delete requests; the data-tab callbacks
     * also dismiss it when their replies arrive, though they never show it.
     */
    private CustomProgressDialog dialog;
    private TextView status_tv, sn_tv, pn_tv, charttimetv;
    private TextView acoutpower_tv, daliygenergy_tv, monthgenergy_tv,
            yeargenergy_tv, totalgenergy_tv, pv1voltage_tv, pv1current_tv,
            pv1power_tv, pv2voltage_tv, pv2current_tv, pv2power_tv, rvoltage_tv,
            rcurrent_tv, rfrequency_tv, svoltage_tv, sfrequency_tv, tvoltage_tv,
            tcurrent_tv, tfrequency_tv, scurrent_tv;

    private TextView data_btn;
    private TextView chart_btn;
    private TextView history_btn;
    private RelativeLayout historyview;

    private TextView yUnitTv;

    private ImageButton doinfo_btn;

    private ImageView datapagelast, datapagenext;
    private SeekBar seekbar_def;
    private TextView page_tv;
    private Datalistadapter listadapter;

    /**
     * Single date cursor for the chart and history tabs; settimetvsum only reads it, while
     * movetime moves or resets it, so a date picked in one tab is where the other tab starts.
     */
    private Calendar calendar = null;

    /**
     * Paged history for the day in datatime_tv; null until a successful queryDeviceDataOneDay
     * reply, and set back to null when the day changes or the server reports an error, which makes
     * setDataDetailByIndex show an empty list.
     */
    DataDetailHistoryBean pageList;
    /**
     * The one list instance handed to Datalistadapter in init; it is only cleared and refilled,
     * never reassigned, so notifyDataSetChanged sees every change.
     */
    List<DataDetailHistoryBean.DataDetail> detailList = new ArrayList<>();
    //当前页下标与总页数
    private int dataDetailIndex = 0;
    /**
     * dataDetailIndex is zero-based while page_tv shows it one-based; with 5 pages, index 0 reads
     * 1/5 and the last valid index is 4.
     */
    private int dataDetailTotal = 0;

    //默认日期类型
    private int[] dateTypeList = {DATE_TYPE_DAY, DATE_TYPE_MOUNTH, DATE_TYPE_YEAR, DATE_TYPE_HISTORY};
    /**
     * dateTypeInt selects the server action and reply key in queryDeviceEnergyMonth, while
     * DATE_type selects the date pattern and Calendar field in settimetvsum and movetime; the four
     * period buttons always set both together.
     */
    private int dateTypeInt = DATE_TYPE_DAY;
    /**
     * chart_btn sets only DATE_type before it delegates to day_btn, which then resets both fields
     * to day.
     */
    private int DATE_type = DATE_TYPE_DAY;

    /**
     * Indexed by DATE_type in movetime, one pattern per date type in the same order as the
     * constants above.
     */
    private String[] dateFormat = {
            "yyyy-MM-dd", "yyyy-MM", "yyyy", ""};

    /**
     * Used as the log tag and also passed as the request tag to every OkhttpUtil.okHttpGet call.
     */
    private String tag = "Inverter_debug";

    /**
     * 缺省值
     */
    private String DEFAULT_VALUE = "0.0";
    /**
     * 电压
     */
    private static final String UNIT_V = "V";
    /**
     * 电流
     */
    private static final String UNIT_A = "A";
    /**
     * 功率千瓦
     */
    private String UNIT_KW = "kW";
    /**
     * 发电量千瓦时
     */
    private String UNIT_KWH = "kWh";

    @Override
    protected void setContentView() {
        // Inflates inverter_main; every findViewById in init depends on this layout providing
        // those ids.
        setContentView(R.layout.inverter_main);
    }

    @Override
    protected void init() {
        // Starts the cursor at the current time, so both tabs first open on the present day.
        calendar = Calendar.getInstance();
        // getStringExtra returns null for a missing key, so a launch without these extras leaves
        // the identity fields null for every later request.
        devicepn = getIntent().getStringExtra("pn");
        devicesn = getIntent().getStringExtra("sn");
        devicecode = getIntent().getStringExtra("devicecode");
        deviceaddr = getIntent().getStringExtra("deviceaddr");

        historyview = (RelativeLayout) findViewById(R.id.historyview);
        interchatview = (LinearLayout) findViewById(R.id.interchatview);
        inverterdataview = (LinearLayout) findViewById(R.id.inverterdataview);
        day_btn = (Button) findViewById(R.id.day_btn);
        page_tv = (TextView) findViewById(R.id.page_tv);
        yue_btn = (Button) findViewById(R.id.yue_btn);
        year_btn = (Button) findViewById(R.id.year_btn);
        total_btn = (Button) findViewById(R.id.total_btn);
        chartlin = (PlantLineChartLayout) findViewById(R.id.chartlin);
        chartbar = (PlantBarChartLayout) findViewById(R.id.chartbar);
        chartleft = (ImageView) findViewById(R.id.chartleft);
        chartright = (ImageView) findViewById(R.id.chartright);
        lastday_iv = (ImageView) findViewById(R.id.lastday_iv);
        nextday_iv = (ImageView) findViewById(R.id.nextday_iv);
        datapagelast = (ImageView) findViewById(R.id.datapagelast);
        datapagenext = (ImageView) findViewById(R.id.datapagenext);
        seekbar_def = (SeekBar) findViewById(R.id.seekbar_def);
        datalistview = (ListView) findViewById(R.id.datalistview);
        back_iv = (ImageButton) findViewById(R.id.back_iv);
        doinfo_btn = (ImageButton) findViewById(R.id.doinfo_btn);
        title_tv = (TextView) findViewById(R.id.title_tv);
        yUnitTv = (TextView) findViewById(R.id.y_unit_tv);
        // The title comes from the DEVICENAME preference only when Utils.isnull rejects it;
        // otherwise the layout's own title text stays.
        if (!Utils.isnull(SharedPreferencesUtils.getData(context, "DEVICENAME"))) {
            title_tv.setText(SharedPreferencesUtils.getData(context,
                    "DEVICENAME"));
        }
        dialog = new CustomProgressDialog(context, getResources().getString(
                R.string.loading), R.drawable.frame);
        // One stored status number drives both the status icon set here and the status text set
        // further down through Utils.setstatustext.
        int getsum = SharedPreferencesUtils.getsum(context,
                "devicestatus");

        satusiv = (ImageView) findViewById(R.id.status_iv);
        Utils.setstatus(context, satusiv, getsum);
        sn_tv = (TextView) findViewById(R.id.sn_tv);
        pn_tv = (TextView) findViewById(R.id.pn_tv);
        sn_tv.setText(devicesn);
        pn_tv.setText(devicepn);
        status_tv = (TextView) findViewById(R.id.status_tv);
        data_btn = (TextView) findViewById(R.id.data_btn);
        chart_btn = (TextView) findViewById(R.id.chart_btn);
        history_btn = (TextView) findViewById(R.id.history_btn);
        charttimetv = (TextView) findViewById(R.id.charttimetv);
        acoutpower_tv = (TextView) findViewById(R.id.acoutpower_tv);
        daliygenergy_tv = (TextView) findViewById(R.id.daliygenergy_tv);
        monthgenergy_tv = (TextView) findViewById(R.id.monthgenergy_tv);
        yeargenergy_tv = (TextView) findViewById(R.id.yeargenergy_tv);
        totalgenergy_tv = (TextView) findViewById(R.id.totalgenergy_tv);
        pv1voltage_tv = (TextView) findViewById(R.id.pv1voltage_tv);
        pv1current_tv = (TextView) findViewById(R.id.pv1current_tv);
        pv1power_tv = (TextView) findViewById(R.id.pv1power_tv);
        pv2voltage_tv = (TextView) findViewById(R.id.pv2voltage_tv);
        pv2current_tv = (TextView) findViewById(R.id.pv2current_tv);
        pv2power_tv = (TextView) findViewById(R.id.pv2power_tv);
        rvoltage_tv = (TextView) findViewById(R.id.rvoltage_tv);
        rcurrent_tv = (TextView) findViewById(R.id.rcurrent_tv);
        rfrequency_tv = (TextView) findViewById(R.id.rfrequency_tv);
        svoltage_tv = (TextView) findViewById(R.id.svoltage_tv);
        sfrequency_tv = (TextView) findViewById(R.id.sfrequency_tv);
        tvoltage_tv = (TextView) findViewById(R.id.tvoltage_tv);
        tcurrent_tv = (TextView) findViewById(R.id.tcurrent_tv);
        tfrequency_tv = (TextView) findViewById(R.id.tfrequency_tv);
        scurrent_tv = (TextView) findViewById(R.id.scurrent_tv);
        datatime_tv = (TextView) findViewById(R.id.datatime_tv);
        // The adapter is bound to detailList itself, which is why later code changes that list in
        // place instead of building a new one.
        listadapter = new Datalistadapter(detailList, context);
        title_tv.setTextColor(getResources().getColor(R.color.white));
        back_iv.setBackground(context.getResources().getDrawable(
                R.drawable.white_back));
        doinfo_btn.setBackground(getResources().getDrawable(R.drawable.white_setting));
        datalistview.setAdapter(listadapter);

        Utils.setstatustext(context, status_tv, getsum);

        // Loads the data tab's figures once at start; data_btn repeats this every time that tab is
        // reopened.
        getDataviewdata();
    }

    @Override
    protected void setlisteners() {
        doinfo_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // In demo mode the settings menu is blocked with a toast, so none of the edit,
                // delete, control or debug actions can be reached.
                if (Utils.isdemo) {
                    Toast.makeText(context,
                            getResources().getString(R.string.demotip),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                showCustomizeDialog();
            }
        });
        back_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        seekbar_def.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The bar's max is set to dataDetailTotal, one past the last index, so dragging to
                // the end is clamped: with 5 pages the bar can reach 5 and the index becomes 4.
                if (bar.getProgress() > dataDetailTotal - 1) {
                    dataDetailIndex = dataDetailTotal - 1;
                } else {
                    dataDetailIndex = bar.getProgress();
                }
                setDataDetailByIndex();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {

            }

            // Intermediate progress is ignored; the page changes only when the drag ends in
            // onStopTrackingTouch.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });

        data_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each tab button colours itself red and the other two black, shows its own
                // container and hides the other two before loading anything.
                data_btn.setTextColor(getResources().getColor(R.color.red));
                chart_btn.setTextColor(getResources().getColor(R.color.black));
                history_btn.setTextColor(getResources().getColor(R.color.black));
                inverterdataview.setVisibility(View.VISIBLE);
                interchatview.setVisibility(View.GONE);
                historyview.setVisibility(View.GONE);
                // Re-queries all six data-tab values rather than keeping the earlier replies.
                getDataviewdata();
            }
        });
        chart_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                data_btn.setTextColor(getResources().getColor(R.color.black));
                chart_btn.setTextColor(getResources().getColor(R.color.red));
                history_btn.setTextColor(getResources().getColor(R.color.black));
                inverterdataview.setVisibility(View.GONE);
                interchatview.setVisibility(View.VISIBLE);
                historyview.setVisibility(View.GONE);
                // This year setting lasts only briefly: settimetvsum formats charttimetv as a
                // year, then day_btn.callOnClick sets both type fields to day, reformats the label
                // and issues the hourly query, so the chart tab always opens on the day view.
                DATE_type = DATE_TYPE_YEAR;
                settimetvsum(charttimetv);
                day_btn.callOnClick();
            }
        });
        history_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                data_btn.setTextColor(getResources().getColor(R.color.black));
                chart_btn.setTextColor(getResources().getColor(R.color.black));
                history_btn.setTextColor(getResources().getColor(R.color.red));
                inverterdataview.setVisibility(View.GONE);
                interchatview.setVisibility(View.GONE);
                historyview.setVisibility(View.VISIBLE);
                // History is always per day, so both type fields are forced to day; the date
                // itself comes from the shared calendar, which may already have been moved in the
                // chart tab.
                DATE_type = DATE_TYPE_DAY;
                dateTypeInt = DATE_TYPE_DAY;
                settimetvsum(datatime_tv);
                // getDataDetail reads its date back from datatime_tv, so the label has to be
                // formatted before this call.
                getDataDetail();
            }
        });

        day_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Highlights this period button and clears the other three backgrounds; the day
                // view uses the line chart with no y-unit label, while month, year and total use
                // the bar chart with it.
                day_btn.setBackground(getResources().getDrawable(
                        R.drawable.btn_littleshapeborder_default));
                yue_btn.setBackground(null);
                year_btn.setBackground(null);
                total_btn.setBackground(null);
                DATE_type = DATE_TYPE_DAY;
                dateTypeInt = DATE_TYPE_DAY;
                settimetvsum(charttimetv);
                yUnitTv.setVisibility(View.GONE);
                chartlin.setVisibility(View.VISIBLE);
                chartbar.setVisibility(View.GONE);
                // Hourly power has its own request and the line chart; the month, year and total
                // buttons all share queryDeviceEnergyMonth.
                queryDeviceEnergyDay();
            }
        });
        yue_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                day_btn.setBackground(null);
                yue_btn.setBackground(getResources().getDrawable(
                        R.drawable.btn_littleshapeborder_default));
                year_btn.setBackground(null);
                total_btn.setBackground(null);
                // The label becomes yyyy-MM, and queryDeviceEnergyMonth sends that text back as
                // the date parameter.
                DATE_type = DATE_TYPE_MOUNTH;
                dateTypeInt = DATE_TYPE_MOUNTH;
                settimetvsum(charttimetv);
                yUnitTv.setVisibility(View.VISIBLE);
                chartlin.setVisibility(View.GONE);
                chartbar.setVisibility(View.VISIBLE);
                queryDeviceEnergyMonth();
            }
        });
        year_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                day_btn.setBackground(null);
                yue_btn.setBackground(null);
                year_btn.setBackground(getResources().getDrawable(
                        R.drawable.btn_littleshapeborder_default));
                total_btn.setBackground(null);
                // The label becomes yyyy; the same bar query then asks for per-month values.
                DATE_type = DATE_TYPE_YEAR;
                dateTypeInt = DATE_TYPE_YEAR;
                settimetvsum(charttimetv);
                yUnitTv.setVisibility(View.VISIBLE);
                chartlin.setVisibility(View.GONE);
                chartbar.setVisibility(View.VISIBLE);
                queryDeviceEnergyMonth();
            }
        });
        total_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                day_btn.setBackground(null);
                yue_btn.setBackground(null);
                year_btn.setBackground(null);
                total_btn.setBackground(getResources().getDrawable(
                        R.drawable.btn_littleshapeborder_default));
                // settimetvsum has no case for DATE_TYPE_HISTORY, so charttimetv keeps the date it
                // showed before, and that text is what queryDeviceEnergyMonth sends.
                DATE_type = DATE_TYPE_HISTORY;
                dateTypeInt = DATE_TYPE_HISTORY;
                settimetvsum(charttimetv);
                yUnitTv.setVisibility(View.VISIBLE);
                chartlin.setVisibility(View.GONE);
                chartbar.setVisibility(View.VISIBLE);
                queryDeviceEnergyMonth();
            }
        });
        chartleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Steps the shared calendar back one unit of the current type, e.g. one month in
                // month view, rewrites charttimetv, then reloads the line or bar chart according
                // to DATE_type.
                movetime(charttimetv, -1);
                if (DATE_type == DATE_TYPE_DAY) {
                    queryDeviceEnergyDay();
                } else {
                    queryDeviceEnergyMonth();
                }
            }
        });
        chartright.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Forward steps stop at the current period: when Utils.isToday accepts the shown
                // text for this DATE_type, the click does nothing.
                if (Utils.isToday(charttimetv.getText().toString().trim(),
                        DATE_type)) {
                    return;
                }
                movetime(charttimetv, 1);
                if (DATE_type == DATE_TYPE_DAY) {
                    queryDeviceEnergyDay();
                } else {
                    queryDeviceEnergyMonth();
                }
            }
        });
        lastday_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                movetime(datatime_tv, -1);
                // pageList is dropped before the request, so page taps made while the reply is
                // pending show an empty list instead of the previous day's pages.
                pageList = null;
                getDataDetail();
            }
        });
        nextday_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Checked against DATE_TYPE_DAY, because datatime_tv holds a yyyy-MM-dd day
                // whatever type the chart tab used.
                if (Utils.isToday(datatime_tv.getText().toString().trim(), DATE_TYPE_DAY)) {
                    return;
                }
                movetime(datatime_tv, 1);
                pageList = null;
                getDataDetail();
            }
        });
        datapagelast.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Index 0 is the lower bound; the back arrow does nothing on the first page.
                if (dataDetailIndex == 0) {
                    return;
                }
                dataDetailIndex--;
                setDataDetailByIndex();
            }
        });
        datapagenext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Index dataDetailTotal - 1 is the upper bound; with 3 pages the forward arrow
                // works only from indexes 0 and 1.
                if (dataDetailIndex == dataDetailTotal - 1) {
                    return;
                }
                dataDetailIndex++;
                setDataDetailByIndex();
            }
        });
    }

    /**
     * Copies page dataDetailIndex of pageList into detailList and moves page_tv and the seek bar
     * to match; callers set the index first and then call this.
     */
    private void setDataDetailByIndex() {
        // The list is cleared before the null check, so with no loaded day the history list shows
        // empty; the adapter is notified before returning.
        detailList.clear();
        if (pageList == null) {
            listadapter.notifyDataSetChanged();
            return;
        }
        // A null page from getDailyPageData leaves the list empty, but page_tv and the seek bar
        // still move to the index.
        List<DataDetailHistoryBean.DataDetail> dailyPageData = pageList.getDailyPageData(dataDetailIndex);
        if (dailyPageData != null) {
            detailList.addAll(dailyPageData);
        }
        // The label is one-based: index 2 of 5 pages reads 3/5.
        page_tv.setText((dataDetailIndex + 1) + "/" + dataDetailTotal);
        seekbar_def.setProgress(dataDetailIndex);
        listadapter.notifyDataSetChanged();
    }

    /**
     * 根据类型获取时间,并且设置显示
     */
    private void settimetvsum(TextView tx) {
        // Formats the shared calendar without moving it; DATE_TYPE_HISTORY falls to default, which
        // leaves tx's text and visibility as they were.
        switch (DATE_type) {
            case DATE_TYPE_DAY:
                tx.setText(Utils.DateFormat("yyyy-MM-dd",
                        calendar.getTime()));
                tx.setVisibility(View.VISIBLE);
                break;
            case DATE_TYPE_MOUNTH:
                tx.setText(Utils.DateFormat("yyyy-MM",
                        calendar.getTime()));
                tx.setVisibility(View.VISIBLE);
                break;
            case DATE_TYPE_YEAR:
                tx.setText(Utils.DateFormat("yyyy",
                        calendar.getTime()));
                tx.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * 时间移动方法
     *
     * @param timetext 要展示时间的控件
     * @param movetype -1 后退一格，1 前进一格，0 回到当前时间，8 不移动
     */
    private String movetime(TextView timetext, int movetype) {
        // Returns the same text it writes, so a caller such as queryDeviceEnergyDay can pass
        // movetype 8 just to read the current label.
        String dtime = "";
        // The Calendar field stays DATE for day and also for DATE_TYPE_HISTORY, which has no case
        // below.
        int type = Calendar.DATE;
        switch (DATE_type) {
            case DATE_TYPE_DAY:
                type = Calendar.DATE;
                break;
            case DATE_TYPE_MOUNTH:
                type = Calendar.MONTH;
                break;
            case DATE_TYPE_YEAR:
                type = Calendar.YEAR;
                break;
            default:
                break;
        }
        // Movetype 0 replaces the calendar with a fresh instance at the current time instead of
        // moving it; any value other than -1, 0, 1 or 8 moves nothing but still reformats the
        // label.
        if (movetype == 0) {
            calendar = Calendar.getInstance();
        } else if (movetype == -1) {
            // Calendar.add rolls the larger fields, so stepping one day back from the first of a
            // month lands on the last day of the previous month.
            calendar.add(type, -1);
        } else if (movetype == 1) {
            calendar.add(type, 1);
        } else if (movetype == 8) {
            // 不移动时按原先显示就好
            return timetext.getText().toString();
        }
        try {
            // A failed format is caught and printed, and dtime keeps its initial value, which is
            // still written to the label.
            dtime = Utils.DateFormat(dateFormat[DATE_type], calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        timetext.setText(dtime);
        return dtime;
    }


    /**
     * 获取折线图（device/queryDeviceActiveOuputPowerOneDay24Hour）
     */
    private void queryDeviceEnergyDay() {
        // Movetype 8 reads the shown date without moving the calendar.
        String dateStr = movetime(charttimetv, 8);
        Utils.showDialogSilently(dialog);
        try {
            // The date is URL-encoded for the query string; if the checked exception is thrown,
            // the unencoded text is kept.
            dateStr = URLEncoder.encode(dateStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The parameters are formatted in this fixed order into a query fragment, which
        // Utils.venderfomaturl turns into the full URL.
        String params = Misc.printf2Str("&action=queryDeviceActiveOuputPowerOneDay24Hour&pn=%s&devcode=%s&devaddr=%s&sn=%s&date=%s",
                devicepn, devicecode, deviceaddr, devicesn, dateStr);
        String url = Utils.venderfomaturl(context, params);
        Log.e(tag, "queryDeviceEnergyDayUrl = " + url);
        CallBackUtil.CallBackString callBack = new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.dimissDialogSilently(dialog);
                Log.d(tag, ">>>>>>>>fial");
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                Log.e(tag, ">>>>>>>>" + response);
                List<String> mxlistList = new ArrayList<>();
                List<Float> mylistList = new ArrayList<>();
                float num = 0;
                try {
                    JSONObject obj = new JSONObject(response);
                    // A reply without dat, or with ERR_NONE but without outputPower, throws when
                    // read, and the catch below turns that into an empty line chart.
                    JSONObject result = obj.optJSONObject("dat");
                    JSONArray jsonArray = result.optJSONArray("outputPower");
                    // Points are added only when desc is ERR_NONE; any other desc still redraws
                    // the line chart, with no points.
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        mxlistList.clear();
                        mylistList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each entry gives one point: ts is reformatted from yyyy-MM-dd
                            // HH:mm:ss to HH, keeping the hour only, and val "2.5" becomes 2.5f; a
                            // val that Float.valueOf rejects ends the loop in the catch, which
                            // throws away the points already read.
                            num = Float.valueOf(jsonObject.optString("val"));
                            mxlistList.add(Utils.getFormatDate(jsonObject.optString("ts"), "yyyy-MM-dd HH:mm:ss", "HH"));
                            mylistList.add(num);
                        }
                    }
                    chartlin.initmline(mxlistList, mylistList, UNIT_KW);
                    chartlin.setVisibility(View.VISIBLE);
                    chartbar.setVisibility(View.GONE);
                } catch (Exception e) {
                    mxlistList.clear();
                    mylistList.clear();
                    chartlin.initmline(mxlistList, mylistList, UNIT_KW);
                    chartlin.setVisibility(View.VISIBLE);
                    chartbar.setVisibility(View.GONE);
                    e.printStackTrace();
                } finally {
                    // Dismissed again in finally, so the dialog closes on every path through the
                    // callback, including a thrown exception.
                    Utils.dimissDialogSilently(dialog);
                }
            }
        };
        OkhttpUtil.okHttpGet(url, callBack, tag);
    }


    /**
     * 获取柱状图
     */
    private void queryDeviceEnergyMonth() {
        // The date comes straight from charttimetv, so callers must format or move that label
        // before calling.
        String datetime = charttimetv.getText().toString().trim();
        try {
            datetime = URLEncoder.encode(datetime, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String action = "";
        // The server action follows dateTypeInt: month asks for daily values, year for monthly
        // ones and history for yearly ones.
        if (dateTypeInt == DATE_TYPE_MOUNTH) {
            action = "queryDeviceEnergyMonthPerDay";
        } else if (dateTypeInt == DATE_TYPE_YEAR) {
            action = "queryDeviceEnergyYearPerMonth";
        } else if (dateTypeInt == DATE_TYPE_HISTORY) {
            action = "queryDeviceEnergyTotalPerYear";
        }
        String params = Misc.printf2Str("&action=%s&pn=%s&devcode=%s&sn=%s&devaddr=%s&date=%s",
                action, devicepn, devicecode, devicesn, deviceaddr, datetime);
        String url = Utils.venderfomaturl(context, params);
        Log.e(tag, ">>>>>>>>" + url);
        CallBackUtil.CallBackString callBack = new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, ">>>>>>>>fial");
            }

            @Override
            public void onResponse(String response) {
                String action = null;
                Utils.dimissDialogSilently(dialog);
                Log.e(tag, ">>>>>>>>" + response);
                int btype = 0;
                String dataformat = null;
                // These branches read dateTypeInt when the reply arrives, so the key looked up in
                // dat, the label pattern and the bar type follow the type current at that moment:
                // month gives perday, dd and 0; year gives permonth, MM and 1; history gives
                // peryear, yyyy and 2.
                if (dateTypeInt == DATE_TYPE_MOUNTH) {
                    action = "perday";
                    btype = 0;
                    dataformat = "dd";
                } else if (dateTypeInt == DATE_TYPE_YEAR) {
                    action = "permonth";
                    dataformat = "MM";
                    btype = 1;
                } else if (dateTypeInt == DATE_TYPE_HISTORY) {
                    action = "peryear";
                    btype = 2;
                    dataformat = "yyyy";
                }
                List<String> mxlistList = new ArrayList<String>();
                List<Float> mylistList = new ArrayList<Float>();
                try {
                    JSONObject obj = new JSONObject(response);
                    // Any other desc leaves both lists empty, so the bar chart is redrawn with no
                    // bars.
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        JSONObject result = obj.optJSONObject("dat");
                        JSONArray jsonArray = result.optJSONArray(action);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonobject = jsonArray.getJSONObject(i);
                            Kv kv = new Kv();
                            kv.setKey(Utils.getFormatDate(jsonobject.optString("ts"), "yyyy-MM-dd HH:mm:ss", dataformat));
                            kv.setVal(jsonobject.optString("val"));
                            // The label is ts reformatted from yyyy-MM-dd HH:mm:ss into the type's
                            // pattern; a val that Float.parseFloat rejects jumps to the catch,
                            // which skips the redraw, so the previous bars stay on screen.
                            mxlistList.add(Utils.getFormatDate(jsonobject.optString("ts"), "yyyy-MM-dd HH:mm:ss", dataformat));
                            mylistList.add(Float.parseFloat(jsonobject.optString("val")));
                        }
                    }
                    chartbar.initbarchart(mxlistList, mylistList, btype);
                    chartlin.setVisibility(View.GONE);
                    chartbar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Utils.dimissDialogSilently(dialog);
            }
        };
        OkhttpUtil.okHttpGet(url, callBack, tag);
    }

    /**
     * 获取历史数据（device/queryDeviceDataOneDay）
     */
    private void getDataDetail() {
        // The day is read from datatime_tv, so callers set or move that label before calling.
        String datetime = datatime_tv.getText().toString().trim();
        try {
            datetime = URLEncoder.encode(datetime, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String language = Locale.getDefault().getLanguage();
        // Only a default locale language of zh asks for zh_CN; any other language, e.g. fr, asks
        // for en_US.
        String i18n = language.equals("zh") ? "zh_CN" : "en_US";
        Utils.showDialogSilently(dialog);
        //获取逆变器数据（device/queryDeviceDataOneDay）
        String params = Misc.printf2Str("&action=queryDeviceDataOneDay&i18n=%s&pn=%s&devcode=%s&sn=%s&devaddr=%s&date=%s",
                i18n, devicepn, devicecode, devicesn, deviceaddr, datetime);
        String url = Utils.venderfomaturl(context, params);
        Log.e(tag, url);
        CallBackUtil.CallBackString callBack = new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // On a failed request the shown rows are cleared, but pageList, dataDetailIndex
                // and page_tv keep their old values.
                Utils.dimissDialogSilently(dialog);
                detailList.clear();
                listadapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                // An empty body returns before anything is touched, so the previous rows stay on
                // screen.
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                DataDetailBeanRsp rsp = null;
                try {
                    // Malformed JSON is caught and leaves rsp null; then only notifyDataSetChanged
                    // runs, and detailList keeps its rows.
                    rsp = new Gson().fromJson(response, DataDetailBeanRsp.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (rsp != null) {
                    detailList.clear();
                    // This reply is parsed by Gson and judged by a numeric err of 0, whereas every
                    // other request here compares desc with ERR_NONE.
                    if (rsp.getErr() == 0) {
                        pageList = new DataDetailHistoryBean(rsp);

                        // Each new day opens on its first page.
                        dataDetailIndex = 0;
                        List<DataDetailHistoryBean.DataDetail> dailyPageData = pageList.getDailyPageData(dataDetailIndex);
                        if (dailyPageData != null) {
                            detailList.addAll(dailyPageData);
                        }

                        dataDetailTotal = pageList.getPageTotal();
                        seekbar_def.setProgress(dataDetailIndex);

                        page_tv.setText((dataDetailIndex + 1) + "/" + dataDetailTotal);
                        // The max is the page count, one above the last index; onStopTrackingTouch
                        // clamps the overshoot.
                        seekbar_def.setMax(dataDetailTotal);
                    } else {
                        if (pageList != null) {
                            pageList = null;
                        }
                        // On a server error the pager shows 1/1 with the seek bar at 0, and
                        // because pageList is null any later page move shows an empty list.
                        seekbar_def.setProgress(0);
                        page_tv.setText(1 + "/" + 1);
                        seekbar_def.setMax(1);
                    }
                }
                listadapter.notifyDataSetChanged();
            }
        };
        OkhttpUtil.okHttpGet(url, callBack, tag);
    }

    /**
     * 获取数据页数据
     */
    private void getDataviewdata() {
        // Fires six independent requests with no ordering between their replies; each callback
        // fills only its own views, so the figures may appear in any order.
        queryDeviceActiveOuputPowerCurrent();
        queryDeviceEnergyDaykwh();
        queryDeviceEnergyMonthkwh();
        queryDeviceEnergyYear();
        queryDeviceEnergyTotal();
        QueryDeviceAmmeterInfoEm();
    }

    /**
     * 获取交流功率 device/queryDeviceActiveOuputPowerCurrent
     */
    private void queryDeviceActiveOuputPowerCurrent() {
        String params = Misc.printf2Str("&action=queryDeviceActiveOuputPowerCurrent&pn=%s&devcode=%s&sn=%s&devaddr=%s",
                devicepn, devicecode, devicesn, deviceaddr);
        String url = Utils.venderfomaturl(context, params);
        Log.e(tag, ">>>>>>>>" + url);
        CallBackUtil.CallBackString callBack = new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A failed request only logs, and acoutpower_tv keeps its previous text.
                Log.d(tag, ">>>>>>>>fial");
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                Log.e(tag, ">>>>>>>>" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        JSONObject result = obj.optJSONObject("dat");
                        String valstr = result.optString("val");
                        // Index 0 of the Utils.unitConversion result is used as the number and
                        // index 1 as the unit; the number is rounded by Utils.decimalDeal before
                        // the unit is appended.
                        String[] kwval = Utils.unitConversion(valstr, 0);
                        valstr = Utils.decimalDeal(kwval[0]);
                        acoutpower_tv.setText(valstr + kwval[1]);
                    } else {
                        // Only this figure and the daily energy fall back to DEFAULT_VALUE on a
                        // reply other than ERR_NONE; the month, year and total figures keep their
                        // previous text in that case.
                        acoutpower_tv.setText(DEFAULT_VALUE + UNIT_KW);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }
            }
        };
        OkhttpUtil.okHttpGet(url, callBack, tag);
    }

    /**
     * 获取日发电量 device/queryDeviceEnergyDay
     */
    private void queryDeviceEnergyDaykwh() {
        String params = Misc.printf2Str("&action=queryDeviceEnergyDay&pn=%s&devcode=%s&sn=%s&devaddr=%s",
                devicepn, devicecode, devicesn, deviceaddr);
        String url = Utils.venderfomaturl(context, params);
        Log.e(tag, ">>>>>>>>" + url);
        CallBackUtil.CallBackString callBack = new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, ">>>>>>>>fial");
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                Log.e(tag, ">>>>>>>>" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        JSONObject result = obj.optJSONObject("dat");
                        String dayequipmentq = result.optString("energy");
                        // Daily energy is shown in kWh as sent, with no unit conversion, unlike
                        // the power values and the yearly energy.
                        dayequipmentq = Utils.decimalDeal(dayequipmentq) + UNIT_KWH;
                        daliygenergy_tv.setText(dayequipmentq);
                    } else {
                        daliygenergy_tv.setText(DEFAULT_VALUE + UNIT_KWH);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }
            }
        };
        OkhttpUtil.okHttpGet(url, callBack, tag);
    }

    /**
     * 获取月发电量
     */
    private void queryDeviceEnergyMonthkwh() {
        String params = Misc.printf2Str("&action=queryDeviceEnergyMonth&pn=%s&devcode=%s&sn=%s&devaddr=%s",
                devicepn, devicecode, devicesn, deviceaddr);
        String url = Utils.venderfomaturl(context, params);
        Log.e(tag, ">>>>>>>>" + url);
        CallBackUtil.CallBackString callBack = new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, ">>>>>>>>fial");
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                Log.e(tag, ">>>>>>>>" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        JSONObject result = obj.optJSONObject("dat");
                        String monthequipmentq = result.optString("energy");
                        // Shown in kWh without unit conversion, like the daily figure.
                        monthequipmentq = Utils.decimalDeal(monthequipmentq) + UNIT_KWH;
                        monthgenergy_tv.setText(monthequipmentq);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }
            }
        };
        OkhttpUtil.okHttpGet(url, callBack, tag);
    }

    /**
     * 获取年发电量
     */
    private void queryDeviceEnergyYear() {
        String params = Misc.printf2Str("&action=queryDeviceEnergyYear&pn=%s&devcode=%s&sn=%s&devaddr=%s",
                devicepn, devicecode, devicesn, deviceaddr);
        String url = Utils.venderfomaturl(context, params);
        Log.e(tag, ">>>>>>>>" + url);
        CallBackUtil.CallBackString callBack = new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, ">>>>>>>>fial");
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                Log.e(tag, ">>>>>>>>" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        JSONObject result = obj.optJSONObject("dat");
                        String yearequipmentq = result.optString("energy");
                        // Yearly energy goes through Utils.unitConversion with mode 1, while every
                        // power value in this class uses mode 0.
                        String yearstr[] = Utils.unitConversion(yearequipmentq, 1);
                        yearequipmentq = Utils.decimalDeal(yearstr[0]);
                        yeargenergy_tv.setText(yearequipmentq + yearstr[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }
            }
        };
        OkhttpUtil.okHttpGet(url, callBack, tag);
    }

    /**
     * 获取总发电量
     */
    private void queryDeviceEnergyTotal() {
        String params = Misc.printf2Str("&action=queryDeviceEnergyTotal&pn=%s&devcode=%s&sn=%s&devaddr=%s",
                devicepn, devicecode, devicesn, deviceaddr);
        String url = Utils.venderfomaturl(context, params);
        Log.e(tag, ">>>>>>>>" + url);
        CallBackUtil.CallBackString callBack = new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, ">>>>>>>>fial");
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                Log.e(tag, ">>>>>>>>" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        JSONObject result = obj.optJSONObject("dat");
                        String totalequipmentq = result.optString("energy");
                        // Lifetime energy is shown in kWh as sent, like the daily and monthly
                        // figures.
                        totalequipmentq = Utils.decimalDeal(totalequipmentq) + UNIT_KWH;
                        totalgenergy_tv.setText(totalequipmentq);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }
            }
        };
        OkhttpUtil.okHttpGet(url, callBack, tag);
    }

    /**
     * 获取 PV1、PV2 及 R/S/T 三相的电压、电流、功率
     */
    private void QueryDeviceAmmeterInfoEm() {
        String params = Misc.printf2Str("&action=queryDeviceAmmeterInfoEm&pn=%s&devcode=%s&sn=%s&devaddr=%s",
                devicepn, devicecode, devicesn, deviceaddr);
        String url = Utils.venderfomaturl(context, params);
        Log.e(tag, ">>>>>>>>" + url);
        CallBackUtil.CallBackString callBack = new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, ">>>>>>>>fial");
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                Log.e(tag, ">>>>>>>>" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        JSONObject result = obj.optJSONObject("dat");
                        // Reads five blocks from dat (pv1, pv2, phase_r, phase_s and phase_t),
                        // each with voltage, current and power; a missing block throws at its
                        // first optString, so views filled from earlier blocks show new values
                        // while the later ones keep old text.
                        JSONObject pv1 = result.optJSONObject("pv1");
                        String pv1_voltage = pv1.optString("voltage");
                        pv1_voltage = Utils.decimalDeal(pv1_voltage);
                        String pv1_current = pv1.optString("current");
                        pv1_current = Utils.decimalDeal(pv1_current);
                        String str_power = pv1.optString("power");
                        pv1voltage_tv.setText(pv1_voltage + UNIT_V);
                        pv1current_tv.setText(pv1_current + UNIT_A);
                        // Voltage and current get the fixed V and A units, while power goes
                        // through Utils.unitConversion, which supplies its own unit.
                        String[] pvresultpower = Utils.unitConversion(str_power, 0);
                        pvresultpower[0] = Utils.decimalDeal(pvresultpower[0]);
                        pv1power_tv.setText(pvresultpower[0] + pvresultpower[1]);
                        JSONObject pv2 = result.optJSONObject("pv2");
                        String pv2_voltage = pv2.optString("voltage");
                        pv2_voltage = Utils.decimalDeal(pv2_voltage);
                        String pv2_current = pv2.optString("current");
                        pv2_current = Utils.decimalDeal(pv2_current);
                        String str_power2 = pv2.optString("power");
                        pv2voltage_tv.setText(pv2_voltage + UNIT_V);
                        pv2current_tv.setText(pv2_current + UNIT_A);
                        String[] pvresultpower2 = Utils.unitConversion(str_power2, 0);
                        pvresultpower2[0] = Utils.decimalDeal(pvresultpower2[0]);
                        pv2power_tv.setText(pvresultpower2[0] + pvresultpower2[1]);

                        JSONObject pr = result.optJSONObject("phase_r");
                        String rpv_voltage = pr.optString("voltage");
                        rpv_voltage = Utils.decimalDeal(rpv_voltage);
                        String rpv_current = pr.optString("current");
                        rpv_current = Utils.decimalDeal(rpv_current);
                        String rpv_power = pr.optString("power");
                        rvoltage_tv.setText(rpv_voltage + UNIT_V);
                        rcurrent_tv.setText(rpv_current + UNIT_A);
                        String[] rpvresultpower = Utils.unitConversion(rpv_power, 0);
                        rpvresultpower[0] = Utils.decimalDeal(rpvresultpower[0]);
                        // Each phase's power value is written to the view named rfrequency_tv,
                        // sfrequency_tv or tfrequency_tv.
                        rfrequency_tv.setText(rpvresultpower[0] + rpvresultpower[1]);
                        JSONObject ps = result.optJSONObject("phase_s");
                        String spv_voltage = ps.optString("voltage");
                        spv_voltage = Utils.decimalDeal(spv_voltage);
                        String spv_current = ps.optString("current");
                        spv_current = Utils.decimalDeal(spv_current);
                        String spv_power = ps.optString("power");
                        svoltage_tv.setText(spv_voltage + UNIT_V);
                        scurrent_tv.setText(spv_current + UNIT_A);
                        String[] spvresultpower = Utils.unitConversion(spv_power, 0);
                        spvresultpower[0] = Utils.decimalDeal(spvresultpower[0]);
                        sfrequency_tv.setText(spvresultpower[0] + spvresultpower[1]);
                        JSONObject pt = result.optJSONObject("phase_t");
                        String tpv_voltage = pt.optString("voltage");
                        tpv_voltage = Utils.decimalDeal(tpv_voltage);
                        String tpv_current = pt.optString("current");
                        tpv_current = Utils.decimalDeal(tpv_current);
                        String tpv_power = pt.optString("power");
                        tvoltage_tv.setText(tpv_voltage + UNIT_V);
                        tcurrent_tv.setText(tpv_current + UNIT_A);
                        String[] tpvresultpower = Utils.unitConversion(tpv_power, 0);
                        tpvresultpower[0] = Utils.decimalDeal(tpvresultpower[0]);
                        tfrequency_tv.setText(tpvresultpower[0] + tpvresultpower[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }
            }
        };
        OkhttpUtil.okHttpGet(url, callBack, tag);
    }

    /**
     * 删除设备弹窗
     */
    private void showdeletpopview() {
        // This local Dialog shadows the progress dialog field, so the dismiss calls in both button
        // listeners close this confirmation, while deletdeice later uses the field.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside closes the confirmation just as cancelbtn does, without deleting.
        dialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(context, R.layout.makesure, null);
        Button surebtn = (Button) view.findViewById(R.id.surebtn);
        Button cancelbtn = (Button) view.findViewById(R.id.cancelbtn);
        surebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The confirmation is closed before the delete request starts.
                Utils.dimissDialogSilently(dialog);
                deletdeice();
            }
        });
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.dimissDialogSilently(dialog);
            }
        });
        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Sends delDeviceFromPlant with the same four identity fields; the outcome is reported only by
     * a toast, and the screen stays open afterwards.
     */
    private void deletdeice() {
        String params = Misc.printf2Str("&action=delDeviceFromPlant&pn=%s&devcode=%s&sn=%s&devaddr=%s",
                devicepn, devicecode, devicesn, deviceaddr);
        String url = Utils.venderfomaturl(context, params);
        Utils.showDialogSilently(dialog);
        CallBackUtil.CallBackString callBack = new CallBackUtil.CallBackString() {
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
                    JSONObject obj = new JSONObject(response);
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        CustomToast.longToast(context, R.string.finish_plant);
                    } else {
                        // Any desc other than ERR_NONE shows the message Utils.getErrMsg builds
                        // from the reply object.
                        CustomToast.longToast(context, Utils.getErrMsg(context, obj));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }
            }
        };
        OkhttpUtil.okHttpGet(url, callBack, tag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold; a cancelled editor, another request code or a missing
        // Intent leaves the title alone.
        if (requestCode == REQUEST_CODE_EDIT_ALIAS && resultCode == RESULT_OK && data != null) {
            String alias = data.getStringExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_ALIAS");
            // A null alias is mapped to an empty title, so the title is cleared rather than
            // showing null.
            alias = (alias == null) ? "" : alias;
            title_tv.setText(alias);
        }
    }

    private void showCustomizeDialog() {
        // These five layout ids are passed with the layout to MyDialog1, and the switch below
        // handles the same five.
        final int[] ids = {R.id.edit_lay, R.id.delet_lay, R.id.control_lay, R.id.debug_lay, R.id.cancel_relay};
        final MyDialog1 myDialog1 = new MyDialog1(context, R.layout.devicesettingnodatalogger, ids);
        myDialog1.setOnCenterItemClickListener(new MyDialog1.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(MyDialog1 dialog, View view) {

                // Every branch dismisses the menu before it acts.
                switch (view.getId()) {
                    case R.id.edit_lay:
                        myDialog1.dismiss();
                        Intent intent = new Intent(InverterAct.this.context, EditDeviceAliasAct.class);
                        intent.putExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_PN", devicepn);
                        // The current title is sent as the starting alias; the edited alias comes
                        // back through onActivityResult under REQUEST_CODE_EDIT_ALIAS.
                        String alias = title_tv.getText().toString().trim();
                        intent.putExtra(EditDeviceAliasAct.EXTRA_VALUE, alias);
                        intent.putExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_DEVICE_ADDR", deviceaddr);
                        intent.putExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_DEVICE_CODE", devicecode);
                        intent.putExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_DEVICE_SN", devicesn);
                        startActivityForResult(intent, REQUEST_CODE_EDIT_ALIAS);
                        break;
                    case R.id.delet_lay:
                        myDialog1.dismiss();
                        showdeletpopview();
                        break;
                    case R.id.control_lay:
                        myDialog1.dismiss();
                        Intent intent2 = new Intent(InverterAct.this.context, DeviceCtrlAct.class);
                        // The control screen gets the identity as one string joined with %, in the
                        // order pn, code, addr, sn; e.g. pn P1, code 7, addr 3 and sn S9 give
                        // P1%7%3%S9.
                        String extraParams = devicepn + "%" + devicecode + "%" + deviceaddr + "%" + devicesn;
                        intent2.putExtra("com.calmeto.smartclient.activitys.DeviceCtrlAct.EXTRA_CTRL_PARAMS", extraParams);
                        startActivity(intent2);
                        break;
                    case R.id.debug_lay:
                        myDialog1.dismiss();
                        // The debug screen gets only pn, addr and sn, with no device code, also
                        // joined with %, plus a deviceType flag of true in the same bundle.
                        String params = devicepn + "%" + deviceaddr + "%" + devicesn;
                        Bundle bundle = new Bundle();
                        bundle.putString("message", params);
                        bundle.putBoolean("deviceType", true);
                        Intent intent3 = new Intent(InverterAct.this.context, DatatiaoshiAct.class);
                        intent3.putExtras(bundle);
                        startActivity(intent3);
                        break;
                    case R.id.cancel_relay:
                        myDialog1.dismiss();
                        break;
                }
            }
        });
        myDialog1.show();
    }
}
