/*
 * Shows one of two layouts: a picture with an optional button, or a text panel with a title, a
 * version and a confirm button. The constructor used fixes the type that onCreate checks to choose
 * the layout. Callers chain the setters before the first show, because onCreate reads title and
 * isDismiss only once. Picture modes load the image with Picasso and reveal the close and button
 * areas only after it loads. They close the dialog if the address is empty or the load fails. Each
 * button handler dismisses the dialog before calling the caller's listener, so the caller's
 * dismiss listener runs for every close path.
 */
package com.calmeto.cpslib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.cpslib.bean.ADTypeEnum;
import com.calmeto.cpslib.listener.IAppUpdateListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * 广告显示框
 */
public class GuideDialog extends Dialog {

    //view
    private RelativeLayout closeLayout;
    /**
     * Holds the picture-mode button area, which becomes visible only after the image loads
     * successfully.
     */
    private RelativeLayout adBtnLayout;
    private ImageView closeIv;
    private ImageView adTv;
    private TextView adBtnEnter;
    private TextView sureTv;

    //common
    private final String TAG = getClass().getSimpleName();
    private Context context;

    //dialog content
    private String title;
    private String version;
    private String content;
    private String imageUrl;
    private String linkUrl;
    private String btnValue;
    /**
     * In picture mode, true makes the enter button visible and the picture not clickable. False
     * leaves the button not clickable.
     */
    private boolean isBtnShow = false;
    /**
     * Fixed by the constructor. Update and system notification use the text layout, and every
     * other type uses the picture layout.
     */
    private ADTypeEnum type;
    /**
     * Passed to setCancelable in onCreate, so false, the default, stops the back key from
     * cancelling the dialog.
     */
    private boolean isDismiss = false;
    private int showTime;

    //listener
    private View.OnClickListener cancelClickListener;
    private View.OnClickListener sureClickListener;
    private IAppUpdateListener appUpdateListener;

    /**
     * Update mode. An empty or null button label leaves btnValue null, and this mode never reads
     * it.
     */
    public GuideDialog(Context context, String version, String content, String url, String btnValue) {
        super(context, R.style.cpsGuideDialogStyle);
        this.context = context;
        this.type = ADTypeEnum.TYPE_UPDATE;
        this.version = version;
        this.content = content;
        this.linkUrl = url;
        if (btnValue != null && btnValue.length() > 0)
            this.btnValue = btnValue;
    }

    /**
     * Notification type with an image address, so onCreate shows it in the picture layout.
     */
    public GuideDialog(Context context, String imageUrl, String url) {
        super(context, R.style.cpsGuideDialogStyle);
        this.context = context;
        this.type = ADTypeEnum.TYPE_NOTIFICATION;
        this.imageUrl = imageUrl;
        this.linkUrl = url;
    }

    /**
     * 通告模式: 文字
     *
     * @param context
     * @param content
     */
    GuideDialog(Context context, String content) {
        super(context, R.style.cpsGuideDialogStyle);
        this.context = context;
        this.type = ADTypeEnum.TYPE_SYSTEM_NOTIFICATION;
        this.content = content;
    }

    /**
     * 广告模式: 图片
     *
     * @param context
     * @param imageUrl
     * @param btnValue
     * @param value
     */
    GuideDialog(Context context, String imageUrl, String btnValue, boolean value) {
        super(context, R.style.cpsGuideDialogStyle);
        this.context = context;
        this.type = ADTypeEnum.TYPE_AD;
        this.imageUrl = imageUrl;
        this.isBtnShow = value;
        this.btnValue = btnValue;
    }

    /**
     * Also notification type, shown as a picture with an optional labelled button that uses
     * linkUrl.
     */
    GuideDialog(Context context, String imageUrl, String linkUrl, boolean isBtnShow, String btnValue) {
        super(context, R.style.cpsGuideDialogStyle);
        this.context = context;
        this.type = ADTypeEnum.TYPE_NOTIFICATION;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
        this.isBtnShow = isBtnShow;
        this.btnValue = btnValue;
    }

    /**
     * Event mode. A second value of -1 is stored as a display time of 0.
     */
    GuideDialog(Context context, String imageUrl, String linkUrl, boolean isBtnShow, String btnValue, int second) {
        super(context, R.style.cpsGuideDialogStyle);
        this.context = context;
        this.type = ADTypeEnum.TYPE_EVENT;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
        this.isBtnShow = isBtnShow;
        this.btnValue = btnValue;
        this.showTime = second == -1 ? 0 : second;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cps_guide_view_layout);
        closeLayout = findViewById(R.id.close_layout);
        closeIv = findViewById(R.id.btn_close_iv);
        TextView updateVersion = findViewById(R.id.ad_version);
        TextView updateContent = findViewById(R.id.ad_content);
        sureTv = findViewById(R.id.ad_sure_btn);
        LinearLayout noticeLayout = findViewById(R.id.ad_notification_layout);

        adTv = findViewById(R.id.ad_show_tv);
        adBtnLayout = findViewById(R.id.ad_btn_layout);
        adBtnEnter = findViewById(R.id.btn_enter);

        TextView titleTv = findViewById(R.id.content_title);

        Window window = getWindow();
        WindowManager.LayoutParams attributes = null;
        // The context is cast to Activity here, so every constructor must receive an Activity or
        // the dialog fails on first show.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        if (window != null) {
            attributes = window.getAttributes();
        }
        setCancelable(isDismiss);
        // This runs inside the first show, before the dialog's window exists, so this hide() leaves
        // the dialog on screen while an image mode loads its picture.
        hide();
        // Text layout. For example, a 1080 by 1920 display gives a 756 by 1344 window.
        if (type == ADTypeEnum.TYPE_SYSTEM_NOTIFICATION || type == ADTypeEnum.TYPE_UPDATE) {
            attributes.width = (int) (display.getWidth() * 0.7);
            attributes.height = (int) (display.getHeight() * 0.7);
            if (window != null) {
                window.setAttributes(attributes);
            }
            adTv.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.VISIBLE);
            closeLayout.setVisibility(View.VISIBLE);
            sureTv.setVisibility(type == ADTypeEnum.TYPE_SYSTEM_NOTIFICATION ? View.GONE : View.VISIBLE);
            updateVersion.setVisibility(type == ADTypeEnum.TYPE_SYSTEM_NOTIFICATION ? View.GONE : View.VISIBLE);
            updateContent.setText(content);
            if (type == ADTypeEnum.TYPE_UPDATE) {
                // Update mode replaces any title passed to setTitle with this string resource.
                title = context.getResources().getString(R.string.cps_app_update_title);
                updateVersion.getPaint().setFakeBoldText(true);
                updateVersion.setText(version);
            }
            titleTv.setText(title == null ? "" : title);
        } else {
            // The picture window's height is 1.7 times its width. For example, a 1080-wide display
            // gives 756 by 1285.
            attributes.width = (int) (display.getWidth() * 0.7);
            attributes.height = (int) (display.getWidth() * 0.7 * 1.7);
            if (window != null) {
                window.setAttributes(attributes);
            }
            noticeLayout.setVisibility(View.GONE);
            // Without a label, the button keeps the text set by the layout.
            if (!TextUtils.isEmpty(btnValue)) adBtnEnter.setText(btnValue);
            setImage();
            adTv.setVisibility(View.VISIBLE);
            // The enter button dismisses first and then runs the confirm listener. This is the
            // only route to that listener in the picture layout.
            adBtnEnter.setOnClickListener(view -> {
                dismiss();
                if (sureClickListener != null) {
                    sureClickListener.onClick(view);
                }
            });
        }

        // Wired in every mode, although the confirm view is hidden in the picture layout and in
        // system notification mode.
        setOnClickListener();
    }

    private void setOnClickListener() {
        // The confirm view only forwards linkUrl in update mode and only when the link is
        // non-empty. Here the confirm listener set by setSureOnClickListener is never called.
        sureTv.setOnClickListener(view -> {
            dismiss();
            if (!TextUtils.isEmpty(linkUrl) && type == ADTypeEnum.TYPE_UPDATE) {
                if (appUpdateListener != null) {
                    appUpdateListener.update(linkUrl);
                }
            }
        });
        // The close icon dismisses and then runs the cancel listener, which is how CpsManage
        // records the user's action.
        closeIv.setOnClickListener(view -> {
            dismiss();
            if (cancelClickListener != null) {
                cancelClickListener.onClick(view);
            }
        });

    }

    /**
     * 设置图片
     */
    private void setImage() {
        // With no image there is nothing to display, so the dialog is closed and no close or
        // confirm listener runs. This runs inside the first show, which would ignore a dismiss
        // made now, so the dismiss waits until that show has finished.
        if (TextUtils.isEmpty(imageUrl)) {
            Log.e(TAG, "图片地址为空>>>>>>>>");
            new Handler(Looper.getMainLooper()).post(this::dismissDialog);
            return;
        }
        Picasso.with(context)
                .load(imageUrl)
                .fit()
                .into(adTv, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The dialog is on screen from its first show, so the picture's buttons appear
                        // here; a failed load leads to onError, which closes it. One closed before its
                        // picture came stays closed.
                        if (!isShowing()) return;
                        // The dialog is already showing, so show() adds no second window and only
                        // ensures its view is visible.
                        show();
                        adBtnLayout.setVisibility(View.VISIBLE);
                        closeLayout.setVisibility(View.VISIBLE);
                        // With the button shown, taps on the picture are turned off, so the button
                        // is the only place that opens the link.
                        if (isBtnShow) {
                            adTv.setClickable(false);
                            adBtnEnter.setVisibility(View.VISIBLE);
                        } else {
                            adBtnEnter.setClickable(false);
                        }
                    }

                    @Override
                    public void onError() {
                        // A failed load closes the dialog without calling any listener, so only
                        // the dismiss listener runs.
                        dismissDialog();
                    }
                });
    }

    /**
     * Dim is removed before the dialog is dismissed, so the screen behind is not left darkened as
     * a failed or empty picture dialog closes.
     */
    private void dismissDialog() {
        Window window2 = getWindow();
        if (window2 != null) {
            window2.setDimAmount(0.0f);
        }
        dismiss();
    }

    /**
     * Read once in onCreate, so it must be called before the first show. Update mode ignores it.
     */
    public GuideDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * 是否可以点击周围关闭窗口
     *
     * @param value true -> 可以， false 不可以
     */
    public GuideDialog setEnable(boolean value) {
        // Only takes effect if called before the first show, because onCreate applies it once.
        this.isDismiss = value;
        return this;
    }

    public GuideDialog setCancelClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
        return this;
    }

    public GuideDialog setSureOnClickListener(View.OnClickListener listener) {
        this.sureClickListener = listener;
        return this;
    }

    /**
     * Writes the same field as setSureOnClickListener, so whichever of the two is called last
     * wins.
     */
    public GuideDialog setBtnOnClickListener(View.OnClickListener listener) {
        this.sureClickListener = listener;
        return this;
    }

    /**
     * Called with linkUrl only from the confirm view in update mode, after the dialog has been
     * dismissed.
     */
    public GuideDialog setAppUpdateListener(IAppUpdateListener updateListener) {
        this.appUpdateListener = updateListener;
        return this;
    }

}
