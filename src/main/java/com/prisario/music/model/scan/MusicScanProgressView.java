/*
 * Draws a scanning indicator as a faint full circle with a quarter arc on top, centred in the
 * largest square inside the padding. A repeating animator turns the arc by rewriting angle and
 * invalidating, and stopAnimation or detaching from the window ends it.
 */
package com.prisario.music.model.scan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Scanning indicator: a faint ring with a sweeping arc that turns while the animation runs.
 */
public class MusicScanProgressView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    private float angle;

    public MusicScanProgressView(Context context) {
        this(context, null);
    }

    public MusicScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4 dp stroke in pixels, shared by the ring and the arc.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        setColor(0xff2196f3);
    }

    public void setColor(int color) {
        arcPaint.setColor(color);
        ringPaint.setColor(color);
        // Set after setColor, which also replaces the alpha with the colour's own, leaving the
        // ring the same hue but mostly transparent.
        ringPaint.setAlpha(0x33);
        invalidate();
    }

    /** Starts turning the arc; does nothing while it already turns. */
    public void startAnimation() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        // One full turn every 1500 ms at a constant speed, repeated until cancelled.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Stops the arc where it is. */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            // Cleared so the next startAnimation builds a fresh animator.
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repeating animator so it does not keep invalidating a view that is off screen.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = ringPaint.getStrokeWidth() / 2;
        // Side of the largest square that fits inside the padding.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // Inset by half the stroke so the stroke stays inside the square; a 100 px square with an
        // 8 px stroke gives an oval from 4 to 96.
        bounds.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(bounds, ringPaint);
        // Offset by -90 so an angle of 0 starts the 90-degree arc at the top.
        canvas.drawArc(bounds, angle - 90, 90, false, arcPaint);
    }
}
