/*
 * Lists GPRS collectors with a picture, a category label, ccid, pn, activation and expiry dates, a
 * status text, load, and a recharge button. The selectedDatas list is shared with the caller and
 * decides each row's button: items found in it get a disabled button with no listener, and the
 * rest get the shared listener plus their position as a tag. The caller must refresh the adapter
 * after changing either list.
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

public class GPRSCollectorsAdapter extends BaseAdapter{
    private Context context;
    private List<GPRSCollectorBean> datas;
    private List<GPRSCollectorBean> selectedDatas;
    private OnRechargeBtnClickListener listener;


    /**
     * Both lists are kept by reference. selectedDatas must not be null, because getView calls
     * contains on it for every row.
     */
    public GPRSCollectorsAdapter(Context context, List<GPRSCollectorBean> datas , List<GPRSCollectorBean> selectedDatas , OnRechargeBtnClickListener listener){
        this.datas=datas;
        this.context = context;
        this.listener = listener;
        this.selectedDatas = selectedDatas;
    }

    @Override
    public int getCount() {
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
            convertView = View.inflate(context, R.layout.item_gprs_collector, null);
            convertView.setTag(holder);

            holder.collectorIv= (ImageView) convertView.findViewById(R.id.iv_collector);
            holder.collectorCategoryTv= (TextView) convertView.findViewById(R.id.tv_collector_category);
            holder.pnTv= (TextView) convertView.findViewById(R.id.tv_pn);
            holder.adateTv= (TextView) convertView.findViewById(R.id.tv_adate);
            holder.edateTv= (TextView) convertView.findViewById(R.id.tv_edate);
            holder.ccidTv= (TextView) convertView.findViewById(R.id.tv_ccid);
            holder.loadTv= (TextView) convertView.findViewById(R.id.tv_load);
            holder.statusTv= (TextView) convertView.findViewById(R.id.tv_status);
            holder.rechargeTv= (TextView) convertView.findViewById(R.id.tv_recharge);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GPRSCollectorBean collectorBean =datas.get(position) ;

        holder.collectorIv.setImageResource(Utils.pn2CollectorPic(collectorBean.pn,false));
        // The category label is the prefix "GPRS " followed by Utils.pn2name of the pn.
        holder.collectorCategoryTv.setText("GPRS " + Utils.pn2name(collectorBean.pn));
        holder.ccidTv.setText(collectorBean.ccid+"" );
        holder.pnTv.setText(collectorBean.pn);
        // A null activation or expiry date is shown as "--".
        holder.adateTv.setText(collectorBean.adate==null?"--":collectorBean.adate);
        holder.edateTv.setText(collectorBean.edate==null?"--":collectorBean.edate);
        // The status text is looked up by using gprsStatus as an index into the gprs_card_status
        // string array.
        String[] stringArray = context.getResources().getStringArray(R.array.gprs_card_status);
        // Any exception, such as a negative or too-large gprsStatus, falls back to entry 4. For
        // example, gprsStatus 9 with a five-entry array shows entry 4. The fallback itself needs
        // the array to have at least five entries.
        try {
            holder.statusTv.setText(stringArray[collectorBean.gprsStatus] +"");
        }catch (Exception e){
             holder.statusTv.setText(stringArray[4]+"");
        }

        holder.loadTv.setText(collectorBean.load+"");

        // contains relies on GPRSCollectorBean.equals, so a match follows whatever equality that
        // class defines.
        if(selectedDatas.contains(collectorBean)){
            holder.rechargeTv.setEnabled(false);
            // The listener is cleared, not just the button disabled, so a recycled row that was
            // enabled earlier does not keep its old click handler.
            holder.rechargeTv.setOnClickListener(null);
        }else{
            holder.rechargeTv.setEnabled(true);
            // The position tag is refreshed on every bind so the listener reports the row
            // currently shown.
            holder.rechargeTv.setTag(position);
            holder.rechargeTv.setOnClickListener(listener);
        }
        return convertView;
    }


    private static class ViewHolder {
        public ImageView collectorIv;
        public TextView collectorCategoryTv;
        public TextView pnTv;
        public TextView ccidTv;
        public TextView loadTv;
        public TextView adateTv;
        public TextView edateTv;
        public TextView statusTv;
        public TextView rechargeTv;
    }

    /**
     * Subclasses only implement onRechargeBtnClick. onClick casts the tag to Integer, so it relies
     * on getView setting the position tag before attaching this listener.
     */
    public static abstract class OnRechargeBtnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            onRechargeBtnClick((Integer) v.getTag(), v);
        }

        public abstract void onRechargeBtnClick(int index, View v);
    }
}
