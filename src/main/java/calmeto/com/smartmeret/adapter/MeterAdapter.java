/*
 * Binds MeterlistBean entries to list rows showing a title, serial number, status code, daily
 * purchased and sold energy, and a status background. Each row view is inflated once and its
 * TextViews and status layout cached in a ViewHolder tag; getView then copies the bean at the
 * given position from the constructor's list into them. getCount and getItem read that list
 * directly, so it must be non-null.
 */
package calmeto.com.smartmeret.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.MeterlistBean;
import calmeto.com.smartmeret.utils.Utils;

import java.util.List;

public class MeterAdapter extends BaseAdapter {
    private List<MeterlistBean> data;
    private Context context;

    public MeterAdapter(List<MeterlistBean> data, Context context) {
        this.data = data;
        this.context = context;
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.meterlist_item, null);
            viewHolder.day_purch = (TextView) convertView.findViewById(R.id.daypur_tv);
            // Holder fields and layout ids differ in name: name uses plantname, sn is shown in
            // daygen_tv and status in daycon_tv.
            viewHolder.name = (TextView) convertView.findViewById(R.id.plantname);
            viewHolder.sn = (TextView) convertView.findViewById(R.id.daygen_tv);
            viewHolder.status = (TextView) convertView.findViewById(R.id.daycon_tv);
            viewHolder.day_sold = (TextView) convertView.findViewById(R.id.daysold_tv);
            viewHolder.statusLayout = (RelativeLayout) convertView.findViewById(R.id.relay);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MeterlistBean fi = data.get(position);
        if (fi != null) {


            // A -1 result leaves the background unchanged, so a recycled row shows the previous
            // item's status colour.
            int resId = Utils.getStatusRes(fi.status);
            if (resId != -1) {
                viewHolder.statusLayout.setBackgroundResource(resId);
            }


            // Purchased and sold values are concatenated as they are, with no number formatting,
            // before the "kWh" suffix.
            viewHolder.day_purch.setText(fi.day_purchs+"kWh");

            viewHolder.day_sold.setText(fi.day_slod+"kWh");
            // With an empty name, per Utils.isnull, the serial number becomes the title, so it may
            // appear twice in the row.
            if(Utils.isnull(fi.name)){
                viewHolder.name.setText(fi.sn);
            }else
            {
                viewHolder.name.setText(fi.name);
            }


            viewHolder.sn.setText(fi.sn);
            // Concatenating with "" makes this the String overload of setText whatever the type of
            // status.
            viewHolder.status.setText(fi.status + "");
        }
        return convertView;
    }

    class ViewHolder {
        TextView day_purch, sn, name,status,day_sold;
        RelativeLayout statusLayout;
    }
}
