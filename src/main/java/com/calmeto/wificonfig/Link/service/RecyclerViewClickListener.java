/*
 * Turns touches on a RecyclerView into item tap and long-press callbacks. Every event seen by
 * onInterceptTouchEvent goes to a gesture detector. The detector finds the child view under the
 * touch point and reports it, with its layout position, to an OnItem2ClickListener. Touches that
 * are not over a child, or that arrive when no listener is set, are ignored.
 */
package com.calmeto.wificonfig.Link.service;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetectorCompat mGestureDetector;
    private OnItem2ClickListener mListener;

    public RecyclerViewClickListener(Context mContext, final RecyclerView mRecyclerView, OnItem2ClickListener listener) {
        try {
            mListener = listener;

            mGestureDetector = new GestureDetectorCompat(mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    View mChildView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());

                    if (mChildView != null && mListener != null) {
                        mListener.onItemClick(mChildView, mRecyclerView.getChildLayoutPosition(mChildView));

                        return true;
                    }

                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View view = mRecyclerView.findChildViewUnder(e.getX(), e.getY());

                    if (view != null && mListener != null) {
                        mListener.onItemLongClick(view, mRecyclerView.getChildLayoutPosition(view));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        if (mGestureDetector.onTouchEvent(e)) {
            return true;
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    public interface OnItem2ClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

}
