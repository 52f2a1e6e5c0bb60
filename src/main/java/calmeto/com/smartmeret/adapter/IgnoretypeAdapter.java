/*
 * Binds a list of IgnoretypeDeviceBean entries to list rows, each showing daily, sold and total
 * energy, a display name, pn and sn, a status background and a type icon. getCount and getItem
 * read straight from the list passed in, so changes to that list show only after the owner asks
 * the view to refresh. getView inflates the row layout only when no recycled view is offered,
 * caches its child views in a ViewHolder stored as the view's tag, then refills the fields from
 * the bean at that position.
 */
package calmeto.com.smartmeret.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.IgnoretypeDeviceBean;
import calmeto.com.smartmeret.utils.Utils;

import java.util.List;

public class IgnoretypeAdapter extends BaseAdapter {
    /**
     * Held by reference and read on every adapter call, so it must be non-null for the adapter's
     * whole life.
     */
    private List<IgnoretypeDeviceBean> data;
    private Context context;

    public IgnoretypeAdapter(List<IgnoretypeDeviceBean> data, Context context) {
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
        // The position doubles as the id, so an item's id changes when entries are inserted or
        // removed before it.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflating only for a missing convertView keeps the findViewById lookups to once per row
        // view; later binds reuse the holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ignoretypelist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.day_enger = (TextView) convertView.findViewById(R.id.day_enger);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.sn = (TextView) convertView.findViewById(R.id.sn);
            viewHolder.pn = (TextView) convertView.findViewById(R.id.pn);
            viewHolder.total_enger = (TextView) convertView.findViewById(R.id.total_enger);
            viewHolder.day_sold = (TextView) convertView.findViewById(R.id.daysold_tv);
            viewHolder.day_pur = (TextView) convertView.findViewById(R.id.daypur_tv);
            viewHolder.type_iv = (ImageView) convertView.findViewById(R.id.type_iv);
            viewHolder.inverterview1 = (LinearLayout) convertView.findViewById(R.id.inverterview1);
            viewHolder.inverterview2 = (LinearLayout) convertView.findViewById(R.id.inverterview2);
            viewHolder.merterview1 = (LinearLayout) convertView.findViewById(R.id.merterview1);
            viewHolder.merterview2 = (LinearLayout) convertView.findViewById(R.id.merterview2);
            viewHolder.statusLayout = (RelativeLayout) convertView.findViewById(R.id.tyle_lay);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        IgnoretypeDeviceBean fi = data.get(position);
        if (fi != null) {

            // A result of -1 skips the background change, so a recycled row keeps whatever
            // background the previous item gave it.
            int resId = Utils.getStatusRes(fi.status);
            if (resId != -1) {
                viewHolder.statusLayout.setBackgroundResource(resId);
            }


            // Energy figures pass through Utils.sunstring_three_drop and get a " kWh" suffix with
            // a space.
            viewHolder.day_enger.setText(Utils.sunstring_three_drop(fi.day_gen)+" kWh");
            viewHolder.day_sold.setText(Utils.sunstring_three_drop(fi.day_slod)+" kWh");


            // When Utils.isnull reports the name as empty, the serial number is used as the row
            // title instead.
            if (!Utils.isnull(fi.name)) {
                viewHolder.name.setText(fi.name);
            } else {
                viewHolder.name.setText(fi.sn);
            }


            viewHolder.pn.setText(fi.pn);
            viewHolder.sn.setText(fi.sn);
            viewHolder.total_enger.setText(Utils.sunstring_three_drop(fi.total_gen)+" kWh");
            // Only type 0 gets the inverter icon; every other value, including unexpected ones,
            // gets the meter icon.
            if (fi.type == 0) {
                viewHolder.type_iv.setBackground(context.getResources().getDrawable(R.drawable.inverter_icon));
            } else {
                viewHolder.type_iv.setBackground(context.getResources().getDrawable(R.drawable.meter_icon));
            }
        }
        return convertView;
    }

    /**
     * Per-row cache of child views, kept as the row's tag so a recycled row skips the view
     * lookups.
     */
    class ViewHolder {
        TextView name;
        TextView sn, pn, day_enger, total_enger,day_sold,day_pur;
        LinearLayout inverterview1, inverterview2;
        LinearLayout merterview1, merterview2;
    ImageView type_iv;
        RelativeLayout statusLayout;

    }
}
