/*
 * Shows a paged list of plant warnings for one day or a date range, fetched from the server with
 * the webQueryPlantsWarning action, 10 per page. The range lives in the static
 * ConstantData.Starttime and Endtime. The day arrows write those fields, onResume reads them back,
 * and getPlantsWarning turns them into sdate and edate. A filter dialog sets level, devicetype,
 * ignorehandle and handle, which become optional query parameters. The reply handler parses JSON
 * rows into AlarmBean items in alarmdata, the list the adapter shows. The page, allsize and filter
 * fields are shared by the click handlers, the XListView callbacks and the network callbacks.
 */
package calmeto.com.smartmeret.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import calmeto.com.smartmeret.AlarmsetdateAct;
import calmeto.com.smartmeret.BaseFragment;
import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.adapter.AllAlarmAdapter;
import calmeto.com.smartmeret.bean.AlarmBean;
import calmeto.com.smartmeret.misc.Dateu;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.DevicetypeselectView;
import calmeto.com.smartmeret.utils.ConstantData;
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

/**
 * Alarmfragment界面
 */
public class Alarmfragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {

    private Context context;
    private ImageView select_time, select_type;
    private TextView time_tv;
    private ImageButton lastday, nextday;
    private XListView allalaarmlist;
    private List<AlarmBean> alarmdata;
    private AllAlarmAdapter alarmAdapter;
    /**
     * page is the zero-based page last requested. allsize is the total count from the last
     * successful reply, used to decide whether further pages exist.
     */
    private int page = 0, allsize;
    private String tag = "feifei";
    /**
     * Bound to the looper of the thread that constructs the fragment; onRefresh and onLoadMore
     * post their fetches through it.
     */
    private Handler handler = new Handler();
    /**
     * The single day the arrows step from; movetime shifts it, and onResume moves it to
     * ConstantData.Starttime when start and end are equal.
     */
    private Calendar calendar = null;
    private List<Button> alarmtyplelist = new ArrayList<Button>();
    private List<Button> devicetyplelist = new ArrayList<Button>();
    private List<Button> alarmstatuslist = new ArrayList<Button>();
    private boolean isshow;
    /**
     * Status filter: while ignorehandle is true no handle parameter is sent; otherwise handle true
     * asks for cleared alarms and false for uncleared ones.
     */
    private boolean handle = false, ignorehandle = true;
    /**
     * -1 means no filter, so the parameter is left out of the query. The dialog sets level to 0, 1
     * or 2, and devicetype to 3072 for the meter button or 512 for the inverter button.
     */
    private int devicetype = -1, level = -1;
    /**
     * Today's date as yyyy-MM-dd, fixed when the views are built; the next-day handler compares
     * the shown date with it.
     */
    private String todaytime = null;
    /**
     * Passed to DevicetypeselectView; the switch in showCustomizeDialog handles each of these
     * twelve ids.
     */
    private int[] reids = new int[]{R.id.alartype_all, R.id.alartype_warring, R.id.alartype_fault,
            R.id.alartype_error, R.id.devicetype_all, R.id.meterbtn,
            R.id.inverterbtn, R.id.alarmstatus_all, R.id.alarmstatus_cleared, R.id.alarmstatus_uncleared,
            R.id.okbtn, R.id.cancebtn};

    /**
     * Runs with the context field already set by onAttach, since the adapter receives it here. The
     * adapter shares the alarmdata list, so later changes only need notifyDataSetChanged.
     */
    @Override
    protected void initViews(View view) {
        select_time=(ImageView)view.findViewById(R.id.select_time);
        select_type=(ImageView)view.findViewById(R.id.select_type);
        lastday = (ImageButton) view.findViewById(R.id.lastday);
        nextday = (ImageButton) view.findViewById(R.id.nextday);
        time_tv = (TextView) view.findViewById(R.id.time_tv);
        allalaarmlist = (XListView) view.findViewById(R.id.alarm_listview);
        alarmdata = new ArrayList<>();
        alarmAdapter = new AllAlarmAdapter(alarmdata, context);
        allalaarmlist.setAdapter(alarmAdapter);
        allalaarmlist.setXListViewListener(this);
        // Both pull gestures start off; the first successful reply decides whether load-more is
        // turned on.
        allalaarmlist.setPullLoadEnable(false);
        allalaarmlist.setPullRefreshEnable(false);
        calendar = Calendar.getInstance();
        time_tv.setText(Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
        todaytime = Utils.DateFormat("yyyy-MM-dd", calendar.getTime());
        initlistdata();
        onclick();
        select_time.setOnClickListener(this);
    }

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.homealarm_main,null);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        page = 0;
        // getPlantsWarning reads ConstantData itself, so fetching before the header and calendar
        // are updated still uses the new range.
        getPlantsWarning(ignorehandle, handle, level, devicetype);
        // When Starttime counts as unset under Utils.isnull, the header keeps the date it already
        // shows.
        if (!Utils.isnull(ConstantData.Starttime)) {
            if (ConstantData.Starttime.equals(ConstantData.Endtime)) {
                time_tv.setText(ConstantData.Starttime);
                try {
                    calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(ConstantData.Starttime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                lastday.setVisibility(View.VISIBLE);
                nextday.setVisibility(View.VISIBLE);
            } else {
                time_tv.setText(ConstantData.Starttime + " ~ " + ConstantData.Endtime);
                // The arrows step one day from calendar, so they are hidden while a multi-day
                // range is shown.
                lastday.setVisibility(View.GONE);
                nextday.setVisibility(View.GONE);
            }
        }
    }

    private void initlistdata() {
    }

    /**
     * Writes the resulting day to time_tv and returns it as yyyy-MM-dd. State 0 resets to today,
     * and -1 or 1 steps one day back or forward. Calendar.add carries over month and year, so
     * stepping forward from the last day of a month gives the first of the next. State 8 returns
     * the header text without touching calendar, and any other value just reformats the current
     * day.
     */
    private String movetime(int state) {
        if (state == 0) {
            calendar = Calendar.getInstance();
        } else if (state == -1) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        } else if (state == 1) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        } else if (state == 8) {
            return time_tv.getText().toString();
        }
        String need = "";
        try {
            need = Utils.DateFormat("yyyy-MM-dd", calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        time_tv.setText(need);
        return need;
    }

    /**
     * Each arrow sets both ConstantData bounds to the new day, so the query and a later onResume
     * see a one-day range, then refetches from page 0.
     */
    private void onclick() {
        nextday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When Dateu.checkistoday returns true for the shown date and todaytime, the click
                // does nothing, so no day is added and no fetch is sent.
                if (Dateu.checkistoday(Alarmfragment.this.time_tv.getText().toString().trim(), todaytime)) {
                    return;
                }
                movetime(1);
                // Needed because getPlantsWarning builds sdate and edate from ConstantData, not
                // from calendar; skipping this would refetch the old range.
                ConstantData.Starttime = time_tv.getText().toString();
                ConstantData.Endtime = time_tv.getText().toString();
                page = 0;
                getPlantsWarning(ignorehandle, handle, level, devicetype);
            }
        });

        lastday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                movetime(-1);
                ConstantData.Starttime = time_tv.getText().toString();
                ConstantData.Endtime = time_tv.getText().toString();
                page = 0;
                getPlantsWarning(ignorehandle, handle, level, devicetype);
            }
        });

        select_type.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isshow = !isshow;
                showCustomizeDialog();
            }
        });
    }

    /**
     * Requests one page of up to 10 warnings. The parameters shadow the fields of the same names,
     * and every caller passes those fields. Page 0 empties the list first, so rows from an earlier
     * date or filter never mix with new ones, while later pages append. The two dates are parsed
     * from ConstantData, reformatted as yyyy-MM-dd HH:mm:ss and URL-encoded. The four filters then
     * pick one of eight query templates.
     */
    public void getPlantsWarning(boolean ignorehandle, boolean handle, int level, int devicetype) {
        if (page == 0) {
            // Notifying here removes the old rows from screen at once instead of when the reply
            // arrives.
            alarmdata.clear();
            alarmAdapter.notifyDataSetChanged();
        }
        String lang = Utils.getLanguage(context);
        String sd = "", ed = "";
        // Unless both bounds are set, sd and ed stay empty and go out as empty sdate and edate
        // values.
        if (!Utils.isnull(ConstantData.Starttime) && !Utils.isnull(ConstantData.Endtime)) {
            Date d1 = null, d2 = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                d1 = sdf.parse(ConstantData.Starttime);
                d2 = sdf.parse(ConstantData.Endtime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            sd = Utils.getFormatDate(d1, "yyyy-MM-dd HH:mm:ss");
            ed = Utils.getFormatDate(d2, "yyyy-MM-dd HH:mm:ss");
        }
        try {
            // URLEncoder turns the space in the timestamp into + and each colon into %3A, so the
            // value fits in a query string.
            sd = URLEncoder.encode(sd, "UTF-8");
            ed = URLEncoder.encode(ed, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String str = null;
        // level and devtype appear only when not -1, and handle only when ignorehandle is false.
        // For example, ignorehandle false with level 1 and devicetype -1 reaches the third inner
        // branch and adds level and handle but no devtype.
        if (ignorehandle) {
            if (level == -1 && devicetype == -1) {
                // The page size 10 here must match the 10 used when the reply decides on load-more
                // and in onLoadMore.
                str = Misc.printf2Str("&action=webQueryPlantsWarning&i18n=%s&page=%s&pagesize=%s&sdate=%s&edate=%s&mode=%s", lang, page, 10, sd, ed, "strict");
            } else if (level == -1 && devicetype != -1) {
                str = Misc.printf2Str("&action=webQueryPlantsWarning&i18n=%s&page=%s&pagesize=%s&devtype=%s&sdate=%s&edate=%s&mode=%s", lang, page, 10, devicetype, sd, ed, "strict");
            } else if (level != -1 && devicetype == -1) {
                str = Misc.printf2Str("&action=webQueryPlantsWarning&i18n=%s&page=%s&pagesize=%s&level=%s&sdate=%s&edate=%s&mode=%s", lang, page, 10, level, sd, ed, "strict");
            } else {
                str = Misc.printf2Str("&action=webQueryPlantsWarning&i18n=%s&page=%s&pagesize=%s&level=%s&devtype=%s&sdate=%s&edate=%s&mode=%s", lang, page, 10, level, devicetype, sd, ed, "strict");
            }
        } else {
            if (level == -1 && devicetype == -1) {
                str = Misc.printf2Str("&action=webQueryPlantsWarning&i18n=%s&page=%s&pagesize=%s&handle=%s&sdate=%s&edate=%s&mode=%s", lang, page, 10, handle, sd, ed, "strict");
            } else if (level == -1 && devicetype != -1) {
                str = Misc.printf2Str("&action=webQueryPlantsWarning&i18n=%s&page=%s&pagesize=%s&devtype=%s&handle=%s&sdate=%s&edate=%s&mode=%s", lang, page, 10, devicetype, handle, sd, ed, "strict");
            } else if (level != -1 && devicetype == -1) {
                str = Misc.printf2Str("&action=webQueryPlantsWarning&i18n=%s&page=%s&pagesize=%s&level=%s&handle=%s&sdate=%s&edate=%s&mode=%s", lang, page, 10, level, handle, sd, ed, "strict");
            } else {
                str = Misc.printf2Str("&action=webQueryPlantsWarning&i18n=%s&page=%s&pagesize=%s&level=%s&devtype=%s&handle=%s&sdate=%s&edate=%s&mode=%s", lang, page, 10, level, devicetype, handle, sd, ed, "strict");
            }
        }
        String url_venfor = Utils.venderfomaturl(context, str);
        Log.e(tag, url_venfor);
        // The reply handler reads the page field when it runs, not the value this request was
        // built with, so page has to stay unchanged while a request is pending.
        OkhttpUtil.okHttpGet(url_venfor, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                Log.e(tag, response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only desc ERR_NONE counts as success; any other reply leaves the rows as
                    // they are but still notifies the adapter below.
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        // Clearing again here means that when two page-0 requests overlap, the
                        // list holds the rows of only one reply.
                        if (page == 0) {
                            alarmdata.clear();
                        }
                        allalaarmlist.stopLoadMore();
                        allalaarmlist.stopRefresh();
                        JSONObject obj2 = obj.optJSONObject("dat");
                        allsize = obj2.optInt("total");
                        // For example, with total 25, page 1 tests 25 <= 20, which is false, so
                        // load-more stays on; page 2 tests 25 <= 30 and turns it off.
                        if (allsize <= (page + 1) * 10) {
                            allalaarmlist.setPullLoadEnable(false);
                        } else {
                            allalaarmlist.setPullLoadEnable(true);
                        }
                        allalaarmlist.setPullRefreshEnable(false);
                        JSONArray array = obj2.optJSONArray("warning");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.optJSONObject(i);
                            AlarmBean bean = new AlarmBean();
                            int pid = o.optInt("pid");
                            String pn = o.optString("pn");
                            int devcode = o.optInt("devcode");
                            int devaddr = o.optInt("devaddr");
                            // These locals shadow the method parameters and hold each row's own
                            // values.
                            int level = o.optInt("level");
                            String sn = o.optString("sn");
                            String code = o.optString("code");
                            String desc = o.optString("desc");
                            boolean handle = o.optBoolean("handle");
                            String gts = o.optString("gts");
                            String calias = o.optString("alias");
                            // The row's level is stored as status and its handle flag as isclear.
                            bean.status = level;
                            bean.isclear = handle;
                            bean.devcode = devcode;
                            bean.calias = calias;
                            bean.code = code;
                            bean.desc = desc;
                            bean.devaddr = devaddr;
                            bean.gts = gts;
                            bean.pn = pn;
                            bean.sn = sn;
                            bean.pid = pid;
                            alarmdata.add(bean);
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

            // A failed load-more steps page back by one, so the next load-more asks for the same
            // page again. For example, if page 2 fails, page becomes 1 and the next load-more
            // requests 2. A failure on page 0 leaves page at 0.
            @Override
            public void onFailure(Call call, Exception e) {
                allalaarmlist.stopLoadMore();
                allalaarmlist.stopRefresh();
                if (page > 0) {
                    page = page - 1;
                }
                alarmAdapter.notifyDataSetChanged();
            }
        }, tag);
    }

    @Override
    public void onRefresh() {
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
                page = page + 1;
                if (page * 10 < allsize) {
                    getPlantsWarning(ignorehandle, handle, level, devicetype);
                }
            }
        }, 200);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_time:
                startActivity(new Intent(context, AlarmsetdateAct.class));
                break;
        }
    }

    /**
     * Highlights the button at pos with the redzfx background and white text and resets the others
     * to home_sharpe with black text. A pos past the end returns early and changes nothing, so the
     * previous highlight stays.
     */
    private void setbackandtextc(List<Button> list, int pos) {
        if (pos >= list.size()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (i == pos) {
                list.get(i).setBackground(getResources().getDrawable(R.drawable.redzfx));
                list.get(i).setTextColor(getResources().getColor(R.color.white));
            } else {
                list.get(i).setBackground(getResources().getDrawable(R.drawable.home_sharpe));
                list.get(i).setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * Opens the filter dialog with buttons preselected by getindex. Each choice updates its field
     * at once and moves the highlight within the dialog's own button list. Nothing is fetched
     * until OK, which restarts from page 0. Cancel only dismisses, so choices made before it stay
     * in the fields and apply to the next fetch.
     */
    private void showCustomizeDialog() {
        DevicetypeselectView myDialog1 = new DevicetypeselectView(context, reids, getindex());
        myDialog1.setOnCenterItemClickListener(new DevicetypeselectView.OnCenterItemClickListener() {
            public void OnCenterItemClick(DevicetypeselectView dialog, View view) {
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
                        level = 2;
                        // The highlight index is level + 1, as in getindex, so fault (level 2)
                        // highlights button 3 and error (level 1) highlights button 2.
                        setbackandtextc(myDialog1.alarmtyplelist, 3);
                        break;
                    case R.id.alartype_error:
                        level = 1;
                        setbackandtextc(myDialog1.alarmtyplelist, 2);
                        break;
                    case R.id.devicetype_all:
                        setbackandtextc(myDialog1.devicetyplelist, 0);
                        devicetype = -1;
                        break;
                    case R.id.meterbtn:
                        setbackandtextc(myDialog1.devicetyplelist, 1);
                        // These codes go to the server as devtype, and getindex maps them back to
                        // button positions 1 and 2.
                        devicetype = 3072;
                        break;
                    case R.id.inverterbtn:
                        setbackandtextc(myDialog1.devicetyplelist, 2);
                        devicetype = 512;
                        break;
                    case R.id.alarmstatus_all:
                        // handle keeps its old value here, but it is not sent while ignorehandle
                        // is true.
                        ignorehandle = true;
                        setbackandtextc(myDialog1.alarmstatuslist, 0);
                        break;
                    case R.id.alarmstatus_cleared:
                        // Cleared and uncleared both turn off ignorehandle so that handle is sent,
                        // true for cleared and false for uncleared.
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
                        page = 0;
                        getPlantsWarning(ignorehandle, handle, level, devicetype);
                        myDialog1.dismiss();
                        break;
                    case R.id.cancebtn:
                        myDialog1.dismiss();
                        break;
                }

            }
        });
        myDialog1.show();
    }

    /**
     * Converts the current filters into the three button positions the dialog preselects, the
     * reverse of the click mapping. Alarm type is level + 1, so -1 gives 0. Device type 3072 gives
     * 1, 512 gives 2 and anything else 0. Status gives 0 while ignorehandle is set, then 1 for
     * cleared and 2 for uncleared.
     */
    private int[] getindex() {
        int[] ret = new int[3];
        ret[0] = level + 1;
        switch (devicetype) {
            case -1:
                ret[1] = 0;
                break;
            case 512:
                ret[1] = 2;
                break;
            case 3072:
                ret[1] = 1;
                break;
            default:
                ret[1] = 0;
                break;
        }
        ret[2] = ignorehandle ? 0 : (handle ? 1 : 2);
        return ret;
    }
}
