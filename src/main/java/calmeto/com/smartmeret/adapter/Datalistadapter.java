/*
 * Shows a two-column list of DataDetailHistoryBean.DataDetail entries, with getTitle in the key
 * view and getValue in the value view. Rows are recycled through the ViewHolder kept in each row's
 * tag, and the backing list stays owned by the caller.
 */
package calmeto.com.smartmeret.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.DataDetailHistoryBean;

import java.util.List;

public class Datalistadapter extends BaseAdapter {
    private List<DataDetailHistoryBean.DataDetail> data;
    private Context context;

    /**
     * The list is stored by reference and not copied. A null list throws on the first getCount.
     */
    public Datalistadapter(List<DataDetailHistoryBean.DataDetail> workdata,Context context){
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
            convertView = LayoutInflater.from(context).inflate(R.layout.datalist_item, null);
            holder.key= (TextView) convertView.findViewById(R.id.key_tv);
            holder.value= (TextView) convertView.findViewById(R.id.value_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
       DataDetailHistoryBean.DataDetail bea=data.get(position);
        // A null entry is skipped, which leaves a recycled row showing its previous key and value.
        if (null!=bea){
        holder.value.setText(bea.getValue());
        holder.key.setText(bea.getTitle());
        }
        return convertView;
    }


    class ViewHolder {
        TextView key , value;
    }
}
