/*
 * Draws one dot per page of the pager's adapter, counted at draw time. The row is centred
 * horizontally and redrawn when a page is selected. The view registers itself on the pager and
 * passes every callback unchanged to the one listener set through setOnPageChangeListener.
 */
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled. It follows the
 * pager and hands the page changes on to a listener.
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    /**
     * Optional; while it is null, page changes only trigger redraws.
     */
    private ViewPager.OnPageChangeListener listener;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3 dp radius in pixels; the dot spacing is derived from it.
        radius = 3 * getResources().getDisplayMetrics().density;
        paint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float gap = radius * 4;
        // Centres the row. For example, 5 dots with a 6 px radius and a 24 px gap span 96 px
        // between the outer centres, so in a 200 px wide view the first centre sits at 52.
        float x = (getWidth() - gap * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            // The current page's dot is fully opaque; the others use alpha 90 of 255.
            paint.setAlpha(i == viewPager.getCurrentItem() ? 255 : 90);
            canvas.drawCircle(x + i * gap, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection changes which dot is filled, so only it triggers a redraw.
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
