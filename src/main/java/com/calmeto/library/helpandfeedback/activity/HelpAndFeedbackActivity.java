/*
 * Builds the help and feedback home screen. initData reads the user from the extras, sends the six
 * menu views to onClick and sets up the question list. Each onResume then fetches the user's
 * questions from the server again. The adapter and the row click share questionList: the request
 * callback refills it, and the click handler reads a question's id from it. Every screen started
 * from here gets the same user in a fresh bundle.
 */
package com.calmeto.library.helpandfeedback.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import calmeto.com.smartmeret.misc.Misc;

import com.calmeto.library.helpandfeedback.NetUtils;
import com.calmeto.library.helpandfeedback.R;
import com.calmeto.library.helpandfeedback.adapter.CommonRecDivider;
import com.calmeto.library.helpandfeedback.adapter.QuickAdapter;
import com.calmeto.wificonfig.Link.service.RecyclerViewClickListener;
import com.calmeto.library.helpandfeedback.bean.FeedBackBean;
import com.calmeto.library.helpandfeedback.bean.FeedBackListBean;
import com.calmeto.library.helpandfeedback.bean.UserInfo;
import com.calmeto.library.helpandfeedback.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Help and feedback home, opened from the Me tab with the user ("USER_FEED_BACK"): the online
 * manual, product consultation, urgent contact, suggestion and cooperation forms, and the user's
 * feedback questions, each opening its thread.
 */
public class HelpAndFeedbackActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * This is null when the extras are missing or lack the key. In that case queryQuestionList
     * sends nothing, and the list keeps its current rows.
     */
    private UserInfo userInfo;
    /**
     * The adapter keeps a reference to this very list, so it is refilled in place and never
     * reassigned.
     */
    private final List<FeedBackBean> questionList = new ArrayList<>();
    private QuickAdapter<FeedBackBean> questionAdapter;
    private TextView noQuestionTv;

    @Override
    protected int initLayout() {
        return R.layout.activity_help_and_feedback_layout;
    }

    @Override
    protected void initData() {
        // MyBaseActivity runs initData before initImmersionBar, so userInfo is already set when
        // the status bar colour is chosen.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userInfo = bundle.getParcelable("USER_FEED_BACK");
        }
        ((TextView) findViewById(R.id.title_center_tv)).setText(R.string.cfb_help_and_feedback);
        // All six views share this activity's onClick, which tells them apart by view id.
        int[] rows = {R.id.back, R.id.online_doc_tv, R.id.pro_advisory_tv, R.id.urgent_feedback_tv,
                R.id.suggestion_tv, R.id.team_work_tv};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
        noQuestionTv = findViewById(R.id.no_question_tv);

        questionAdapter = new QuickAdapter<FeedBackBean>(questionList) {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_help_feedback;
            }

            @Override
            public void convert(VH vh, FeedBackBean data, int position) {
                // Each row shows only the short description; QuickAdapter.VH.setText writes an
                // empty string when it is null.
                vh.setText(R.id.title_tv, data.simpleDesc);
            }
        };
        RecyclerView recyclerView = findViewById(R.id.question_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new CommonRecDivider(mContext, 1));
        recyclerView.setAdapter(questionAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerViewClickListener(mContext, recyclerView, new RecyclerViewClickListener.OnItem2ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores positions that do not index questionList, for example a negative one.
                if (position < 0 || position >= questionList.size()) {
                    return;
                }
                Bundle extras = userBundle();
                // The question id travels as text, so id 42 becomes "42".
                extras.putString("paramVal", String.valueOf(questionList.get(position).id));
                startActivity(FeedBackHistorySingleActivity.class, extras);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    @Override
    protected void initImmersionBar() {
        setInitImmersionBar(userInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads on every resume, including the first one after onCreate. Returning from
        // a question thread or a form therefore shows the server's current list.
        queryQuestionList();
    }

    private Bundle userBundle() {
        // A new bundle on every call keeps extras added for one screen out of the bundle sent to
        // another.
        Bundle bundle = new Bundle();
        bundle.putParcelable("USER_FEED_BACK", userInfo);
        return bundle;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The bundle is built even for back, where it goes unused.
        Bundle bundle = userBundle();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.online_doc_tv || id == R.id.pro_advisory_tv) {
            // Both rows open DocActivity. IS_DOC is true for the online manual and false for
            // product consultation.
            bundle.putBoolean("IS_DOC", id == R.id.online_doc_tv);
            startActivity(DocActivity.class, bundle);
        } else if (id == R.id.urgent_feedback_tv) {
            startActivity(UrgentFeedbackActivity.class, bundle);
        } else if (id == R.id.suggestion_tv || id == R.id.team_work_tv) {
            // Both rows open the same form. IS_SUGGESTION is true for the suggestion row and false
            // for the cooperation row.
            bundle.putBoolean(SuggestionAndTeamWorkActivity.IS_SUGGESTION, id == R.id.suggestion_tv);
            startActivity(SuggestionAndTeamWorkActivity.class, bundle);
        }
    }

    /**
     * The user's questions, newest first.
     */
    private void queryQuestionList() {
        // Without a user there is no name to send as usr.
        if (userInfo == null) {
            return;
        }
        // The name is URL-encoded so that characters such as a space or '&' cannot break the query
        // string.
        String params = Misc.printf2Str("&action=question/list&usr=%s", Utils.getValueUrlEncode(userInfo.getName()));
        OkHttpUtils.get().url(NetUtils.getCFBUrlQuery(mContext, params)).build().execute(new StringCallback() {
            // A failed request leaves the list and the empty-list label as they were.
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                // bean stays null when the response is not valid JSON, because the
                // JsonSyntaxException is caught.
                FeedBackListBean bean = null;
                try {
                    bean = new Gson().fromJson(response, FeedBackListBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // A parse failure, a nonzero err or a missing dat all keep the previous rows.
                if (bean == null || bean.err != 0 || bean.dat == null) {
                    return;
                }
                // The list is cleared and refilled rather than replaced, because the adapter still
                // holds this instance.
                questionList.clear();
                questionList.addAll(bean.dat);
                questionAdapter.notifyDataSetChanged();
                // The label changes only after a successful reply. Until then it keeps whatever
                // visibility the layout gives it.
                noQuestionTv.setVisibility(questionList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
