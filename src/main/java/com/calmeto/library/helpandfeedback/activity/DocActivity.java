/*
 * Shows help documents in one of two modes, chosen by the IS_DOC extra: a paged, searchable online
 * manual list, or a professional-advisory list of the documents of one document type. In manual
 * mode, queryOnlineDocList appends each fetched page of ten to docOnlineList, and the search box,
 * pull-to-refresh and load-more each reset or advance page before calling it. In advisory mode,
 * queryDocTypeList finds the id of the type whose name matches a string resource, and its onAfter
 * then calls queryAdvisoryList, which appends that type's documents to advisoryList. Tapping a row
 * opens a detail or link screen, and the advisory and submit buttons open AdvisoryActivity with
 * the user info.
 */
package com.calmeto.library.helpandfeedback.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calmeto.library.helpandfeedback.NetUtils;
import com.calmeto.library.helpandfeedback.R;
import com.calmeto.library.helpandfeedback.adapter.CommonRecDivider;
import com.calmeto.library.helpandfeedback.adapter.DocExpandRecyclerAdapter;
import com.calmeto.library.helpandfeedback.adapter.QuickAdapter;
import com.calmeto.wificonfig.Link.service.RecyclerViewClickListener;
import com.calmeto.library.helpandfeedback.bean.DocAdvisoryListBean;
import com.calmeto.library.helpandfeedback.bean.DocBean;
import com.calmeto.library.helpandfeedback.bean.DocChildBean;
import com.calmeto.library.helpandfeedback.bean.DocOnlineListBean;
import com.calmeto.library.helpandfeedback.bean.DocTypeListBean;
import com.calmeto.library.helpandfeedback.bean.QuestionTypeBean;
import com.calmeto.library.helpandfeedback.bean.UserInfo;
import com.calmeto.library.helpandfeedback.custom.EmoticonsFilter;
import com.calmeto.library.helpandfeedback.net.DocListCallback;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.bean.Rsp;
import com.calmeto.library.helpandfeedback.net.ServerJsonGenericsCallback;
import calmeto.com.smartmeret.utils.KeyBoardUtils;
import com.calmeto.wificonfig.Link.util.L;
import com.calmeto.library.helpandfeedback.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hgdendi.expandablerecycleradapter.BaseExpandableRecyclerViewAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class DocActivity extends MyBaseActivity {

    /**
     * Bundle keys for the screens opened from here. PARAM_LINK carries a DocBean parcel to
     * DocDetailActivity but a URL string to DocLinkActivity. PARAM_USER carries the user only to
     * DocDetailActivity; the other targets receive it under "USER_FEED_BACK".
     */
    public static final String PARAM_LINK = "paramLink";
    public static final String PARAM_USER = "PARAM_USER";

    /**
     * Read from the "USER_FEED_BACK" extra in initData and passed on to every screen this one
     * opens; stays null when the intent has no extras.
     */
    private UserInfo userInfo;

    /**
     * Mode flag from the "IS_DOC" extra, false when absent: true selects the online manual, false
     * the professional advisory list. It decides which list and adapter initData creates, so only
     * the fields of the chosen mode are non-null.
     */
    boolean isDoc = false;

    @BindView(R.id.title_center_tv)
    TextView titleTv;

    @BindView(R.id.doc_search_et)
    EditText searchEt;

    @BindView(R.id.advisory_btn)
    Button advisoryBtn;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.advisory_tv_tips)
    TextView advisoryTipsTv;

    @BindView(R.id.submit_tv)
    TextView submitTv;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    /**
     * Online-manual rows shown by onLineAdapter. Created only in manual mode and grown one page at
     * a time, so it must be cleared whenever page goes back to 0.
     */
    private List<DocBean> docOnlineList;
    QuickAdapter onLineAdapter;

    /**
     * Advisory rows shown by advisoryAdapter, created only in advisory mode. queryAdvisoryList
     * appends to it, so a refresh clears it first.
     */
    private List<DocChildBean> advisoryList;
    QuickAdapter advisoryAdapter;

    /**
     * Groups for the expandable adapter; queryOnlineDocList1 walks them by docIndex to fill each
     * group's children.
     */
    private List<QuestionTypeBean> proAdvisoryList;
    DocExpandRecyclerAdapter proAdvisoryAdapter;

    /**
     * total is the server's totalElements from the last list response; page is the zero-based
     * pageNum sent with pageSize 10.
     */
    private int total = 0;
    private int page = 0;
    /**
     * Id of the document type that matches R.string.pro_advisory_type. 0 means not found yet, and
     * queryAdvisoryList then does nothing; the last value is kept across refreshes when a later
     * type list has no match.
     */
    private int proAdvisoryId = 0;

    /**
     * Index into proAdvisoryList of the group whose documents queryOnlineDocList1 is loading;
     * reset to 0 on an advisory refresh.
     */
    private int docIndex = 0;

    @Override
    protected int initLayout() {
        return R.layout.activity_doc_layout;
    }

    @Override
    protected void initImmersionBar() {
        setInitImmersionBar(userInfo);
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                userInfo = bundle.getParcelable("USER_FEED_BACK");
                isDoc = bundle.getBoolean("IS_DOC", false);
            }
        }

        searchEt.setFilters(new InputFilter[]{new EmoticonsFilter()});//不支持表情
        // The tips text and submit link appear in manual mode, the advisory button in advisory
        // mode; both paths open AdvisoryActivity.
        if (!isDoc) {
            advisoryTipsTv.setVisibility(View.GONE);
            submitTv.setVisibility(View.GONE);
            advisoryBtn.setVisibility(View.VISIBLE);
        } else {
            advisoryTipsTv.setVisibility(View.VISIBLE);
            submitTv.setVisibility(View.VISIBLE);
            advisoryBtn.setVisibility(View.GONE);
        }

        searchEt.setVisibility(isDoc ? View.VISIBLE : View.GONE);

        // The refresh listeners only run on user gestures, so by then the list and adapter of the
        // current mode, created just below, exist.
        initRefreshAction();

        if (isDoc) {
            //在线手册
            initOnlineData();
            titleTv.setText(R.string.online_doc);
            // null means no title filter, so the first page of all documents is fetched.
            queryOnlineDocList(null);
        } else {
            //专业咨询
            initProAdvisoryData();
            // The advisory list is not paged, so load-more starts off; queryDocTypeList may turn
            // it back on from the type count.
            refreshLayout.setEnableLoadMore(false);

            titleTv.setText(R.string.pro_advisory);
            // Its onAfter goes on to call queryAdvisoryList, so this one call runs both requests
            // in sequence.
            queryDocTypeList();
        }

        DocActivity activity = this;
        // Only the search action is handled; returning false leaves other editor actions to
        // default handling. The box is visible only in manual mode, the mode that creates
        // docOnlineList and onLineAdapter.
        searchEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyBoardUtils.closeKeybord(activity);
                String content = activity.searchEt.getText().toString().trim();

                // A search starts from the first page and an empty list, because
                // queryOnlineDocList appends results rather than replacing them.
                activity.page = 0;
                activity.docOnlineList.clear();
                activity.onLineAdapter.notifyDataSetChanged();

                activity.queryOnlineDocList(content);
                return true;
            }
            return false;
        });
    }

    /**
     * submit_tv and advisory_btn both open AdvisoryActivity; only one of them is visible in each
     * mode.
     */
    @OnClick({R.id.back, R.id.submit_tv, R.id.advisory_btn})
    public void setOnClickListener(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.submit_tv) {
            startActivity();
        } else if (id == R.id.advisory_btn) {
            startActivity();
        }
    }

    /**
     * Pull-to-refresh reloads the current mode from its first page; load-more only advances the
     * manual list.
     */
    private void initRefreshAction() {
        refreshLayout.setEnableRefresh(true);

        DocActivity activity = this;
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            if (activity.isDoc) {
                // The search text is kept, so a refresh repeats the current search from page 0.
                activity.page = 0;
                activity.docOnlineList.clear();
                activity.onLineAdapter.notifyDataSetChanged();
                activity.queryOnlineDocList(activity.searchEt.getText().toString().trim());
            } else {
                // Clearing advisoryList before running the type query again stops
                // queryAdvisoryList from appending a second copy of the same documents.
                activity.docIndex = 0;
                activity.page = 0;
                activity.advisoryList.clear();
                activity.advisoryAdapter.notifyDataSetChanged();
                activity.queryDocTypeList();
            }

            // finishRefresh(2000) closes the indicator after a 2000 ms delay, whatever state the
            // request is in.
            refreshLayout.finishRefresh(2000);
        });

        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (activity.isDoc) {
                // page is raised before the request, so the call with page 2 asks for the third
                // block of ten, which queryOnlineDocList appends.
                activity.page++;
                activity.queryOnlineDocList(activity.searchEt.getText().toString().trim());
            }

            // In advisory mode nothing is loaded; the indicator is just closed after the delay.
            refreshLayout.finishLoadMore(2000);
        });
    }

    /**
     * Sets up advisory mode. The flat advisoryAdapter is the one attached to the RecyclerView,
     * while proAdvisoryAdapter is built over proAdvisoryList and given a child-click listener.
     */
    private void initProAdvisoryData() {

        advisoryList = new ArrayList<>();
        advisoryAdapter = new QuickAdapter<DocChildBean>(advisoryList) {

            @Override
            public int getLayoutId(int position) {
                return R.layout.item_help_feedback;
            }

            @Override
            public void convert(VH vh, DocChildBean data, int position) {
                vh.setText(R.id.title_tv, data.title);
            }
        };

        // The listener maps a tap to a position in advisoryList. Any exception, for example from
        // an out-of-range position, is printed and the tap is ignored.
        recyclerView.addOnItemTouchListener(new RecyclerViewClickListener(mContext, recyclerView, new RecyclerViewClickListener.OnItem2ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    //跳转详情页面
                    DocChildBean bean = advisoryList.get(position);

                    Bundle bundle = new Bundle();
                    // DocLinkActivity receives the URL string, whereas the manual list passes the
                    // whole DocBean.
                    bundle.putString(PARAM_LINK, bean.url);
                    bundle.putParcelable("USER_FEED_BACK", userInfo);

                    startActivity(DocLinkActivity.class, bundle);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        proAdvisoryList = new ArrayList<>();
        proAdvisoryAdapter = new DocExpandRecyclerAdapter(mContext, proAdvisoryList);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new CommonRecDivider(mContext, 1));
        // Rows come from advisoryList, so queryAdvisoryList must notify advisoryAdapter after each
        // append.
        recyclerView.setAdapter(advisoryAdapter);
        proAdvisoryAdapter.setListener(new BaseExpandableRecyclerViewAdapter.ExpandableRecyclerViewOnClickListener<QuestionTypeBean, DocChildBean>() {
            @Override
            public void onGroupClicked(QuestionTypeBean groupItem) {

            }

            @Override
            public boolean onGroupLongClicked(QuestionTypeBean groupItem) {
                return false;
            }

            @Override
            public boolean onInterceptGroupExpandEvent(QuestionTypeBean groupItem, boolean isExpand) {
                return false;
            }

            // Opens the document URL only when it is non-empty. A failure reading childItem.url,
            // such as a null child, leaves url null, so nothing opens.
            @Override
            public void onChildClicked(QuestionTypeBean groupItem, DocChildBean childItem) {
                String url = null;
                try {
                    url = childItem.url;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(url)) {
                    Bundle bundle = new Bundle();
                    bundle.putString(PARAM_LINK, url);
                    bundle.putParcelable("USER_FEED_BACK", userInfo);
                    startActivity(DocLinkActivity.class, bundle);
                }
            }
        });
    }

    /**
     * Sets up manual mode over docOnlineList; taps open DocDetailActivity for the tapped DocBean.
     */
    private void initOnlineData() {
        docOnlineList = new ArrayList<>();
        onLineAdapter = new QuickAdapter<DocBean>(docOnlineList) {
            @Override
            public int getLayoutId(int position) {
                return R.layout.item_help_feedback;
            }

            @Override
            public void convert(VH vh, DocBean data, int position) {
                vh.setText(R.id.title_tv, data.title);
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new CommonRecDivider(mContext, 1));
        recyclerView.setAdapter(onLineAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerViewClickListener(mContext, recyclerView, new RecyclerViewClickListener.OnItem2ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    //跳转详情页面
                    DocBean bean = docOnlineList.get(position);

                    Bundle bundle = new Bundle();
                    // The whole DocBean is passed as a parcel under PARAM_LINK, and the user under
                    // PARAM_USER rather than "USER_FEED_BACK".
                    bundle.putParcelable(PARAM_LINK, bean);
                    bundle.putParcelable(PARAM_USER, userInfo);

                    startActivity(DocDetailActivity.class, bundle);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Fetches one page of ten document types only to find the professional-advisory type id; the
     * type list itself is not shown. Only the types on the requested page are searched for the
     * matching name.
     */
    private void queryDocTypeList() {
        final String basicUrl = "&action=documentType/listpage&pageNum=%s&pageSize=10";
        // page fills the pageNum placeholder, and NetUtils.getCFBUrlQuery turns the fragment into
        // the URL that is requested.
        String combinedUrl = Misc.printf2Str(basicUrl, page);
        String url = NetUtils.getCFBUrlQuery(mContext, combinedUrl);
        L.d(url);

        DocActivity activity = this;
        OkHttpUtils.get().url(url)
                .build()
                .execute(new ServerJsonGenericsCallback<DocTypeListBean>() {
                             @Override
                             public void onBefore(Request request, int id) {
                                 super.onBefore(request, id);
                                 // Shown here and dismissed in onAfter, so the dialog spans the
                                 // whole request.
                                 Utils.showDialog(activity.baseDialog);
                             }

                             @Override
                             public void onAfter(int id) {
                                 super.onAfter(id);
                                 Utils.dismissDialog(activity.baseDialog);

                                 // onAfter ends the request even when it fails, so the advisory
                                 // query always follows it. queryAdvisoryList then returns at once
                                 // if proAdvisoryId is still 0.
                                 activity.queryAdvisoryList();
                             }

                             @Override
                             public void onServerRspSuccess(DocTypeListBean rsp) {
                                 if (rsp != null) {
                                     if (!activity.isDoc) {
                                         if (rsp.dat != null) {
                                             total = rsp.dat.totalElements;

                                             // Load-more is turned off once the pages fetched so
                                             // far cover total. With total 20, page 0 gives 10 <
                                             // 20, so it stays on; page 1 gives 20 >= 20, so it is
                                             // turned off.
                                             if ((page + 1) * 10 >= total) {
                                                 refreshLayout.setEnableLoadMore(false);
                                             } else {
                                                 refreshLayout.setEnableLoadMore(true);
                                             }

                                             List<QuestionTypeBean> datList = rsp.dat.list;
                                             if (datList != null) {
                                                 // Types are matched by their displayed name against
                                                 // a localized string, and the first match wins.
                                                 String proAdvisoryType = activity.mContext.getResources().getString(R.string.pro_advisory_type);
                                                 for (int i = 0; i < datList.size(); i++) {
                                                     QuestionTypeBean bean = datList.get(i);
                                                     if (proAdvisoryType.equals(bean.typeName)) {
                                                         proAdvisoryId = bean.id;
                                                         break;
                                                     }
                                                 }
                                             }
                                         }
                                     }
                                 }
                             }

                             @Override
                             public void onServerRspException(Rsp errRsp) {

                             }

                             @Override
                             public void onError(Call call, Exception e, int id) {

                             }
                         }
                );
    }

    /**
     * Fetches one page of ten online documents, optionally filtered by title, and appends it to
     * docOnlineList; callers reset page and clear the list before a fresh search.
     */
    private void queryOnlineDocList(String title) {
        final String basicUrl = "&action=document/listpage&pageNum=%s&pageSize=10";
        String url = Misc.printf2Str(basicUrl, page);
        // TextUtils.isEmpty treats null and "" alike, so both mean no filter; otherwise the
        // URL-encoded title is added as a title parameter.
        if (!TextUtils.isEmpty(title)) {
            String value = Misc.printf2Str("%s&title=%s", url, Utils.getValueUrlEncode(title));
            url = value;
        }

        String combinedUrl = NetUtils.getCFBUrlQuery(mContext, url);
        DocActivity activity = this;

        Log.i("103020", "onResponse: url = " + combinedUrl);
        OkHttpUtils.get().url(combinedUrl)
                .build()
                .execute(new StringCallback() {
                             @Override
                             public void onBefore(Request request, int id) {
                                 super.onBefore(request, id);
                                 Utils.showDialog(activity.baseDialog);
                             }

                             @Override
                             public void onAfter(int id) {
                                 super.onAfter(id);
                                 Utils.dismissDialog(activity.baseDialog);
                             }

                             @Override
                             public void onError(Call call, Exception e, int id) {
                                 // Errors are only logged; the list and the load-more state stay
                                 // as they were.
                                 Log.i("103020", "onError: e = " + e.toString());
                             }

                             @Override
                             public void onResponse(String response, int id) {
                                 Log.i("103020", "onResponse: response = " + response);

                                 // Gson throws JsonSyntaxException on malformed JSON; it is caught
                                 // here, as in queryAdvisoryList.
                                 DocOnlineListBean docOnlineListBean = null;
                                 try {
                                     docOnlineListBean = new Gson().fromJson(response,DocOnlineListBean.class);
                                 } catch (JsonSyntaxException e) {
                                     e.printStackTrace();
                                 }
                                 if(docOnlineListBean != null){
                                     if(docOnlineListBean.dat != null){
                                         total = docOnlineListBean.dat.totalElements;

                                         // Load-more stays on while the fetched pages do not pass
                                         // total. With total 25: page 0 gives 10 and page 1 gives
                                         // 20, both on; page 2 gives 30 and turns it off. With
                                         // total 20, page 1 gives 20 <= 20, so it stays on and one
                                         // more page can be requested.
                                         if((page + 1) * 10 <= total){
                                             refreshLayout.setEnableLoadMore(true);
                                         }else{
                                             refreshLayout.setEnableLoadMore(false);
                                         }

                                         List<DocBean> datList = docOnlineListBean.dat.list;
                                         if(datList != null){
                                             // Appended, not replaced, so earlier pages stay above
                                             // the new rows.
                                             docOnlineList.addAll(datList);
                                         }
                                     }
                                     // Runs whenever the response parsed, even when dat is null.
                                     onLineAdapter.notifyDataSetChanged();
                                 }
                             }
                         }
                );
    }

    /**
     * Loads every document of the proAdvisoryId type in one request, with no paging, and appends
     * them to advisoryList. Does nothing until queryDocTypeList has found the id.
     */
    private void queryAdvisoryList() {
        if (proAdvisoryId == 0) return;
        final String basicUrl = "&action=document/list&typeId=%s";
        String combinedUrl = Misc.printf2Str(basicUrl, proAdvisoryId);
        String url = NetUtils.getCFBUrlQuery(mContext, combinedUrl);
        L.d(url);

        DocActivity activity = this;
        OkHttpUtils.get().url(url)
                .build()
                .execute(new StringCallback() {
                             @Override
                             public void onResponse(String response, int id) {
                                 if (!TextUtils.isEmpty(response)) {
                                     DocAdvisoryListBean bean = null;
                                     try {
                                         bean = new Gson().fromJson(response, DocAdvisoryListBean.class);
                                     } catch (JsonSyntaxException e) {
                                         e.printStackTrace();
                                     }

                                     if (bean != null) {
                                         // Rows are added only when err is 0 and dat is present;
                                         // the adapter is still notified for any non-empty
                                         // response.
                                         if (bean.err == 0) {
                                             if (bean.dat != null) {
                                                 advisoryList.addAll(bean.dat);
                                             }
                                         }
                                     }
                                     activity.advisoryAdapter.notifyDataSetChanged();
                                 }
                             }

                             @Override
                             public void onError(Call call, Exception e, int id) {

                             }
                         }
                );
    }

    /**
     * Loads the documents of one group, stores them as its children and expands it in
     * proAdvisoryAdapter; onAfter then requests the next group, so groups load one at a time in
     * list order. Start with proAdvisoryList.get(docIndex) and docIndex at 0: with three groups,
     * docIndex moves to 1, then 2, then 3, where the chain stops.
     */
    private void queryOnlineDocList1(QuestionTypeBean groupItem) {
        final String basicUrl = "&action=document/list&typeId=%s";
        String combinedUrl = Misc.printf2Str(basicUrl, groupItem.id);
        String url = NetUtils.getCFBUrlQuery(mContext, combinedUrl);
        L.d(url);

        DocActivity activity = this;
        OkHttpUtils.get().url(url)
                .build()
                .execute(new DocListCallback() {
                             @Override
                             public void onServerRspSuccess(List<DocChildBean> docList) {
                                 // A null list leaves the group unchanged and unexpanded; the
                                 // chain still goes on from onAfter.
                                 if (docList != null) {
                                     groupItem.setChidList(docList);
                                     L.d("doc test ,name:" + groupItem.typeName + ",size:" + groupItem.getChidList().size());
                                     activity.proAdvisoryAdapter.expandGroup(groupItem);

                                     activity.proAdvisoryAdapter.notifyDataSetChanged();
                                 }
                             }

                             @Override
                             public void onServerRspException(Rsp errRsp) {

                             }

                             @Override
                             public void onError(Call call, Exception e, int id) {

                             }

                             @Override
                             public void onAfter(int id) {
                                 super.onAfter(id);
                                 // load the next group's documents one after another
                                 docIndex++;
                                 if (docIndex < proAdvisoryList.size()) {
                                     try {
                                         // Any exception while requesting the next group is
                                         // printed and ends the chain.
                                         queryOnlineDocList1(proAdvisoryList.get(docIndex));
                                     } catch (Exception e) {
                                         e.printStackTrace();
                                     }
                                 }
                             }
                         }
                );
    }

    /**
     * Opens AdvisoryActivity with the user under "USER_FEED_BACK". This no-argument overload is
     * what the submit and advisory clicks call.
     */
    private void startActivity() {
        //跳转反馈
        Intent intent = new Intent(this, AdvisoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("USER_FEED_BACK", userInfo);
        intent.putExtras(bundle);

        startActivity(intent);
    }
}
