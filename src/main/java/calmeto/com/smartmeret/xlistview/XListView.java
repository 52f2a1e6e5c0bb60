/*
 * A ListView with a text header and a text footer. A downward pull of more than PULL_DISTANCE px,
 * starting while the first row is visible, calls onRefresh. Scrolling to rest at the last row, or
 * tapping the footer, calls onLoadMore. The refreshing and loading flags block repeat calls until
 * the screen calls stopRefresh or stopLoadMore, and each enable flag gates its own gesture.
 */
package calmeto.com.smartmeret.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import calmeto.com.smartmeret.R;

/**
 * A list that asks its listener to refresh when pulled down at the top, and to load more when it
 * reaches its end or its footer is tapped, as far as each is enabled.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Measured in raw screen pixels.
     */
    private static final int PULL_DISTANCE = 120;

    private final TextView header;
    private final TextView footer;
    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loading;
    /**
     * Holds -1 when the current touch did not start with the list at its top, so no pull is
     * tracked.
     */
    private float downY = -1;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = bar(context);
        footer = bar(context);
        footer.setText(R.string.xlistview_footer_more);
        footer.setOnClickListener(v -> startLoadMore());
        // Header and footer are added as non-selectable views, so they are not list items but
        // still count in getCount.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        // The header stays hidden until a refresh starts.
        header.setVisibility(View.GONE);
        setOnScrollListener(this);
    }

    private static TextView bar(Context context) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setPadding(0, 24, 0, 24);
        return bar;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    /** Enabling it also ends a load in progress, as the screens that never call stopLoadMore expect. */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Hiding the footer also hides the way to tap for more. The scroll trigger still checks
        // pullLoadEnable.
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (enable) {
            stopLoadMore();
        }
    }

    public void setRefreshTime(String time) {
        header.setText(time);
    }

    public void stopRefresh() {
        refreshing = false;
        header.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText(R.string.xlistview_footer_more);
    }

    private void startLoadMore() {
        // One guard serves both the footer tap and the scroll trigger: no call while disabled,
        // already loading or without a listener.
        if (pullLoadEnable && !loading && listener != null) {
            loading = true;
            footer.setText(R.string.loading);
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull is tracked only when the touch begins with the first row visible. Any
                // other start records -1.
                downY = getFirstVisiblePosition() == 0 ? ev.getRawY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // For example, a touch down at y 300 and up at y 450 moves 150 px, more than 120,
                // so a refresh starts.
                if (downY >= 0 && ev.getRawY() - downY > PULL_DISTANCE && pullRefreshEnable && !refreshing && listener != null) {
                    refreshing = true;
                    header.setVisibility(View.VISIBLE);
                    listener.onRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        // The list's own handling still runs, so the pull also scrolls as usual.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer, so this fires when the scroll stops with the last view,
        // usually the footer, on screen.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
