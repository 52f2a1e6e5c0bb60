/*
 * Binds the root entries of a Protocol to RecyclerView rows, each showing a localized title and
 * either a subtitle value or a next arrow. The title comes from the entry's ProTitle, in the zh_cn
 * or en_us variant chosen by Utils.isZh, and falls back to the base text when that variant is
 * empty. The isShowValue flag is fixed at construction. It decides whether rows show the subtitle,
 * or an empty value with the arrow made visible.
 */
package com.calmeto.wificonfig.Link.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.wificonfig.Link.bean.ProRoot;
import com.calmeto.wificonfig.Link.bean.ProTitle;
import com.calmeto.wificonfig.Link.bean.Protocol;
import com.calmeto.wificonfig.Link.util.Utils;
import com.calmeto.wificonfig.R;

public class ProAdapter extends RecyclerView.Adapter<ProAdapter.ViewHolder> {
    private Context context;
    private Protocol protocol;
    /**
     * Defaults to true, so the two-argument constructor shows subtitles.
     */
    private boolean isShowValue = true;

    public ProAdapter(Context context,Protocol protocol){
        this.context = context;
        this.protocol = protocol;
    }

    public ProAdapter(Context context,Protocol protocol,boolean isShowValue){
        this.context = context;
        this.protocol = protocol;
        this.isShowValue = isShowValue;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.link_device_info_list_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each element of getRoot is cast to ProRoot, so all elements must be ProRoot instances. A
        // null entry returns early and leaves the row's views as they were.
        ProRoot proRoot = (ProRoot) protocol.getRoot().get(position);
        if(proRoot == null){
            return ;
        }
        ProTitle title = proRoot.getTitle();
        String titleStr = null;
        // A result of 0 selects the zh_cn text; any other value selects en_us.
        int isZh = Utils.isZh(context);
        if(isZh == 0){
            titleStr = TextUtils.isEmpty(title.getZh_cn()) ? title.getBase() : title.getZh_cn();
        }else {
            titleStr = TextUtils.isEmpty(title.getEn_us()) ? title.getBase() : title.getEn_us();
        }

        if (!isShowValue){
            holder.nextIv.setVisibility(View.VISIBLE);
        }
        holder.title.setText(titleStr);
        // When isShowValue is false, the value text is set to empty.
        holder.value.setText(isShowValue ? proRoot.getSubTitle() : "");
    }

    @Override
    public int getItemCount() {
        // A null protocol gives zero rows.
        return protocol == null ? 0 : protocol.getRoot().size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
         TextView title;
         TextView value;
         ImageView nextIv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.device_info_list_item_key);
            value = itemView.findViewById(R.id.device_info_list_item_value);
            nextIv = itemView.findViewById(R.id.iv_listview_next);
        }
    }
}
