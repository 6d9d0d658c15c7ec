/*
 * Draws a 270-degree grey arc that turns once per TURN_MILLIS and redraws about every 16 ms while
 * visible. Each frame takes its angle from the clock, so no animation state is kept.
 */
package com.android.progressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc shown while a picture loads.
 */
public class AVLoadingIndicatorView extends View {
    private static final long TURN_MILLIS = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#424242"));
        setIndicatorStroke(3);
    }

    /** Sets the arc width in dp. */
    public void setIndicatorStroke(int strokeDp) {
        // Converts dp to pixels: 3 dp at density 2 gives a 6 px stroke.
        paint.setStrokeWidth(strokeDp * getResources().getDisplayMetrics().density);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting half the stroke keeps it inside the centred square: a 100x60 view with a 6 px
        // stroke gives the oval 23,3 to 77,57.
        float inset = paint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        oval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        // 250 ms into a turn gives a start angle of 90 degrees.
        float start = 360f * (SystemClock.uptimeMillis() % TURN_MILLIS) / TURN_MILLIS;
        canvas.drawArc(oval, start, 270, false, paint);
        // A view that is not visible stops rescheduling itself.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(16);
        }
    }
}
