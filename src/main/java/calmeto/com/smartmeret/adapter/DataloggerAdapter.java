/*
 * Lists data loggers, each row showing its name and pn, three counters, and a background on the
 * status layout that depends on status. Rows are recycled through the ViewHolder kept in the tag.
 * The background starts from Utils.getStatusRes and is replaced with fixed drawables for statuses
 * 0 and 1.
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
import calmeto.com.smartmeret.bean.DataloggeBean;
import calmeto.com.smartmeret.utils.Utils;

import java.util.List;

public class DataloggerAdapter extends BaseAdapter {
    private List<DataloggeBean> data;
    private Context context;

    public DataloggerAdapter(List<DataloggeBean> workdata,Context context){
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
            convertView = LayoutInflater.from(context).inflate(R.layout.datalogger_item, null);
            holder.name= (TextView) convertView.findViewById(R.id.name);
            holder.pn= (TextView) convertView.findViewById(R.id.sn);
            holder.nonoramlsum= (TextView) convertView.findViewById(R.id.alarm_tv);
            holder.unlinesum= (TextView) convertView.findViewById(R.id.unline_tv);
            holder.normalsum= (TextView) convertView.findViewById(R.id.nomal_tv);
            holder.statusLayout= (RelativeLayout) convertView.findViewById(R.id.relay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DataloggeBean bea=data.get(position);
        if (null!=bea){

            // The result of Utils.getStatusRes only survives for status values other than 0 and 1.
            // Those two are overridden: for example, status 1 always gives offline_plant, whatever
            // getStatusRes returned. A result of -1 leaves the background untouched, so a recycled
            // row keeps its previous background.
            int resId = Utils.getStatusRes(bea.status);
            switch (bea.status){
                case 0:
                    resId = R.drawable.nomral_plant;
                    break;
                case 1:
                    resId =R.drawable.offline_plant;
                    break;
            }
            if(resId!=-1) holder.statusLayout.setBackgroundResource(resId);
        holder.name.setText(bea.name);
        holder.pn.setText(bea.pn);
        // Concatenating with "" turns each counter into text for setText. The mapping is as
        // written: unlinesum goes to the offline view, allsum to the normal view, and anmoresum to
        // the alarm view.
        holder.unlinesum.setText(bea.unlinesum+"");
        holder.normalsum.setText(bea.allsum+"");
        holder.nonoramlsum.setText(bea.anmoresum+"");
        }
        return convertView;
    }


    class ViewHolder {
        TextView name,nonoramlsum,normalsum,unlinesum,pn;
        RelativeLayout statusLayout;
    }
}
