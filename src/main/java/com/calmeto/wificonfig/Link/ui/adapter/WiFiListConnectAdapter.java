package com.calmeto.wificonfig.Link.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.wificonfig.R;

import java.util.HashMap;
import java.util.List;

/**
 * The networks in range on the connect screen: each scan entry's "SSID" with the icon of its
 * "LEVEL" (0 to 4, an index into levelRes).
 */
public class WiFiListConnectAdapter extends BaseAdapter {
    private Context context;
    private int[] levelRes;
    private List<HashMap<String, String>> datas;

    public WiFiListConnectAdapter(Context context, int[] levelRes, List<HashMap<String, String>> datas) {
        this.context = context;
        this.levelRes = levelRes;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the item's root layout params come from the list.
            convertView = View.inflate(context, R.layout.item_wifi_list_connect_fragment, null);
        }
        // "LEVEL" must parse as an int that is a valid index into levelRes, or this row throws.
        HashMap<String, String> data = datas.get(position);
        ((TextView) convertView.findViewById(R.id.tv_ssid)).setText(data.get("SSID"));
        ((ImageView) convertView.findViewById(R.id.iv_signal)).setImageResource(levelRes[Integer.parseInt(data.get("LEVEL"))]);
        return convertView;
    }
}
