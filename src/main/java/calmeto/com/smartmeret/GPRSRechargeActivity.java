/*
 * Shows a paged list of GPRS collectors fetched from the server and lets the user put collectors
 * that share one load value into a cart. It then requests the tariff packages for that load and
 * opens OrderConfirmActivity with the chosen package and the pn of each cart entry. The list, the
 * cart and the package list are held in fields that the adapters also use, so every change is
 * followed by a notifyDataSetChanged call. pageIndex goes up in onLoadMore and goes back down when
 * a page request fails. The window is dimmed while either popup is shown and restored by the
 * popup's dismiss listener.
 */
package calmeto.com.smartmeret;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import calmeto.com.smartmeret.adapter.CartCollectorsAdapter;
import calmeto.com.smartmeret.adapter.GPRSCollectorsAdapter;
import calmeto.com.smartmeret.adapter.TariffPackageAdapter;
import calmeto.com.smartmeret.bean.GPRSCollectorBean;
import calmeto.com.smartmeret.bean.GPRSCollectorRsp;
import calmeto.com.smartmeret.bean.GPRSTariffPackageBean;
import calmeto.com.smartmeret.bean.GPRSTariffPackageRsp;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.utils.Rsp;
import calmeto.com.smartmeret.utils.Utils;
import calmeto.com.smartmeret.view.GPRSCollectorsPopupWindow;
import calmeto.com.smartmeret.view.TariffPackagePopupWindow;
import calmeto.com.smartmeret.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class GPRSRechargeActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
    private static final String ACTION_GPRS_LIST = "queryGprsCollector";
    private static final String ACTION_WEB_GPRS_LIST = "webQueryGprsCollector";
    private static final String ACTION_GPRS_STATUS = "queryGprsCollectorStatus";
    private static final String TAG = GPRSRechargeActivity.class.getSimpleName();
    private View backRl;
    /**
     * Zero-based number of the collector page last requested. Page 0 counts as a full reload, so
     * handleGPRSList clears the list and the cart before adding rows.
     */
    private int pageIndex;
    private GPRSCollectorsAdapter adapter;
    private XListView gprsCollectorsLv;
    private CartCollectorsAdapter cartAdapter;
    private GPRSCollectorsPopupWindow cartListWindow;
    private TariffPackagePopupWindow tariffWindow;

    private ImageView cartIv;
    private TextView selectedCollCountTv;
    private View rechargeTv, rechargeHistoryView;
    /**
     * Total number of collectors the server last reported, used with pageIndex by hasMore to
     * decide whether load-more stays enabled.
     */
    private int totalSize;
    /**
     * Rows in the collector list, given to GPRSCollectorsAdapter by reference, so an in-place
     * change shows only after adapter.notifyDataSetChanged.
     */
    private List<GPRSCollectorBean> datas = new ArrayList<GPRSCollectorBean>();
    /**
     * The cart, used by both the list adapter and the cart adapter. onRechargeBtnClick gives every
     * entry the same load as the first one, and that first load picks the tariff packages.
     */
    private List<GPRSCollectorBean> selectedCollectors = new ArrayList<GPRSCollectorBean>();
    private Dialog loadingDialog;
    private GPRSCollectorBean selectedCollector;
    private String queryAllGPRSCollectorsUrl = "";
    private String tag = "feifei";
    private String queryGPRSPackageUrl = "";
    private TariffPackageAdapter tariffAdapter;
    /**
     * Packages shown in the tariff window and used by tariffAdapter. handleGPRSPackage appends to
     * it, so each request clears it first.
     */
    private List<GPRSTariffPackageBean> tariffPackage = new ArrayList<GPRSTariffPackageBean>();
    /**
     * Package sent to the order screen. It defaults to the first package of the latest response
     * and changes when a row is tapped.
     */
    private GPRSTariffPackageBean selectedPackage;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_gprs_recharge);
    }

    @Override
    protected void init() {
        // initView must run first, because initData sets listeners and adapters on the views and
        // popups created there.
        initView();
        initData();
    }

    private void initView() {
        loadingDialog = new CustomProgressDialog(this, getResources().getString(R.string.loading), R.drawable.frame);
        gprsCollectorsLv = (XListView) findViewById(R.id.xlv_gprs_collectors);
        backRl = findViewById(R.id.rl_back);
        rechargeHistoryView = findViewById(R.id.rl_recharge_records);
        rechargeTv = findViewById(R.id.tv_recharge);
        cartIv = (ImageView) findViewById(R.id.iv_cart);
        selectedCollCountTv = (TextView) findViewById(R.id.tv_collector_count);

        tariffWindow = new TariffPackagePopupWindow(this);
        tariffWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Sets the window back to full opacity after showCartPopWindow or
                // handleGPRSPackage dimmed it to 0.7.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        initCollectorListWindow();
    }

    private void initCollectorListWindow() {
        cartListWindow = new GPRSCollectorsPopupWindow(this);
        cartAdapter = new CartCollectorsAdapter(this, selectedCollectors, new CartCollectorsAdapter.OnDeleteBtnClickListener() {

            @Override
            public void onDeleteBtnClick(int position, View deleteBtn) {
                // position indexes selectedCollectors, the list the cart adapter shows. The notify
                // call updates the counts and closes the popup if the cart is now empty.
                selectedCollectors.remove(position);
                notifyCartCollectorChanged();
            }
        });
        cartListWindow.setOnRechargeBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cleared before the request because the response handler adds to the list rather
                // than replacing it.
                tariffPackage.clear();
                Utils.showDialogSilently(loadingDialog);
                // Uses the first entry's load, which matches every other entry. This relies on the
                // cart being non-empty, since the recharge button is enabled only when it has
                // entries.
                queryGprsRechargeTariffPackage(selectedCollectors.get(0).load);
            }
        });
        cartListWindow.setOnDeleAllBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCollectors.clear();
                notifyCartCollectorChanged();
            }
        });
        cartListWindow.setOnCartViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cartListWindow.dismiss();
            }
        });

        cartListWindow.setAdapter(cartAdapter);
        cartListWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

    }

    /**
     * Brings the count labels, button states and cart images in line with the size of
     * selectedCollectors, so it must follow every change to the cart. An empty cart disables
     * recharge and the cart icon and closes the cart popup. Both adapters are refreshed because
     * both show selectedCollectors.
     */
    private void notifyCartCollectorChanged() {
        cartListWindow.setCollectorCount("" + selectedCollectors.size());
        selectedCollCountTv.setText("" + selectedCollectors.size());
        if (selectedCollectors.size() == 0) {
            rechargeTv.setEnabled(false);
            cartListWindow.setRechargeBtnEnabled(false);
            cartListWindow.dismiss();
            cartListWindow.setCartBg(R.drawable.purchase_cart_no_goods);
            cartIv.setBackgroundResource(R.drawable.purchase_cart_no_goods);
            cartIv.setEnabled(false);
        } else {
            rechargeTv.setEnabled(true);
            cartListWindow.setRechargeBtnEnabled(true);
            cartListWindow.setCartBg(R.drawable.purchase_cart_goods);
            cartIv.setBackgroundResource(R.drawable.purchase_cart_goods);
            cartIv.setEnabled(true);
        }
        cartAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        backRl.setOnClickListener(this);
        rechargeHistoryView.setOnClickListener(this);
        rechargeTv.setOnClickListener(this);
        cartIv.setOnClickListener(this);

        // Pull-to-refresh stays off, and load-more is turned on by handleGPRSList only after a
        // page shows more rows exist.
        gprsCollectorsLv.setPullRefreshEnable(false);
        gprsCollectorsLv.setPullLoadEnable(false);
        gprsCollectorsLv.setXListViewListener(this);
        adapter = new GPRSCollectorsAdapter(this, datas, selectedCollectors, new GPRSCollectorsAdapter.OnRechargeBtnClickListener() {

            @Override
            public void onRechargeBtnClick(int position, View v) {
                selectedCollector = datas.get(position);
                // The first pick is always accepted. A later pick must have the same load as the
                // first entry, otherwise a tip is shown and the cart is left unchanged. For
                // example, with a load 1 collector in the cart, picking a load 2 collector is
                // refused.
                if (selectedCollectors.size() == 0) {
                    selectedCollectors.add(selectedCollector);
                    notifyCartCollectorChanged();
                    return;
                }
                if (selectedCollectors.get(0).load != selectedCollector.load) {
                    Utils.showToast(GPRSRechargeActivity.this, R.string.recharge_load_diff_tip);
                } else {
                    selectedCollectors.add(selectedCollector);
                    notifyCartCollectorChanged();
                }
            }
        });
        tariffAdapter = new TariffPackageAdapter(this, tariffPackage);
        gprsCollectorsLv.setAdapter(adapter);
        tariffWindow.setAdapter(tariffAdapter);

        tariffWindow.setItemOnClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Replaces the default choice made in handleGPRSPackage, and clickItem marks the
                // tapped row in the adapter.
                selectedPackage = tariffPackage.get(position);
                tariffAdapter.clickItem(position);
            }
        });
        tariffWindow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tariff window's confirm action, which hands the current package and cart to
                // the order screen.
                startOrderConfirmActivity();
            }
        });
        // Starts the first page request with pageIndex still 0, so the response clears the list
        // and the cart.
        Utils.showDialogSilently(loadingDialog);
        queryAllGPRSCollectors();
    }

    private void startOrderConfirmActivity() {
        Intent i = new Intent(GPRSRechargeActivity.this, OrderConfirmActivity.class);
        // The extra keys must match the ones OrderConfirmActivity reads. selectedPackage may be
        // null if no package was ever chosen or the last package list was empty.
        i.putExtra("com.calmeto.smartclient.activitys.OrderConfirmActivity.EXTRA_GPRS_PACKAGE", selectedPackage);
        // Only the pn of each collector is sent on, in cart order.
        ArrayList<String> pnList = new ArrayList<String>();
        for (GPRSCollectorBean cg : selectedCollectors) {
            pnList.add(cg.pn);
        }
        i.putStringArrayListExtra("com.calmeto.smartclient.activitys.OrderConfirmActivity.EXTRA_GPRS_COLLECTOR_LIST", pnList);
        startActivity(i);
        // After the order screen starts, the tariff window closes and the cart is emptied, so the
        // cart is empty when the user comes back.
        tariffWindow.dismiss();
        selectedCollectors.clear();
        notifyCartCollectorChanged();
    }

    private void queryAllGPRSCollectors() {
        // Asks for page pageIndex with 10 rows per page. For example, pageIndex 2 asks for the
        // third page. hasMore assumes the same page size.
        queryAllGPRSCollectorsUrl = Utils.venderfomaturl(GPRSRechargeActivity.this,
                Misc.printf2Str("&action=%s&page=%s&pagesize=10", ACTION_WEB_GPRS_LIST, pageIndex));
        Log.e(tag, queryAllGPRSCollectorsUrl);
        OkhttpUtil.okHttpGet(queryAllGPRSCollectorsUrl, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.dimissDialogSilently(loadingDialog);
                gprsCollectorsLv.stopLoadMore();
                // Undoes the increment made in onLoadMore, so the next load-more asks for the same
                // page again. A failed first page keeps pageIndex at 0.
                if (pageIndex > 0) {
                    pageIndex--;
                }
            }

            @Override
            public void onResponse(String response) {
                handleGPRSList(response);
                Log.e(tag, response);
            }
        }, tag);
    }

    private void queryGprsRechargeTariffPackage(int load) {
        queryGPRSPackageUrl = Utils.venderfomaturl(GPRSRechargeActivity.this,
                Misc.printf2Str("&action=queryGprsRechargeTariffPackage&ctype=%s", load));
        Log.e(tag, queryGPRSPackageUrl);
        OkhttpUtil.okHttpGet(queryGPRSPackageUrl, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.dimissDialogSilently(loadingDialog);
                Utils.showToast(GPRSRechargeActivity.this, R.string.gprs_package_handle_fail);
            }

            @Override
            public void onResponse(String response) {
                handleGPRSPackage(response);
                Log.e(tag, response);
            }
        }, tag);
    }

    private void handleGPRSPackage(String response) {
        // The loading dialog is closed first so it goes away whether the response succeeds or not.
        // onFailure closes the dialog itself when the request fails.
        Utils.dimissDialogSilently(loadingDialog);
        Rsp<GPRSTariffPackageRsp> rsp = (Rsp<GPRSTariffPackageRsp>) Misc.json2type(response,
                new TypeToken<Rsp<GPRSTariffPackageRsp>>() {
                }.getType());
        // Only desc equal to "ERR_NONE" counts as success. Any other desc shows the failure toast
        // and no window.
        if (rsp.desc.equals("ERR_NONE")) {
            List<GPRSTariffPackageBean> cpb = rsp.dat.tariffPackage;
            // With a null package list the dialog is already closed, and neither the window nor a
            // toast is shown.
            if (cpb != null) {
                tariffPackage.addAll(cpb);

                // The cart popup is closed first so only the tariff window is showing over the
                // dimmed activity.
                cartListWindow.dismiss();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.7f;
                getWindow().setAttributes(params);
                tariffWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Defaults the choice to the first package, so confirming without a tap still
                // sends a package. When the list is empty, selectedPackage is cleared.
                if (tariffPackage.size() > 0) {
                    selectedPackage = tariffPackage.get(0);
                    tariffAdapter.clickItem(0);
                } else {
                    selectedPackage = null;
                }
                tariffAdapter.notifyDataSetChanged();
            }

        } else {
            Utils.showToast(GPRSRechargeActivity.this, R.string.gprs_package_handle_fail);
        }
    }

    private void handleGPRSList(String response) {
        Utils.dimissDialogSilently(loadingDialog);
        gprsCollectorsLv.stopLoadMore();
        Rsp<GPRSCollectorRsp> rsp = (Rsp<GPRSCollectorRsp>) Misc.json2type(response,
                new TypeToken<Rsp<GPRSCollectorRsp>>() {
                }.getType());
        if (rsp.desc.equals("ERR_NONE")) {
            GPRSCollectorRsp dat = rsp.dat;
            // totalSize is updated from every successful page, so hasMore always uses the latest
            // total.
            totalSize = dat.total;
            List<GPRSCollectorBean> cgs = dat.collector;
            // The cart is cleared together with the rows, since a reload replaces every row the
            // cart entries came from.
            if (pageIndex == 0) {// 刷新
                datas.clear();
                selectedCollectors.clear();
                notifyCartCollectorChanged();
            }
            if (cgs != null) {
                datas.addAll(cgs);

                // Example: with total 25, page 1 gives 25 > 20, so load-more stays on. Page 2
                // gives 25 > 30, which is false, so it turns off.
                if (hasMore(pageIndex, totalSize)) {
                    gprsCollectorsLv.setPullLoadEnable(true);
                } else {
                    gprsCollectorsLv.setPullLoadEnable(false);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            // The no-logger toast is shown only for the first page. A failed later page leaves the
            // rows already shown without comment, and is asked for again on the next load more.
            if (pageIndex == 0) {
                Utils.showToast(GPRSRechargeActivity.this, R.string.no_gprs_datalogger);
            } else {
                pageIndex--;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
        // pageIndex is raised before the request is sent. onFailure and the error branch of
        // handleGPRSList lower it again, so a failed page is asked for again next time.
        if (hasMore(pageIndex, totalSize)) {
            pageIndex++;
            queryAllGPRSCollectors();
        } else {
            gprsCollectorsLv.setPullLoadEnable(false);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        if (v == backRl) {
            finish();
        } else if (v == rechargeHistoryView) {
            startRechargeHistoryAct();
        } else if (v == rechargeTv) {
            // Works like the cart popup's recharge button. It is clickable only when
            // notifyCartCollectorChanged has enabled it for a non-empty cart.
            tariffPackage.clear();
            Utils.showDialogSilently(loadingDialog);
            queryGprsRechargeTariffPackage(selectedCollectors.get(0).load);
        } else if (v == cartIv) {
            showCartPopWindow();
        }
    }

    private void showCartPopWindow() {
        // Dims the activity behind the cart popup. The dismiss listener set in
        // initCollectorListWindow restores it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        cartListWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void setlisteners() {

    }

    private void startRechargeHistoryAct() {
        startActivity(new Intent(this, RechargeHistoryAct.class));
    }

    // pages are requested with a size of 10
    private boolean hasMore(int pageIndex, int total) {
        // True while rows are left beyond the pages fetched so far. For example, total 10 at
        // pageIndex 0 gives 10 > 10, which is false, so no second page is requested.
        return total > (pageIndex + 1) * 10;
    }
}
