/*
 * Lists EnergyanalysisBean rows with kwh, title and money, passing the numeric strings through
 * Utils formatting helpers before display. Each row's background alternates gray and white by
 * position parity. The caller owns the list, and rows are recycled through the Viewholder kept in
 * each row's tag.
 */
package calmeto.com.smartmeret.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.utils.Utils;

import java.util.List;

public class Energyanalysistopadapter extends BaseAdapter {
    private List<EnergyanalysisBean> data;
    private Context context;


    public Energyanalysistopadapter(List<EnergyanalysisBean> workdata,Context context){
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
        Viewholder viewholder = null;
        if (null == convertView) {
            viewholder = new Viewholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.energyanalysistop_item, null);
            viewholder.kwh = (TextView) convertView.findViewById(R.id.kwh);
            viewholder.title = (TextView) convertView.findViewById(R.id.title);
            viewholder.money = (TextView) convertView.findViewById(R.id.money);
            viewholder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        // A null entry skips the text binding but still receives its stripe below, so a recycled
        // row would keep the old texts.
        EnergyanalysisBean bea = data.get(position);
        if (null != bea) {
            // kwh goes through Utils.decimalDeal and then Utils.removefuhao. Money gets only
            // decimalDeal.
            viewholder.kwh.setText(Utils.removefuhao(Utils.decimalDeal(bea.kwh)));
            viewholder.title.setText(bea.title);
            viewholder.money.setText(Utils.decimalDeal(bea.money));
        }
        // Parity decides the background on each bind: even positions are gray and odd positions
        // are white.
        if (position % 2 == 0) {
            viewholder.linear.setBackground(context.getResources().getDrawable(R.drawable.item_gray_bg));

        } else {
            viewholder.linear.setBackground(context.getResources().getDrawable(R.drawable.item_white_bg));
        }
        return convertView;
    }

    class Viewholder {
        TextView kwh, title, money;
        LinearLayout linear;
    }
}
