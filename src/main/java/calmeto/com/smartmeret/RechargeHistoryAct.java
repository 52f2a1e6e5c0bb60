/*
 * Pages through recharge orders with XListView's load-more. init shows the loading dialog and asks
 * for page 0; each onLoadMore raises pageIndex and asks for the next page. handleHistory then
 * appends the rows and decides whether more pages exist. pageIndex and totalSize are shared by the
 * request, its callbacks and the list listener, and a failed page is undone by lowering pageIndex
 * so the same page is asked for again.
 */
package calmeto.com.smartmeret;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import calmeto.com.smartmeret.adapter.RechargeHistoryAdapter;
import calmeto.com.smartmeret.bean.RechargeHistoryRsp;
import calmeto.com.smartmeret.bean.RechargeOrderBean;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.utils.Rsp;
import calmeto.com.smartmeret.utils.Utils;
import calmeto.com.smartmeret.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Lists the GPRS recharge orders of the account page by page (10 a page), newest first, with
 * their pay status.
 */
public class RechargeHistoryAct extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
    private static final String ACTION_RECHARGE_HISTORY = "queryGprsRechargeHistory";
    private String tag = "rechargeHistory";
    private View backRl, noRecordTv;
    private XListView historyLv;
    private RechargeHistoryAdapter adapter;
    private Dialog loadingDialog;
    private List<RechargeOrderBean> datas = new ArrayList<RechargeOrderBean>();
    /**
     * Zero-based page sent as the page parameter; it counts up only in onLoadMore.
     */
    private int pageIndex;
    /**
     * Order count reported by the server, used to decide whether another page of 10 remains.
     */
    private int totalSize;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_recharge_history);
    }

    @Override
    protected void init() {
        loadingDialog = new CustomProgressDialog(this, getResources().getString(R.string.loading), R.drawable.frame);
        backRl = findViewById(R.id.rl_back);
        noRecordTv = findViewById(R.id.tv_no_record);
        historyLv = findViewById(R.id.xlv_recharge_history);
        // Pull refresh is never used, and load-more stays off until a reply shows there is more
        // than one page.
        historyLv.setPullRefreshEnable(false);
        historyLv.setPullLoadEnable(false);
        historyLv.setXListViewListener(this);
        adapter = new RechargeHistoryAdapter(this, datas);
        historyLv.setAdapter(adapter);
        backRl.setOnClickListener(this);
        Utils.showDialogSilently(loadingDialog);
        queryHistory();
    }

    @Override
    protected void setlisteners() {

    }

    private void queryHistory() {
        String url = Utils.venderfomaturl(this,
                Misc.printf2Str("&action=%s&page=%s&pagesize=10", ACTION_RECHARGE_HISTORY, pageIndex));
        Log.e(tag, url);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.dimissDialogSilently(loadingDialog);
                historyLv.stopLoadMore();
                // The page raised by onLoadMore is rolled back so the next pull asks for it again;
                // page 0 is never lowered.
                if (pageIndex > 0) {
                    pageIndex--;
                }
            }

            @Override
            public void onResponse(String response) {
                handleHistory(response);
            }
        }, tag);
    }

    private void handleHistory(String response) {
        // The dialog and the load-more footer are stopped on every reply, good or bad.
        Utils.dimissDialogSilently(loadingDialog);
        historyLv.stopLoadMore();
        Rsp<RechargeHistoryRsp> rsp = Misc.json2type(response, new TypeToken<Rsp<RechargeHistoryRsp>>() {
        }.getType());
        if ("ERR_NONE".equals(rsp.desc) && rsp.dat != null) {
            totalSize = rsp.dat.total;
            // Page 0 replaces the list, and later pages append to it.
            if (pageIndex == 0) {
                datas.clear();
            }
            if (rsp.dat.order != null) {
                datas.addAll(rsp.dat.order);
            }
            // XListView asks for the next page only while load-more is on.
            historyLv.setPullLoadEnable(totalSize > (pageIndex + 1) * 10);
            adapter.notifyDataSetChanged();
        } else if (pageIndex > 0) {
            pageIndex--;
        }
        // The empty text follows the list after every reply, so it also shows when page 0 returned
        // no orders.
        noRecordTv.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        queryHistory();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        if (v == backRl) {
            finish();
        }
    }
}
