/*
 * Shows scanned WiFi networks in a popup list, with one radio button per row, a confirm button and
 * a refresh button. Tapping a row checks its radio button and records that network. Confirm
 * notifies the listener, which can read getSsid, and then closes the popup. Refresh only asks the
 * listener for new results, and these are shown after they are passed to setWiFiScanResult, which
 * refills the list the adapter already holds.
 */
package com.calmeto.wificonfig.Link.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import androidx.annotation.NonNull;

import com.calmeto.wificonfig.Link.bean.WifiListBean;
import com.calmeto.wificonfig.Link.ui.adapter.LinkWiFiAdapter;
import com.calmeto.wificonfig.Link.util.WiFiAdmin;
import com.calmeto.wificonfig.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Des: WiFi 列表对话框
 */
public class WifiListPopupWindow extends PopupWindow {
    private Context context;

    private WiFiListDialogListener listener;
    /**
     * Starts empty so the adapter never gets null; a non-null list from the caller is used as the
     * same object, not copied.
     */
    private List<WifiListBean> wiFiScanResult =new ArrayList<>();
    private BaseAdapter wifiAdapter; //wifi选择列表的适配器
    private WifiListBean selectedWiFiInfo;


    private WiFiAdmin wifiAdmin;

    // 获得视图
    private Button btnConfirm;
    private Button btnRefresh;
    private ListView wifiLv;
    private View viewTop;
    private View parentView;

    public WifiListPopupWindow(@NonNull Context context,List<WifiListBean>  wiFiScanResult,
                               WiFiListDialogListener listener) {
        super(context);
        this.context = context;

        this.listener = listener;
        if (wiFiScanResult != null){
            this.wiFiScanResult = wiFiScanResult;
        }
        // Width is 8/11 of the screen in integer steps, e.g. 1080 px gives 1080 / 11 = 98, then 98
        // * 8 = 784 px.
        setWidth(context.getResources().getDisplayMetrics().widthPixels / 11 * 8);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);//设置PopupWindow的高度
        initView();
    }
    private void initView() {
        parentView= LayoutInflater.from(context).inflate(R.layout.link_fragment_dialog_wifi_list, null);
        setContentView(parentView);
        wifiLv = (ListView)parentView.findViewById(R.id.lv_wifi);
        btnConfirm = (Button) parentView.findViewById(R.id.btn_confirm);
        btnRefresh = (Button) parentView.findViewById(R.id.btn_refresh);
        wifiAdmin = new WiFiAdmin(context, "ROUTER");
         wifiAdapter= new LinkWiFiAdapter(context, wiFiScanResult);
        wifiLv.setAdapter(wifiAdapter);
        wifiLv.setOnItemClickListener(new ListItemClickListener());
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener is called before dismiss, so it can still read getSsid while
                    // handling the confirm.
                    listener.onDialogPositiveClick(WifiListPopupWindow.this);
                }
                dismiss();
            }
        });
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    // The popup stays open; the list changes only when setWiFiScanResult is later
                    // called.
                    listener.onDialogDataRefreshClick();
                }
            }
        });
    }

    public String getSsid(){
        if (selectedWiFiInfo!=null)
        return selectedWiFiInfo.wifiName;
        // Null until a row has been tapped.
        return null;
    }



    public void setWiFiScanResult(List<WifiListBean> wiFiScanResult) {
        // Null or empty results are ignored, so the previous list stays visible.
        if (wiFiScanResult!=null && wiFiScanResult.size()>0){
            // Refilled in place because the adapter was given this same list object; replacing the
            // field would leave the adapter showing the old list.
            this.wiFiScanResult.clear();
            this.wiFiScanResult.addAll(wiFiScanResult);
            if (wifiAdapter!=null) wifiAdapter.notifyDataSetChanged();
        }
    }


    class ListItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Only the child views currently on screen are unchecked before the tapped row is
            // checked.
            for (int i = 0; i < parent.getChildCount(); i++) {
                ((RadioButton) (parent.getChildAt(i)).findViewById(R.id.Select_Button)).setChecked(false);
            }
            ((RadioButton) view.findViewById(R.id.Select_Button)).setChecked(true);
            // The position indexes the same list the adapter displays.
            selectedWiFiInfo = wiFiScanResult.get(position);
        }
    }

    /**
     * 定义实现该对话框的活动对象必须实现的接口
     */
    public interface WiFiListDialogListener {
        public void onDialogPositiveClick(WifiListPopupWindow dialog);
        public void onDialogNegativeClick(WifiListPopupWindow dialog);
        public void onDialogDataRefreshClick();
    }
}
