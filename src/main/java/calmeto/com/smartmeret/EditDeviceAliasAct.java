/*
 * Activity screen that either renames a device or edits its rated power, depending on whether the
 * launching intent carries an "updatePower" extra. onCreate reads the device identifiers (pn,
 * devcode, devaddr, sn) and shows one of two layouts. The confirm button URL-encodes the alias and
 * sends an editDeviceInfo request. The save button validates the number and sends
 * editDeviceRatingPower. Both requests share one progress dialog and, when the JSON "desc" is
 * "ERR_NONE", set a result and finish; onSaveInstanceState keeps the identifiers across
 * recreation.
 */
package calmeto.com.smartmeret;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.wificonfig.Link.util.L;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;

import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONObject;

public class EditDeviceAliasAct extends BaseActivity implements View.OnClickListener{
	/**
	 * Intent extra keys for the four device identifiers; the same keys are reused in the
	 * saved-state bundle.
	 */
	public static final String EXTRA_PN = "com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_PN";
	public static final String EXTRA_DEVICE_CODE = "com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_DEVICE_CODE";
	public static final String EXTRA_DEVICE_ADDR = "com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_DEVICE_ADDR";
	public static final String EXTRA_DEVICE_SN = "com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_DEVICE_SN";
	
	/**
	 * 
	 * context
	 */
	private Context context;
	
	/**
	 * 
	 * 返回按钮
	 */
	private View backView;
	
	/**
	 * 
	 * 标题
	 */
	private TextView titleView;
	
	/**
	 * 
	 * 别名
	 */
	private EditText aliasEt;
	
	/**
	 * 
	 * 确认按钮
	 */
	private Button confirmBtn;
	
	/**
	 * Key under which the trimmed alias is returned with RESULT_OK after a successful rename.
	 */
	public static final String EXTRA_ALIAS = "com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_ALIAS";
	
	private Intent intent;
	
	private  String pn;
	
	private  String devcode;
	
	private  String devaddr;
	
	private  String sn;
	/**
	 * Only whether updatePower is null matters: non-null selects power-edit mode. power is the
	 * current value as displayed, for example "5.0kW".
	 */
	private  String  updatePower;
	private  String  power;
	  private  LinearLayout editPowerLayout;
	   private RelativeLayout editDeviceAlias;
	    private Button save;
	    private EditText editPower;
	/**
	 * Left empty; the layout is set in onCreate through setContentView(int).
	 */
	@Override
	protected void setContentView() {
	}
    /**
     * Key for the current alias, which is prefilled into the alias field in rename mode.
     */
    public static String EXTRA_VALUE = "extra_value";
    String extraValue = null;

	@Override
	protected void onCreate( Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.eddeviceinfo_main);
		context = this;

        intent = getIntent();
        if (intent != null) {
            pn = intent.getStringExtra(EXTRA_PN);
            L.e("debug   update power:pn:" + pn);
            devcode = intent.getStringExtra(EXTRA_DEVICE_CODE);
            devaddr = intent.getStringExtra(EXTRA_DEVICE_ADDR);
            sn = intent.getStringExtra(EXTRA_DEVICE_SN);

            updatePower = intent.getStringExtra("updatePower");
            power = intent.getStringExtra("power");

            extraValue = intent.getStringExtra(EXTRA_VALUE);
        }

        // If any identifier is missing from the intent, all four are read from the saved bundle,
        // replacing even those the intent supplied. The mode extras are not saved, so they come
        // only from the intent.
        if (null != bundle) {
            if (pn == null || devcode == null || devaddr == null || sn == null) {
                pn = bundle.getString(EXTRA_PN);
                devcode = bundle.getString(EXTRA_DEVICE_CODE);
                devaddr = bundle.getString(EXTRA_DEVICE_ADDR);
                sn = bundle.getString(EXTRA_DEVICE_SN);
            }
        }

        // Must run before the mode switch below, which changes the visibility and text of these
        // views.
        initViews();

        if (updatePower != null) {
            editPowerLayout.setVisibility(View.VISIBLE);
            editDeviceAlias.setVisibility(View.GONE);
            // strip a trailing "kW"/"kw" unit from the displayed power
            String a = "";
            // Assumes power is non-null whenever updatePower is set.
            if (power.length() > 0) {
                if (power.contains("kW") || power.contains("kw")) {
                    // Drops the last two characters, so "5.0kW" becomes "5.0"; a value with no
                    // unit, such as "5.0", is shown unchanged.
                    a = power.substring(0, power.length() - 2);
                } else {
                    a = power;
                }
            }
            editPower.setText(a);
            // Puts the cursor after the prefilled text.
            if (a.length() > 0)
                editPower.setSelection(a.length());

            save.setVisibility(View.VISIBLE);
            titleView.setText(R.string.update_power);
        } else {

            if (extraValue != null) {
                aliasEt.setText(extraValue);
                if (extraValue.length() > 0) {
                    aliasEt.setSelection(extraValue.length());
                }
            }

            editPowerLayout.setVisibility(View.GONE);
            editDeviceAlias.setVisibility(View.VISIBLE);
            titleView.setText(R.string.dev_rename);
            confirmBtn.setVisibility(View.VISIBLE);
            save.setVisibility(View.GONE);
        }

        // One dialog instance is shown and dismissed by both request methods.
        dialog = new CustomProgressDialog(this, getResources().getString(R.string.reflesh), R.drawable.frame);
        confirmBtn.setOnClickListener(this);
        save.setOnClickListener(this);
        backView.setOnClickListener(this);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null identifiers are written, so a restore can read null for any that were
        // never set.
        if (pn != null) {
            outState.putString(EXTRA_PN, pn);
        }
        if (devcode != null) {
            outState.putString(EXTRA_DEVICE_CODE, devcode);
        }
        if (devaddr != null) {
            outState.putString(EXTRA_DEVICE_ADDR, devaddr);
        }
        if (sn != null) {
            outState.putString(EXTRA_DEVICE_SN, sn);
        }
    }

	private void initViews() {
		backView = findViewById(R.id.backlay);
		titleView = (TextView) findViewById(R.id.title);
		aliasEt = (EditText) findViewById(R.id.edtext);
		confirmBtn = (Button) findViewById(R.id.surebtn);
        editPowerLayout = (LinearLayout) findViewById(R.id.edit_power_layout);
        editDeviceAlias = (RelativeLayout) findViewById(R.id.edit_device_alias_layout);
        save = (Button) findViewById(R.id.edit_save);
        editPower = (EditText) findViewById(R.id.edit_power);
	}

	@Override
	protected void init() {
		
	}
	
	@Override
	protected void setlisteners() {
		
	}

	@Override
	public void onClick(View v) {
		// These checks are separate ifs rather than else-ifs, but a view can match only one of
		// them.
		if (v == backView) {
			finish();
		}
		
		if(v == confirmBtn) {
			newAlias = aliasEt.getText().toString().trim();
			if (TextUtils.isEmpty(newAlias))
				newAlias = "";
			// The demo flag is stored as a string; "true" blocks renaming with a toast. The
			// power-save path does not check this flag.
			String isDemoPlant = SharedPreferencesUtils.get(context, "isDemoPlant");
			if (!TextUtils.isEmpty(isDemoPlant)
					&& Boolean.parseBoolean(isDemoPlant)) {
				CustomToast.longToast(context, R.string.update_pwd_no_permision_tips);
				return;
			}

			try {
				// Encoding keeps spaces, '&' and non-ASCII characters from breaking the query
				// string. If encoding throws, the unencoded alias is sent.
				newAlias = URLEncoder.encode(newAlias, "UTF-8");
			} catch (Exception e) {
                e.printStackTrace();
            }
            editCollectorRequest(newAlias);
		}

        if (v == save) {
            newAlias = editPower.getText().toString().trim();
            // Input that fails Utils.isStrNotEmptyWithNumber is rejected with a toast and nothing
            // is sent.
            if (!Utils.isStrNotEmptyWithNumber(newAlias)) {
                CustomToast.longToast(context, R.string.power_update);
                return;
            }
            if (TextUtils.isEmpty(newAlias))
                newAlias = "0.0";
            editPower(newAlias);
        }
		
	}

	/**
	 * Used both as the log tag and as the tag passed with each HTTP request.
	 */
	private String tag = "feifei";
    /**
     * Holds the alias in rename mode and the power text in save mode.
     */
    private String newAlias = "";
    private String editPowerUrl = "";
	CustomProgressDialog dialog ;

    private  void editPower(String addvalue) {
        // The query fragment is filled with the identifiers and the power exactly as typed, with
        // no URL encoding, then passed to Utils.venderfomaturl to build the full URL.
        editPowerUrl = Utils.venderfomaturl(this, Misc.printf2Str("&action=editDeviceRatingPower&pn=%s&devcode=%s&devaddr=%s&sn=%s&rating_power=%s",
                pn, devcode, devaddr, sn, addvalue));

        Utils.showDialogSilently(dialog);
        OkhttpUtil.okHttpGet(editPowerUrl, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // The dialog is dismissed on failure and the error is shown to the user.
                Utils.dimissDialogSilently(dialog);
                Log.d(tag, ">>>>>>>>fial");
                CustomToast.longToast(context, e.toString());
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                Log.e(tag, ">>>>>>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Success is recognised only by desc equal to "ERR_NONE"; any other response
                    // shows the message built by Utils.getErrMsg. A response that is not valid
                    // JSON is only printed, and the dialog is still dismissed in finally.
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        Intent intent = new Intent(EditDeviceAliasAct.this, InverterAct.class);
                        CustomToast.longToast(context, R.string.finish_plant);
                        // The power is re-read from the field, not taken from addvalue, and
                        // returned with result code 3 and the fixed unit "kW". setResult only
                        // hands the extras back to the caller; the InverterAct component named in
                        // the intent is not started.
                        intent.putExtra("powerData", editPower.getText().toString().trim());
                        intent.putExtra("powerDataUnit", "kW");
                        setResult(3, intent);
                        finish();
                    } else {
                        CustomToast.longToast(context,
                                Utils.getErrMsg(EditDeviceAliasAct.this,jsonObject));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }

            }
        }, tag);
    }
    private String editDeviceInfoUrl = "";
    /**
     * Sends the already URL-encoded alias as the alias parameter of an editDeviceInfo request,
     * using the same identifiers, dialog and response check as editPower.
     */
    private  void editCollectorRequest(String addvalue) {
        editDeviceInfoUrl = Utils.venderfomaturl(this, Misc.printf2Str("&action=editDeviceInfo&pn=%s&devcode=%s&devaddr=%s&sn=%s&alias=%s",
                pn, devcode, devaddr, sn, addvalue));

        Utils.showDialogSilently(dialog);
        OkhttpUtil.okHttpGet(editDeviceInfoUrl, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.dimissDialogSilently(dialog);
                Log.d(tag, ">>>>>>>>fial");
                CustomToast.longToast(context, e.toString());
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                Log.e(tag, ">>>>>>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        CustomToast.longToast(context, R.string.alias_set_success);

                        Intent resultIntent = new Intent();
                        // Returns the plain trimmed text from the field rather than the encoded
                        // value that was sent.
                        resultIntent.putExtra(EXTRA_ALIAS, aliasEt.getText().toString().trim());
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    } else {
                        CustomToast.longToast(context,
                               Utils.getErrMsg(EditDeviceAliasAct.this,jsonObject));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }

            }
        }, tag);
    }

}
