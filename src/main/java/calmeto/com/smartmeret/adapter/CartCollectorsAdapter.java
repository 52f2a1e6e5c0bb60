/*
 * Lists the GPRS collectors in a cart, each row showing a picture, its pn and a delete image.
 * Every delete image carries its row position as a tag and shares one OnDeleteBtnClickListener.
 * That listener unboxes the tag and hands the index to the subclass, so the caller does the
 * removal and then refreshes the adapter.
 */
package calmeto.com.smartmeret.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.GPRSCollectorBean;
import calmeto.com.smartmeret.utils.Utils;

import java.util.List;

public class CartCollectorsAdapter extends BaseAdapter{
    private Context context;
    private List<GPRSCollectorBean> datas;
    private OnDeleteBtnClickListener listener;


    public CartCollectorsAdapter(Context context, List<GPRSCollectorBean> datas, OnDeleteBtnClickListener listener){
        this.context = context;
        this.listener = listener;
        this.datas=datas;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list here, but getItem and getView have no such guard.
        if (null==datas) return 0;
        return datas.size();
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
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_cart_collector, null);
            // Setting the tag before the fields are filled is harmless, because the tag holds the
            // same holder object that is filled next.
            convertView.setTag(holder);
            holder.collectorIv= (ImageView) convertView.findViewById(R.id.iv_collector);
            holder.pnTv= (TextView) convertView.findViewById(R.id.tv_pn);
            holder.deleteIv= (ImageView) convertView.findViewById(R.id.iv_delete);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GPRSCollectorBean CollectorBean =datas.get(position) ;

        // The picture is chosen by Utils.pn2CollectorPic from the pn, with false passed as its
        // second argument.
        holder.collectorIv.setImageResource(Utils.pn2CollectorPic(CollectorBean.pn, false));
        holder.pnTv.setText(CollectorBean.pn);
        // The position tag is reset on every bind. Without this, a recycled delete image would
        // report the row it was first inflated for instead of the row it now shows.
        holder.deleteIv.setTag(position);
        holder.deleteIv.setOnClickListener(listener);
        return convertView;
    }


    private static class ViewHolder {
        public ImageView collectorIv;
        public TextView pnTv;
        public ImageView deleteIv;
    }

    /**
     * Subclasses only implement onDeleteBtnClick. onClick casts the view tag to Integer, so this
     * listener must only be attached to views whose tag holds a position, as getView does.
     */
    public static abstract class OnDeleteBtnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            onDeleteBtnClick((Integer) v.getTag(), v);
        }

        public abstract void onDeleteBtnClick(int index, View v);
    }


}
