/*
 * Stand-in for the WheelPicker widget (package `wheelpicker`, not served by any registry): only
 * the members the app calls. A vertical wheel of texts: dragging it by one item height moves the
 * selection by one item; the listener hears the selection when the drag ends.
 */
package wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    /**
     * Only idle and dragging exist here; the WheelPicker widget also has SCROLL_STATE_SCROLLING
     * for the fling and settle after release, which this stub never reports.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private List<?> data = new ArrayList<>();
    private int current;
    private int dragStart;
    private float downY;
    private OnWheelChangeListener listener;

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = 40 * getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Shows the items; a selection past the new end moves to the last item. */
    public void setData(List data) {
        this.data = data;
        if (current > data.size() - 1) {
            current = Math.max(0, data.size() - 1);
        }
        invalidate();
    }

    public int getCurrentItemPosition() {
        return current;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragStart = current;
                if (listener != null) {
                    listener.onWheelScrollStateChanged(SCROLL_STATE_DRAGGING);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int offset = (int) (downY - event.getY());
                current = Math.max(0, Math.min(data.size() - 1, dragStart + Math.round(offset / itemHeight)));
                if (listener != null) {
                    listener.onWheelScrolled(offset);
                }
                invalidate();
                return true;
            // On release this stub stops at once with no fling or settling animation and goes
            // straight to idle, while the widget first scrolls to rest and only then reports the
            // selection.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onWheelScrollStateChanged(SCROLL_STATE_IDLE);
                    if (current != dragStart) {
                        listener.onWheelSelected(current);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        for (int i = Math.max(0, current - 2); i <= Math.min(data.size() - 1, current + 2); i++) {
            paint.setColor(i == current ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f,
                    centerY + (i - current) * itemHeight + paint.getTextSize() / 3, paint);
        }
    }
}
