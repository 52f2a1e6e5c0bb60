/*
 * Builds five equal-width star images in a horizontal row. Each star's click calls setMark with
 * its 1-based position, which repaints all the stars and then notifies the listener.
 */
package com.calmeto.library.helpandfeedback.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of five stars; tapping the n-th one gives a mark of n, reported to the listener with the
 * number of stars.
 */
public class EBRatingBar extends LinearLayout {
    private static final int STAR_COUNT = 5;
    private float mark;
    private OnStarChangeListener listener;

    public interface OnStarChangeListener {
        void onStarChange(float mark, int factor);
    }

    public EBRatingBar(Context context) {
        this(context, null);
    }

    public EBRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(context);
            final int value = i + 1;
            // value is captured once per star, so the third star always sets a mark of 3.
            star.setOnClickListener(v -> setMark(value));
            addView(star, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Paints every star off at start; no listener can be set yet, so none is told.
        setMark(0);
    }

    public void OnStarChangeListener(OnStarChangeListener listener) {
        this.listener = listener;
    }

    public void setMark(float mark) {
        this.mark = mark;
        // The star at index i is lit when i < mark: a mark of 2.5 lights indices 0, 1 and 2, which
        // is three stars.
        for (int i = 0; i < STAR_COUNT; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < mark
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
        if (listener != null) {
            listener.onStarChange(mark, STAR_COUNT);
        }
    }

    public float getMark() {
        return mark;
    }
}
