package com.calmeto.library.helpandfeedback.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A multi-line input inside a scrolling page: while its own text can scroll, a drag scrolls the
 * text rather than the page.
 */
public class ScrollerEditText extends AppCompatEditText {

    public ScrollerEditText(Context context) {
        super(context);
    }

    public ScrollerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only when the text can scroll up or down; otherwise the page keeps the drag.
        if (canScrollVertically(1) || canScrollVertically(-1)) {
            boolean release = event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL;
            // Holds the parent off for the whole gesture and lets go on up or cancel, so the page
            // can scroll again on the next touch.
            getParent().requestDisallowInterceptTouchEvent(!release);
        }
        return super.onTouchEvent(event);
    }
}
