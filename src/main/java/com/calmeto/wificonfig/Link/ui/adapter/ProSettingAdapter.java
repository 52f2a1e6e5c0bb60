package com.calmeto.wificonfig.Link.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.wificonfig.Link.bean.ProTitle;
import com.calmeto.wificonfig.Link.bean.SystemVC;
import com.calmeto.wificonfig.Link.util.Utils;
import com.calmeto.wificonfig.R;

import java.util.List;

/**
 * Lists the protocol's groups by title (in the phone's language, else the base title), each with
 * a next arrow to its screen.
 */
public class ProSettingAdapter extends BaseAdapter {
    private Context context;
    private List<SystemVC> list;

    public ProSettingAdapter(Context context, List<SystemVC> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so every view state below is set on each call.
            convertView = LayoutInflater.from(context).inflate(R.layout.link_device_info_list_item, parent, false);
        }
        ProTitle title = list.get(position).getTitle();
        // Any language other than Chinese gets the English title. An empty or null text in the
        // chosen language falls back to the base title.
        String text = Utils.isZh(context) == Utils.LANGUAGE_ZH ? title.getZh_cn() : title.getEn_us();
        ((TextView) convertView.findViewById(R.id.device_info_list_item_key)).setText(TextUtils.isEmpty(text) ? title.getBase() : text);
        // The value column and the arrow are set every time, because a recycled row keeps whatever
        // was set before.
        convertView.findViewById(R.id.device_info_list_item_value).setVisibility(View.GONE);
        convertView.findViewById(R.id.iv_listview_next).setVisibility(View.VISIBLE);
        return convertView;
    }
}
