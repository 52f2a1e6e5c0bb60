/*
 * Fetches one plant's details from the server and shows them as rows of text plus a picture, and
 * lets the user edit them or replace the picture. The plant id comes from shared preferences.
 * getinplantinfo requests queryPlantInfo and setplantinfo fills the views; this runs both when the
 * views are built and on every resume, so values changed in the editor reappear on return. Each
 * row click records a type code and the row's current text and hands both to the edit activity,
 * except the address row, which opens a map picker. A new picture arrives through uploadImg and is
 * posted as multipart by upImage, and changeimage then saves the returned URLs; the two steps
 * share the file path and the progress dialog.
 */
package calmeto.com.smartmeret.fragment.plant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import calmeto.com.smartmeret.AddPlantGdMApAct;
import calmeto.com.smartmeret.BaseFragment;
import calmeto.com.smartmeret.EdplantinfoAct;
import calmeto.com.smartmeret.GMapActivity;
import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.MessageEvent;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.ui.MyDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * One listener serves all the editable rows; the picture, back button and help row get their own
 * anonymous listeners in setonclik.
 */
public class Plantinfomationfragment extends BaseFragment implements View.OnClickListener {
    /**
     * Assigned in onAttach; every method here uses it for resources, preferences, toasts and
     * intents, so they all assume the fragment is already attached.
     */
    private Context context;
    /**
     * Serves both as the log tag and as the tag handed to OkhttpUtil with each GET request.
     */
    private String tag = "feifei_plantinfo";
    private TextView title_tv;
    private ImageView plantiv;
    private ImageButton back_iv;
    private ImageButton doinfo_btn;
    private ImageView satusiv;
    private CustomProgressDialog dialog;
    private TextView plant_nametv;
    private TextView roomtv;
    private TextView maker_tv;
    private TextView timetv;
    private TextView counter_tv;
    private TextView shenfentv;
    private TextView citytv;
    private TextView address_tv;
    private TextView moneyshouyitv;
    /**
     * Raw unitProfit string from the last successful load, kept unformatted so the capital row can
     * send it to the editor as it came from the server; the displayed text goes through
     * Utils.decimalDeal instead.
     */
    private String unitProfit = "";
    private TextView jieyuemeitv;
    private TextView co2tv;
    private TextView so2tv;
    private TextView moneyunittv;
    private TextView timezoone_tv;
    private RelativeLayout timezoone_lay;
    private TextView sold_edt;
    private TextView self_edt;
    private TextView totalpur_edt;
    private TextView totalcon_edt;
    private TextView feed_in_edt;
    private RelativeLayout sold_lin;
    private RelativeLayout root_lay;
    private RelativeLayout installer_lay;
    private RelativeLayout date_lay;
    private RelativeLayout country_lay;
    private RelativeLayout privince_lay;
    private RelativeLayout city_lay;
    private RelativeLayout address_lay;
    private RelativeLayout capital_lay;
    private RelativeLayout standardcoal_lay;
    private RelativeLayout co2_lay;
    private RelativeLayout so2_lay;
    private RelativeLayout plantname_lay;
    private RelativeLayout selfconsum_lay;
    private RelativeLayout totalpush_lay;
    private RelativeLayout total_conlay;
    private RelativeLayout fit_lay;
    private LinearLayout help_lay;

    /**
     * Extra keys for the map activity: ADDRESS marks it as opened for editing an address, and PID
     * carries the plant id.
     */
    public static String ADDRESS = "address";
    public static String PID = "pid";
    private static final int REQUEST_LOCATION_CODE = 2010;
    /**
     * Edit type code chosen by the last row click, from 0 to 17, and -1 before any click; it and
     * textParam are fields shared between the switch and the intent built after it.
     */
    private int typle = -1;
    private String textParam = null;
    private MyDialog myDialog1;
    private String pid;
    private List<String> listMoneySymbol = new ArrayList<>();
    /**
     * Upload endpoint built in uploadImg.
     */
    String uploadimg = "";
    /**
     * Local path of the picture being uploaded; changeimage decodes this file to show the new
     * picture once the server has accepted its URLs, so it must stay set until that response
     * arrives.
     */
    String updateImgPatch = null;
    private String[] moneyDatas;

    @Override
    protected void initViews(View layout) {
        title_tv = (TextView) layout.findViewById(R.id.title_tv);
        // Shows the name cached by an earlier load until the fresh one arrives; setplantinfo
        // overwrites both the title and the cache.
        if (!Utils.isnull(SharedPreferencesUtils.get(context, "PLANTNAME"))) {
            title_tv.setText(SharedPreferencesUtils.get(context, "PLANTNAME"));
        }
        pid = SharedPreferencesUtils.getData(context, "PLANT_ID");
        plantiv = (ImageView) layout.findViewById(R.id.plantiv);
        back_iv = (ImageButton) layout.findViewById(R.id.back_iv);
        doinfo_btn = (ImageButton) layout.findViewById(R.id.doinfo_btn);
        satusiv = (ImageView) layout.findViewById(R.id.status_iv);
        // The status icon starts from a cached value and is redrawn when the plant info arrives.
        int status = SharedPreferencesUtils.getsum(context, "status");
        Utils.setstatus(context, satusiv, status);
        doinfo_btn.setVisibility(View.INVISIBLE);
        // Single progress dialog shared by the info load, the upload and the picture update; each
        // path shows it before its request and closes it in its callbacks.
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.loading), R.drawable.frame);
        plant_nametv = (TextView) layout.findViewById(R.id.plant_nametv);
        roomtv = (TextView) layout.findViewById(R.id.roomtv);
        maker_tv = (TextView) layout.findViewById(R.id.maker_tv);
        timetv = (TextView) layout.findViewById(R.id.timetv);
        counter_tv = (TextView) layout.findViewById(R.id.counter_tv);
        shenfentv = (TextView) layout.findViewById(R.id.shenfentv);
        citytv = (TextView) layout.findViewById(R.id.citytv);
        address_tv = (TextView) layout.findViewById(R.id.address_tv);
        moneyshouyitv = (TextView) layout.findViewById(R.id.moneyshouyitv);
        jieyuemeitv = (TextView) layout.findViewById(R.id.jieyuemeitv);
        co2tv = (TextView) layout.findViewById(R.id.co2tv);
        so2tv = (TextView) layout.findViewById(R.id.so2tv);
        moneyunittv = (TextView) layout.findViewById(R.id.moneyunittv);
        timezoone_tv = (TextView) layout.findViewById(R.id.timezoone_tv);
        sold_edt = (TextView) layout.findViewById(R.id.sold_edt);
        self_edt = (TextView) layout.findViewById(R.id.self_edt);
        totalpur_edt = (TextView) layout.findViewById(R.id.totalpur_edt);
        totalcon_edt = (TextView) layout.findViewById(R.id.totalcon_edt);
        feed_in_edt = (TextView) layout.findViewById(R.id.feed_in_edt);
        plantname_lay = (RelativeLayout) layout.findViewById(R.id.plantname_lay);
        root_lay = (RelativeLayout) layout.findViewById(R.id.root_lay);
        installer_lay = (RelativeLayout) layout.findViewById(R.id.installer_lay);
        date_lay = (RelativeLayout) layout.findViewById(R.id.date_lay);
        country_lay = (RelativeLayout) layout.findViewById(R.id.country_lay);
        privince_lay = (RelativeLayout) layout.findViewById(R.id.privince_lay);
        city_lay = (RelativeLayout) layout.findViewById(R.id.city_lay);
        address_lay = (RelativeLayout) layout.findViewById(R.id.address_lay);
        capital_lay = (RelativeLayout) layout.findViewById(R.id.capital_lay);
        standardcoal_lay = (RelativeLayout) layout.findViewById(R.id.standardcoal_lay);
        co2_lay = (RelativeLayout) layout.findViewById(R.id.co2_lay);
        so2_lay = (RelativeLayout) layout.findViewById(R.id.so2_lay);
        timezoone_lay = (RelativeLayout) layout.findViewById(R.id.timezoone_lay);
        sold_lin = (RelativeLayout) layout.findViewById(R.id.sold_lin);
        selfconsum_lay = (RelativeLayout) layout.findViewById(R.id.selfconsum_lay);
        totalpush_lay = (RelativeLayout) layout.findViewById(R.id.totalpush_lay);
        total_conlay = (RelativeLayout) layout.findViewById(R.id.total_conlay);
        fit_lay = (RelativeLayout) layout.findViewById(R.id.fit_lay);
        help_lay = (LinearLayout) layout.findViewById(R.id.help_lay);
        timezoone_lay.setOnClickListener(this);
        sold_lin.setOnClickListener(this);
        total_conlay.setOnClickListener(this);
        selfconsum_lay.setOnClickListener(this);
        totalpush_lay.setOnClickListener(this);
        fit_lay.setOnClickListener(this);
        plantname_lay.setOnClickListener(this);
        root_lay.setOnClickListener(this);
        installer_lay.setOnClickListener(this);
        date_lay.setOnClickListener(this);
        country_lay.setOnClickListener(this);
        privince_lay.setOnClickListener(this);
        city_lay.setOnClickListener(this);
        address_lay.setOnClickListener(this);
        capital_lay.setOnClickListener(this);
        standardcoal_lay.setOnClickListener(this);
        co2_lay.setOnClickListener(this);
        so2_lay.setOnClickListener(this);
        // Nine currency labels, resolved from string resources each time the views are built.
        moneyDatas = new String[]{context.getString(R.string.zh), context.getString(R.string.us), context.getString(R.string.eur), context.getString(R.string.aud),
                context.getString(R.string.uk), context.getString(R.string.hk), context.getString(R.string.sv), context.getString(R.string.hi), context.getString(R.string.real)};
        // The first load starts here, after every view it fills has been found; onResume starts
        // another one.
        getinplantinfo();
        setonclik();
    }

    /**
     * 取出括号中的货币名称
     *
     * @param money
     */
    private String moneyDataDeal(String money) {
        // Stays empty when no parenthesised part is found, so the caller gets "" instead of an
        // exception.
        String moneyName = "";
        try {
            // Takes the text between the first "(" and the first ")"; for example, "Dollar ($)"
            // gives "$". Without parentheses indexOf gives -1, so the end index falls below the
            // start and substring throws, which the catch turns into the empty result.
            moneyName = money.substring(money.indexOf("(") + 1, money.indexOf(")"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moneyName;
    }

    @Override
    protected View initRootView(LayoutInflater inflater) {
        // Inflated without a parent; the returned view becomes the fragment's root.
        View plantinfo = inflater.inflate(R.layout.plantinfoact_main, null);

        return plantinfo;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Keeps the activity as the context for the rest of the fragment's life.
        this.context = context;
    }

    private void setonclik() {
        plantiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In demo mode the picture cannot be changed; only a toast is shown.
                if (Utils.isdemo) {
                    Toast.makeText(context, getResources().getString(R.string.demotip), Toast.LENGTH_SHORT).show();
                } else {
                    Log.e(tag, ">>>>>>dianjil");
                    // Bottom choice dialog with select, take-photo and cancel options; tapping
                    // outside dismisses it just as cancel does.
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCanceledOnTouchOutside(true);
                    View inflate = View.inflate(context, R.layout.butoompop, null);
                    TextView selecttv = (TextView) inflate.findViewById(R.id.selecttv);
                    TextView paizhaotv = (TextView) inflate.findViewById(R.id.paizhaotv);
                    TextView canceltv = (TextView) inflate.findViewById(R.id.canceltv);
                    selecttv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The fragment does not pick the picture itself: it broadcasts action
                            // ACTION with message "xunze" for the select option, and the photo
                            // option sends "paizhao", for a receiver registered on that action.
                            Intent intent = new Intent("ACTION");
                            intent.putExtra("message", "xunze");
                            context.sendBroadcast(intent);


                        }
                    });
                    canceltv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    paizhaotv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent("ACTION");
                            intent.putExtra("message", "paizhao");
                            context.sendBroadcast(intent);
                        }
                    });
                    // The content is set once all three options are wired; each option dismisses
                    // the dialog before doing anything else.
                    dialog.setContentView(inflate);
                    dialog.show();
                }
            }
        });
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        help_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showtip();
            }
        });
    }

    public void getinplantinfo() {
        // Only the query part of the URL: the %s placeholder takes pid, and Utils.venderfomaturl
        // turns the result into the full request URL. For example, plant id "42" is sent as
        // "&action=queryPlantInfo&plantid=42".
        String ff = "&action=queryPlantInfo&plantid=%s";
        String url = Misc.printf2Str(ff, pid);
        String venderfomaturl = Utils.venderfomaturl(context, url);
        // The dialog opens before the request so that both callbacks have something to close.
        Utils.showDialogSilently(dialog);
        Log.e(tag, venderfomaturl);
        OkhttpUtil.okHttpGet(venderfomaturl, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, ">>>>>>>>fial");
                Utils.dimissDialogSilently(dialog);
            }

            @Override
            public void onResponse(String response) {
                // The loading dialog is closed on every response as well as on failure.
                Utils.dimissDialogSilently(dialog);
                Log.e(tag, ">>>>>>>>" + response);
                // Parsing and view updates happen in setplantinfo; a failed request leaves the
                // values already shown as they were.
                setplantinfo(response);
            }
        }, tag);

    }

    private void setplantinfo(String response) {
        try {
            // A body that is not JSON throws here and is only logged by the catch, so nothing on
            // screen changes.
            JSONObject object = new JSONObject(response);
            String desc = object.optString("desc");
            // Any other desc is ignored without a message; only ERR_NONE replaces the shown
            // values.
            if (desc.equals("ERR_NONE")) {
                Utils.dimissDialogSilently(dialog);
                // Fields are read with opt methods, so a missing string comes back as "" and a
                // missing number as 0. A missing dat, address or profit object instead throws as
                // soon as it is used, and the rows filled before that point keep their new values.
                JSONObject obj = object.optJSONObject("dat");
                String name = obj.optString("name");
                plant_nametv.setText(name);
                title_tv.setText(name);
                // Caches the name for the title shown by the next initViews.
                SharedPreferencesUtils.setData(context, "PLANTNAME", name);
                int status = obj.optInt("status");
                // Stored under PLANT_STATUS and drawn at once.
                SharedPreferencesUtils.setsum(context, "PLANT_STATUS", status);
                Utils.setstatus(context, satusiv, status);
                String room = obj.optString("nominalPower");
                // Numeric values go through Utils.decimalDeal before display, while the five
                // per-flow profit fields below are shown exactly as received.
                roomtv.setText(Utils.decimalDeal(room));
                String designCompany = obj.optString("designCompany");
                maker_tv.setText(designCompany);
                String install = obj.optString("install");
                // Keeps only the date part of the install timestamp, converting from the pattern
                // yyyy-MM-dd HH:mm:ss to yyyy-MM-dd.
                String data = Utils.getFormatDate(install, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                timetv.setText(data);
                JSONObject address = obj.optJSONObject("address");
                String country = address.optString("country");
                counter_tv.setText(country);
                String province = address.optString("province");
                shenfentv.setText(province);
                String city = address.optString("city");
                citytv.setText(city);
                int timezone = address.optInt("timezone");
                // The time zone arrives as an offset in seconds and is shown in hours, for example
                // 28800 becomes "8" and 19800 becomes "5.5".
                timezoone_tv.setText(timezone % 3600 == 0 ? timezone / 3600 + "" : timezone / 3600.0 + "");
                String address1 = address.optString("address");
                address_tv.setText(address1);
                JSONObject profit = obj.optJSONObject("profit");
                String currency = profit.optString("currency");
                // Display form of the currency; it is wrapped in parentheses further down, and
                // moneySymbolDeal reads it back out of that text.
                String s = Utils.MoneyFormat(currency);
                unitProfit = profit.optString("unitProfit");
                moneyshouyitv.setText(Utils.decimalDeal(unitProfit));
                String coal = profit.optString("coal");
                jieyuemeitv.setText(Utils.decimalDeal(coal));
                String co2 = profit.optString("co2");
                co2tv.setText(Utils.decimalDeal(co2));
                String so2 = profit.optString("so2");
                so2tv.setText(Utils.decimalDeal(so2));
                String soldProfit = profit.optString("soldProfit");
                // These five profit values fill the rows that onClick sends as types 13 to 17.
                sold_edt.setText(soldProfit);
                String selfProfit = profit.optString("selfProfit");
                self_edt.setText(selfProfit);
                String purchProfit = profit.optString("purchProfit");
                totalpur_edt.setText(purchProfit);
                String consProfit = profit.optString("consProfit");
                totalcon_edt.setText(consProfit);
                String feedProfit = profit.optString("feedProfit");
                feed_in_edt.setText(feedProfit);
                String picBig = obj.optString("picBig");
                // The parentheses matter: moneySymbolDeal extracts the symbol from between them.
                moneyunittv.setText("(" + s + ")");
                // The picture loads only when a URL came back; Picasso shows the placeholder
                // meanwhile and uses fit to scale the image to the view's size.
                if (context != null && plantiv != null && !TextUtils.isEmpty(picBig)) {
                    Picasso.with(context).load(picBig).placeholder(R.drawable.plant_img1).fit().into(plantiv);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        Intent intent;
        // Each case stores the edit type and the text currently shown in that row; the codes
        // follow the rows, with 7 for the time zone and 8 for the address.
        switch (v.getId()) {
            case R.id.plantname_lay:
                typle = 0;
                textParam = plant_nametv.getText().toString();
                break;
            case R.id.root_lay:
                typle = 1;
                textParam = roomtv.getText().toString();
                break;
            case R.id.installer_lay:
                typle = 2;
                textParam = maker_tv.getText().toString();
                break;
            case R.id.date_lay:
                typle = 3;
                textParam = timetv.getText().toString();
                break;
            case R.id.country_lay:
                typle = 4;
                textParam = counter_tv.getText().toString();
                break;
            case R.id.privince_lay:
                typle = 5;
                textParam = shenfentv.getText().toString();
                break;
            case R.id.city_lay:
                typle = 6;
                textParam = citytv.getText().toString();
                break;
            case R.id.address_lay:
                typle = 8;
                textParam = address_tv.getText().toString();
                // Address editing goes to a map activity: AddPlantGdMApAct when
                // Utils.checkLanguage is true, otherwise GMapActivity. This case returns before
                // the demo check and before the edit activity is opened.
                intent = new Intent(context, Utils.checkLanguage() ? AddPlantGdMApAct.class : GMapActivity.class);
                intent.putExtra(ADDRESS, true);
                intent.putExtra(PID, pid);
                startActivityForResult(intent, REQUEST_LOCATION_CODE);
                return;
            case R.id.capital_lay:
                typle = 9;
                // The capital row sends the raw profit and the currency symbol joined by "#"; for
                // example, unitProfit "0.5" with a shown unit "(€)" gives "0.5#€".
                textParam = unitProfit + "#" + moneySymbolDeal();
                break;
            case R.id.standardcoal_lay:
                typle = 10;
                textParam = jieyuemeitv.getText().toString();
                break;
            case R.id.co2_lay:
                typle = 11;
                textParam = co2tv.getText().toString();
                break;
            case R.id.so2_lay:
                typle = 12;
                textParam = so2tv.getText().toString();
                break;
            case R.id.sold_lin:
                typle = 13;
                textParam = sold_edt.getText().toString();
                break;
            case R.id.selfconsum_lay:
                typle = 14;
                textParam = self_edt.getText().toString();
                break;
            case R.id.totalpush_lay:
                typle = 15;
                textParam = totalpur_edt.getText().toString();
                break;
            case R.id.total_conlay:
                typle = 16;
                textParam = totalcon_edt.getText().toString();
                break;
            case R.id.fit_lay:
                typle = 17;
                textParam = feed_in_edt.getText().toString();
                break;
            case R.id.timezoone_lay:
                typle = 7;
                textParam = timezoone_tv.getText().toString();
                break;
        }
        // In demo mode every edit except the address is refused with a toast; the switch has
        // already updated typle and textParam by then.
        if (Utils.isdemo) {
            if (typle != 8) {
                Toast.makeText(context, getResources().getString(R.string.demotip), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The editor receives the type code as "typle", the plant id as "qid" and the current text
        // as "data". It is started without a result, so changes show up through the reload in
        // onResume.
        intent = new Intent(context, EdplantinfoAct.class);
        bundle = new Bundle();
        bundle.putInt("typle", typle);
        bundle.putString("qid", pid);
        bundle.putString("data", textParam);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 获取货币符号
     */
    private String moneySymbolDeal() {
        // Default used when the unit label is empty or too short to hold a symbol in parentheses.
        String balanceSymbol = "¥";
        String moneyName = moneyunittv.getText().toString().trim();
        // A length above 2 means the label holds more than a bare pair of parentheses; for
        // example, "(€)" passes and yields "€", while "()" keeps "¥".
        if (!TextUtils.isEmpty(moneyName) && moneyName.length() > 2) {
            try {
                // Text between the first "(" and ")"; a label without both throws here, the catch
                // logs it and the default is kept.
                balanceSymbol = moneyName.substring(moneyName.indexOf("(") + 1, moneyName.indexOf(")"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return balanceSymbol;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment comes back, which is how edits made in EdplantinfoAct
        // appear.
        getinplantinfo();
    }

    /**
     * 显示提示信息
     */
    private void showtip() {
        // Builds a fresh help dialog on every call; ok_tv is its only clickable item and simply
        // closes it.
        myDialog1 = new MyDialog(context, R.layout.help,
                new int[]{R.id.ok_tv});
        myDialog1
                .setOnCenterItemClickListener(new MyDialog.OnCenterItemClickListener() {
                    @Override
                    public void OnCenterItemClick(MyDialog dialog, View view) {
                        myDialog1.dismiss();
                    }
                });
        myDialog1.show();
    }

    public void uploadImg(String path) {
        // Saved in a field because changeimage, reached only after the upload succeeds, decodes
        // this same file to show it.
        updateImgPatch = path;
        // The upload URL asks the server for a thumbnail as well, and the success branch in
        // upImage reads both picBig and picSmall from the answer.
        uploadimg = Utils.ownervenderfomaturlFileUpload(context, "&action=uploadImg&thumbnail=true");
        // Tells EventBus subscribers to close the picker dialog before the upload starts.
        EventBus.getDefault().post(new MessageEvent("add_pic_close_dialog"));
        Utils.showDialogSilently(dialog);
        Log.e(tag, "url:" + uploadimg);
        File file = new File(updateImgPatch);
        upImage(updateImgPatch, uploadimg);
    }

    /**
     * 修改图片的地址
     *
     * @param big
     * @param small
     */
    private void changeimage(String big, String small) {
        // Second step of a picture change: the URLs returned by the upload are written to the
        // plant with editPlant.
        String ff = "&action=editPlant&plantid=%s&picBig=%s&picSmall=%s";
        String url = Misc.printf2Str(ff, pid, big, small);
        String venderfomaturl = Utils.venderfomaturl(context, url);
        Utils.showDialogSilently(dialog);
        Log.e(tag, venderfomaturl);
        OkhttpUtil.okHttpGet(venderfomaturl, new CallBackUtil.CallBackString() {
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
                    JSONObject object = new JSONObject(response);
                    String desc = object.optString("desc");
                    if (desc.equals("ERR_NONE")) {
                        // Sets the preference "updatePlantPhoto" to "plantImage" once the server
                        // has accepted the new picture.
                        SharedPreferencesUtils.setData(context, "updatePlantPhoto", "plantImage");
                        CustomToast.longToast(context, R.string.finish_plant);
                        // The new picture is shown from the local file rather than downloaded
                        // again; if the file cannot be decoded, the server change stands but an
                        // error toast appears.
                        Bitmap bitmap = BitmapFactory.decodeFile(updateImgPatch);
                        if (bitmap != null) {
                            Drawable drawable = new BitmapDrawable(bitmap);
                            setimagev(drawable);
                        } else {
                            CustomToast.longToast(context, R.string.error);
                        }
                    } else {
                        // The text for a server-side rejection comes from Utils.getErrMsg.
                        CustomToast.longToast(context, Utils.getErrMsg(context, object));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the dialog even when parsing throws.
                    Utils.dimissDialogSilently(dialog);
                }

            }
        }, tag);

    }

    /**
     * Public so that code outside the fragment can also replace the picture; the null check covers
     * calls made before the views exist.
     */
    public void setimagev(Drawable drawable) {
        if (plantiv != null) {
            plantiv.setImageDrawable(drawable);
        }
    }

    private void upImage(final String path, final String url) {
        // A new client is created for each upload, separate from OkhttpUtil.
        final OkHttpClient client = new OkHttpClient();
        File file = new File(path);
        // One form part named "img" carries the file under its own name, declared as image/png.
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("img", file.getName(), RequestBody.create(MediaType.parse("image/png"), file))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        // The upload runs on OkHttp's own thread, so both callbacks hop back to the UI thread
        // through the activity before touching views, toasts or the progress dialog; nothing is
        // done once the fragment is no longer attached to an activity.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(tag, "onFailure: " + e);
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
                        // A failed upload is not sent again; the progress dialog is closed so the
                        // picture can be chosen again.
                        Utils.dimissDialogSilently(dialog);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the network thread before switching to the UI thread, since
                // str is all the UI part needs.
                final String str = response.body().string();
                Log.e(tag, "mess: " + str);
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(str);
                            String desc = object.optString("desc");
                            if (desc.equals("ERR_NONE")) {
                                JSONObject dat = object.optJSONObject("dat");
                                // Unlike the opt calls, getString throws when a URL is missing;
                                // the catch logs it and changeimage is not called.
                                String picBig = dat.getString("picBig");
                                String picSmall = dat.getString("picSmall");
                                // Starts the second request; the finally below runs right after
                                // this call returns.
                                changeimage(picBig, picSmall);
                            } else {
                                CustomToast.longToast(context, getResources().getString(R.string.error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            Utils.dimissDialogSilently(dialog);
                        }

                    }
                });
            }
        });
    }
}
