/*
 * Lets the user pick a Wi-Fi network from scan results in a dialog. The host supplies results
 * through setWiFiScanResult and reads the chosen name with getSSID, typically in
 * onDialogPositiveClick. Tapping a row checks its radio button and records the entry in
 * selectedWiFiInfo. Refresh asks the listener for new data without closing. Confirm notifies the
 * listener and then dismisses. The listener comes from a host that implements the interface, or
 * from the setter.
 */
package com.calmeto.wificonfig.Link.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.calmeto.wificonfig.Link.bean.WifiListBean;
import com.calmeto.wificonfig.Link.ui.adapter.LinkWiFiAdapter;
import com.calmeto.wificonfig.Link.util.WiFiAdmin;
import com.calmeto.wificonfig.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WiFiListDialogFragment extends DialogFragment {

    public interface WiFiListDialogListener {
        public void onDialogPositiveClick(WiFiListDialogFragment dialog);
        public void onDialogNegativeClick(WiFiListDialogFragment dialog);
        public void onDialogDataRefreshClick();
    }

    private BaseAdapter         wifiAdapter;
    private WiFiListDialogListener mListener;
    private WiFiAdmin           wifiAdmin;
    /**
     * The adapter is built over this same instance, so setWiFiScanResult updates it in place
     * rather than replacing it.
     */
    private List<WifiListBean>               wiFiScanResult = new ArrayList<>();
    /**
     * Null until a row is tapped; getSSID depends on it.
     */
    private WifiListBean                     selectedWiFiInfo;

    public static WiFiListDialogFragment newInstance() {
        Bundle args = new Bundle();
        WiFiListDialogFragment fragment = new WiFiListDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify the hosting activity implements the listener
        if (activity instanceof WiFiListDialogListener) {
            // Unlike MessageDialogFragment, the listener is not cleared when the host lacks the
            // interface, so a listener set earlier is kept.
            mListener = (WiFiListDialogListener) activity;
        }
    }

    public void setWiFiListDialogListener(WiFiListDialogListener listener) {
        mListener = listener;
    }

    public String getSSID() {
        // Returns null when no row has been selected, including after confirm without a choice.
        return selectedWiFiInfo != null ? selectedWiFiInfo.wifiName : null;
    }

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.MessageDialog);
        View layoutView = getActivity().getLayoutInflater().inflate(R.layout.link_fragment_dialog_wifi_list, null);

        ListView wifiListView = (ListView)layoutView.findViewById(R.id.lv_wifi);
        wifiAdmin = new WiFiAdmin(getActivity(), "ROUTER");
        // The adapter shares wiFiScanResult, so results stored before the dialog exists appear
        // once it is built.
        wifiAdapter = new LinkWiFiAdapter(getActivity(), wiFiScanResult);
        wifiListView.setAdapter(wifiAdapter);
        wifiListView.setOnItemClickListener(new ListItemClickListener());

        Button confirmButton = (Button)layoutView.findViewById(R.id.btn_confirm);
        Button refreshButton = (Button)layoutView.findViewById(R.id.btn_refresh);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null) {
                    // The listener runs before dismiss, while selectedWiFiInfo is still readable
                    // through getSSID.
                    mListener.onDialogPositiveClick(WiFiListDialogFragment.this);
                }
                WiFiListDialogFragment.this.dismiss();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh leaves the dialog open; new data is expected back through
                // setWiFiScanResult.
                if (mListener != null) {
                    mListener.onDialogDataRefreshClick();
                }
            }
        });
        dialog.setContentView(layoutView);
        return dialog;
    }

    public void setWiFiScanResult(List<WifiListBean> scanResult) {
        // Null or empty results are ignored, so the previous list stays on screen.
        if (scanResult != null && scanResult.size() > 0) {
            wiFiScanResult.clear();
            wiFiScanResult.addAll(scanResult);
            // The adapter is null before onCreateDialog; the data is still stored and shown once
            // it is created.
            if(wifiAdapter != null) {
                wifiAdapter.notifyDataSetChanged();
            }
        }
    }

    class ListItemClickListener implements AdapterView.OnItemClickListener {


        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                long id) {
            // getChildCount covers only the rows currently on screen. Every visible radio button
            // is unchecked before the tapped one is checked.
            int counts = parent.getChildCount();
            RadioButton rb;
            for (int i = 0; i < counts; i++) {
                View v = parent.getChildAt(i);
                rb = (RadioButton) v.findViewById(R.id.Select_Button);
                rb.setChecked(false);
            }
            rb = (RadioButton)itemView.findViewById(R.id.Select_Button);
            rb.setChecked(true);
            // position indexes the same list the adapter displays, so it maps straight to the
            // tapped entry.
            selectedWiFiInfo = wiFiScanResult.get(position);
        }

    }
}
