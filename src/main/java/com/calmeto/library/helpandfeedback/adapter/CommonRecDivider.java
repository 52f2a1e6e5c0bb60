/*
 * Reserves a strip of the same pixel height below every row in getItemOffsets and paints it in
 * onDraw. The height is worked out once, in the constructor.
 */
package com.calmeto.library.helpandfeedback.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A light line of the given height (dp) under each row of a vertical list.
 */
public class CommonRecDivider extends RecyclerView.ItemDecoration {
    private final int height;
    private final Paint paint = new Paint();

    public CommonRecDivider(Context context, int heightDp) {
        // Converts dp to pixels, rounds, and keeps at least 1 px. For example, 1 dp at density
        // 2.75 gives 3 px, and 0 dp still gives 1 px.
        height = Math.max(1, Math.round(heightDp * context.getResources().getDisplayMetrics().density));
        paint.setColor(0xFFE5E5E5);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The offset is added below every row, including the last one.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only attached children are drawn, so lines appear only under the rows laid out on
        // screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            float top = child.getBottom();
            // Each line spans the list's width inside its left and right padding.
            c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + height, paint);
        }
    }
}
