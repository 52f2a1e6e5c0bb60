/*
 * Lists EnergyanalysisBean rows, showing only the title and the money string; kwh is not shown.
 * Each row's background alternates between gray and white by position. The list is owned by the
 * caller and read directly by getCount and getItem, and rows are recycled through the Viewholder
 * stored in the tag.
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

import java.util.List;

public class EnergyanalysisbuttomAdapter extends BaseAdapter {
    private List<EnergyanalysisBean> data;
    private Context context;

    public EnergyanalysisbuttomAdapter(List<EnergyanalysisBean> workdata,Context context){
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
            convertView = LayoutInflater.from(context).inflate(R.layout.energyanalysbuttom_item, null);
            viewholder.title = (TextView) convertView.findViewById(R.id.title);
            viewholder.sum = (TextView) convertView.findViewById(R.id.sum);
            viewholder.linear = (RelativeLayout) convertView.findViewById(R.id.linear);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        EnergyanalysisBean viewbean = data.get(position);
        if (null != viewbean) {
            // The money string goes into the sum view unchanged, with no formatting.
            viewholder.sum.setText(viewbean.money);
            viewholder.title.setText(viewbean.title);
        }
        // The stripe is chosen on every bind and outside the null check, so recycled rows always
        // match their new position. Positions 0 and 2 get item_gray_bg; positions 1 and 3 get
        // item_white_bg.
        if (position % 2 == 0) {
            viewholder.linear.setBackground(context.getResources().getDrawable(R.drawable.item_gray_bg));

        } else {
            viewholder.linear.setBackground(context.getResources().getDrawable(R.drawable.item_white_bg));
        }
        return convertView;
    }

    class Viewholder {
        TextView title, sum;
        RelativeLayout linear;
    }

}
