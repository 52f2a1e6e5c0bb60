/*
 * Shows the user's plants as a paged list, ten rows a page, loaded from the server, with controls
 * to filter by status, search by name, sort, swipe-delete a plant and open the map or add-plant
 * screens. The fields page, total, plantname, ignorestatus, plantstatus and orderBy hold the
 * current query. Each control sets some of them and then calls getplantinfo, usually after
 * resetting page to 0. getplantinfo builds the request from that state and then replaces or
 * extends plantdata, the list the adapter draws from. Search history lives in a local database
 * that the search popup reads, inserts into and deletes from.
 */
package calmeto.com.smartmeret.fragment.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import edu.pelnevex.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.pelnevex.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;
import edu.pelnevex.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;
import edu.pelnevex.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenuItem;
import edu.pelnevex.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnMenuItemClickListener;
import edu.pelnevex.pulltorefreshswipemenulistview.library.swipemenu.interfaces.SwipeMenuCreator;

import calmeto.com.smartmeret.AddPlantGdMApAct;
import calmeto.com.smartmeret.AllolantGoogleMapAct;
import calmeto.com.smartmeret.BaseFragment;
import calmeto.com.smartmeret.GMapActivity;
import calmeto.com.smartmeret.MapAct;
import calmeto.com.smartmeret.PlantBaseAct;
import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.adapter.PlantlistAdapter;
import calmeto.com.smartmeret.adapter.RecodeListAdapter;
import calmeto.com.smartmeret.bean.Kv;
import calmeto.com.smartmeret.bean.MessageEvent;
import calmeto.com.smartmeret.bean.Meterplantbean;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.sqldb.DatabaseHelper;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.ui.SpinnerPopwindow;
import com.calmeto.wificonfig.Link.util.CommonDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.wificonfig.Link.util.L;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

//电站列表界面
public class Plantlistfragment extends BaseFragment implements View.OnClickListener, IXListViewListener {
    //权限处理相关
    private RxPermissions rxPermissions;//权限管理类
    private static final int REQUEST_GPS_SETTING = 101;     // gps设置页
    private CommonDialog gpsDialog = null;//定位服务没开启dialog
    public static final String PERMISSION_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;//定位权限
    public static final String PERMISSION_LOCATION_COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;//定位权限2
    public static final String PERMISSION_WIFI_STATE = Manifest.permission.ACCESS_WIFI_STATE;//wifi权限

    public static final String DATE_FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";
    /**
     * Used both as the log tag and as the tag passed with every OkhttpUtil request made here.
     */
    private String tag = "devtag_plantlist";
    private PullToRefreshSwipeMenuListView plantlistview;
    private ImageButton map_btn;//切换到地图按钮
    private ImageButton mquery_btn;
    private TextView typle_select_lay;
    private List<Button> btnlist = new ArrayList<>();  //状态列表
    private Button plantstatus_all;
    private Button plantstatus_zx;
    private Button plantstatus_alarm;
    private Button plantstatus_att;
    private Button plantstatus_unline;
    private Button cancelbtn;
    private Button okbtn;
    private ImageButton addplant_btn;//添加电站按钮
    private CustomProgressDialog dialog;
    /**
     * The four sort labels are added in an order that must match positions 0 to 3 in the switch of
     * onItemClickListener, because a tapped position picks both the label and the orderBy value.
     */
    private List<String> selectlist = new ArrayList<>();
    private SpinnerPopwindow mSpinerPopWindow;//排序popwindow
    private List<String> recodedata;
    private DatabaseHelper databaseHelper;//数据库
    private RecodeListAdapter recodeadapter;
    /**
     * The adapter holds this same list object, so rows change by mutating it and calling
     * notifyDataSetChanged; assigning a new list here would detach it from the adapter.
     */
    private List<Meterplantbean.Plant> plantdata;
    private PlantlistAdapter plantlistAdapter;//列表
    private ImageButton typle_select;
    private LinearLayout selcet_lay;//选择布局
    private ImageView up_view;
    /**
     * The plant count reported by the last reply, compared with (page + 1) * 10 to decide whether
     * another page exists.
     */
    private int total;//总共多少数据
    /**
     * Zero-based page index; a reply for page 0 replaces the list, and a reply for any later page
     * appends to it.
     */
    private int page = 0;//当前页
    private int plantstatus;
    /**
     * While true, the request leaves out the status parameter and plantstatus is ignored; the
     * status buttons clear it and set plantstatus.
     */
    private boolean ignorestatus = true;
    private Calendar calendar = null;
    public static final String Plantname = "PLANTNAME";
    public static String queryrecode = "queryrecode";
    private Context context;
    /**
     * Kept raw and encoded only when a URL is built; starts empty, so the first requests carry an
     * empty plantName.
     */
    private String plantname = "";//要查询的电站
    /**
     * Row index remembered when a swipe-delete is confirmed for a plant with a nonzero pid, and
     * read later when the delete reply arrives to remove that row.
     */
    private int deleteStationIndex = -1;//删除的列表项
    /**
     * Empty until a sort is picked, so orderBy is sent with no value.
     */
    private String orderBy = "";//电站排序

    @Override
    protected void initViews(View rootView) {
        rxPermissions = new RxPermissions(getActivity());
        // Opens the search-history database named "recode" at version 1; showpop reads it and the
        // search handlers write to it.
        databaseHelper = new DatabaseHelper(context, "recode", null, 1);
        plantdata = new ArrayList<>();
        // The adapter is bound to plantdata itself, so every later change to that list goes
        // through this single instance.
        plantlistAdapter = new PlantlistAdapter(plantdata, context);
        plantlistview = rootView.findViewById(R.id.plantlistview);
        map_btn = rootView.findViewById(R.id.map_btn);
        mquery_btn = rootView.findViewById(R.id.mquery_btn);
        typle_select_lay = rootView.findViewById(R.id.typle_select_lay);
        typle_select = rootView.findViewById(R.id.typle_select);
        plantstatus_all = rootView.findViewById(R.id.plantstatus_all);
        plantstatus_zx = rootView.findViewById(R.id.plantstatus_zx);
        plantstatus_alarm = rootView.findViewById(R.id.plantstatus_alarm);
        plantstatus_att = rootView.findViewById(R.id.plantstatus_att);
        plantstatus_unline = rootView.findViewById(R.id.plantstatus_unline);
        cancelbtn = rootView.findViewById(R.id.cancebtn);
        okbtn = rootView.findViewById(R.id.okbtn);
        up_view = rootView.findViewById(R.id.up_view);
        typle_select.setOnClickListener(this);
        typle_select_lay.setOnClickListener(this);
        map_btn.setOnClickListener(this);
        mquery_btn.setOnClickListener(this);
        cancelbtn.setOnClickListener(this);
        okbtn.setOnClickListener(this);
        plantstatus_all.setOnClickListener(this);
        plantstatus_zx.setOnClickListener(this);
        plantstatus_alarm.setOnClickListener(this);
        plantstatus_att.setOnClickListener(this);
        plantstatus_unline.setOnClickListener(this);
        selcet_lay = rootView.findViewById(R.id.selcet_lay);
        // Shows the current time as the last refresh time before any data arrives.
        plantlistview.setRefreshTime(Utils.DateFormat(DATE_FORMAT_FULL, new Date()));
        plantlistview.setAdapter(plantlistAdapter);
        addplant_btn = (ImageButton) rootView.findViewById(R.id.addplant_btn);
        plantlistview.setXListViewListener(this);
        plantlistview.setMenuCreator(createCreator());
        // The progress dialog must exist before getplantinfo runs, since the request shows it and
        // the callbacks dismiss it.
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.loading), R.drawable.frame);
        // btnlist is filled before any status button can be tapped, because sebackandtextc indexes
        // into it.
        addlist();//添加需要改变背景的状态按钮
        addselectdatals();//添加排序
        onclik();
        getplantinfo();
    }

    /**
     * Index order here is the one sebackandtextc uses: 0 all, 1 zx, 2 alarm, 3 att, 4 unline.
     */
    private void addlist() {
        btnlist.add(plantstatus_all);
        btnlist.add(plantstatus_zx);
        btnlist.add(plantstatus_alarm);
        btnlist.add(plantstatus_att);
        btnlist.add(plantstatus_unline);
    }

    private void addselectdatals() {
        selectlist.add(getResources().getString(R.string.installtimes));
        selectlist.add(getResources().getString(R.string.installtimee));
        selectlist.add(getResources().getString(R.string.plantnameA_Z));
        selectlist.add(getResources().getString(R.string.plantnameZ_A));
    }

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.plantfargment_main, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept as context for the adapters, the database helper, the dialogs and
        // every request URL, so it must be set before initViews runs.
        this.context = activity;
    }

    /**
     * A pull-to-refresh starts again from page 0, which clears the list before the first page is
     * shown.
     */
    @Override
    public void onRefresh() {
        page = 0;
        getplantinfo();
    }

    /**
     * 加载下一页数据
     */
    @Override
    public void onLoadMore() {
        // Example: with total 25 and page 1, (1 + 1) * 10 = 20 < 25, so page becomes 2 and rows 21
        // to 25 are fetched; at page 2, 30 >= 25 and the call returns without loading.
        if (total <= (page + 1) * 10) {
            return;
        }
        page++;
        getplantinfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen, such as coming back from the plant detail or add-plant
        // screens, reloads from the first page and replaces the list.
        page = 0;
        getplantinfo();
    }

    private void onclik() {
        plantlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //item的点击事件
                Intent intent = new Intent(context, PlantBaseAct.class);
                startActivity(intent);
                // The list reports positions one ahead of plantdata indices, so position - 1 picks
                // the tapped plant.
                String plantname = plantdata.get(position - 1).plantName;
                int plant_id = plantdata.get(position - 1).pid;
                // The chosen plant's name, its id as a string and its status are passed through
                // shared preferences under these keys, not in the intent.
                SharedPreferencesUtils.setData(context, Plantname, plantname);
                SharedPreferencesUtils.setData(context, "PLANT_ID", plant_id + "");
                SharedPreferencesUtils.setsum(context, "status", plantdata.get(position - 1).status);
            }
        });

        //添加电站
        addplant_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMapActivity();
            }

        });


        //Item左滑删除
        plantlistview.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Here the swipe position indexes plantdata directly. A plant whose pid is 0 opens
                // no confirmation and leaves deleteStationIndex unchanged.
                Meterplantbean.Plant plantBean = plantdata.get(position);
                if (plantBean.pid != 0) {
                    deleteStationIndex = position;
                    showPopWindow(plantBean.pid);
                }
            }
        });

    }

    private void startMapActivity() {
        // The result of Utils.checkLanguage chooses between AddPlantGdMApAct and GMapActivity;
        // onClick makes the same choice between MapAct and AllolantGoogleMapAct.
        if (Utils.checkLanguage()) {
            startActivity(new Intent(context, AddPlantGdMApAct.class));
        } else {
            startActivity(new Intent(context, GMapActivity.class));
        }
    }

    /**
     * Builds a page query from the current filter, sort and name, shows the progress dialog and
     * issues a GET. The reply either replaces the list (page 0) or extends it, and also sets
     * whether pull-to-load stays enabled.
     */
    public void getplantinfo() {
        // 只编码请求参数，字段保留原始电站名，避免重复请求时多次编码
        String encodedName = plantname;
        try {
            // If encoding fails, the raw name is sent unchanged.
            encodedName = URLEncoder.encode(plantname, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url;
        // The %s placeholders are filled in order. With the status filter on, page 2, plantstatus
        // 4 and the name "a b", the fragment reads
        // ...page=2&pagesize=10&status=4&plantName=a+b&orderBy=, since URLEncoder turns a space
        // into "+".
        if (ignorestatus) {
            url = Misc.printf2Str("&action=queryAmmeterPlantPowerEm&page=%s&pagesize=10&plantName=%s&orderBy=%s", page, encodedName, orderBy);
        } else {
            url = Misc.printf2Str("&action=queryAmmeterPlantPowerEm&page=%s&pagesize=10&status=%s&plantName=%s&orderBy=%s", page, plantstatus, encodedName, orderBy);
        }
        // Utils.vendervssfomaturl turns the query fragment into the request URL; the log line
        // prints only the fragment.
        String fullUrl = Utils.vendervssfomaturl(context, url);
        Log.e(tag, ">>>>>>>>>" + url);
        Utils.showDialogSilently(dialog);
        OkhttpUtil.okHttpGet(fullUrl, new CallBackUtil.CallBackjson<Meterplantbean>() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, "获取电站分页信息失败");
                Utils.dimissDialogSilently(dialog);
                plantlistview.stopLoadMore();
                plantlistview.stopRefresh();
                // A failed later page is stepped back so the next load-more asks for the same page
                // again; page 0 stays at 0.
                if (page > 0) {
                    page--;
                }
            }

            @Override
            public void onResponse(Meterplantbean plantBeans) {
                // The progress dialog is dismissed and the refresh and load-more indicators are
                // stopped on a response as well as on a failure.
                dialog.dismiss();
                plantlistview.stopLoadMore();
                plantlistview.stopRefresh();
                // Pull-to-load stays on only while the reply's total is more than the pages loaded.
                total = plantBeans == null ? 0 : plantBeans.total;
                // Example: with total 10 on page 0, 10 <= 10 turns load-more off; with total 11 it
                // stays on, and the next page returns the single remaining row.
                if (total <= (page + 1) * 10) {
                    plantlistview.setPullLoadEnable(false);
                } else {
                    plantlistview.setPullLoadEnable(true);
                }
                // A null reply empties the list whatever page was asked for.
                if (plantBeans == null) {
                    plantdata.clear();
                    plantlistAdapter.notifyDataSetChanged();
                    return;
                }
                if (page == 0) {
                    plantdata.clear();
                }
                // A reply whose plant list is null makes addAll throw; the exception is swallowed,
                // so the refresh time below is still updated.
                try {
                    plantdata.addAll(plantBeans.plant);
                    plantlistAdapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
                plantlistview.setRefreshTime(Utils.DateFormat(DATE_FORMAT_FULL, new Date()));
                super.onResponse(plantBeans);
            }
        }, tag);

    }

    @Override
    public void onClick(View view) {
        // The status buttons only change the filter and the highlight; no request goes out until
        // okbtn is tapped. cancebtn hides the panel but keeps whatever filter was last chosen.
        switch (view.getId()) {
            case R.id.map_btn:
                if (Utils.checkLanguage()) {
                    startActivity(new Intent(context, MapAct.class));
                } else {
                    startActivity(new Intent(context, AllolantGoogleMapAct.class));
                }
                break;
            case R.id.typle_select_lay:
                // A new sort popup is built on every tap and sized to the width of the tapped
                // label.
                mSpinerPopWindow = new SpinnerPopwindow(context, selectlist, onItemClickListener);
                mSpinerPopWindow.setOnDismissListener(dismissListener);
                mSpinerPopWindow.setWidth(view.getWidth());
                mSpinerPopWindow.showAsDropDown(view);
                break;
            case R.id.typle_select:
                selcet_lay.setVisibility(View.VISIBLE);
                break;
            case R.id.mquery_btn:
                showpop(view);
                break;
            case R.id.plantstatus_all:
                // plantstatus keeps its old value but is not sent while ignorestatus is true.
                ignorestatus = true;
                sebackandtextc(0);
                break;
            case R.id.plantstatus_zx:
                ignorestatus = false;
                // Each status button puts its own code (0, 4, 7 or 1) into plantstatus; that code
                // is sent as the status parameter.
                plantstatus = 0;
                sebackandtextc(1);
                break;
            case R.id.plantstatus_alarm:
                ignorestatus = false;
                plantstatus = 4;
                sebackandtextc(2);
                break;
            case R.id.plantstatus_att:
                ignorestatus = false;
                plantstatus = 7;
                sebackandtextc(3);
                break;
            case R.id.plantstatus_unline:
                ignorestatus = false;
                plantstatus = 1;
                sebackandtextc(4);
                break;
            case R.id.cancebtn:
                selcet_lay.setVisibility(View.GONE);
                break;
            case R.id.okbtn:
                selcet_lay.setVisibility(View.GONE);
                // Applies the chosen status filter from the first page.
                page = 0;
                getplantinfo();
                break;
        }
    }

    /**
     * 设置状态按钮背景
     *
     * @param i
     */
    private void sebackandtextc(int i) {
        // An index past the end of btnlist is ignored. Otherwise the button at i gets the red
        // background and white text, and every other button is reset to the default background and
        // black text.
        if (i >= btnlist.size()) {
            return;
        }
        for (int o = 0; o < btnlist.size(); o++) {
            if (o == i) {
                btnlist.get(o).setBackground(getResources().getDrawable(R.drawable.redzfx));
                btnlist.get(o).setTextColor(getResources().getColor(R.color.white));
            } else {
                btnlist.get(o).setBackground(getResources().getDrawable(R.drawable.home_sharpe));
                btnlist.get(o).setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * 查询弹框
     *
     * @param view
     */
    private void showpop(View view) {
        // History is reread from the database on each opening, and its first entry is prefilled
        // into the search box.
        recodedata = new ArrayList<>();
        recodedata = databaseHelper.query(recodedata, databaseHelper);
        View view1 = LayoutInflater.from(context).inflate(R.layout.queryplantbyname, null);
        // -1 is MATCH_PARENT for both width and height, and the popup is focusable so the search
        // box can take input.
        final PopupWindow popupWindow = new PopupWindow(view1, -1, -1, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        final EditText queryed = (EditText) view1.findViewById(R.id.plantaddress_etv);
        if (recodedata.size() != 0) {
            queryed.setText(recodedata.get(0));
        }
        TextView cancel = (TextView) view1.findViewById(R.id.cancal_btn);
        ListView recode_list = (ListView) view1.findViewById(R.id.recode_list);
        recodeadapter = new RecodeListAdapter(recodedata, context);
        recode_list.setAdapter(recodeadapter);
        // The delete icon on a history row removes that entry from the database and from the shown
        // list, using the same index into both.
        recodeadapter.setOnItemdeletClickListener(new RecodeListAdapter.OnItemdeletClickListener() {

            @Override
            public void OnItemClick(int resoure) {
                String itemprice = recodedata.get(resoure);
                databaseHelper.delet(itemprice, databaseHelper);
                recodedata.remove(resoure);
                recodeadapter.notifyDataSetChanged();
            }
        });
        // Tapping a history entry deletes it and inserts it again under a fresh timestamp key,
        // then searches for it from page 0 and closes the popup.
        recode_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("devtag", ">>>>>>>>>>>>>>>>>>>>");
                String itemprice = recodedata.get(i);
                databaseHelper.delet(itemprice, databaseHelper);
                Kv kv = new Kv();
                kv.setKey(System.currentTimeMillis() + "");//key为时间
                plantname = itemprice;
                kv.setVal(plantname);
                databaseHelper.insertDatabase(kv, databaseHelper);
                page = 0;
                getplantinfo();
                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Any editor action runs the search. An empty name is not saved to history but is still
        // searched for, which clears the name filter.
        queryed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //隐藏键盘
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                plantname = queryed.getText().toString().trim();
                Kv kv = new Kv();
                kv.setKey(System.currentTimeMillis() + "");//key为时间
                kv.setVal(plantname);
                if (!Utils.isnull(plantname)) {
                    databaseHelper.insertDatabase(kv, databaseHelper);
                }
                //按键完成后的动作
                L.e("devlog", "kaishi");
                page = 0;
                getplantinfo();
                popupWindow.dismiss();
                return true;
            }
        });
        // The list is hidden while the popup is open and shown again however the popup is
        // dismissed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                plantlistview.setVisibility(View.VISIBLE);
            }
        });
        plantlistview.setVisibility(View.GONE);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * 电站左滑删除
     */
    private SwipeMenuCreator createCreator() {
        // Every row gets the same menu: one 90dp-wide delete item on a red background with a
        // delete icon.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(DensityUtil.dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        return creator;
    }


    /**
     * 确认删除电站
     */
    private void showPopWindow(final int plantId) {
        final Dialog deletePlantDialog = new Dialog(context, R.style.MessageDialog);
        View deletePlantView = View.inflate(context, R.layout.delete_plant_confirm, null);
        deletePlantDialog.setContentView(deletePlantView);
        deletePlantDialog.show();

        // These ids match the fragment's own cancebtn and okbtn, but they are looked up in the
        // dialog's view, so they are separate buttons.
        Button cancelBtn = deletePlantView.findViewById(R.id.cancebtn);
        Button confirmBtn = deletePlantView.findViewById(R.id.okbtn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.dimissDialogSilently(deletePlantDialog);
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete request runs asynchronously; the dialog closes straight away, and the
                // reply handler updates the list.
                deletePowerStation(plantId);
                Utils.dimissDialogSilently(deletePlantDialog);
            }
        });

    }

    //删除电站
    private void deletePowerStation(final int plantId) {
        // Unlike the list query, this URL is built with Utils.venderfomaturl.
        String url = Misc.printf2Str("&action=delPlant&plantid=%s", plantId);
        url = Utils.venderfomaturl(context, url);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String desc = jsonObject.optString("desc");
                    // A desc of "ERR_NONE" counts as success. The row at deleteStationIndex is
                    // then removed and a "plant_address_refersh_action" event is posted to
                    // EventBus subscribers; any other desc shows the server's error message.
                    if (desc.equals("ERR_NONE")) {
                        plantdata.remove(deleteStationIndex);
                        plantlistAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new MessageEvent("plant_address_refersh_action"));
                        CustomToast.longToast(context, R.string.finish_plant);
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, jsonObject));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dismisses the fragment's shared progress dialog once the delete reply has been
                // handled.
                Utils.dimissDialogSilently(dialog);
            }
        }, tag);
    }

    /*
     * Spinner选择响应接口
     * */
    AdapterView.OnItemClickListener onItemClickListener =
            new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    mSpinerPopWindow.dismiss();
                    switch (position) {
                        case 0:
                            orderBy = "ascInstall";
                            page = 0;
                            break;
                        case 1:
                            orderBy = "descInstall";
                            page = 0;
                            break;
                        case 2:
                            orderBy = "ascPlantName";
                            page = 0;
                            break;
                        case 3:
                            orderBy = "descPlantName";
                            page = 0;
                            break;
                        default:
                            break;
                    }

                    // The label is taken from selectlist at the same position, so positions must
                    // stay within its four entries; the list is reloaded even when the default
                    // branch left orderBy unchanged.
                    typle_select_lay.setText(selectlist.get(position));
                    getplantinfo();
                }

            };

    /*
     * Spinner关闭响应接口
     * */
    private PopupWindow.OnDismissListener dismissListener =
            new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                }
            };

}
