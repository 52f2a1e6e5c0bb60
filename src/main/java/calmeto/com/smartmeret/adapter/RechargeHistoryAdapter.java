/*
 * Shows recharge orders as rows with order time, a prefixed order number, a status label, months,
 * amount, pn and ccid. getView inflates item_recharge_history once per recycled view and caches
 * its TextViews in a static ViewHolder tag, then copies each field of the RechargeOrderBean at
 * that position into them. getCount treats a null list as empty, so the adapter can be built
 * before any orders are loaded.
 */
package calmeto.com.smartmeret.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.RechargeOrderBean;

import java.util.List;

public class RechargeHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<RechargeOrderBean> datas;

    public RechargeHistoryAdapter(Context context, List<RechargeOrderBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // With a null list the count is zero, so the list view requests no rows and getView is not
        // reached.
        return datas == null ? 0 : datas.size();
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
            convertView = View.inflate(context, R.layout.item_recharge_history, null);
            holder = new ViewHolder();
            // Setting the tag before the lookups works because the tag holds the holder object
            // itself, which the following lines fill in.
            convertView.setTag(holder);
            holder.orderTimeTv = convertView.findViewById(R.id.tv_order_time);
            holder.orderNumTv = convertView.findViewById(R.id.tv_order_number);
            holder.rechargeStatusTv = convertView.findViewById(R.id.tv_recharge_status);
            holder.monthTv = convertView.findViewById(R.id.tv_recharge_month);
            holder.moneyTv = convertView.findViewById(R.id.tv_recharge_money);
            holder.pnTv = convertView.findViewById(R.id.tv_recharge_pn);
            holder.ccidTv = convertView.findViewById(R.id.tv_recharge_ccid);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RechargeOrderBean rechargeOrderBean = datas.get(position);
        String orderTime = rechargeOrderBean.gts;
        String orderNumber = rechargeOrderBean.orderno;
        // The status code indexes the recharge_status string array, so it must lie from 0 to the
        // array length minus one; status 1, for example, shows the array's second entry.
        String status = context.getResources().getStringArray(R.array.recharge_status)[rechargeOrderBean.status];
        // months is turned into text by concatenation, while amount, pn and ccid are already
        // Strings and shown as they are.
        String month = rechargeOrderBean.months + "";
        String rechargeMoney = rechargeOrderBean.amount;
        String pn = rechargeOrderBean.pn;
        String ccid = rechargeOrderBean.ccid;

        holder.orderTimeTv.setText(orderTime);
        // The localized order_no label is prefixed directly, with no separator added here.
        holder.orderNumTv.setText(context.getString(R.string.order_no) + orderNumber);
        holder.rechargeStatusTv.setText(status);
        holder.monthTv.setText(month);
        holder.moneyTv.setText(rechargeMoney);
        holder.pnTv.setText(pn);
        holder.ccidTv.setText(ccid);
        return convertView;
    }

    /**
     * Static, so the holder keeps no reference to the adapter.
     */
    private static class ViewHolder {
        private TextView orderTimeTv;
        private TextView orderNumTv;
        private TextView rechargeStatusTv;
        private TextView monthTv;
        private TextView moneyTv;
        private TextView pnTv;
        private TextView ccidTv;
    }
}
