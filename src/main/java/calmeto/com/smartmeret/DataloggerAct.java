/*
 * Shows one data collector, picked by the pn, sn, devicecode and deviceaddr extras of the
 * launching Intent, with two tabs: its own parameters and the devices attached to it. init fills
 * the header from stored preferences and the Intent, then requests the collector's info, which
 * setDeviceDataDetail parses into Collector and CollectorBean to fill the parameter fields.
 * Pressing the device tab queries the attached devices and refills devicelistdata, the list behind
 * the adapter. Tapping a row opens the inverter or meter screen, depending on the type worked out
 * while parsing. The settings button opens a menu to edit the alias, delete the collector, restart
 * it after a confirmation, or open a debug screen. Every server call is an OkhttpUtil GET built
 * from an action name and devicepn and shares the single dialog field.
 */
package calmeto.com.smartmeret;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import calmeto.com.smartmeret.adapter.IgnoretypeAdapter;
import calmeto.com.smartmeret.bean.CollectorBean;
import calmeto.com.smartmeret.bean.IgnoretypeDeviceBean;
import calmeto.com.smartmeret.bean.RspString;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.ui.MyDialog1;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.wificonfig.Link.util.L;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The four device identifiers are read once from the Intent in init and then reused by every
 * request and by the debug screen, so they must be set before any listener fires.
 */
public class DataloggerAct extends BaseActivity {
    /**
     * Must match both the startActivityForResult call in the edit menu case and the check in
     * onActivityResult, or the new alias is never shown.
     */
    private static final int REQUEST_CODE_EDIT_ALIAS = 2;

    private ImageButton back_iv, doinfo_btn;
    private TextView title_tv;
    private ListView datalogger_lv;
    private TextView plant_tv, titlepn_tv, type_tv, pn_tv, name_tv, condition_tv,
            firnwareversion_tv, quantity_tv, activation_tv;
    private TextView parameters_btn, device_btn;
    private IgnoretypeAdapter adapter;
    /**
     * Used as the log tag and also passed as the last argument of every okHttpGet call.
     */
    private String tag = "feifei";
    /**
     * The same list object is handed to the adapter in init, and it is cleared and refilled in
     * place by queryCollectorDevices, then indexed by position in the item click handler, so it is
     * never reassigned.
     */
    private List<IgnoretypeDeviceBean> devicelistdata = new ArrayList<IgnoretypeDeviceBean>();
    /**
     * These come from Intent extras and are null when the launching screen did not supply them;
     * devicepn is formatted into every request URL.
     */
    private String devicepn, devicesn;
    private String devicecode, deviceaddr;
    /**
     * One loading dialog shared by the requests; the Dialog inside showdeletpopview is a separate
     * local that only hides this field within that method.
     */
    private CustomProgressDialog dialog;
    private LinearLayout dataloggerparameter_view;
    private RelativeLayout setting_lay;
    private TextView status_tv;
    private ImageView satusiv;

    /**
     * Values of dat.ret in the restartCollector reply: 0 means reset done, 1 means the command was
     * sent, 2 means sending failed, and any other value shows no toast.
     */
    private int COLLECTOR_RESET_SUCC = 0x0;        // 复位成功
    private int COLLECTOR_RESET_SEND_SUCC = 0x1;
    private int COLLECTOR_RESET_FAILED = 0x2;		// 发送失败

    @Override
    protected void setContentView() {
        setContentView(R.layout.datalogger_main);
    }

    @Override
    protected void init() {
        setting_lay = (RelativeLayout) findViewById(R.id.setting_lay);
        status_tv = (TextView) findViewById(R.id.status_tv);
        back_iv = (ImageButton) findViewById(R.id.back_iv);
        doinfo_btn = (ImageButton) findViewById(R.id.doinfo_btn);
        title_tv = (TextView) findViewById(R.id.title_tv);
        // The header text and the back and settings icons are recoloured white here, over whatever
        // the layout sets.
        title_tv.setTextColor(getResources().getColor(R.color.white));
        back_iv.setBackground(context.getResources().getDrawable(R.drawable.white_back));
        doinfo_btn.setBackground(getResources().getDrawable(R.drawable.white_setting));
        // DEVICENAME is written by the list item click before a child screen opens; when it is
        // empty the title keeps the layout's own text.
        if (!Utils.isnull(SharedPreferencesUtils.getData(context, "DEVICENAME"))) {
            title_tv.setText(SharedPreferencesUtils.getData(context, "DEVICENAME"));
        }
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.loading), R.drawable.frame);
        devicepn = getIntent().getStringExtra("pn");
        devicesn = getIntent().getStringExtra("sn");
        devicecode = getIntent().getStringExtra("devicecode");
        deviceaddr = getIntent().getStringExtra("deviceaddr");
        // Stored device status code; the same integer picks both the status icon and the status
        // text.
        int getsum = SharedPreferencesUtils.getsum(context, "devicestatus");
        satusiv = (ImageView) findViewById(R.id.status_iv);
        Utils.setstatus(context, satusiv, getsum);
        Utils.setstatustext(context, status_tv, getsum);
        parameters_btn = (TextView) findViewById(R.id.parameters_btn);
        device_btn = (TextView) findViewById(R.id.device_btn);
        plant_tv = (TextView) findViewById(R.id.plant_tv);
        titlepn_tv = (TextView) findViewById(R.id.titlepn_tv);
        type_tv = (TextView) findViewById(R.id.type_tv);
        pn_tv = (TextView) findViewById(R.id.pn_tv);
        name_tv = (TextView) findViewById(R.id.name_tv);
        condition_tv = (TextView) findViewById(R.id.condition_tv);
        firnwareversion_tv = (TextView) findViewById(R.id.firnwareversion_tv);
        quantity_tv = (TextView) findViewById(R.id.quantity_tv);
        activation_tv = (TextView) findViewById(R.id.activation_tv);
        datalogger_lv = (ListView) findViewById(R.id.datalogger_lv);
        dataloggerparameter_view = (LinearLayout) findViewById(R.id.dataloggerparameter_view);
        // The plant name is shown after a colon, and titlepn_tv shows the raw pn from the Intent.
        plant_tv.setText(":" + SharedPreferencesUtils.getData(context, "PLANTNAME"));
        titlepn_tv.setText(devicepn);
        adapter = new IgnoretypeAdapter(devicelistdata, context);
        datalogger_lv.setAdapter(adapter);
        // The first request is sent only after every view is bound and the adapter is attached, so
        // the response can fill the fields and list safely.
        getCollectorData();
    }

    // 设置点击事件
    @Override
    protected void setlisteners() {
        doinfo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In demo mode the settings menu never opens; a toast is shown instead.
                if (Utils.isdemo) {
                    Toast.makeText(context, getResources().getString(R.string.demotip), Toast.LENGTH_SHORT).show();
                    return;
                }
                showCustomizeDialog();
            }
        });
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The parameters tab only swaps visibility and colours; it sends no request, because the
        // collector details are loaded once in init.
        parameters_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parameters_btn.setTextColor(getResources().getColor(R.color.red));
                device_btn.setTextColor(getResources().getColor(R.color.black));
                dataloggerparameter_view.setVisibility(View.VISIBLE);
                datalogger_lv.setVisibility(View.GONE);
            }
        });
        // Each press of the device tab sends a fresh query, so the list is reloaded from the
        // server every time.
        device_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parameters_btn.setTextColor(getResources().getColor(R.color.black));
                device_btn.setTextColor(getResources().getColor(R.color.red));
                dataloggerparameter_view.setVisibility(View.GONE);
                datalogger_lv.setVisibility(View.VISIBLE);
                queryCollectorDevices();
            }
        });
        datalogger_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // type 0 is assigned in queryCollectorDevices when Utils.isInverter accepts the
                // devcode, and then the inverter screen opens; every other row opens the meter
                // screen. Both branches store the row name and pass the same five values as
                // strings, for example devaddr 3 becomes "3".
                if (devicelistdata.get(position).type == 0) {
                	SharedPreferencesUtils.setData(context, "DEVICENAME",
                			devicelistdata.get(position).name);
                	Bundle bundle = new Bundle();
                	bundle.putString("status", devicelistdata.get(position).status + "");
                	bundle.putString("sn", devicelistdata.get(position).sn);
                	bundle.putString("pn", devicelistdata.get(position).pn);
                	bundle.putString("devicecode", devicelistdata.get(position).devidecode + "");
                	bundle.putString("deviceaddr", devicelistdata.get(position).deviceaddr + "");
                	Intent intent = new Intent(context, InverterAct.class);
                	intent.putExtras(bundle);
                	startActivity(intent);		
                } else {
                	SharedPreferencesUtils.setData(context, "DEVICENAME",
                			devicelistdata.get(position).name);
                	Bundle bundle = new Bundle();
                	bundle.putString("status", devicelistdata.get(position).status + "");
                	bundle.putString("sn", devicelistdata.get(position).sn);
                	bundle.putString("pn", devicelistdata.get(position).pn);
                	bundle.putString("devicecode", devicelistdata.get(position).devidecode + "");
                	bundle.putString("deviceaddr", devicelistdata.get(position).deviceaddr + "");
                	Intent intent = new Intent(context, MeterinfoAct.class);
                	intent.putExtras(bundle);
                	startActivity(intent);
                }
            }
        });
    }

    // 获取Collector数据
    private void getCollectorData() {
    	// The action and pn form the query part of the URL, which Utils.venderfomaturl turns into
    	// the full request address.
    	String url = Misc.printf2Str("&action=webQueryCollectorInfo&pn=%s", devicepn);
        url = Utils.venderfomaturl(context, url);
        Utils.showDialogSilently(dialog);
        Log.e(tag, url);
        // On failure the dialog is closed and the exception text is shown as a long toast; on
        // success the raw body goes to setDeviceDataDetail, which also closes the dialog.
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, ">>>>>>>>fial");
                Utils.dimissDialogSilently(dialog);
                CustomToast.longToast(context, String.valueOf(e));
            }

            @Override
            public void onResponse(String response) {
                Utils.dimissDialogSilently(dialog);
                Log.e(tag, ">>>>>>>>" + response);
                setDeviceDataDetail(response);
            }
        }, tag);
    }

    /**
     * 解析数据内容， 并设置数据。
     */
    private void setDeviceDataDetail(final String resceivebuf) {
        // Gson, through the TypeToken, reads dat as a Collector, so the JSON under dat is expected
        // to hold a "collector" array.
        RspString resp;
        try {
			Type 	type = new TypeToken<RspString<Collector>>() {
			}.getType();
        	resp=(RspString)Misc.json2type(resceivebuf, type);
        	// A reply whose desc is not ERR_NONE returns at once and leaves all parameter fields
        	// as they were.
        	if (! "ERR_NONE".equals(resp.desc))
        		return;
        	List<CollectorBean> collectorbeans = ((Collector)resp.dat).getCollector();
        	// Only the first collector is shown; an empty or missing list throws, and the catch
        	// below absorbs it, leaving the fields unchanged.
        	CollectorBean myresp =collectorbeans.get(0);
        	if (myresp != null) {
        		pn_tv.setText(myresp.getPn());
        		name_tv.setText(myresp.getAlias());
        		// The load value is turned into text by appending "", so a number such as 12 shows
        		// as "12".
        		quantity_tv.setText(myresp.getLoad() + "");
        		firnwareversion_tv.setText(myresp.getFireware());
        		activation_tv.setText(myresp.getGprsAdate());
        		type_tv.setText(myresp.getDescx());
        	}
		
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			Utils.dimissDialogSilently(dialog);
			}
    }

    /**
     * querycollectordevice用
     */
    private void queryCollectorDevices() {
    	// Same URL scheme as getCollectorData, with the queryCollectorDevices action.
    	String url = Misc.printf2Str("&action=queryCollectorDevices&pn=%s", devicepn);
        url = Utils.venderfomaturl(context, url);
        Utils.showDialogSilently(dialog);
        Log.e(tag, url);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, ">>>>>>>>fial");
                Utils.dimissDialogSilently(dialog);
                CustomToast.longToast(context, String.valueOf(e));
            }

            @Override
            public void onResponse(String response) {
            	Utils.dimissDialogSilently(dialog);
                Log.e(tag, ">>>>>>>>" + response);
                // The list is cleared before parsing so a failed or non-"ERR_NONE" reply leaves an
                // empty list rather than stale rows; the adapter is notified after parsing,
                // whatever the outcome.
                devicelistdata.clear();
                try {
                	JSONObject jsonObject = new JSONObject(response);
                	if (jsonObject.optString("desc").equals("ERR_NONE")) {
                		// A reply without dat or dev makes these calls return null, which throws
                		// inside the try; the list then stays empty, as it was cleared above.
                		JSONArray jsonArray = jsonObject.
                				optJSONObject("dat").optJSONArray("dev");
                		for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.optJSONObject(i);
							IgnoretypeDeviceBean ignoretypeDeviceBean = new IgnoretypeDeviceBean();
							// optInt gives 0 and optString gives "" for a missing key, so an
							// incomplete entry still adds a row, for example one with address 0
							// and an empty name.
							ignoretypeDeviceBean.deviceaddr = object.optInt("devaddr");
							ignoretypeDeviceBean.name = object.optString("alias");
							ignoretypeDeviceBean.sn = object.optString("sn");
							// Every row carries the collector's pn rather than a pn of its own,
							// and the inverter or meter screen receives that pn.
							ignoretypeDeviceBean.pn = devicepn;
							ignoretypeDeviceBean.devidecode = object.optInt("devcode");
							// The type decides which screen the item click opens: 0 for an
							// inverter, 1 for any other device code.
							if (Utils.isInverter(ignoretypeDeviceBean.devidecode)) {
								ignoretypeDeviceBean.type = 0;
							} else {
								ignoretypeDeviceBean.type = 1;
							}
							devicelistdata.add(ignoretypeDeviceBean);
						}
                	}
				} catch (Exception e) {
					e.printStackTrace();
				}
                adapter.notifyDataSetChanged();
            }
        }, tag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (requestCode == REQUEST_CODE_EDIT_ALIAS && resultCode == RESULT_OK) {
    		if (data != null) {
    			// The key is the full string that EditCollectorAliasAct uses; an absent extra
    			// becomes an empty string, which clears both the title and the name field.
    			String newAlias = data.getStringExtra("com.calmeto.smartclient.activitys.EditCollectorAliasAct.EXTRA_ALIAS");
    			if (newAlias == null) {
    				newAlias = "";
    			}
    			title_tv.setText(newAlias);
    			name_tv.setText(newAlias);
    		}
    	}
    };
    
	// 删除确认弹出框
	private void showdeletpopview() {
		// setting_lay is hidden before the confirmation appears; touching outside the dialog
		// closes it without deleting.
		setting_lay.setVisibility(View.GONE);
		final Dialog dialog = new Dialog(context);// 显示为对话框
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		View view = View.inflate(context, R.layout.makesure, null);
		Button surebtn = (Button) view.findViewById(R.id.surebtn);
		Button cancelbtn = (Button) view.findViewById(R.id.cancelbtn);
		surebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.dimissDialogSilently(dialog);
				// The confirmation is dismissed first and the delete request is sent only after
				// that, so the delete runs once per confirmation.
				deletdeice();
			}
		});
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.dimissDialogSilently(dialog);
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	
	// 删除设备
	private void deletdeice() {
		// Asks the server to remove this collector from its plant; the activity stays open
		// whatever the reply.
		String url = Misc.printf2Str("&action=delCollectorFromPlant&pn=%s", devicepn);
	    url = Utils.venderfomaturl(context, url);
	    Utils.showDialogSilently(dialog);
	    OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
	        @Override
	        public void onFailure(Call call, Exception e) {
	            Log.d(tag, ">>>>>>>>fial");
	            Utils.dimissDialogSilently(dialog);
	            CustomToast.longToast(context, String.valueOf(e));
	        }

	        @Override
	        public void onResponse(String response) {
	            Utils.dimissDialogSilently(dialog);
	            Log.e(tag, ">>>>>>>>" + response);
	            try {
	            	JSONObject jsonObject = new JSONObject(response);
	            	// On success the finish_plant string is shown; any other desc shows the
	            	// message Utils.getErrMsg extracts from the reply.
	            	if (jsonObject.optString("desc").equals("ERR_NONE")) {
	            		CustomToast.longToast(context, R.string.finish_plant);
	            	} else {
	            		CustomToast.longToast(context, Utils.getErrMsg(context, jsonObject));
	            	}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
	                Utils.dimissDialogSilently(dialog);
	            }
	        }
	    }, tag);
	}
	
	private void restartCollector() {
		// This call neither shows the progress dialog nor tells the user about a network failure;
		// a failure is only logged.
		String url = Misc.printf2Str("&action=restartCollector&pn=%s", devicepn);
		url = Utils.venderfomaturl(context, url);
		OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {

			@Override
			public void onFailure(Call call, Exception e) {
	             Log.d(tag, ">>>>>>>>fial");
			}

			@Override
			public void onResponse(String response) {
				Utils.dimissDialogSilently(dialog);
				Log.e(tag, ">>>>>>>>" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.optString("desc").equals("ERR_NONE")) {
						// If the reply has no dat this becomes null and the next line throws
						// inside the try; if ret is absent, optInt returns 0, which matches
						// COLLECTOR_RESET_SUCC.
						jsonObject = jsonObject.optJSONObject("dat");
						int ret = jsonObject.optInt("ret");
						if (ret == COLLECTOR_RESET_SUCC) {
							CustomToast.longToast(context, R.string.collector_reset_succ);
						} else if (ret == COLLECTOR_RESET_SEND_SUCC) {
							CustomToast.longToast(context, R.string.collector_reset_send_succ);
						} else if (ret == COLLECTOR_RESET_FAILED) {
							CustomToast.longToast(context, R.string.collector_reset_send_failed);
						}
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
	   * MyDialog1 receives the layout and the ids of its clickable rows, then reports a click
	   * through OnCenterItemClick with the view, which the switch dispatches by id.
	   */
	  private void showCustomizeDialog() {
	    	final MyDialog1 myDialog = new MyDialog1(context, R.layout.devicesetting,
	    			new int[] { R.id.edit_lay, R.id.delet_lay,R.id.control_lay,R.id.debug_lay,R.id.cancel_relay });
	    	myDialog.setOnCenterItemClickListener(new MyDialog1.OnCenterItemClickListener() {
	    		public void OnCenterItemClick(MyDialog1 dialog, View view) {
	              switch (view.getId()) {
	                  case R.id.edit_lay:
	                      myDialog.dismiss();
	                      Intent intent = new Intent(DataloggerAct.this, EditCollectorAliasAct.class);
	                      // The editor receives the pn under its full key and the current title as
	                      // devicename; its result returns through REQUEST_CODE_EDIT_ALIAS to
	                      // onActivityResult.
	                      intent.putExtra("com.calmeto.smartclient.activitys.EditCollectorAliasAct.EXTRA_PN", devicepn);
	                      String alias = title_tv.getText().toString().trim();
	                      L.e("debug", "设备别名：" + alias);
	                      intent.putExtra("devicename", alias);
	                      startActivityForResult(intent, REQUEST_CODE_EDIT_ALIAS);
	                      break;
	                  case R.id.delet_lay:
	                      myDialog.dismiss();
	                      showdeletpopview();
	                      break;
	                  case R.id.control_lay:
	                	  myDialog.dismiss();
	                	  // The restart confirmation reuses the delete_plant_confirm layout and
	                	  // replaces its title and message; only the OK button calls
	                	  // restartCollector, after dismissing.
	                	  final Dialog sureDialog = new Dialog(context, R.style.MessageDialog);
	                	  View contentView = View.inflate(context, R.layout.delete_plant_confirm, null);
	                	  sureDialog.setContentView(contentView);
	                	  TextView tv1 = (TextView) contentView.findViewById(R.id.tv1);
	                	  TextView tv2 = (TextView) contentView.findViewById(R.id.tv2);
	                	  tv2.setText(R.string.reset_collector_msg);
	                	  tv1.setText(R.string.reset_collector_title);
	                      Button cancelButton = (Button) contentView.findViewById(R.id.cancebtn);
	                      Button sureButton = (Button) contentView.findViewById(R.id.okbtn);
	                      cancelButton.setOnClickListener(new View.OnClickListener() {
	                    	  public void onClick(View v) {
	                    		  Utils.dimissDialogSilently(sureDialog);
	                    	  }
	                      });
	                      sureButton.setOnClickListener(new View.OnClickListener() {
	                    	  public void onClick(View v) {
	                    		  Utils.dimissDialogSilently(sureDialog);
	                    		  restartCollector();
	                    	  }
	                      });
	                      sureDialog.show();
	                	  break;
	                  case R.id.debug_lay:
	                	  myDialog.dismiss();
	                	  // The three identifiers are joined with '%', for example pn "P1", addr
	                	  // "3" and sn "S9" give "P1%3%S9"; a null field is written as "null" by
	                	  // string concatenation.
	                	  String string = devicepn + "%" + deviceaddr + "%" + devicesn;
	                	  Bundle bundle = new Bundle();
	                	  bundle.putString("message", string);
	                	  // deviceType true is passed along with the message to DatatiaoshiAct.
	                	  bundle.putBoolean("deviceType", true);
	                	  Intent intent1 = new Intent(context, DatatiaoshiAct.class);
	                	  intent1.putExtras(bundle);
	                	  startActivity(intent1);
	                	  break;
	                  case R.id.cancel_relay:
	                        myDialog.dismiss();
	                        break;
	                  default:
	                      break;
	              }
	          }
	      });
	      myDialog.show();
	    }
    /**
     * collector 数据的解析类型
     */
    class Collector {
    	List<CollectorBean> collector;

		public List<CollectorBean> getCollector() {
			return collector;
		}
		public void setCollector(List<CollectorBean> collector) {
			this.collector = collector;
		}
    }
}
