/*
 * Draws a ring with a blue area clipped inside it, rising from the bottom of the circle to the
 * share set by changgeState. Each call clamps the share and asks for a redraw; onDraw rebuilds the
 * clip circle from the current size.
 */
package calmeto.com.smartmeret.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round gauge filled from the bottom to the share of output power in capacity (0 to 1).
 */
public class MySinkingView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private float state;

    public MySinkingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4);
        ringPaint.setColor(0xFF1E88E5);
        waterPaint.setColor(0xFF64B5F6);
    }

    /**
     * Sets the filled share, kept within 0 and 1, and redraws.
     */
    public void changgeState(float state) {
        // Values out of range are clamped: 1.3 becomes 1 and -0.2 becomes 0.
        this.state = Math.max(0, Math.min(1, state));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius leaves 4 px inside the view's half size, room for the 4 px ring stroke.
        float r = Math.min(cx, cy) - 4;
        clip.reset();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        // The top of the fill is the circle's bottom minus the share of its diameter. With cy 100,
        // r 96 and state 0.25, that is 196 - 48 = 148.
        canvas.drawRect(0, cy + r - 2 * r * state, getWidth(), getHeight(), waterPaint);
        canvas.restore();
        // The ring is drawn after restore, so it is not clipped and sits over the edge of the
        // fill.
        canvas.drawCircle(cx, cy, r, ringPaint);
    }
}
