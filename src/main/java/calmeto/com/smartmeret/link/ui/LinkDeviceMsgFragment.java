/*
 * Shows a collector's device information and protocol settings in two tabs and fills the
 * information tab by querying the collector one parameter code at a time. Each query goes out
 * through the activity's ModbusTCPService, and its reply comes back to queryHandler; setHandleMsg
 * parses the reply, stores the value in a row, then sends the next code, so the codes go out
 * strictly in sequence. The settings tab lists the entries from the configuration of the protocol
 * named in ProtocolUtils.protocolName, and tapping an entry opens LinkParamMsgActivity with that
 * entry's segments. The static protocol name is shared with other code, and EventBus messages
 * trigger reloads of the settings list.
 */
package calmeto.com.smartmeret.link.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.MessageEvent;
import calmeto.com.smartmeret.link.bean.CollectorMsg;
import calmeto.com.smartmeret.link.bean.Configuration;
import calmeto.com.smartmeret.link.bean.OtherCodes;
import calmeto.com.smartmeret.link.bean.Protocol;
import calmeto.com.smartmeret.link.bean.Segment;
import calmeto.com.smartmeret.link.bean.SystemVC;
import calmeto.com.smartmeret.link.collector.DefaultResponseHandler;
import calmeto.com.smartmeret.link.modbus.wrapper.LinkGetDeviceDataReq;
import calmeto.com.smartmeret.link.service.ModbusTCPService;
import calmeto.com.smartmeret.link.ui.adapter.DeviceSettingAdapter;
import calmeto.com.smartmeret.link.ui.adapter.ProAdapter;
import calmeto.com.smartmeret.link.ui.adapter.ProSettingAdapter;
import calmeto.com.smartmeret.link.util.L;
import calmeto.com.smartmeret.link.util.ProtocolUtils;
import calmeto.com.smartmeret.link.util.Utils;
import calmeto.com.smartmeret.link.util.WiFiAdmin;
import calmeto.com.smartmeret.utils.ConstantData;
import calmeto.com.smartmeret.utils.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LinkDeviceMsgFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Handler message code for a failed query; DefaultResponseHandler is given it alongside
	 * RESULT_QUERY_COLLECTOR_MSG.
	 */
	private static final int RESULT_FAILED = 2;
	
	private Context context;
	private Handler handler;
	
	private RelativeLayout layoutLeft;
	private RelativeLayout layoutRight;
	private TextView coll1;
	private TextView coll2;
	private RelativeLayout layout_controlor;
	private ImageView layoutSwitchIv;
	private ListView listView;
	private ListView deviceMsgListView;
	private ListView addListView;
	
	private View view1;
	private View view2;
	
	private ModbusTCPService service;
	
	private TextView btnRefresh;
	private long delayMillis = 50;
	
	private RelativeLayout.LayoutParams lp;
	
	Protocol protocol = null;
	private ProAdapter adapter = null;
	OtherCodes OtherCodes = null;
	private ProSettingAdapter settingAdapter = null;
	private Configuration configuration = null;
	String protocolName = null;
	private String[] collectorMsg = null;
	private List<CollectorMsg> collectorMsgList = new ArrayList<CollectorMsg>();
	private List<CollectorMsg> collectorMsgAdd = new ArrayList<CollectorMsg>();
	
	private DeviceSettingAdapter deviceSettingAdapter = null;
	private DeviceSettingAdapter deviceSettingAdapterAdd = null;
	private String[] deviceList = null;
	private String[] protocolList = null;
	private List<SystemVC> list = new ArrayList<SystemVC>();
	
	private WiFiAdmin mWiFiAdmin;
	private long refreshTime = 3000;	
	/**
	 * Handler message code for a successful reply to a parameter query.
	 */
	private int RESULT_QUERY_COLLECTOR_MSG = 1011;
	// collector parameter codes, queried one after another
	private byte[] collectorList = {1, 2, 5, 6, 7, 11, 12, 48, 3, 4, 14, 34, 41};
	
	/**
	 * Position in collectorList of the code whose reply is awaited; it is reset to 0 to start a
	 * new sweep.
	 */
	private int queryIndex = 0;
	/**
	 * Receives query replies on the thread this Handler was created on. A failure reply only shows
	 * a toast and does not advance queryIndex, so the sweep stops at the failed code. Returning
	 * false lets the Handler's own handleMessage run as well.
	 */
	private Handler queryHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (msg.what == RESULT_QUERY_COLLECTOR_MSG) {
				setHandleMsg(msg);
			} else if (msg.what == RESULT_FAILED) {
				String result = "";
				// arg1 of 2 shows the error-status text and 1 the timeout text; any other value
				// produces an empty toast.
				if (msg.arg1 == 2) {
					result = context.getString(R.string.collector_result_tip_error_status);
				} else if (msg.arg1 == 1) {
					result = context.getString(R.string.collector_result_tip_timeout);
				}
				CustomToast.shortToast(context, result);
			}
			return false;
		}
	});
	
	/**
	 * Posted once, refreshTime (3000 ms) after resume or unhide, and never reposted by itself. It
	 * only queries while the information tab is shown and no protocol name is set.
	 */
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isDeviceMsgFlag && TextUtils.isEmpty(ProtocolUtils.protocolName)) {
				getDeviceMsg();
			}
		}
	};
	
	private ImageView back;
	private TextView tips;
	private LayoutInflater inflater;
	
	/**
	 * Indexed by the third comma field of the connection-status reply (queryIndex 7); an index of
	 * 2 or more leaves the value empty.
	 */
	private int[] devConnStatusList = {R.string.connect_wifi_connected,
									   R.string.collect2router};
	
	private int[] wifiConnStatusList = {R.string.connect_wifi_connected,
										R.string.device_conn_none,
										R.string.device_conn_dhcp_failed};
	/**
	 * True while the settings tab is shown; it suppresses the query sweep and changes what
	 * dataInit displays.
	 */
	private boolean isDeviceMsgFlag = false;
	private boolean showMoreFlag = false;
	
	@Override
	protected View initRootView(LayoutInflater inflater) {
		// Registered here and unregistered in onDestroy, so getEventRefresh receives events for
		// the whole lifetime of the view.
		EventBus.getDefault().register(this);
		this.inflater = inflater;
		return inflater.inflate(R.layout.fragment_link_device_msg, null);
	}
	
	@Override
	protected void initViews(View view) {
		context = view.getContext();
		handler = new Handler();
		view1 = (View)view.findViewById(R.id.view1);
		view2 = (View)view.findViewById(R.id.view2);
		tips = (TextView)view.findViewById(R.id.setting_tips);
		
		layoutLeft = (RelativeLayout)view.findViewById(R.id.layout_device_msg);
		layoutRight = (RelativeLayout)view.findViewById(R.id.layout_device_msg2);
		
		listView = (ListView)view.findViewById(R.id.lv_param_list);
		coll1 = (TextView)view.findViewById(R.id.layout_collector1);
		coll2 = (TextView)view.findViewById(R.id.layout_collector2);
		back = (ImageView)view.findViewById(R.id.iv_back);
		btnRefresh = (TextView)view.findViewById(R.id.tv_action);
		btnRefresh.setText(getResources().getString(R.string.refresh));
		back.setVisibility(View.VISIBLE);
		
		
		deviceMsgListView = (ListView)view.findViewById(R.id.collector_msg_listview);
		collectorMsg = context.getResources().getStringArray(R.array.collector_param);
		// Rows are split at index 8 to match setHandleMsg, which writes queryIndex 0 to 7 into
		// collectorMsgList and queryIndex n (n >= 8) into collectorMsgAdd at n - 8.
		for(int i = 0; i < collectorMsg.length; i++) {
			CollectorMsg msg = new CollectorMsg();
			msg.setName(collectorMsg[i]);			
           if(i<8){
        	   collectorMsgList.add(msg);
           }else{
        	   collectorMsgAdd.add(msg);
           }			
		}
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// The expandable block is inflated separately and placed under the collector list by the
		// BELOW rule. Index -1 appends it as the last child of layoutLeft.
		View addView = inflater.inflate(R.layout.fragment_link_device_msg_add, null);
		lp.addRule(RelativeLayout.BELOW, R.id.collector_msg_listview);
		addView.setLayoutParams(lp);
		layout_controlor = (RelativeLayout)addView.findViewById(R.id.add_layout_controlor);
		layoutSwitchIv = (ImageView)addView.findViewById(R.id.add_layout_controlor_img);
		addListView = (ListView)addView.findViewById(R.id.add_listview);
		
		layoutLeft.addView(addView, -1);
		
		deviceSettingAdapter = new DeviceSettingAdapter(context, collectorMsgList);
		deviceSettingAdapterAdd = new DeviceSettingAdapter(context, collectorMsgAdd);
		deviceMsgListView.setAdapter(deviceSettingAdapter);
		addListView.setAdapter(deviceSettingAdapterAdd);
		settingAdapter = new ProSettingAdapter(context, list);
		listView.setAdapter(settingAdapter);
		
		btnRefresh.setText(R.string.refresh);
		btnRefresh.setOnClickListener(this);
		
		coll1.setOnClickListener(this);
		coll2.setOnClickListener(this);
		
		back.setOnClickListener(this);
		
		layout_controlor.setOnClickListener(this);
		listView.setOnItemClickListener(new listViewItem());
	}
	
	/**
	 * Sends a single query for collectorList[queryIndex]; the reply arrives later through
	 * queryHandler. It also clears isDeviceMsgFlag, so replies are handled as information-tab
	 * data. If the activity has no service yet, nothing is sent and the sweep waits for the next
	 * refresh.
	 */
	private void getDeviceMsg() {
		isDeviceMsgFlag = false;
		if (service == null) {
			service = ((LinkMainActivity)mActivity).getService();
		}
		if (service != null) {
			LinkGetDeviceDataReq wrapper = new LinkGetDeviceDataReq(new byte[] {collectorList[queryIndex]});
			boolean result = service.writeFrame(wrapper, 
												new DefaultResponseHandler(RESULT_QUERY_COLLECTOR_MSG, 
																		   RESULT_FAILED, 
																		   queryHandler));
			// false means the frame could not be written, and no reply will come to continue the
			// sweep.
			if (!result) {
				CustomToast.shortToast(context, R.string.collector_result_tip_error_status);
			}
		}
	}
	
	/**
	 * Handles one reply and then chains the next query, so at most one query is outstanding at a
	 * time.
	 */
	private void setHandleMsg( Message msg) {
		if (msg != null && msg.obj != null) {
			boolean restarted = false;
			try {				
				String object = msg.obj.toString();
				// The value is everything after the last "dat:". The code starts after "par:" and
				// ends two characters before "dat". For example, "par:30, dat:x" gives "30", which
				// is read as hex 0x30 = 48 and matches collectorList[7].
				String dat = object.substring(object.lastIndexOf("dat:") + "dat:".length()).trim();
				String param = object.substring(object.indexOf("par") + "par:".length(), object.indexOf("dat") - 2).trim();
				int par = Integer.parseInt(param, 16);
				boolean hasProcessed = false;
				for(int i = 0; i < collectorList.length; i++) {
					// A reply is only accepted if its code is the one expected at the current
					// queryIndex. A stale or out-of-order reply restarts the sweep from code 1.
					if (collectorList[i] == par && queryIndex == i) {
						hasProcessed = true;
						break;
					}
				}
				if (!hasProcessed) {
					queryIndex = 0;
					restarted = true;
					getDeviceMsg();
					// Returning here skips the value update; the finally block still runs but does
					// not advance a restarted sweep.
					return ;
				}
				
				if (!isDeviceMsgFlag) {
					String result = "";
					// Position 0 (code 1) is turned into a device-type label by
					// Utils.getDeviceType.
					if (queryIndex == 0) {
						result = Utils.getDeviceType(dat);
					} else if (queryIndex == 7) {
						int index = Integer.parseInt(dat.split(",")[2]);
						if (index < devConnStatusList.length) {
							result = context.getResources().getString(devConnStatusList[index]);
						}
					} else if (queryIndex == 10) {
						// Position 10 (code 14) lists devices separated by '#', and each device's
						// first comma field is its protocol. Empty entries leave null in
						// protocolList. With fewer than two entries the stored value stays empty.
						deviceList = dat.split("#");
						protocolList = new String[deviceList.length];
						for (int i = 0; i < deviceList.length; i++) {
							if (!TextUtils.isEmpty(deviceList[i])) {
								String[] deviceValue = deviceList[i].split(",");
								protocolList[i] = deviceValue[0];
							}
						}					
						if (protocolList != null && protocolList.length > 1) {// 两个以上设备时默认取第一个设备
							// If a protocol was already chosen, the settings list is cleared and
							// reloaded under the old name before it is replaced, and a
							// MessageEvent is posted. This fragment's own getEventRefresh also
							// receives that event and reloads again.
							if (ProtocolUtils.protocolName != null) {
								if (list !=null) {
									list.clear();
								}
								dataInit();
								EventBus.getDefault().post(new MessageEvent(ProtocolUtils.protocolFlag));
							}
							// Once the name is non-empty, refreshRunnable and onResume stop
							// scheduling new sweeps.
							ProtocolUtils.protocolName = ConstantData.PROTOCOL_TEST;
							L.e("protocolName>>>:" + ProtocolUtils.protocolName);
							result = protocolList[0];
						}
					} else {
						result = dat;
						// A literal "null" reply is shown as an empty value.
						if (result.equals("null")) {
							result = "";
						}
					}
					if (queryIndex<8) {
					collectorMsgList.get(queryIndex).setVal(result==null?"":result);
					deviceSettingAdapter.notifyDataSetChanged();
					L.e("data item_gray_bg>>>" + collectorMsgList.get(queryIndex).getName() + "--" + collectorMsgList.get(queryIndex).getVal());
					}else{
						collectorMsgAdd.get(queryIndex-8).setVal(result==null?"":result);
						deviceSettingAdapterAdd.notifyDataSetChanged();
					}
					L.e("data item_gray_bg total length:" + collectorMsg.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Every reply, including one whose parsing threw, advances to the next code (unless
				// it restarted the sweep), so
				// one bad field does not stall the sweep. The sweep stops after the last entry of
				// the collector_param string array, so that array and collectorList should have
				// the same length.
				if (!restarted && !isDeviceMsgFlag && queryIndex < collectorMsg.length - 1) {
					queryIndex += 1;
					getDeviceMsg();
				}
			}
		} else {
			// A message without a payload still advances the sweep, the same as a reply that
			// failed to parse.
			if (!isDeviceMsgFlag && queryIndex < collectorMsg.length - 1) {
				queryIndex += 1;
				getDeviceMsg();
			}
			L.e("Message is null");
		}
	}
	
	@Override
	protected void initData() {
		mWiFiAdmin = ((LinkMainActivity)getActivity()).getWifiAdmin();
	}

	
	/**
	 * Reads the shared protocol name each time, so the settings list follows whatever
	 * ProtocolUtils currently holds. Any exception is swallowed and leaves the list as it was.
	 */
	private void dataInit(){
		try {
			protocolName = ProtocolUtils.protocolName;
			if (TextUtils.isEmpty(protocolName)) {
				L.e("protocol is normal》》》》》》》");
				// Without a protocol the settings tab shows the tip text instead of the list; the
				// list is only made visible again when this runs with the information tab
				// selected.
				if (isDeviceMsgFlag) {
					tips.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					tips.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				return;
			}
			configuration = ProtocolUtils.getProConfiguration(context,protocolName);
			if(list != null && list.size()>0){
				list.clear();
			}
			// list is refilled in configuration order, which listViewItem relies on to match tap
			// positions to configuration entries.
			if (configuration!=null&&list!=null) {
				list.addAll(configuration.getSystemInfoVC());
			}
			settingAdapter.notifyDataSetChanged();
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Unhiding starts a fresh sweep at once and also schedules refreshRunnable, which sends
		// one more query at whatever index the sweep has reached after 3 seconds.
		if (!hidden && !isDeviceMsgFlag) {
			queryIndex = 0;
			getDeviceMsg();
			queryHandler.postDelayed(refreshRunnable, refreshTime);
		}
	}
	
	@Override
	public void onResume() {
		if (back!=null) {
		   back.setVisibility(View.VISIBLE);
		}		
		super.onResume();
		// Resuming only resets the index; the first query is sent by refreshRunnable after
		// refreshTime.
		queryIndex = 0;
		if (!isDeviceMsgFlag && TextUtils.isEmpty(ProtocolUtils.protocolName)) {
			if (queryHandler != null && refreshRunnable != null) {
				queryHandler.postDelayed(refreshRunnable, refreshTime);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);	
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_action:
			// On the information tab, refresh restarts the sweep from code 1; on the settings tab
			// it reloads the protocol configuration instead.
			queryIndex = 0;
			if (!isDeviceMsgFlag) {			
				getDeviceMsg();
			} else {
				dataInit();
			}
			break;
		case R.id.layout_collector1:
			changeLayout(0);
			break;
		case R.id.layout_collector2:
			changeLayout(1);
			break;
		case R.id.iv_back:
			getActivity().finish();
			break;
		case R.id.add_layout_controlor:
			if(showMoreFlag){
				showMoreFlag = false;
				addListView.setVisibility(View.GONE);
			} else {
				showMoreFlag = true;
				addListView.setVisibility(View.VISIBLE);
			}
			setAnimationRote();
			break;

		default:
			break;
		}
		
	}
	
	@SuppressLint("NewApi")
	private void setAnimationRote(){
		// Rotation values are absolute, so the arrow sits at 0 degrees when expanded and 180
		// degrees when collapsed, whatever angle it had before.
		if (showMoreFlag) {
			layoutSwitchIv.animate().setDuration(500).rotation(0).start();
		} else {
			layoutSwitchIv.animate().setDuration(500).rotation(180).start();
		}		
	}
	
	private void changeLayout(int index) {
		if (index == 0) {//设备信息tab
			isDeviceMsgFlag = false;
			coll1.setTextColor(getResources().getColor(R.color.color_text_tab_selected));
			coll2.setTextColor(getResources().getColor(R.color.black));
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.INVISIBLE);
			layoutRight.setVisibility(View.GONE);
			layoutLeft.setVisibility(View.VISIBLE);
		} else {//设置参数tab
			coll1.setTextColor(getResources().getColor(R.color.black));
			coll2.setTextColor(getResources().getColor(R.color.color_text_tab_selected));
			view2.setVisibility(View.VISIBLE);
			view1.setVisibility(View.INVISIBLE);
			layoutLeft.setVisibility(View.GONE);
			layoutRight.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			isDeviceMsgFlag = true;
			// Switching to the settings tab reloads the configuration every time, so the list
			// reflects the current protocol name.
			dataInit();
		}
	}
	
	@Subscribe
	public void getEventRefresh(MessageEvent messageEvent){
		if(list != null){
			list.clear();
		}
		dataInit();		
	}
	
	/**
	 * Opens the detail screen for a settings entry. The segments come from configuration and the
	 * title from list at the same position, which match because dataInit copies configuration into
	 * list in order.
	 */
	public class listViewItem implements AdapterView.OnItemClickListener{
		private SystemVC setting = null;
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				
				setting=(SystemVC) configuration.getSystemInfoVC().get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}			
			// Entries without segments do not open anything.
			if(setting == null)
				return;
			List<Segment> param = setting.getSegments();
			if(param == null || param.size()<=0)
				return;
			
			Intent intent = new Intent(context, LinkParamMsgActivity.class);
			Bundle bundle = new Bundle();
			String link_title = null;
			try {
				SystemVC svc = list.get(position);
				// Utils.isZh returning 0 selects the Chinese title, and any other value selects
				// the English one. An empty title falls back to the base title, and a failure
				// leaves the title null.
				if (Utils.isZh(context) == 0) {
					link_title = svc.getTitle().getZh_cn();
					if (TextUtils.isEmpty(link_title)) {
						link_title = svc.getTitle().getBase();
					}
				} else {
					link_title = svc.getTitle().getEn_us();
					if (TextUtils.isEmpty(link_title)) {
						link_title = svc.getTitle().getBase();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
			// The segment list is cast to ArrayList because putParcelableArrayList requires one.
			bundle.putParcelableArrayList("param", (ArrayList)param);
			bundle.putString("link_title", link_title);
			intent.putExtras(bundle);
			startActivity(intent);
			
		}		
	}

	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels a pending refresh so no query is scheduled while the fragment is stopped;
		// onResume schedules it again.
		if (queryHandler != null && refreshRunnable != null) {
			queryHandler.removeCallbacks(refreshRunnable);
		}
	}
}
