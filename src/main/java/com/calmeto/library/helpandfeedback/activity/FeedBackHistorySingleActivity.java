/*
 * Shows one feedback question with its pictures, video and reply thread, and lets the user reply
 * to it and rate whoever handled it. initData reads the question id and user from the intent
 * extras, sets up both lists, asks for storage permission and starts a timer. The timer fires at
 * once and then every 5000 ms, and each tick posts to a main-thread Handler that calls
 * getHistoryData. That call parses the detail response and setValue fills the views from it.
 * Sending a reply restarts the timer so the thread is fetched again right away.
 */
package com.calmeto.library.helpandfeedback.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calmeto.library.helpandfeedback.CFBUtils;
import com.calmeto.library.helpandfeedback.FileUtils;
import com.calmeto.library.helpandfeedback.NetUtils;
import com.calmeto.library.helpandfeedback.R;
import com.calmeto.library.helpandfeedback.adapter.CFBReplyAdapter;
import com.calmeto.library.helpandfeedback.adapter.CommonRecDivider;
import com.calmeto.library.helpandfeedback.adapter.QuickAdapter;
import com.calmeto.wificonfig.Link.service.RecyclerViewClickListener;
import com.calmeto.library.helpandfeedback.bean.FeedBackBean;
import com.calmeto.library.helpandfeedback.bean.FeedBackUploadImageBean;
import com.calmeto.library.helpandfeedback.bean.ReplyListBean;
import com.calmeto.library.helpandfeedback.bean.SingleHistoryBean;
import com.calmeto.library.helpandfeedback.bean.UserInfo;
import com.calmeto.wificonfig.Link.util.CommonDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import com.calmeto.library.helpandfeedback.custom.EBRatingBar;
import com.calmeto.library.helpandfeedback.custom.WrapContentLinearLayoutManager;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.bean.Rsp;
import com.calmeto.wificonfig.Link.util.L;
import com.calmeto.library.helpandfeedback.utils.PermissionPageUtils;
import com.calmeto.library.helpandfeedback.utils.Utils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class FeedBackHistorySingleActivity extends MyBaseActivity {
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.pic_recyclerview)
    RecyclerView picRecyclerView;
    @BindView(2131427627)
    TextView titleTv;
    @BindView(2131427537)
    TextView descTv;
    @BindView(2131427538)
    TextView createTimeTv;
    @BindView(2131427540)
    TextView typeTv;
    @BindView(R.id.question_tile_content_tv)
    TextView questionTitleTv;
    @BindView(R.id.submit_tv)
    TextView submitTv;
    @BindView(R.id.reply_et)
    EditText replyEt;
    @BindView(R.id.send_reply)
    TextView sendReply;
    @BindView(R.id.reply_layout)
    LinearLayout replyLayout;
    @BindView(R.id.show_big_layout)
    RelativeLayout showBigLayout;
    @BindView(R.id.show_big_iv)
    ImageView showBigIv;
    /**
     * Built over replyList, and setValue refills that same list on every refresh.
     */
    CFBReplyAdapter replyAdapter;
    QuickAdapter picAdapter;
    /**
     * Thumbnail entries in the order picUrl1, picUrl2, picUrl3 and then the video, filled only
     * while the list is empty.
     */
    List<FeedBackUploadImageBean> picList;
    private List<ReplyListBean> replyList;
    /**
     * Stays null when the intent carries no "paramVal", and getHistoryData then sends no request.
     */
    private String questionId = null;
    /**
     * Avatar URL taken from userInfo; it is loaded once in initAdapter and handed to replyAdapter.
     */
    private String userPhoto;
    /**
     * Picasso keeps only a weak reference to its targets, so the avatar's and the pictures' are
     * held here.
     */
    private Target userPhotoTarget;
    private List<Target> picTargets = new ArrayList<>();
    private UserInfo userInfo;

    // 测评
    private String handlerUsr;
    private Dialog evaluateDialog;
    /**
     * Star count from the rating bar, cut to an int. It is kept across dialogs, so a dialog
     * confirmed without touching the stars sends the last value set, or 0 if none was ever set.
     */
    int evaluateCount = 0;

    /**
     * 权限
     */
    private boolean isRequestPermission = false;
    private CommonDialog commonDialog;
    /**
     * Extras key under which a tapped video's URL is passed to CFBVideoPlayerActivity.
     */
    public static final String EXTRA_VIDEO_URL = "extra_video_url";
    /**
     * Both storage permissions are asked for together by setRequestPermission.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };


    @Override
    protected int initLayout() {
        return R.layout.activity_feedback_history_single_layout;
    }

    /**
     * timer refresh data
     */
    Timer timer = null;
    /**
     * The task currently scheduled on timer; initTimer cancels it before scheduling a new one.
     */
    private RefreshDataTimerTask timerTask;

    /**
     * The loading dialog shown here is dismissed in getHistoryData's onAfter. initAdapter runs
     * before any fetch because setValue writes into the lists and adapters it creates.
     */
    @SuppressLint("CheckResult")
    @Override
    protected void initData() {
        titleTv.setText(R.string.feed_back_track);

        Intent intent = getIntent();
        isRequestPermission = false;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // questionId goes into the detail, reply and rating requests; userInfo supplies
                // the avatar, the reply sender name and the bar styling.
                questionId = bundle.getString("paramVal");
                userInfo = bundle.getParcelable("USER_FEED_BACK");
            }
        }
        if (userInfo != null) {
            userPhoto = userInfo.getPhoto();
        }
        initAdapter();
        Utils.showDialog(baseDialog);
        setRequestPermission();
        initTimer();
    }


    @Override
    protected void initImmersionBar() {
        setInitImmersionBar(userInfo);
    }

    /**
     * init timer
     */
    private void initTimer() {
        // The Timer is created once and reused; only the task is replaced on later calls.
        if (timer == null) {
            timer = new Timer();
        }
        // A cancelled TimerTask cannot be scheduled again, so the old task is cancelled and a new
        // instance takes its place.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        timerTask = new RefreshDataTimerTask();
        try {
            // Zero delay makes the first fetch happen at once, which is why sendReply's onAfter
            // calls this to show a new reply without waiting up to 5 seconds. The catch covers the
            // IllegalStateException Timer.schedule throws once onDestroy has cancelled the timer.
            timer.schedule(timerTask, 0, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    private void setRequestPermission() {
        // The request runs only while isRequestPermission is false, and initData sets it to false
        // just before calling this.
        if (!isRequestPermission) {
            RxPermissions rxPermissions = new RxPermissions(this);
            // requestEach emits one result per permission, so getHistoryData runs once for each
            // permission granted, and the timer fetches the detail as well.
            rxPermissions.requestEach(permissions[0], permissions[1]).subscribe(permission -> {
                if (permission.granted) {
                    // 用户已经同意该权限
                    getHistoryData();
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                    if (commonDialog == null || !commonDialog.isShowing()) {
                        // A new dialog is built only when none is already showing. Choosing the
                        // jump option opens the system permission page, and either choice
                        // dismisses the dialog.
                        commonDialog = new CommonDialog(mContext, R.style.CommonDialog,
                                getString(R.string.permission_cfb_write_storage_missing),
                                (dialog, isJumpPage) -> {
                                    if (isJumpPage) {
                                        PermissionPageUtils pageUtils = new PermissionPageUtils(mContext);
                                        pageUtils.jumpPermissionPage();
                                    }
                                    commonDialog.dismiss();
                                });
                    }
                    commonDialog.show();
                } else {
                    // 用户拒绝了该权限，并且选中『不再询问』
                    if (commonDialog == null || !commonDialog.isShowing()) {
                        // Same dialog as in the rationale branch. Once "never ask again" is set,
                        // the permission can only be granted from the settings page that the jump
                        // option opens.
                        commonDialog = new CommonDialog(mContext, R.style.CommonDialog,
                                getString(R.string.permission_cfb_write_storage_missing),
                                (dialog, isJumpPage) -> {
                                    if (isJumpPage) {
                                        PermissionPageUtils pageUtils = new PermissionPageUtils(mContext);
                                        pageUtils.jumpPermissionPage();
                                    }
                                    commonDialog.dismiss();
                                });
                    }
                    commonDialog.show();
                }
            });
        }
    }

    private void initAdapter() {
        picList = new ArrayList<>();
        replyList = new ArrayList<>();
        // 图片
        picAdapter = new QuickAdapter<FeedBackUploadImageBean>(picList) {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_grid_feed_back_single_layout;
            }

            // Does nothing once data.bitmap is set. Until then, video entries get a thumbnail and
            // picture entries a Picasso load, and each bind while the bitmap is still null starts
            // the load again.
            @Override
            public void convert(VH holder, FeedBackUploadImageBean data, int position) {
                String url = data.url;
                if (data.bitmap == null) {
                    if (data.isFromVideo) {
                        // The video is read from the network, so its thumbnail is decoded off the
                        // main thread. It is cached on the bean so later binds skip decoding; a
                        // null bitmap from the video source is retried on each bind.
                        new Thread(() -> {
                            Bitmap bitmap = FileUtils.createVideoThumbnail(data.url, 3);
                            runOnUiThread(() -> {
                                data.bitmap = bitmap;
                                BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                                holder.setImage(R.id.image_iv, bd);
                            });
                        }).start();
                    } else {
                        // A picture entry with an empty URL keeps the item layout's default image.
                        if (!TextUtils.isEmpty(url)) {
                            try {
                                loadPicFromUrl(holder, data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };
        WrapContentLinearLayoutManager layoutManager2;
        layoutManager2 = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        picRecyclerView.setLayoutManager(layoutManager2);
        picRecyclerView.setAdapter(picAdapter);
        picRecyclerView.addOnItemTouchListener(new RecyclerViewClickListener(mContext, picRecyclerView, new RecyclerViewClickListener.OnItem2ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A video entry opens the player. A picture entry is shown full-size only after
                // loadPicFromUrl has saved it to a local file and set bean.path, so tapping a
                // picture that is still loading shows nothing.
                FeedBackUploadImageBean bean = picList.get(position);
                if (bean == null) {
                    return;
                }
                if (bean.isFromVideo) {
                    Intent intent = new Intent(mContext, CFBVideoPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(EXTRA_VIDEO_URL, bean.url);
                    bundle.putParcelable("USER_FEED_BACK", userInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    try {
                        String path = bean.path;
                        if (!TextUtils.isEmpty(path)) {
                            showBigLayout.setVisibility(View.VISIBLE);
                            L.d("反馈测试》》》bean.path：" + path);
                            // The enlarged view loads the saved local file rather than the remote
                            // URL.
                            Picasso.with(mContext).load("file://" + path)
                                    .placeholder(R.drawable.pic_load_before)
                                    .error(R.drawable.pic_load_failed)
                                    .into(showBigIv);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // 回复
        replyAdapter = new CFBReplyAdapter(replyList);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Tapping any reply opens the rating dialog, whichever reply it is.
        recyclerView.addItemDecoration(new CommonRecDivider(mContext, 1));
        recyclerView.setAdapter(replyAdapter);
        replyAdapter.setOnItemClickListener(new CFBReplyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    showEvaluatePop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view) {

            }
        });
        if (!TextUtils.isEmpty(userPhoto)) {
            try {
                // The loaded avatar goes to replyAdapter as a drawable. On failure nothing is set,
                // so the adapter uses whatever default it has.
                Picasso.with(mContext).load(userPhoto).into(userPhotoTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), bitmap);
                        replyAdapter.setUserPhoto(bd);

                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick({R.id.back, R.id.submit_tv, R.id.send_reply, R.id.show_big_iv, R.id.show_big_layout})
    public void onClickListener(View view) {
        // submit_tv and send_reply swap visibility: the first opens the reply input, and the
        // second closes it again whether or not there was text to send.
        int id = view.getId();
        if (id == R.id.back) {
            // 返回
            finish();
        } else if (id == R.id.submit_tv) {
            replyLayout.setVisibility(View.VISIBLE);
            submitTv.setVisibility(View.GONE);
        } else if (id == R.id.send_reply) {
            // 添加回复
            String replyContent = replyEt.getText().toString().trim();
            // Whitespace-only input counts as empty after trim, so nothing is sent and the input
            // just closes.
            if (TextUtils.isEmpty(replyContent)) {
                replyLayout.setVisibility(View.GONE);
                submitTv.setVisibility(View.VISIBLE);
            } else {
                // The field is cleared once the reply is sent, so a failed send keeps the typed text.
                sendReply(replyContent);
                replyLayout.setVisibility(View.GONE);
                submitTv.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.show_big_layout) {
            // Tapping either the dimmed background or the enlarged image closes the full-size
            // view.
            showBigLayout.setVisibility(View.GONE);
        } else if (id == R.id.show_big_iv) {
            showBigLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Downloads data.url, saves the bitmap to a local file and records that path on the bean for
     * the full-size view. The thumbnail is the bitmap FileUtils.revisionImageSize returns for the
     * saved path with 60 and 80, and it is cached on the bean. If saving returns null, neither
     * field is set, so the next bind loads the picture again.
     */
    private void loadPicFromUrl(QuickAdapter.VH holder, final FeedBackUploadImageBean data) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                String path = FileUtils.saveBitmap(mContext, bitmap);
                if (path != null) {
                    data.path = path;
                    Bitmap bm = FileUtils.revisionImageSize(path, 60, 80);
                    data.bitmap = bm;
                    BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
                    holder.setImage(R.id.image_iv, bd);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // The failure and placeholder images are drawn straight into the holder's image
                // view.
                holder.setImageResources(R.id.image_iv, R.drawable.pic_load_failed);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                holder.setImageResources(R.id.image_iv, R.drawable.pic_load_before);
            }
        };
        // Each target is added to picTargets and kept there for the activity's lifetime so Picasso
        // can still deliver to it.
        picTargets.add(target);
        Picasso.with(mContext).load(data.url).into(target);
    }

    /**
     * 获取单个问题详情
     **/
    private void getHistoryData() {
        if (questionId == null) {
            return;
        }

        // questionId is put into the query template with Misc.printf2Str, and NetUtils.getCFBUrl
        // turns the result into the full request URL.
        String params = "&action=question/detail&questionId=%s";
        params = Misc.printf2Str(params, questionId);
        String url = NetUtils.getCFBUrl(mContext, params);
        L.d(url);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Empty bodies, network errors and unparsable JSON all leave the current
                        // screen as it is. The timer's next tick tries again.
                        if (TextUtils.isEmpty(response)) return;
                        try {
                            Gson gson = new Gson();
                            SingleHistoryBean singleHistoryBean = gson.fromJson(response, SingleHistoryBean.class);
                            setValue(singleHistoryBean);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // onAfter runs after success or error, so the loading dialog from initData
                        // is closed either way.
                        Utils.dismissDialog(baseDialog);
                    }
                });
    }

    /**
     * Rebuilds the reply list on every call and fills the picture list only on the first call that
     * brings media. The text fields are overwritten each time.
     */
    private void setValue(SingleHistoryBean singleHistoryBean) {
        if (singleHistoryBean == null) {
            return;
        }
        SingleHistoryBean.DatBean dataBean = singleHistoryBean.dat;
        if (dataBean == null) {
            return;
        }
        FeedBackBean feedBackBean = dataBean.question;
        List<ReplyListBean> replyList1 = dataBean.replyList;

        // clearAll is called before the fresh replies are added to replyList, the list the adapter
        // was built with, so each refresh shows the server's current thread.
        replyAdapter.clearAll();
        if (replyList1 != null) {
            // Only the first match is taken. For replies [type 1 usr A, type 0 usr B, type 0 usr
            // C], handlerUsr becomes B. This screen sends its own replies with replyType 1. If no
            // reply has type 0, the earlier value is kept.
            for (int i = 0; i < replyList1.size(); i++) {
                ReplyListBean tem = replyList1.get(i);
                if (tem != null && tem.replyType == 0) {
                    handlerUsr = tem.usr;
                    break;
                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            replyList.addAll(replyList1);
            replyAdapter.notifyDataSetChanged();
        } else {
            // A null replyList hides the thread, and a later refresh that brings replies shows it
            // again.
            recyclerView.setVisibility(View.GONE);
        }

        if (feedBackBean != null) {
            // Pictures and the video are added only while the list is empty, so periodic refreshes
            // do not append the same URLs again.
            if (picList != null && picList.size() <= 0) {
                // Example: with only picUrl1 and vedioUrl set, the list holds two entries, and the
                // video is at position 1.
                String pic1 = feedBackBean.picUrl1;
                String pic2 = feedBackBean.picUrl2;
                String pic3 = feedBackBean.picUrl3;
                String videoUrl = feedBackBean.vedioUrl;
                if (!TextUtils.isEmpty(pic1)) {
                    picList.add(new FeedBackUploadImageBean(pic1, null, false));
                }
                if (!TextUtils.isEmpty(pic2)) {
                    picList.add(new FeedBackUploadImageBean(pic2, null, false));
                }
                if (!TextUtils.isEmpty(pic3)) {
                    picList.add(new FeedBackUploadImageBean(pic3, null, false));
                }
                if (!TextUtils.isEmpty(videoUrl)) {
                    picList.add(new FeedBackUploadImageBean(videoUrl, null, true));
                }
                // When no URL is present, the list stays empty and hidden, so the next refresh
                // checks the media URLs again.
                if (picList != null && picList.size() > 0) {
                    picRecyclerView.setVisibility(View.VISIBLE);
                    picAdapter.notifyDataSetChanged();
                } else {
                    picRecyclerView.setVisibility(View.GONE);
                }
            }
            createTimeTv.setText(feedBackBean.createTime);
            questionTitleTv.setText(feedBackBean.simpleDesc);
            descTv.setText(feedBackBean.content);
            // CFBUtils.getQuestionType maps the numeric question type to a string resource id,
            // which is then resolved to text.
            String typeStr = getStringRes(CFBUtils.getQuestionType(feedBackBean.questionType));
            typeTv.setText(typeStr);
        }

    }

    /**
     * Sends the reply with replyType 1 and the user's name as usr, both URL-encoded so spaces and
     * symbols in free text don't break the query. Without userInfo, nothing is sent and the timer
     * is not restarted.
     */
    private void sendReply(String replyContent) {
        if (userInfo == null) {
            return;
        }
        String usrName = userInfo.getName();
        usrName = Utils.getValueUrlEncode(usrName);
        replyContent = Utils.getValueUrlEncode(replyContent);
        String params = "&action=question/reply&questionId=%s&content=%s&replyType=%s&usr=%s";
        params = Misc.printf2Str(params, questionId, replyContent, 1, usrName);
        String url = NetUtils.getCFBUrl(mContext, params);
        L.d(url);

        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new Callback<Rsp>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        Utils.showDialog(baseDialog);
                    }

                    @Override
                    public Rsp parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is parsed on the worker thread, so onResponse gets a ready Rsp
                        // object. A parse exception is reported to onError, which shows the
                        // failure toast.
                        return new Gson().fromJson(response.body().string(), Rsp.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        CustomToast.shortToast(mContext, R.string.reply_failed);
                    }

                    @Override
                    public void onResponse(Rsp response, int id) {
                        if (response != null) {
                            // err 0 means success. A null Rsp shows no toast.
                            if (response.err == 0) {
                                // 成功
                                replyEt.setText("");
                                CustomToast.shortToast(mContext, R.string.reply_succ);
                            } else {
                                // 失败
                                CustomToast.shortToast(mContext, R.string.reply_failed);
                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        Utils.dismissDialog(baseDialog);
                        // Rescheduling here triggers an immediate detail fetch after success or
                        // failure, so the new reply shows up in the thread.
                        initTimer();
                    }
                });
    }

    /**
     * A new Dialog is built for each tap. The confirm button sends the current evaluateCount and
     * closes the dialog without waiting for the server's answer.
     */
    private void showEvaluatePop() throws Exception {
        evaluateDialog = new Dialog(mContext, R.style.MessageDialog);
        View dialogView = View.inflate(mContext, R.layout.evaluate_dialog_layout, null);
        final TextView evaluateTitleTv = dialogView.findViewById(R.id.evaluate_title);
        EBRatingBar ratingBar = dialogView.findViewById(R.id.ratingBar);
        TextView sureBtn = dialogView.findViewById(R.id.sure_tv);
        evaluateDialog.setContentView(dialogView);
        String hus = handlerUsr;

        // With no handler known yet, the localized sale_person string is used in the title
        // instead.
        if (TextUtils.isEmpty(hus)) {
            hus = getStringRes(R.string.sale_person);
        }
        String evaluateTitle = String.format(getStringRes(R.string.evaluate_title), hus);
        evaluateTitleTv.setText(evaluateTitle);
        ratingBar.OnStarChangeListener((mark, factor) -> {
            // The mark is cut, not rounded: 3.5 stars sends 3.
            evaluateCount = (int) mark;
        });
        sureBtn.setOnClickListener(view -> {
            sendEvaluateData();
            Utils.dismissDialog(evaluateDialog);
        });
        evaluateDialog.show();
    }

    /**
     * Sends the star count for this question. Only a parsed Rsp gives feedback: err 0 shows the
     * success toast, any other err shows Utils.getErrMsg's text, and network errors or unparsable
     * bodies show nothing.
     */
    private void sendEvaluateData() {
        String params = "&action=question/evaluate&id=%s&star=%s";
        params = Misc.printf2Str(params, questionId, evaluateCount);
        String url = NetUtils.getCFBUrl(mContext, params);
        L.d(url);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        Utils.showDialog(baseDialog);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!TextUtils.isEmpty(response)) {
                            Gson gson = new Gson();
                            Rsp rsp = null;
                            try {
                                rsp = gson.fromJson(response, Rsp.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (rsp != null) {
                                if (rsp.err == 0) {
                                    // 成功
                                    CustomToast.shortToast(mContext, R.string.tips_evaluate_succ);
                                } else {
                                    // 失败
                                    CustomToast.shortToast(mContext, Utils.getErrMsg(mContext, rsp));
                                }
                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        Utils.dismissDialog(baseDialog);
                    }
                });
    }

    /**
     * Back first closes an open full-size image, and only a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (showBigLayout.getVisibility() == View.VISIBLE) {
            showBigLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Created with the no-argument constructor during field setup on the main thread, so it is
     * bound to the main looper and getHistoryData runs where it can update views. msg.what is not
     * checked.
     */
    @SuppressLint("HandlerLeak")
    private Handler doActionHandler = new Handler() {
        @SuppressLint("CheckResult")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getHistoryData();
        }
    };

    /**
     * Runs on the Timer's own background thread, so it only posts a message and leaves the fetch
     * and view updates to the Handler.
     */
    class RefreshDataTimerTask extends TimerTask {
        @Override
        public void run() {
            L.d("feed back history single activity refresh data》》》》》》》》》》》》》》》》》》》》》");
            Message message = new Message();
            message.what = 1;
            doActionHandler.sendMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks. The Timer cannot be used again afterward, which
        // initTimer's catch covers.
        if (timer != null) {
            timer.cancel();
        }
    }
}
