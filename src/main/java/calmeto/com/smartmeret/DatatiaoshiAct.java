/*
 * Screen for sending a free-form command that the user types to one device over HTTP GET, with the
 * device's reply shown in a read-only box. The intent's "message" extra carries pn and,
 * optionally, devaddr joined by '%'. When "deviceType" is true, an address field is shown and its
 * text replaces devaddr on every send. Pressing send checks the address and the command, clears
 * the output, then calls sentmingling. That method builds the query, sends it, and turns the JSON
 * "desc" code into the output text. All setup runs from onCreate through initview, and the
 * BaseActivity hooks are left empty.
 */
package calmeto.com.smartmeret;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.wificonfig.Link.util.L;
import calmeto.com.smartmeret.utils.Utils;

import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONObject;

public class DatatiaoshiAct extends BaseActivity {
    private RelativeLayout back_lay;
    private EditText ed1, ed2, devAddrEt;
    private TextView sent_btn, clear_btn;
    /**
     * Read from the "deviceType" extra, defaulting to false, and decides whether the address field
     * is shown and read on each send.
     */
    private boolean isNeedAddress;

    /**
     * pn and devaddr come from the '%'-split "message" extra, and devaddr can later be overwritten
     * by the address field.
     */
    private String pn, devaddr, sn;

    /**
     * Serves as the log tag and is also passed as the request tag to OkhttpUtil.okHttpGet.
     */
    private String tag = "feifei";
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datatiaoshi);
        initview();
    }

    @Override
    protected void setContentView() {

    }

    @Override
    protected void init() {

    }

    @Override
    protected void setlisteners() {

    }

    private void initview() {
        context = this;
        devAddrEt = findViewById(R.id.et_dev_addr);
        // The address field starts hidden and is only made visible below when isNeedAddress is
        // true.
        devAddrEt.setVisibility(View.GONE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String str = bundle.getString("message");
            isNeedAddress = bundle.getBoolean("deviceType", false);
            if (str != null) {
                L.e("dwb","str:"+str);
                // Example: "A1%3" gives pn "A1" and devaddr "3", while "A1" sets only pn and
                // leaves devaddr null. In that case a send stops with the dev_addr_null toast
                // unless the address field is shown and filled. Parts after the second are
                // ignored.
                if ((str.split("%")).length>1){
                    pn = (str.split("%"))[0];
                    devaddr = (str.split("%"))[1];
                }else {
                    pn = (str.split("%"))[0];
                }
            }

        }
        if (isNeedAddress){
            devAddrEt.setVisibility(View.VISIBLE);
        }


        back_lay = (RelativeLayout)findViewById(R.id.back_lay);
        ed1 = (EditText)findViewById(R.id.ed1);
        ed2 = (EditText)findViewById(R.id.ed2);
        sent_btn = (TextView)findViewById(R.id.sent_btn);
        clear_btn = (TextView)findViewById(R.id.clear_btn);

        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        clear_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ed2.setText("");
            }
        });


        sent_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible address field overrides devaddr on every press, even when it is empty,
                // and an empty value then stops the send at the check below.
                if (devAddrEt.getVisibility() == View.VISIBLE){
                    devaddr = devAddrEt.getText().toString();
                }
                if (TextUtils.isEmpty(devaddr)){
                    CustomToast.longToast(context,R.string.dev_addr_null);
                    return;
                }
                if (ed1.getText().toString().equals("") || ed1.getText().toString() == null){
                    CustomToast.longToast(context,R.string.no_null);
                }else {
                    // The output is cleared before the request, so an old reply is not left on
                    // screen while the new one is pending.
                    ed2.setText("");
                    sentmingling();
                }
            }
        });

        // The output box is disabled, so only server replies fill it.
        ed2.setEnabled(false);


    }

    /**
     * Holds the request URL built by sentmingling; it keeps its previous value when pn or devaddr
     * is null.
     */
    String mingling = "";

    private void sentmingling(){
        if ( (pn != null ) && (devaddr != null)){
            String s = ed1.getText().toString();
            String encodeStr = s;
            try {
                // Encoding makes spaces and symbols in the command survive as one query value, for
                // example "AT 01" becomes "AT+01". If encoding throws, the raw text is sent.
                encodeStr = URLEncoder.encode(s,"UTF-8"); //手机用utf-8，
            }catch (Exception e){
                e.printStackTrace();
            }

            String pmingling = "&action=sendCmdToDevice&pn=%s&devaddr=%s&cmd=%s";
            // pn, devaddr and the encoded command fill the three %s slots in order, and
            // venderfomaturl turns that query into the URL used for the GET.
            String query = Misc.printf2Str(pmingling , pn,devaddr,encodeStr);
            mingling = Utils.venderfomaturl(context,query);
        }

        OkhttpUtil.okHttpGet(mingling, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A failed request is only logged, so the output box stays empty.
                Log.d(tag,">>>>>>>>fial");
            }

            @Override
            public void onResponse(String response) {
                Log.e(tag,">>>>>>>>"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // ERR_NONE shows the inner dat.dat string, or cmd_ret_null if that is empty.
                    // The two offline codes get their own messages, and any other desc shows
                    // cmd_set_failed. A non-JSON reply or a missing dat object throws into the
                    // catch and leaves the output empty.
                    if ("ERR_NONE".equals(jsonObject.optString("desc"))){
                        String dat = jsonObject.optJSONObject("dat").optString("dat");
                        if (!TextUtils.isEmpty(dat)) {

                        }else {
                            dat = getString(R.string.cmd_ret_null);
                        }
                        ed2.setText(dat);

                    }else if ("ERR_DEVICE_OFFLINE".equals(jsonObject.optString("desc"))){
                        ed2.setText(getString(R.string.dev_offline));
                    }else if ("ERR_COLLECTOR_OFFLINE".equals(jsonObject.optString("desc"))){
                        ed2.setText(getString(R.string.collector_offline));
                    }else {
                        ed2.setText(getString(R.string.cmd_set_failed));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },tag);

    }

}
