/*
 * Adapter over WifiListBean items that inflates a dialog layout holding confirm and refresh
 * buttons as a row. It caches those buttons in a ViewHolder stored in the view's tag, and takes
 * that holder back from the tag when a view is recycled. getCount, getItem and getItemId return 0,
 * null and 0 whatever the list holds.
 */
package com.calmeto.wificonfig.Link.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.calmeto.wificonfig.Link.bean.WifiListBean;
import com.calmeto.wificonfig.R;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {
    private Context context;
    private List<WifiListBean> wiFiScanResult = new ArrayList<>();

    public WifiListAdapter(Context context,List<WifiListBean> lists){
        this.context = context;
        // Replaces the empty list from the field initializer with the caller's list. Passing null
        // leaves the field null.
        this.wiFiScanResult = lists;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.link_fragment_dialog_wifi_list,null,false);
            holder.btnConfirm = (Button) convertView.findViewById(R.id.btn_confirm);
            holder.btnRefresh = (Button) convertView.findViewById(R.id.btn_refresh);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        // An out-of-range index or a null list throws inside the try and is only printed, so the
        // inflated row is still returned.
        try{
            WifiListBean bean = wiFiScanResult.get(i);
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder{
        Button btnConfirm;
        Button btnRefresh;
        ListView wifiListView;

    }
}
