/*
 * Shows one plant's alarms as a paged list, fetched ten at a time from the webQueryPlantsWarning
 * query and appended into alarmdata behind AllAlarmAdapter. The date range comes from the shared
 * ConstantData.Starttime/Endtime; the day arrows move it by one day, and the filter dialog sets
 * level, devicetype, ignorehandle and handle. Every reload sets page back to 0 before calling
 * getPlantsWarning, which clears the list in that case. Load-more instead increments page first,
 * and a failed request rolls page back.
 */
package calmeto.com.smartmeret;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import calmeto.com.smartmeret.adapter.AllAlarmAdapter;
import calmeto.com.smartmeret.bean.AlarmBean;
import calmeto.com.smartmeret.misc.Dateu;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.DevicetypeselectView;
import calmeto.com.smartmeret.utils.ConstantData;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;
import calmeto.com.smartmeret.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlantAlarmAct extends calmeto.com.smartmeret.BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
    private ImageButton lastday, nextday;
    private TextView time_tv;
    private Handler handler = new Handler();
    /**
     * Zero-based page index sent to the server; each reload sets it to 0 and each load-more
     * increments it.
     */
    private int page = 0;
    private XListView allalaarmlist;
    private List<AlarmBean> alarmdata;
    private AllAlarmAdapter alarmAdapter;
    private String tag = "feifei";
    private Context context;
    private ImageView select_time, select_type;
    private Calendar calendar = null;
    private ImageView back;
    private String pid;
    /**
     * Requested handle value, sent only while ignorehandle is false: true asks for cleared alarms,
     * false for uncleared ones.
     */
    private boolean handle = false;
    /**
     * When true, the handle parameter is left out of the query, so alarms in either state are
     * returned.
     */
    private boolean ignorehandle = true;
    /**
     * -1 means no devtype filter; the dialog sets 0x200 or 0xC00.
     */
    private int devicetype = -1;
    /**
     * -1 means no level filter; the dialog sets 0, 1 or 2.
     */
    private int level = -1;
    /**
     * Today's date as yyyy-MM-dd, captured in init and compared against the label before stepping
     * forward.
     */
    private String todaytime = null;
    /**
     * Total alarm count reported by the last successful response; it decides whether load-more
     * stays enabled.
     */
    private int allsize;
    /**
     * The twelve view ids handed to DevicetypeselectView together with getindex() when the filter
     * dialog is built.
     */
    private int reids[] = {R.id.alartype_all, R.id.alartype_warring, R.id.alartype_fault, R.id.alartype_error, R.id.devicetype_all, R.id.meterbtn, R.id.inverterbtn, R.id.alarmstatus_all, R.id.alarmstatus_cleared, R.id.alarmstatus_uncleared,R.id.okbtn,R.id.cancebtn};

    @Override
    public void onResume() {
        // The list is reloaded from page 0 on every resume, so a range changed while away is
        // picked up. The query reads ConstantData directly, so updating the label afterwards does
        // not affect it.
        super.onResume();
        page = 0;
        getPlantsWarning(ignorehandle, handle, level, devicetype);
        if (!Utils.isnull(ConstantData.Starttime)) {
            // A one-day range shows a single date and enables the day arrows; any other range
            // shows "start ~ end" and hides them.
            if (ConstantData.Starttime.equals(ConstantData.Endtime)) {
                time_tv.setText(ConstantData.Starttime);
                try {
                    // Moves calendar to the shown day so the arrows step from it; this relies on
                    // calendar having been set in init.
                    calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(ConstantData.Starttime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                lastday.setVisibility(View.VISIBLE);
                nextday.setVisibility(View.VISIBLE);
            } else {
                time_tv.setText(ConstantData.Starttime + " ~ " + ConstantData.Endtime);
                lastday.setVisibility(View.GONE);
                nextday.setVisibility(View.GONE);
            }
        }
    }


    /**
     * zf 0 resets calendar to now, -1 and 1 shift it by one day, and 8 returns the label without
     * touching calendar; for any other value, the current calendar date is re-shown. In every case
     * except 8, the label is rewritten with the resulting yyyy-MM-dd text.
     */
    private String movetime(int zf) {
        String datestr = "";
        if (zf == 0) {
            calendar = Calendar.getInstance();
        } else if (zf == -1) {
            calendar.add(Calendar.DATE, -1);
        } else if (zf == 1) {
            calendar.add(Calendar.DATE, 1);
        } else if (zf == 8) {
            return time_tv.getText().toString();
        }
        try {
            datestr = Utils.DateFormat("yyyy-MM-dd", calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        time_tv.setText(datestr);
        return datestr;
    }

    private void onclick() {
        nextday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    // No stepping beyond today: if Dateu.checkistoday matches the label against
                    // todaytime, nothing is sent.
                    if (Dateu.checkistoday(time_tv.getText().toString().trim(), todaytime)) {
                        return;
                    }

                    movetime(1);
                    // The new day becomes both ends of the shared range, so the query below and
                    // later resumes use a one-day range.
                    ConstantData.Starttime = time_tv.getText().toString();
                    ConstantData.Endtime = time_tv.getText().toString();
                    page = 0;
                    getPlantsWarning(ignorehandle, handle, level, devicetype);
            }
        });

        lastday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stepping back has no lower bound; each tap moves calendar one more day back.
                movetime(-1);
                ConstantData.Starttime = time_tv.getText().toString();
                ConstantData.Endtime = time_tv.getText().toString();
                page = 0;
                getPlantsWarning(ignorehandle, handle, level, devicetype);
            }
        });

        select_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCustomizeDialog();
            }
        });
    }


    // Queries the plant's warnings, filtered by handle state, level and device type
    public void getPlantsWarning(boolean ifhandle, boolean handle, int level, int devicetype) {
        // Page 0 means a fresh query, so earlier results are dropped before the new page is
        // appended.
        if (page == 0) {
            alarmdata.clear();
        }
        String languages = Utils.getLanguage(context);
        String sdate = "";
        String edate = "";
        Date startdate = null;
        Date enddate = null;
        // Without both range ends, sdate and edate stay empty and are sent as empty parameters.
        if (!Utils.isnull(ConstantData.Starttime) && !Utils.isnull(ConstantData.Endtime)) {
            try {
                startdate = new SimpleDateFormat("yyyy-MM-dd").parse(ConstantData.Starttime);
                enddate = new SimpleDateFormat("yyyy-MM-dd").parse(ConstantData.Endtime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Each day is parsed alone and re-formatted with a time part, which is midnight
            // because only the date was parsed.
            sdate = Utils.getFormatDate(startdate, "yyyy-MM-dd HH:mm:ss");
            edate = Utils.getFormatDate(enddate, "yyyy-MM-dd HH:mm:ss");

        }
        try {
            // Encoding is needed because the formatted value contains a space and colons;
            // URLEncoder turns the space into '+' and each colon into %3A.
            sdate = URLEncoder.encode(sdate, "UTF-8");
            edate = URLEncoder.encode(edate, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The response handler and onLoadMore compare against a literal 10, so they rely on this
        // size.
        int pageSize = 10;

        String url = "";
        // Filters are added only when set: ifhandle omits handle, and -1 omits level or devtype.
        // That gives eight query shapes, all with the same page, range, pid and mode=strict.
        if (ifhandle) {
            if (level == -1 && devicetype == -1) {
                url = Misc.printf2Str("&action=webQueryPlantsWarning&i18n=%s&page=%s&pagesize=%s&sdate=%s&edate=%s&pid=%s&mode=%s",            //总数据
                        languages, page, pageSize, sdate, edate, pid,"strict");


            } else if (level == -1 && devicetype != -1) {
                url = Misc.printf2Str("&action=webQueryPlantsWarning&i18n=%s&page=%s&pagesize=%s&devtype=%s&sdate=%s&edate=%s&pid=%s&mode=%s",            //根据设备类型筛选
                        languages, page, pageSize, devicetype, sdate, edate, pid,"strict");

            } else if (level != -1 && devicetype == -1) {
                url = Misc.printf2Str("&action=webQueryPlantsWarning&i18n=%s&page=%s&pagesize=%s&level=%s&sdate=%s&edate=%s&pid=%s&mode=%s",            //按报警级别筛选
                        languages, page, pageSize, level, sdate, edate, pid,"strict");

            } else {
                url = Misc.printf2Str("&action=webQueryPlantsWarning&i18n=%s&page=%s&pagesize=%s&level=%s&devtype=%s&sdate=%s&edate=%s&pid=%s&mode=%s",            //两者都有筛选
                        languages, page, pageSize, level, devicetype, sdate, edate, pid,"strict");
            }

        } else {
            if (level == -1 && devicetype == -1) {
                url = Misc.printf2Str("&action=webQueryPlantsWarning&i18n=%s&page=%s&pagesize=%s&handle=%s&sdate=%s&edate=%s&pid=%s&mode=%s",            //总数据
                        languages, page, pageSize, handle, sdate, edate, pid,"strict");


            } else if (level == -1 && devicetype != -1) {
                url = Misc.printf2Str("&action=webQueryPlantsWarning&i18n=%s&page=%s&pagesize=%s&devtype=%s&handle=%s&sdate=%s&edate=%s&pid=%s&mode=%s",            //根据设备类型筛选
                        languages, page, pageSize, devicetype, handle, sdate, edate, pid,"strict");

            } else if (level != -1 && devicetype == -1) {
                url = Misc.printf2Str("&action=webQueryPlantsWarning&i18n=%s&page=%s&pagesize=%s&level=%s&handle=%s&sdate=%s&edate=%s&pid=%s&mode=%s",            //按报警级别筛选
                        languages, page, pageSize, level, handle, sdate, edate, pid,"strict");

            } else {
                url = Misc.printf2Str("&action=webQueryPlantsWarning&i18n=%s&page=%s&pagesize=%s&level=%s&devtype=%s&handle=%s&sdate=%s&edate=%s&pid=%s&mode=%s",            //两者都有筛选
                        languages, page, pageSize, level, devicetype, handle, sdate, edate, pid,"strict");
            }

        }

        // Utils.venderfomaturl builds the full request URL from this query string, and the call is
        // sent with tag.
        String uir = Utils.venderfomaturl(context, url);
        Log.e(tag, uir);
        OkhttpUtil.okHttpGet(uir, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                Log.e(tag, "webQueryPlantsWarning failed", e);
                allalaarmlist.stopLoadMore();
                // Undoes the increment made by onLoadMore, so the same page is asked for on the
                // next load-more.
                if (page > 0) {
                    page--;
                }
                alarmAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(String response) {
                Log.e(tag, response);
                try {
                    JSONObject jso = new JSONObject(response);
                    // Only a desc of ERR_NONE is treated as data; any other desc leaves the list
                    // as it was apart from the adapter refresh below.
                    if (jso.optString("desc").equals("ERR_NONE")) {
                        JSONObject data = jso.optJSONObject("dat");
                        allsize=data.optInt("total");
                        // Load-more stays enabled only while rows remain beyond this page: with a
                        // total of 25, page 1 gives 25 > 20 and keeps it on, while page 2 gives 25
                        // <= 30 and turns it off.
                        if (allsize<=(page+1)*10){
                            allalaarmlist.setPullLoadEnable(false);
                        }else {
                            allalaarmlist.setPullLoadEnable(true);
                        }
                        // Pull-to-refresh stays off after every successful load, as it is in init.
                        allalaarmlist.setPullRefreshEnable(false);
                        JSONArray warn = data.optJSONArray("warning");
                        for (int j = 0; j < warn.length(); j++) {
                            JSONObject json = warn.optJSONObject(j);
                            AlarmBean wt = new AlarmBean();
                            // These locals shadow the pid and level fields, so reading the
                            // response never changes the activity's filters.
                            int pid = json.optInt("pid");
                            String pn = json.optString("pn");
                            int devcode = json.optInt("devcode");
                            int devaddr = json.optInt("devaddr");
                            int level = json.optInt("level");
                            String sn = json.optString("sn");
                            String code = json.optString("code");
                            String desc = json.optString("desc");
                            String gtstime = json.optString("gts");
                            String oldcalias = json.optString("alias");
                            wt.status = level;
                            // The server's handle flag becomes isclear on the bean, while level is
                            // stored as status.
                            wt.isclear = json.optBoolean("handle");
                            wt.calias = oldcalias;
                            wt.code = code;
                            wt.desc = desc;
                            wt.devaddr = devaddr;
                            wt.gts = gtstime;
                            wt.pn = pn;
                            wt.sn = sn;
                            wt.pid = pid;
                            wt.devcode = devcode;
                            alarmdata.add(wt);
                        }
                    }
                    for (int i = 0; i < alarmdata.size(); i++) {
                        Log.e(tag, alarmdata.get(i).sn);
                    }
                    alarmAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, tag);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onRefresh() {
        // After a 200 ms delay, the list reloads from page 0 with the current filters.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                page = 0;
                getPlantsWarning(ignorehandle, handle, level, devicetype);

            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page is incremented before the check, so the query asks for the next page.
                // With a total of 25, page 2 gives 20 < 25 and the request is sent.
                page++;
                if (page * 10 < allsize) {
                    getPlantsWarning(ignorehandle, handle, level, devicetype);
                }

            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        // Only select_time is routed here; AlarmsetdateAct is started, and on return onResume
        // reloads from ConstantData.
        switch (v.getId()) {
            case R.id.select_time:
                startActivity(new Intent(context, AlarmsetdateAct.class));
                break;

        }
    }

    /**
     * Highlights the button at index with the red background and white text, and resets every
     * other one to the plain background and black text. An index past the end of the list leaves
     * all buttons unchanged.
     */
    private void setbackandtextc(List<Button> list, int index) {
        if (index >= list.size())
            return;
        for (int i = 0; i < list.size(); i++) {
            if (i == index) {
                list.get(i).setBackground(getResources().getDrawable(R.drawable.redzfx));
                list.get(i).setTextColor(getResources().getColor(R.color.white));
            } else {
                list.get(i).setBackground(getResources().getDrawable(R.drawable.home_sharpe));
                list.get(i).setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.homealarm_main);
    }

    @Override
    protected void init() {
        context = this;
        select_time = (ImageView) findViewById(R.id.select_time);
        select_type = (ImageView) findViewById(R.id.select_type);
        lastday = (ImageButton) findViewById(R.id.lastday);
        nextday = (ImageButton) findViewById(R.id.nextday);
        back = (ImageView) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        time_tv = (TextView) findViewById(R.id.time_tv);
        allalaarmlist = (XListView) findViewById(R.id.alarm_listview);
        alarmdata = new ArrayList<AlarmBean>();
        // The adapter holds the same list object that getPlantsWarning clears and fills, so
        // notifyDataSetChanged is enough to redraw it.
        alarmAdapter = new AllAlarmAdapter(alarmdata, context);
        allalaarmlist.setAdapter(alarmAdapter);
        allalaarmlist.setXListViewListener(this);
        // Both pull actions start disabled; load-more is turned on by a response only when more
        // rows remain.
        allalaarmlist.setPullLoadEnable(false);
        allalaarmlist.setPullRefreshEnable(false);
        calendar = Calendar.getInstance();
        time_tv.setText(Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
        todaytime = Utils.DateFormat("yyyy-MM-dd", calendar.getTime());
        onclick();
        select_time.setOnClickListener(this);
        // The plant id is read once here and sent as pid with every query.
        pid = SharedPreferencesUtils.getData(context, "PLANT_ID");
    }

    @Override
    protected void setlisteners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving clears the shared range, so the next screen that reads ConstantData
                // starts without these dates.
                ConstantData.Starttime = "";
                ConstantData.Endtime = "";
                back();
            }
        });
    }

    private void showCustomizeDialog() {
        // getindex() preselects the buttons that match the current filters when the dialog opens.
        final DevicetypeselectView myDialog1 = new DevicetypeselectView(context, reids, getindex());
        myDialog1.setOnCenterItemClickListener(new DevicetypeselectView.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(DevicetypeselectView dialog, View view) {
                // Each filter tap updates the fields at once, but only okbtn reloads. After
                // cancebtn, the chosen values therefore stay and apply to the next query.
                switch (view.getId()) {
                    case R.id.alartype_all:
                        setbackandtextc(myDialog1.alarmtyplelist, 0);
                        level = -1;
                        break;
                    case R.id.alartype_warring:
                        level = 0;
                        setbackandtextc(myDialog1.alarmtyplelist, 1);
                        break;
                    case R.id.alartype_fault:
                        // The fault button is the fourth highlight slot and sends level 2, while
                        // the error button is the third and sends level 1. getindex's level + 1
                        // maps both back to those slots.
                        level = 2;
                        setbackandtextc(myDialog1.alarmtyplelist, 3);
                        break;
                    case R.id.alartype_error:
                        level = 1;
                        setbackandtextc(myDialog1.alarmtyplelist, 2);
                        break;
                    case R.id.devicetype_all:
                        setbackandtextc(myDialog1.devicetyplelist, 0);
                        devicetype= -1;
                        break;
                    case R.id.inverterbtn:
                        setbackandtextc(myDialog1.devicetyplelist, 2);
                        devicetype = 0x200;
                        break;
                    case R.id.meterbtn:
                        setbackandtextc(myDialog1.devicetyplelist, 1);
                        devicetype = 0xC00;
                        break;
                    case R.id.alarmstatus_all:
                        // Choosing all keeps handle as it was, since ignorehandle alone drops it
                        // from the query.
                        ignorehandle = true;
                        setbackandtextc(myDialog1.alarmstatuslist, 0);
                        break;
                    case R.id.alarmstatus_cleared:
                        ignorehandle = false;
                        handle = true;
                        setbackandtextc(myDialog1.alarmstatuslist, 1);
                        break;
                    case R.id.alarmstatus_uncleared:
                        setbackandtextc(myDialog1.alarmstatuslist, 2);
                        ignorehandle = false;
                        handle = false;
                        break;
                    case R.id.okbtn:
                        page=0;
                        getPlantsWarning(ignorehandle, handle, level, devicetype);
                        myDialog1.dismiss();
                        break;
                    case R.id.cancebtn:
                        myDialog1.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        myDialog1.show();
    }

    private int[] getindex() {
        // Returns the preselected button index for each of the three groups: level, device type
        // and handle state. Level maps by offset, e.g. level -1 gives 0 and level 2 gives 3.
        int index[] = {0, 0, 0};
        index[0] = level + 1;
        if (devicetype == -1) {
            index[1] = 0;
        } else if (devicetype == 0xC00) {
            index[1] = 1;
        } else if (devicetype == 0x200) {
            index[1] = 2;
        }
        // The handle group reads ignorehandle first, so 0 means all, 1 means cleared and 2 means
        // uncleared.
        if (ignorehandle) {
            index[2] = 0;
        } else if (handle) {
            index[2] = 1;
        } else {
            index[2] = 2;
        }
        return index;
    }
}
