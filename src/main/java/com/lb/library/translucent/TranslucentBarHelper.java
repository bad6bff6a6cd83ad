/*
 * Holds the bar options shared by the translucent layouts and does three jobs for them: trimming
 * an insets rectangle to the allowed sides, painting bar backgrounds into the view's padding, and
 * passing window insets to listeners. dispatchInsets has to run before interceptInsets for the
 * cutout check to see current values. The layouts ensure this by calling it ahead of their super
 * insets handling.
 */
package com.lb.library.translucent;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

import util.DebugConfig;

public class TranslucentBarHelper {
    /**
     * 是否允许填充状态栏
     */
    boolean allowStatusBarPadding = false;
    /**
     * 是否允许填充导航栏
     */
    boolean allowNavigationBarPadding = true;
    /**
     * 是否允许填充导航栏左边
     */
    boolean allowNavigationBarPaddingLeft = true;
    /**
     * 是否允许填充导航栏边右边
     */
    boolean allowNavigationBarPaddingRight = true;
    /**
     * 是否允许填充导航栏底部
     */
    boolean allowNavigationBarPaddingBottom = true;
    /**
     * 是否在横屏时对凹槽预留空间
     */
    boolean allowLandscapeDisplayCutout = false;
    /**
     * Color.TRANSPARENT turns drawing of this bar off.
     */
    int navigationBarColor = Color.TRANSPARENT;
    int statusBarColor = Color.TRANSPARENT;
    /**
     * Last display cutout insets seen by dispatchInsets; all zero until the first update on API 30
     * or later.
     */
    private final Rect displayCutoutInsets = new Rect();
    final List listeners = new ArrayList<>();
    /**
     * Created on the first coloured draw and reused for both bars.
     */
    private Paint paint;

    public void addListener(InsetsListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Only one navigation bar side is painted, chosen in the order bottom, right, left. Example:
     * width 1080, height 1920 and paddingBottom 126 give a full-width rect from y 1794 to 1920.
     */
    public void drawBars(Canvas canvas, int width, int height, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        // 绘制导航栏背景
        if (navigationBarColor != Color.TRANSPARENT) {
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            paint.setColor(navigationBarColor);
            if (paddingBottom > 0) {
                canvas.drawRect(0, height - paddingBottom, width, height, paint);
            } else if (paddingRight > 0) {
                canvas.drawRect(width - paddingRight, 0, width, height, paint);
            } else if (paddingLeft > 0) {
                canvas.drawRect(0, 0, paddingLeft, height, paint);
            }
        }

        // 绘制状态栏背景
        if (statusBarColor != Color.TRANSPARENT && paddingTop > 0) {
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            paint.setColor(statusBarColor);
            canvas.drawRect(0, 0, width, paddingTop, paint);
        }
    }

    /**
     * Sides are turned off by setting them to zero. In RTL the left and right flags swap: with
     * allowNavigationBarPaddingLeft false and RTL on, insets.right becomes 0.
     */
    void interceptInsets(Rect insets, boolean isRtl) {
        if (!allowStatusBarPadding) {
            insets.top = 0;
        }
        if (!allowNavigationBarPadding || !allowNavigationBarPaddingLeft) {
            if (isRtl) {
                insets.right = 0;
            } else {
                insets.left = 0;
            }
        }
        if (!allowNavigationBarPadding || !allowNavigationBarPaddingRight) {
            if (isRtl) {
                insets.left = 0;
            } else {
                insets.right = 0;
            }
        }
        if (!allowNavigationBarPadding || !allowNavigationBarPaddingBottom) {
            insets.bottom = 0;
        }
        // A side whose inset equals the stored cutout size is zeroed, with left checked first and
        // at most one side cleared. Example: cutout left 80 and insets left 80 make left 0.
        if (!allowLandscapeDisplayCutout) {
            if (DebugConfig.DEBUG) {
                Log.e("WindowInsetsHelper", "interceptInsets mDisplayCutoutInsets:" + displayCutoutInsets + " insets:" + insets);
            }
            if (displayCutoutInsets.left > 0 && displayCutoutInsets.left == insets.left) {
                insets.left = 0;
            } else if (displayCutoutInsets.right == insets.right) {
                insets.right = 0;
            }
        }
    }

    public void dispatchInsets(WindowInsets insets) {
        // Reading insets by type needs API 30 (R); older versions keep the previous cutout rect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets displayCutout = insets.getInsets(WindowInsets.Type.displayCutout());
            displayCutoutInsets.set(displayCutout.left, displayCutout.top, displayCutout.right, displayCutout.bottom);
        }
        // Each listener gets its own WindowInsets built from the incoming one.
        for (InsetsListener listener : (List<InsetsListener>) listeners) {
            listener.onInsets(new WindowInsets(insets));
        }
    }
}
