/*
 * Binds InverterlistBean entries to list rows showing name, pn, sn, daily and total energy, and a
 * status background. A row layout is inflated once per recycled view and its child views cached in
 * a ViewHolder kept as the view's tag; each getView then reads the bean at that position from the
 * constructor's list and rewrites the row. Counts and items come directly from that list, so it
 * must be non-null and in step with any refresh the owner triggers.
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
import calmeto.com.smartmeret.bean.InverterlistBean;
import calmeto.com.smartmeret.utils.Utils;

import java.util.List;

public class Inverteradapter extends BaseAdapter {
    private  List<InverterlistBean> data ;
    private Context context;

    public Inverteradapter(List<InverterlistBean> data, Context context) {
        this.data=data;
        this.context=context;
    }

    @Override
    public int getCount()
    {
        return  data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when the list changes.
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        if(convertView==null)
        {
            viewHolder=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.inverterlist_item,null);
            viewHolder.day_enger= (TextView) convertView.findViewById(R.id.day_enger);
            viewHolder.name= (TextView) convertView.findViewById(R.id.name);
            viewHolder.sn= (TextView) convertView.findViewById(R.id.sn);
            viewHolder.pn= (TextView) convertView.findViewById(R.id.pn);
            viewHolder.total_enger= (TextView) convertView.findViewById(R.id.total_enger);
            viewHolder.statusLayout = (RelativeLayout) convertView.findViewById(R.id.relay);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder= (ViewHolder) convertView.getTag();
        }
        InverterlistBean fi = data.get(position);
        // A null entry still occupies a row, but none of its views are written.
        if(fi!=null)
        {
            int resId = Utils.getStatusRes(fi.status);
            // -1 means no status resource, and the row keeps its current background.
            if(resId != -1){
                viewHolder.statusLayout.setBackgroundResource(resId);
            }

            // Values go through Utils.decimalDeal and the "kWh" suffix is added with no space
            // before it.
            viewHolder.day_enger.setText(Utils.decimalDeal(fi.day_gen)+"kWh");
            viewHolder.total_enger.setText(Utils.decimalDeal(fi.total_gen)+"kWh");
            // The name is shown as it is, with no fallback to sn when it is empty.
            viewHolder.name.setText(fi.name);
            viewHolder.pn.setText(fi.pn);
            viewHolder.sn.setText(fi.sn);
        }

        return convertView;
    }
    class ViewHolder
    {
       TextView day_enger,total_enger,sn,pn,name;
         RelativeLayout statusLayout;
    }
}
