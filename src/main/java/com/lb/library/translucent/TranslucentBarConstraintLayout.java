/*
 * A ConstraintLayout that uses a TranslucentBarHelper to decide which system bar insets become
 * padding, to paint status and navigation bar colours into that padding, and to pass raw window
 * insets to registered InsetsListeners. Both inset paths, computeSystemWindowInsets and the older
 * fitSystemWindows, run the rectangle through the helper, which zeroes disallowed sides before the
 * framework applies it as padding. onApplyWindowInsets lets the helper store the display cutout
 * sizes and notify listeners before super runs. On API 30 and later, this means the cutout check
 * in the later trimming uses current values. Options come from XML attributes at construction or
 * from the setters.
 */
package com.lb.library.translucent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import com.lb.library.configuration.ConfigurationConstraintLayout;

import media.music.musicplayer.R;
import util.ViewUtils;

public class TranslucentBarConstraintLayout extends ConfigurationConstraintLayout implements InsetsListenerContainer, DirectoryLayout {
    /**
     * Holds every bar option and the insets listeners for this view.
     */
    private final TranslucentBarHelper barHelper = new TranslucentBarHelper();

    public TranslucentBarConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each attribute read falls back to the helper's current value, so an attribute that is absent
     * keeps the helper default. The TypedArray is recycled once the values are read.
     */
    public TranslucentBarConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TranslucentBarConstraintLayout, defStyle, 0);
            barHelper.allowStatusBarPadding = a.getBoolean(R.styleable.TranslucentBarConstraintLayout_allowStatusBarPadding, barHelper.allowStatusBarPadding);
            barHelper.allowNavigationBarPadding = a.getBoolean(R.styleable.TranslucentBarConstraintLayout_allowNavigationBarPadding, barHelper.allowNavigationBarPadding);
            barHelper.allowNavigationBarPaddingLeft = a.getBoolean(R.styleable.TranslucentBarConstraintLayout_allowNavigationBarPaddingLeft, barHelper.allowNavigationBarPaddingLeft);
            barHelper.allowNavigationBarPaddingRight = a.getBoolean(R.styleable.TranslucentBarConstraintLayout_allowNavigationBarPaddingRight, barHelper.allowNavigationBarPaddingRight);
            barHelper.allowNavigationBarPaddingBottom = a.getBoolean(R.styleable.TranslucentBarConstraintLayout_allowNavigationBarPaddingBottom, barHelper.allowNavigationBarPaddingBottom);
            barHelper.allowLandscapeDisplayCutout = a.getBoolean(R.styleable.TranslucentBarConstraintLayout_allowLandscapeDisplayCutout, barHelper.allowLandscapeDisplayCutout);
            barHelper.statusBarColor = a.getColor(R.styleable.TranslucentBarConstraintLayout_statusBarColor, barHelper.statusBarColor);
            barHelper.navigationBarColor = a.getColor(R.styleable.TranslucentBarConstraintLayout_navigationBarColor, barHelper.navigationBarColor);
            a.recycle();
        }
    }

    @Override
    public void addInsetsListener(InsetsListener listener) {
        barHelper.addListener(listener);
    }

    /**
     * super fills outLocalInsets with what this view would take as padding, and the helper then
     * zeroes the disallowed sides, with left and right swapped in RTL. Only the rect is trimmed;
     * the returned insets are left as super produced them.
     */
    @Override
    public WindowInsets computeSystemWindowInsets(WindowInsets in, Rect outLocalInsets) {
        in = super.computeSystemWindowInsets(in, outLocalInsets);
        barHelper.interceptInsets(outLocalInsets, ViewUtils.isLayoutRtl(this));
        return in;
    }

    /**
     * Bars are drawn after the children, so they cover any child that extends into the padding.
     * The current padding stands for the insets that were applied.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        barHelper.drawBars(canvas, getWidth(), getHeight(), getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    /**
     * Legacy inset path; the rect is trimmed before super uses it, so it follows the same flags as
     * computeSystemWindowInsets.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        barHelper.interceptInsets(insets, ViewUtils.isLayoutRtl(this));
        return super.fitSystemWindows(insets);
    }

    /**
     * Cutout sizes are stored before super runs, because super leads to the trimming that compares
     * against them.
     */
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        barHelper.dispatchInsets(insets);
        return super.onApplyWindowInsets(insets);
    }

    /**
     * Outside listeners are dropped so that insets always reach onApplyWindowInsets and the
     * helper; addInsetsListener is the way to observe them.
     */
    @Override
    public void setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener listener) {
        // ignore
    }

    /**
     * 设置在横屏时预留空间给带有凹槽的屏幕
     *
     * @param allowLandscapeDisplayCutoutPadding 默认为false
     */
    public void setAllowLandscapeDisplayCutout(boolean allowLandscapeDisplayCutoutPadding) {
        // Only stored; it takes effect at the next insets pass, and nothing here requests one.
        barHelper.allowLandscapeDisplayCutout = allowLandscapeDisplayCutoutPadding;
    }

    /**
     * 设置允许导航栏影响布局
     *
     * @param allowNavigationBarPadding 默认为true
     */
    public void setAllowNavigationBarPadding(boolean allowNavigationBarPadding) {
        // When false, this turns off the left, right and bottom sides together, whatever their own
        // flags say.
        barHelper.allowNavigationBarPadding = allowNavigationBarPadding;
    }

    /**
     * 设置允许底部导航栏影响布局
     *
     * @param allowNavigationBarPaddingBottom 默认为true
     */
    public void setAllowNavigationBarPaddingBottom(boolean allowNavigationBarPaddingBottom) {
        // Like the other flags, read at the next insets pass; no relayout is requested.
        barHelper.allowNavigationBarPaddingBottom = allowNavigationBarPaddingBottom;
    }

    /**
     * 设置允许左边导航栏影响布局
     *
     * @param allowNavigationBarPaddingLeft 默认为true
     */
    public void setAllowNavigationBarPaddingLeft(boolean allowNavigationBarPaddingLeft) {
        barHelper.allowNavigationBarPaddingLeft = allowNavigationBarPaddingLeft;
    }

    /**
     * 设置允许右边导航栏影响布局
     *
     * @param allowNavigationBarPaddingRight 默认为true
     */
    public void setAllowNavigationBarPaddingRight(boolean allowNavigationBarPaddingRight) {
        barHelper.allowNavigationBarPaddingRight = allowNavigationBarPaddingRight;
    }

    /**
     * 允许状态栏影响布局
     *
     * @param allowStatusBarPadding 默认为false
     */
    public void setAllowStatusBarPadding(boolean allowStatusBarPadding) {
        barHelper.allowStatusBarPadding = allowStatusBarPadding;
    }

    /**
     * 设置导航栏的颜色，用于背景绘制
     *
     * @param navigationBarColor 传入 Color.TRANSPARENT 则无效
     */
    @Override
    public void setNavigationBarColor(int navigationBarColor) {
        // Redraws only when the value really changes; postInvalidate may also be called off the UI
        // thread.
        if (barHelper.navigationBarColor != navigationBarColor) {
            barHelper.navigationBarColor = navigationBarColor;
            this.postInvalidate();
        }
    }

    /**
     * 设置状态栏的颜色，用于背景绘制
     *
     * @param statusBarColor 传入 Color.TRANSPARENT 则无效
     */
    public void setStatusBarColor(int statusBarColor) {
        // Same change check as the navigation colour; the strip is drawn only where the top
        // padding is above zero.
        if (barHelper.statusBarColor != statusBarColor) {
            barHelper.statusBarColor = statusBarColor;
            this.postInvalidate();
        }
    }
}
