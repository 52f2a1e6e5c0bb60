/*
 * Shows GPRS tariff packages as selectable tiles, each with a sell price and a months label, and
 * marks one as selected. clickItem stores the chosen position and calls notifyDataSetChanged so
 * visible rows are rebound. getView compares each row's position with that stored value to pick
 * the pressed or unpressed background and the text colors.
 */
package calmeto.com.smartmeret.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.GPRSTariffPackageBean;

import java.util.List;

public class TariffPackageAdapter extends BaseAdapter {
    private Context context;
    private List<GPRSTariffPackageBean> datas;
    /**
     * Starts at 0, so the first package shows as selected until clickItem is called; a value
     * outside the list highlights no tile.
     */
    private int currentPosition;

    public TariffPackageAdapter(Context context, List<GPRSTariffPackageBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public void clickItem(int position) {
        this.currentPosition = position;
        // Rebinding the visible rows is what moves the highlight; without it the previously
        // selected tile would stay marked.
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_tariff, null);
            convertView.setTag(holder);
            holder.moneyTv = convertView.findViewById(R.id.tv_money);
            holder.monthTv = convertView.findViewById(R.id.tv_month);
            holder.moneyTitleTv = convertView.findViewById(R.id.tv_money_title);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GPRSTariffPackageBean tariffPackageBean = datas.get(position);
        // Concatenating with "" passes the price to the String overload of setText.
        holder.moneyTv.setText(tariffPackageBean.sellPrice + "");
        // The months count is followed by a space and the localized mounth string.
        holder.monthTv.setText(tariffPackageBean.months + " " + context.getString(R.string.mounth));
        // Both branches set the background and all three text colors, because a recycled tile may
        // still carry the other state.
        if (currentPosition == position) {
            convertView.setBackgroundResource(R.drawable.bg_btn_tariff_pressed);
            holder.moneyTv.setTextColor(context.getResources().getColor(R.color.lightblue));
            holder.monthTv.setTextColor(context.getResources().getColor(R.color.lightblue));
            holder.moneyTitleTv.setTextColor(context.getResources().getColor(R.color.lightblue));
        } else {
            convertView.setBackgroundResource(R.drawable.bg_btn_tariff_unpressed);
            holder.moneyTv.setTextColor(context.getResources().getColor(R.color.text_color));
            holder.monthTv.setTextColor(context.getResources().getColor(R.color.text_color));
            holder.moneyTitleTv.setTextColor(context.getResources().getColor(R.color.text_color));
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView moneyTv;
        public TextView monthTv;
        public TextView moneyTitleTv;
    }
}
