/*
 * Shows a single-text list of control fields, one row per DeviceCtrlFieldBean, displaying its
 * name. Rows are recycled through the ViewHolder in the tag, and the default selector background
 * is applied again on every bind.
 */
package calmeto.com.smartmeret.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.DeviceCtrlFieldBean;

import java.util.List;

public class DeviceCtrlFieldAdapter extends BaseAdapter{
    private List<DeviceCtrlFieldBean> data;
    private Context context;

    public DeviceCtrlFieldAdapter(List<DeviceCtrlFieldBean> workdata , Context context){
        this.data=workdata;
        this.context=context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_ctrl_list, null);
            holder.ctrlFieldTv= (TextView) convertView.findViewById(R.id.tv_ctrl_field);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The background is set on both new and recycled rows, so every row shows the default
        // selector no matter what was applied to it before.
        convertView.setBackgroundResource(R.drawable.adapter_selector_default);
        DeviceCtrlFieldBean bean = data.get(position);
        // There is no null check here, so a null entry in the list throws when its row is bound.
        holder.ctrlFieldTv.setText(bean.name);
        return convertView;
    }

class ViewHolder {
    TextView ctrlFieldTv ;
}

}
