/*
 * Feeds a list view with alarm rows taken from a list of AlarmBean supplied by the caller.
 * getCount and getItem read that list directly, so the caller keeps ownership of it and must call
 * notifyDataSetChanged after changing it. getView reuses recycled rows through the Viewholder
 * stored in each row's tag. It then fills in the code, device type, name, description, pn and
 * time, plus a status dot and a cleared or uncleared label.
 */
package calmeto.com.smartmeret.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.AlarmBean;
import calmeto.com.smartmeret.utils.Utils;

import java.util.List;

public class AllAlarmAdapter extends BaseAdapter {

    private Context context;
    private List<AlarmBean> alarmdata;

    /**
     * The list is kept by reference, so later changes by the caller show up on the next refresh. A
     * null list would make getCount throw.
     */
    public AllAlarmAdapter(List<AlarmBean> workdata,Context context){
        this.context=context;
        this.alarmdata=workdata;
    }

    @Override
    public int getCount() {
        return alarmdata.size();
    }

    @Override
    public Object getItem(int position) {
        return alarmdata.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder left=null;
        if (null==convertView){
            left=new Viewholder();
            convertView= LayoutInflater.from(context).inflate(R.layout.alarmitem,null);
            left.codetv=(TextView) convertView.findViewById(R.id.codetv);
            left.nametv=(TextView) convertView.findViewById(R.id.nametv);
            left.timetv=(TextView) convertView.findViewById(R.id.timetv);
            left.typetv=(TextView) convertView.findViewById(R.id.tyoetv);
            left.destv=(TextView) convertView.findViewById(R.id.describetv);
            left.PNtv=(TextView) convertView.findViewById(R.id.pntv);
            left.status_tv=(TextView) convertView.findViewById(R.id.status_tv);
            left.ststusiv=(ImageView) convertView.findViewById(R.id.status_iv);
            // The holder is stored in the tag so that a recycled row takes the else branch and
            // skips all the findViewById lookups.
            convertView.setTag(left);
        }else {
            left=(Viewholder)convertView.getTag();
        }
        AlarmBean up=alarmdata.get(position);
        // A null entry skips all binding, so a recycled row would keep showing the text of
        // whatever item it last held.
        if(null!=up){
            left.codetv.setText(up.code);
            // The device type comes from Utils.isInverter on devcode: true shows the inverter
            // string and anything else shows the meter string.
            if(Utils.isInverter(up.devcode)){
                left.typetv.setText(context.getResources().getString(R.string.inverter));
            }else {
                left.typetv.setText(context.getResources().getString(R.string.meter));
            }
            // The name falls back to the serial number sn when Utils.isnull reports the alias as
            // missing.
            if(Utils.isnull(up.calias)){
                left.nametv.setText(up.sn);
            }else {
                left.nametv.setText(up.calias);
            }
            left.destv.setText(up.desc);
            left.PNtv.setText(up.pn);
            left.timetv.setText(up.gts);
            // Only status 0 selects the clearyuandian dot. Every other value, including 1 or a
            // negative number, selects blueyuandian.
            if(up.status==0){
                left.ststusiv.setBackground(context.getResources().getDrawable(R.drawable.clearyuandian));
            }else {
                left.ststusiv.setBackground(context.getResources().getDrawable(R.drawable.blueyuandian));
            }
            // The text label follows isclear and not status. When isclear is false the row shows
            // alarm_unclear in red; otherwise it shows alarm_cleared in green.
            if (!up.isclear){
                left.status_tv.setText(context.getResources().getString(R.string.alarm_unclear));
                left.status_tv.setTextColor(context.getResources().getColor(R.color.red));
            }else{
                left.status_tv.setText(context.getResources().getString(R.string.alarm_cleared));
                left.status_tv.setTextColor(context.getResources().getColor(R.color.green));
            }

        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move whenever the list is reordered.
        return position;
    }


    class Viewholder {
        TextView codetv,nametv,timetv,plantnametv,typetv,destv,status_tv,PNtv;
        ImageView ststusiv;
    }

}
