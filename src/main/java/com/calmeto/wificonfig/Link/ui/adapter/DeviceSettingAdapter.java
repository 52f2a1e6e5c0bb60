/*
 * Shows a list of CollectorMsg entries as name/value rows in a list widget. Each call to getView
 * inflates a fresh row from its layout, writes the entry's name followed by a colon and its value,
 * and keeps the row's image view hidden. A null list reports zero rows.
 */
package com.calmeto.wificonfig.Link.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.wificonfig.Link.bean.CollectorMsg;
import com.calmeto.wificonfig.R;

import java.util.List;

@SuppressLint("ViewHolder")
public class DeviceSettingAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so later changes to the caller's list appear once the widget asks for
     * rows again.
     */
    private List<CollectorMsg> list;

    public DeviceSettingAdapter(Context context, List<CollectorMsg> list){
        this.context = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list == null ? null : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // The convertView passed in is not reused, so every call builds a new row and holder; the
        // holder only groups the three view lookups.
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.link_item_device_set_show_layout,null);
        holder.name = view.findViewById(R.id.tv_msg_name);
        holder.val = view.findViewById(R.id.tv_msg_value);
        holder.img = view.findViewById(R.id.iv_img);
        CollectorMsg collectorMsg = list.get(position);
        holder.val.setVisibility(View.VISIBLE);
        holder.img.setVisibility(View.GONE);
        // A colon is appended to the name, so a name of "Mode" renders as "Mode:".
        holder.name.setText(collectorMsg.getName()+":");
        holder.val.setText(collectorMsg.getVal());
        return view;
    }

    class ViewHolder{
        TextView name;
        TextView val;
        ImageView img;
    }
}
