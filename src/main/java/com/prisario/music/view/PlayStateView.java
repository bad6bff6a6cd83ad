/*
 * Animates three bars with one repeating ValueAnimator that exists only while the view is attached
 * and shown. onAttachedToWindow and onVisibilityChanged both go through updateAnimation, which
 * starts or cancels it, and onDetachedFromWindow cancels it directly. Each animator frame stores
 * its 0 to 1 value in phase and invalidates, and onDraw turns phase into bar heights.
 */
package com.prisario.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * "Now playing" mark: three bars that rise and fall while the view is shown.
 */
public class PlayStateView extends View {
    private static final int BARS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff5677fc);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    private void updateAnimation() {
        // isShown also needs every ancestor to be visible, so hiding a parent stops the animation
        // too.
        boolean run = isAttachedToWindow() && isShown();
        // The null check keeps repeated calls while running from stacking a second animator.
        if (run && animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(900);
            // One full rise and fall takes 900 ms and repeats until cancelled; linear timing keeps
            // phase advancing evenly, while the sine in onDraw supplies the easing.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                phase = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else if (!run && animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        // Bars and gaps share the width: 3 bars, 2 gaps of half a bar each.
        float barWidth = width / (BARS + (BARS - 1) * 0.5f);
        for (int i = 0; i < BARS; i++) {
            // Each bar is a third of a period behind the previous one, between 30% and 100% high.
            double angle = 2 * Math.PI * (phase + i / (float) BARS);
            // At phase 0, bar 0 has sin 0, so its level is 0.3 + 0.7 * 0.5 = 0.65; bar 1 has
            // sin(2π/3) ≈ 0.87, so its level is about 0.95.
            float level = 0.3f + 0.7f * (float) (0.5 + 0.5 * Math.sin(angle));
            float x = left + i * barWidth * 1.5f;
            // Bars stand on the bottom edge and grow upward by level.
            canvas.drawRect(x, top + height * (1 - level), x + barWidth, top + height, paint);
        }
    }
}
