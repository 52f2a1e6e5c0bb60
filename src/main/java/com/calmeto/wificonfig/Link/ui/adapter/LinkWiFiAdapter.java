/*
 * Lists scanned WiFi networks from WifiListBean items, one row per bean showing its name and a
 * signal-strength image. getView reuses recycled rows through a ViewHolder kept in each row's tag.
 * It resets every child to non-clickable, unchecks the radio button, then sets the name and an
 * image level computed by getSignalLevel. getSecurityId separately maps a WifiConfiguration to the
 * numeric security ids that PublicClass also lists.
 */
package com.calmeto.wificonfig.Link.ui.adapter;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calmeto.wificonfig.Link.bean.WifiListBean;
import com.calmeto.wificonfig.R;

import java.util.List;

public class LinkWiFiAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<WifiListBean> mTotalWiFiList;

	public LinkWiFiAdapter(Context context,List<WifiListBean> lists) {
		mInflater = LayoutInflater.from(context);
		mTotalWiFiList = lists;
	}

	@Override
	public int getCount() {
		// There is no null check here, so the list given to the constructor must be non-null.
		return mTotalWiFiList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the WifiListBean at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {

		RadioButton sCheckedButton;
		ImageView sSignalLevelImage;
		TextView sSSIDText;
		TextView sSecurityText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		WifiListBean bean = mTotalWiFiList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.link_item_link_wifi_list, null);
			holder = new ViewHolder();

			holder.sSSIDText = (TextView) convertView.findViewById(R.id.SSID_Text);
			holder.sSecurityText = (TextView) convertView.findViewById(R.id.Sec_Text);
			holder.sSignalLevelImage = (ImageView) convertView.findViewById(R.id.Signal_Image);
			holder.sCheckedButton = (RadioButton) convertView.findViewById(R.id.Select_Button);

			// Storing the holder lets the else branch recover the same child views from a recycled
			// row without calling findViewById again.
			convertView.setTag(holder);// add tag
		} else {
			holder = (LinkWiFiAdapter.ViewHolder) convertView.getTag();
		}
		// Children are made non-clickable so they do not take the row's taps. The button is
		// cleared on every bind because a recycled row may still show an earlier check.
		holder.sSignalLevelImage.setClickable(false);
		holder.sSSIDText.setClickable(false);
		holder.sSecurityText.setClickable(false);
		holder.sCheckedButton.setClickable(false);
		holder.sCheckedButton.setChecked(false);

		holder.sSSIDText.setText(bean.wifiName);
		holder.sSignalLevelImage.setImageResource(R.drawable.link_wifi_signal);
		try {
			holder.sSignalLevelImage.setImageLevel(getSignalLevel(bean.wifiLevel));
		}catch (NumberFormatException e){
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Buckets a numeric level string in steps of 20: up to 20 gives 0, 21 to 40 gives 1, up to 60
	 * gives 2, up to 80 gives 3, and anything above gives 4. For example, "55" gives 2. A string
	 * that fails to parse leaves tempLevel at 0, so it also gives 0.
	 */
	private static int getSignalLevel(String level) {
		int tempLevel = 0;
		try {
			tempLevel = Integer.parseInt(level);
		} catch(Exception e) {
			e.printStackTrace();
		}
		if (tempLevel <= 20) {
			return 0;
		}
		else if (tempLevel <= 40) {
			return 1;
		}
		else if (tempLevel <= 60) {
			return 2;
		}
		else if (tempLevel <= 80) {
			return 3;
		}
		else {
			return 4;
		}
	}

	/**
	 * Checks WPA-PSK first, then WPA-EAP or 802.1X, and only then whether the first WEP key slot
	 * is set. A config that allows both PSK and EAP is therefore reported as 2.
	 */
	public int getSecurityId(WifiConfiguration config) {
		if(config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
			return 2;
		}
		else if(config.allowedKeyManagement.get(KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
			return 3;
		}
		else {
			return (config.wepKeys[0] != null) ? 1 : 0;
		}
	}

}
