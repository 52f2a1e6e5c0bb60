/*
 * Shows one meter device's details: a one-day line chart for a selectable field, a paged table of
 * that day's raw rows, and a settings dialog for renaming, deleting, control and debug screens.
 * init reads the device identifiers from the intent, sets the date to today and calls
 * deviceChartsFields; that request picks the first field and then loads the chart. The chart/data
 * buttons set datatype, and the day arrows use it to choose which request to repeat. The selected
 * date lives in calendar and time_tv, and every request reads its date from time_tv. The paged
 * table shares pageList, detailList, dataDetailIndex and dataDetailTotal.
 */
package calmeto.com.smartmeret;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import calmeto.com.smartmeret.adapter.Datalistadapter;
import calmeto.com.smartmeret.bean.ChartDynamicParam;
import calmeto.com.smartmeret.bean.DataDetailBeanRsp;
import calmeto.com.smartmeret.bean.DataDetailHistoryBean;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.ui.DynamicSpinnerPopwindow;
import calmeto.com.smartmeret.ui.MyDialog1;
import calmeto.com.smartmeret.utils.ChartUtils;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.wificonfig.Link.util.L;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;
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

public class MeterinfoAct extends BaseActivity {
    private TextView sn_tv, pn_tv;
    private ListView datalistview;
    //---------------------------------新版图标-----------------------------
    private TextView chart_btn, data_btn;//查看图表和查看数据
    private PlantLineChartLayout char_tv;

    private String tag = "feifei_merter";

    private ImageButton back_iv;
    private TextView title_tv;
    private TextView status_tv, page_tv, time_tv;
    private ImageView last, next;
    private ImageButton doinfo_btn;
    private ImageView lastday_iv, nextday_iv;
    private ImageView satusiv;
    private SeekBar seekbar_def;
    /**
     * Holds the selected day; movetime and the tab buttons change it and then write it to time_tv
     * in yyyy-MM-dd form.
     */
    private Calendar calendar = null;
    private Datalistadapter listadapter;
    private RelativeLayout chartview, dataview;
    private CustomProgressDialog dialog;
    private String devicepn, devicesn, devicecode, deviceaddr;
    /**
     * 0 means the chart view is showing and 1 the data view; the day arrows read it to decide
     * between reloading the chart and reloading the data rows.
     */
    private int datatype = 0;
    /**
     * Chart fields returned by queryDeviceChartField, in server order; the spinner popup lists
     * them and itemClickListener reads them back by position.
     */
    private List<ChartDynamicParam> fileddata = new ArrayList<ChartDynamicParam>();
    private boolean ischinses;
    private DynamicSpinnerPopwindow mSpinerPopWindow;
    private TextView charttype_tv;//图表参数
    /**
     * Identifier of the field currently charted, sent as the field parameter of the chart request;
     * it stays null until the field list has arrived.
     */
    private String filed;
    private String filedUnit;//参数单位

    @Override
    protected void setContentView() {
        setContentView(R.layout.meter_main);
    }

    @Override
    protected void init() {
        status_tv = (TextView) findViewById(R.id.status_tv);
        page_tv = (TextView) findViewById(R.id.page_tv);

        back_iv = (ImageButton) findViewById(R.id.back_iv);
        doinfo_btn = (ImageButton) findViewById(R.id.doinfo_btn);
        title_tv = (TextView) findViewById(R.id.title_tv);
        satusiv = (ImageView) findViewById(R.id.status_iv);
        title_tv.setTextColor(getResources().getColor(R.color.white));
        back_iv.setBackground(context.getResources().getDrawable(R.drawable.white_back));
        doinfo_btn.setBackground(getResources().getDrawable(R.drawable.white_setting));
        //------------------------------新版图标---------------------------------------
        chartview = (RelativeLayout) findViewById(R.id.chartview);
        dataview = (RelativeLayout) findViewById(R.id.dataview);
        char_tv = (PlantLineChartLayout) findViewById(R.id.chart);
        lastday_iv = (ImageView) findViewById(R.id.lastday_iv);
        nextday_iv = (ImageView) findViewById(R.id.nextday_iv);
        last = (ImageView) findViewById(R.id.last);
        next = (ImageView) findViewById(R.id.next);
        time_tv = (TextView) findViewById(R.id.time_tv);
        chart_btn = (TextView) findViewById(R.id.chart_btn);
        data_btn = (TextView) findViewById(R.id.data_btn);
        seekbar_def = (SeekBar) findViewById(R.id.seekbar_def);
        datalistview = (ListView) findViewById(R.id.datalistview);
        charttype_tv = (TextView) findViewById(R.id.charttype_tv);
        // The adapter is bound to the detailList object itself, so later code clears and refills
        // that same list and calls notifyDataSetChanged rather than assigning a new list.
        // detailList is set by its field initializer, which runs before init.
        listadapter = new Datalistadapter(detailList, context);

        sn_tv = (TextView) findViewById(R.id.sn_tv);
        pn_tv = (TextView) findViewById(R.id.pn_tv);
        datalistview.setAdapter(listadapter);
        // The pn, sn, devicecode and deviceaddr extras identify the device in every request this
        // screen makes, so they must be present in the launching intent.
        devicepn = getIntent().getStringExtra("pn");
        devicesn = getIntent().getStringExtra("sn");
        devicecode = getIntent().getStringExtra("devicecode");
        deviceaddr = getIntent().getStringExtra("deviceaddr");

        pn_tv.setText(devicepn);
        sn_tv.setText(devicesn);
        // A stored DEVICENAME preference takes priority as the title; the serial number is shown
        // only when Utils.isnull reports that value as empty.
        if (!Utils.isnull(SharedPreferencesUtils.getData(context, "DEVICENAME"))) {
            title_tv.setText(SharedPreferencesUtils.getData(context, "DEVICENAME"));
        } else {
            title_tv.setText(devicesn);
        }
        // The stored devicestatus number drives both the status icon and the status text, so the
        // two always show the same state.
        int getsum = SharedPreferencesUtils.getsum(context, "devicestatus");
        Utils.setstatus(context, satusiv, getsum);
        Utils.setstatustext(context, status_tv, getsum);

        dialog = new CustomProgressDialog(context, context.getResources().getString(R.string.loading),
                R.drawable.frame);

        //--------------------------新版图表初始化--------------------------
        calendar = Calendar.getInstance();
        time_tv.setText(Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
        //先获取图表参数列表
        deviceChartsFields();
    }


    @Override
    protected void setlisteners() {
        seekbar_def.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The page changes only when the finger is lifted, so dragging the bar sends no
                // intermediate page updates.
                dataDetailIndex = seekBar.getProgress();
                setDataDetailByIndex();
            }
        });

        charttype_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //使用DynamicSpinnerPopwindow创建PopupWindow
                mSpinerPopWindow = new DynamicSpinnerPopwindow(context, fileddata, itemClickListener);
                mSpinerPopWindow.setOnDismissListener(dismissListener);
                mSpinerPopWindow.setWidth(v.getWidth());
                mSpinerPopWindow.showAsDropDown(v);
            }
        });


        // 回退
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();

            }
        });

        //图表按钮
        chart_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chart_btn.setTextColor(getResources().getColor(R.color.red));
                data_btn.setTextColor(getResources().getColor(R.color.black));
                chartview.setVisibility(View.VISIBLE);
                dataview.setVisibility(View.GONE);

                // Switching view resets to today and reloads the chart for that day.
                calendar = Calendar.getInstance();
                datatype = 0;
                time_tv.setText(Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
                queryDeviceActiveOuputPowerOneDay();
            }
        });

        //数据按钮
        data_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chart_btn.setTextColor(getResources().getColor(R.color.black));
                data_btn.setTextColor(getResources().getColor(R.color.red));
                chartview.setVisibility(View.GONE);
                dataview.setVisibility(View.VISIBLE);

                calendar = Calendar.getInstance();
                datatype = 1;
                time_tv.setText(Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));

                // dataDetailIndex is not reset here, so the data view reopens on the page last
                // viewed if the new day has that many pages.
                getDataDetail();
            }
        });


        // 前一天
        lastday_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                movetime(-1);
                if (datatype == 0) {
                    queryDeviceActiveOuputPowerOneDay();
                } else {
                    getDataDetail();
                }
            }
        });
        // 后一天
        nextday_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Utils.isToday is asked about the date currently shown. When it answers true the
                // click is ignored, so the forward arrow never moves past that day.
                if (Utils.isToday(time_tv.getText().toString().trim(), 0)) {
                    return;
                }
                movetime(1);
                if (datatype == 0) {
                    queryDeviceActiveOuputPowerOneDay();
                } else {
                    getDataDetail();
                }
            }
        });


        //上一页的数据------------------------------
        last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The first page is index 0; pressing back there does nothing.
                if (dataDetailIndex == 0) {
                    return;
                }
                dataDetailIndex--;
                setDataDetailByIndex();
            }
        });
        //下一页的数据
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Forward stops at index dataDetailTotal - 1, the last page of the loaded day.
                if (dataDetailIndex == dataDetailTotal - 1) {
                    return;
                }
                dataDetailIndex++;
                setDataDetailByIndex();
            }
        });
        doinfo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // In demo mode the settings dialog is replaced by a tip toast.
                if (Utils.isdemo) {
                    Toast.makeText(context, getResources().getString(R.string.demotip), Toast.LENGTH_SHORT).show();

                    return;
                }
                showCustomizeDialog();
            }
        });
    }

    /**
     * Shows page dataDetailIndex of the loaded day. It refills detailList from pageList, updates
     * the page counter and moves the seek bar to the same index, so the seek bar, the arrows and
     * the counter stay in step. It does nothing before the first successful data load.
     */
    private void setDataDetailByIndex() {
        // 数据尚未加载
        if (pageList == null) {
            return;
        }
        detailList.clear();
        List<DataDetailHistoryBean.DataDetail> transAtByIndex = pageList.getDailyPageData(dataDetailIndex);
        if (transAtByIndex != null) {
            detailList.addAll(transAtByIndex);
        }
        // The integer sum happens before string concatenation, so index 2 of 5 pages shows "3/5".
        page_tv.setText(dataDetailIndex + 1 + "/" + dataDetailTotal);
        seekbar_def.setProgress(dataDetailIndex);
        listadapter.notifyDataSetChanged();
    }

    /**
     * pageList holds the whole day returned by the last successful data request. detailList holds
     * only the rows of the page on screen. dataDetailIndex is the zero-based page being shown and
     * dataDetailTotal is the number of pages.
     */
    DataDetailHistoryBean pageList;
    List<DataDetailHistoryBean.DataDetail> detailList = new ArrayList<>();
    private int dataDetailIndex = 0, dataDetailTotal = 0;

    /**
     * 前一天或者后一天
     *
     * @param day 0->当天   -1->前一天   1->下一天   8->返回当前显示的日期
     */
    private String movetime(int day) {
        // Any other day value leaves calendar as it is and just writes it to time_tv again. If
        // formatting fails, time_tv is set to the empty string.
        String time = "";
        if (day == 0) {
            calendar = Calendar.getInstance();
        } else if (day == -1) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        } else if (day == 1) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        } else if (day == 8) {
            return time_tv.getText().toString();
        }
        try {
            time = Utils.DateFormat("yyyy-MM-dd", calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        time_tv.setText(time);

        return time;
    }

    /**
     * Loads one day of raw rows for the date shown in time_tv; the current page index
     * dataDetailIndex is kept when the new day has that page, otherwise it moves to the last page.
     */
    private void getDataDetail() {
        // URLEncoder turns any space or reserved character in the shown date into its form-encoded
        // value so it cannot break the query string.
        String date = time_tv.getText().toString().trim();
        try {
            date = URLEncoder.encode(date, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String language = Locale.getDefault().getLanguage();
        String local = "en_US";
        // Only a device language of zh selects zh_CN; every other language asks the server for
        // en_US text.
        if (language.equals("zh")) {
            local = "zh_CN";
        }
        Utils.showDialogSilently(dialog);
        // The query carries the four device identifiers from the intent and the encoded date;
        // Utils.venderfomaturl then turns this fragment into the URL that is sent.
        String url = Misc.printf2Str("&action=queryDeviceDataOneDay&i18n=%s&pn=%s&devcode=%s&sn=%s&devaddr=%s&date=%s",
                local, devicepn, devicecode, devicesn, deviceaddr, date);
        url = Utils.venderfomaturl(context, url);
        Log.e(tag, url);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // The loading dialog is dismissed and the list is emptied.
                Utils.dimissDialogSilently(dialog);
                detailList.clear();
                listadapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                // An empty body returns before the list is touched, so the page shown before the
                // request stays visible.
                if (TextUtils.isEmpty(response)) return;
                DataDetailBeanRsp dataDetailBeanRsp = null;
                try {
                    // A body that is not valid JSON leaves dataDetailBeanRsp null; the list is
                    // then kept as it was and only re-rendered.
                    dataDetailBeanRsp = new Gson().fromJson(response, DataDetailBeanRsp.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                if (dataDetailBeanRsp != null) {
                    detailList.clear();
                    // A non-zero err clears the rows but keeps pageList, the index and the total
                    // from the previous load, so the counter and seek bar still show the earlier
                    // values.
                    if (dataDetailBeanRsp.getErr() == 0) {
                        pageList = new DataDetailHistoryBean(dataDetailBeanRsp);
                        dataDetailTotal = pageList.getPageTotal();
                        // The page index is clamped only when the new day has fewer pages: with
                        // index 4 and 3 pages it becomes 2, and with 0 pages Math.max makes it 0.
                        if (dataDetailIndex >= dataDetailTotal) {
                            dataDetailIndex = Math.max(dataDetailTotal - 1, 0);
                        }
                        detailList.addAll(pageList.getDailyPageData(dataDetailIndex));

                        // The seek bar's range is 0 to total - 1, so its progress can be used
                        // directly as a page index.
                        seekbar_def.setMax(dataDetailTotal - 1);
                        seekbar_def.setProgress(dataDetailIndex);
                        page_tv.setText(dataDetailIndex + 1 + "/" + dataDetailTotal);
                    }

                }
                listadapter.notifyDataSetChanged();
            }
        }, tag);
    }



    //获取该电表当天所选参数的图表数据-------------------------------------------------
    private void queryDeviceActiveOuputPowerOneDay() {
        String time = time_tv.getText().toString();
        // The request covers the whole shown day, from 00:00:00 in sdate to 23:59:59 in edate, on
        // the same date.
        time = time + " 00:00:00";
        String yday = time_tv.getText().toString();
        yday = yday + " 23:59:59";
        try {
            // URLEncoder encodes the space before the time as "+" and each colon as %3A.
            time = URLEncoder.encode(time, "UTF-8");
            yday = URLEncoder.encode(yday, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Both the field id and the unit come from the field picked last, either the first entry
        // of the field list or the spinner choice.
        String url = Misc.printf2Str("&action=queryDeviceChartFieldDetailData&pn=%s&devcode=%s&devaddr=%s&sn=%s&field=%s&precision=5&sdate=%s&edate=%s",
                devicepn, devicecode, deviceaddr, devicesn, filed, time, yday);
        url = Utils.venderfomaturl(context, url);
        Utils.showDialogSilently(dialog);

        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, ">>>>>>>>fial");
                Utils.dimissDialogSilently(dialog);
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                Utils.dimissDialogSilently(dialog);
                List<String> labels = new ArrayList<String>();
                List<Float> values = new ArrayList<Float>();
                try {

                    JSONObject obj = new JSONObject(response);
                    // The body counts as successful only when desc equals ERR_NONE. Otherwise no
                    // points are collected, and the empty label and value lists are still passed
                    // to char_tv.initmline.
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        Log.e("dwb", "获取输出功率明细");
                        JSONArray arry = obj.optJSONArray("dat");
                        for (int i = 0; i < arry.length(); i++) {
                            JSONObject json = arry.optJSONObject(i);

                            // Each dat entry gives one point: key becomes the x label through
                            // ChartUtils.getXChartTime and val is parsed as the y value.
                            labels.add(ChartUtils.getXChartTime(json.optString("key")));
                            // A val that is not a number throws and ends the loop through the
                            // outer catch, so only the points parsed before it are charted.
                            values.add(Float.parseFloat(json.optString("val")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When the chosen field has no unit, the chart axis falls back to "kw".
                String unit = "kw";
                if (!TextUtils.isEmpty(filedUnit)) {
                    unit = filedUnit;
                }
                char_tv.initmline(labels, values, unit);
            }
        }, tag);
    }


    //获取该电表的图表列表参数-------------------------------------------------
    private void deviceChartsFields() {
        String language = Locale.getDefault().getLanguage();
        String local = "en_US";
        // The field names come back in zh_CN only for a zh device language; ischinses is set in
        // that same case.
        if (language.equals("zh")) {
            local = "zh_CN";
            ischinses = true;
        }
        String url = Misc.printf2Str("&action=queryDeviceChartField&devcode=%s&lang=%s", devicecode, local);
        url = Utils.venderfomaturl(context, url);
        Log.e(tag, ">>>>>>>>>" + url);
        Utils.showDialogSilently(dialog);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.dimissDialogSilently(dialog);
            }

            @Override
            public void onResponse(String response) {
                Log.e(tag, response);
                Utils.dimissDialogSilently(dialog);

                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        Log.e("dwb", "获取输出功率明细");
                        JSONArray array = obj.optJSONArray("dat");
                        // An empty field list returns before the chart request, so no chart is
                        // loaded for a device with no chart fields.
                        if (array.length() == 0) return;
                        try {
                            Gson gson = new Gson();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = array.optJSONObject(i);
                                // Each field object is mapped on its own, but one malformed entry
                                // ends the loop, so only the fields before it are kept.
                                ChartDynamicParam param = gson.fromJson(json.toString(), ChartDynamicParam.class);
                                fileddata.add(param);
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // The first field becomes the default: e0 is sent as the field id, e3 is
                        // used as the unit and e1 is shown as the label.
                        if (fileddata.size() != 0) {
                            ChartDynamicParam param = fileddata.get(0);
                            filed = param.e0;
                            filedUnit = param.e3;
                            charttype_tv.setText(param.e1);
                        }
                    }


                    // The chart request is made after any parsed response, even one whose desc is
                    // not ERR_NONE; in that case filed may still be unset.
                    queryDeviceActiveOuputPowerOneDay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, tag);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
            // pos indexes fileddata directly because the popup was built from that same list in
            // the same order.
            ChartDynamicParam param = fileddata.get(pos);
            // Changing the field keeps the shown date and reloads only the chart for that date.
            filed = param.e0;
            filedUnit = param.e3;

            L.e(String.format("电表动态参数：param:%s, unit:%s", param.e1, filedUnit));

            charttype_tv.setText(param.e1);
            queryDeviceActiveOuputPowerOneDay();
            mSpinerPopWindow.dismiss();
        }
    };
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        public void onDismiss() {
            mSpinerPopWindow.dismiss();
        }
    };

    private void showdeletpopview() {
        // This local confirm dialog hides the progress-dialog field of the same name, so
        // dimissDialogSilently in these buttons closes the confirm dialog. deletdeice itself uses
        // the progress-dialog field.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(context, R.layout.makesure, null);
        Button sure_btn = (Button) view.findViewById(R.id.surebtn);
        Button cencel_btn = (Button) view.findViewById(R.id.cancelbtn);
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.dimissDialogSilently(dialog);
                // The delete request is sent only after the user confirms; cancel just closes the
                // dialog.
                deletdeice();
            }
        });
        cencel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.dimissDialogSilently(dialog);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    private void deletdeice() {
        // The device is removed from its plant by pn, devcode, sn and devaddr. On success a toast
        // is shown, but this screen stays open.
        String url = Misc.printf2Str("&action=delDeviceFromPlant&pn=%s&devcode=%s&sn=%s&devaddr=%s", devicepn, devicecode, devicesn, deviceaddr);
        url = Utils.venderfomaturl(context, url);
        Utils.showDialogSilently(dialog);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, ">>>>>>>>fial");
                Utils.dimissDialogSilently(dialog);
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
                        // On a server error the message comes from Utils.getErrMsg, which reads it
                        // from the response object.
                        String err = Utils.getErrMsg(context, obj);
                        CustomToast.longToast(context, err);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the progress dialog again even when parsing the
                    // response throws.
                    Utils.dimissDialogSilently(dialog);
                }
            }
        }, tag);
    }

    private void showCustomizeDialog() {
        // MyDialog1 gets the layout and the ids of its clickable rows; the click listener below
        // switches on the id of the row that was pressed.
        MyDialog1 dialog_tip = new MyDialog1(context, R.layout.devicesettingnodatalogger, new int[]{
                R.id.edit_lay,
                R.id.delet_lay,
                R.id.control_lay,
                R.id.debug_lay,
                R.id.cancel_relay,
        });

        dialog_tip.setOnCenterItemClickListener(new MyDialog1.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(MyDialog1 dialog, View view) {
                switch (view.getId()) {
                    case R.id.edit_lay:
                        dialog_tip.dismiss();
                        Intent mIntent = new Intent(context, EditDeviceAliasAct.class);
                        mIntent.putExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_PN", devicepn);
                        mIntent.putExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_DEVICE_ADDR", deviceaddr);
                        mIntent.putExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_DEVICE_CODE", devicecode);
                        mIntent.putExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_DEVICE_SN", devicesn);
                        // The current title text is passed as the starting alias, so the editor
                        // opens with the name now on screen.
                        String mdevicename = title_tv.getText().toString().trim();
                        L.e("debug", "设备别名：" + mdevicename);
                        mIntent.putExtra(EditDeviceAliasAct.EXTRA_VALUE, mdevicename);
                        startActivityForResult(mIntent, REQUEST_CODE_EDIT_ALIAS);

                        break;
                    case R.id.delet_lay:
                        dialog_tip.dismiss();
                        showdeletpopview();
                        break;

                    case R.id.control_lay:
                        dialog_tip.dismiss();
                        Intent intent = new Intent(context, DeviceCtrlAct.class);
                        // The control screen gets pn, devcode, devaddr and sn joined with "%" in
                        // that order.
                        intent.putExtra("com.calmeto.smartclient.activitys.DeviceCtrlAct.EXTRA_CTRL_PARAMS", devicepn + "%" +devicecode + "%" +  deviceaddr + "%" + devicesn);
                        startActivity(intent);
                        break;
                    case R.id.debug_lay:
                        dialog_tip.dismiss();
                        // The debug screen gets pn, devaddr and sn joined with "%", without
                        // devcode, plus a deviceType flag set to true.
                        String deviceInfo = devicepn + "%" + deviceaddr + "%" + devicesn;
                        Bundle bundle = new Bundle();
                        bundle.putString("message", deviceInfo);
                        bundle.putBoolean("deviceType", true);
                        Intent mainIntent = new Intent(context, DatatiaoshiAct.class);
                        mainIntent.putExtras(bundle);
                        startActivity(mainIntent);
                        break;
                    case R.id.cancel_relay:
                        dialog_tip.dismiss();
                        break;
                }
            }
        });
        dialog_tip.show();
    }

    /**
     * The code is built from RESULT_FIRST_USER and is used only to match the alias editor's result
     * in onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT_ALIAS = RESULT_FIRST_USER + 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data updates the title. A missing alias extra becomes an
        // empty title, and only the on-screen title is changed here.
        if (requestCode == REQUEST_CODE_EDIT_ALIAS && resultCode == RESULT_OK) {
            if (data != null) {
                String alias = data.getStringExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_ALIAS");
                if (alias == null) {
                    alias = "";
                }
                title_tv.setText(alias);
            }
        }
    }
}
