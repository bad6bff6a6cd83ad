/*
 * Passes every drawing, sizing, state, tint and visibility call through to one wrapped Drawable,
 * so subclasses override only what they need to change. The wrapper also serves as the wrapped
 * drawable's callback and re-raises its invalidate and schedule requests as its own, so the host
 * view redraws the wrapper. setDrawable is the single place where the delegate and its callback
 * are swapped.
 */
package app.theme;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

/**
 * 包装Drawable
 */
@SuppressWarnings("NullableProblems")
public abstract class DrawableWrapper extends Drawable implements
        Drawable.Callback {
    /**
     * The delegate. Most methods use it without a null check, so it must be set before the wrapper
     * is drawn, measured or tinted.
     */
    private Drawable wrapped;

    public DrawableWrapper(Drawable drawable) {
        setDrawable(drawable);
    }

    /**
     * Detaches the previous drawable's callback so it stops invalidating this wrapper, then
     * registers this wrapper on the new one. Null is accepted and leaves no delegate.
     */
    public void setDrawable(Drawable drawable) {
        if (wrapped != null) {
            wrapped.setCallback(null);
        }
        wrapped = drawable;
        if (wrapped != null) {
            wrapped.setCallback(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return wrapped.getChangingConfigurations();
    }

    @Override
    public Drawable getCurrent() {
        return wrapped.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return wrapped.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return wrapped.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return wrapped.getPadding(padding);
    }

    @Override
    public int[] getState() {
        return wrapped.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return wrapped.getTransparentRegion();
    }

    /**
     * An invalidate from the wrapped drawable is re-raised as the wrapper's own, so it reaches the
     * callback set on the wrapper.
     */
    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean isAutoMirrored() {
        // Auto-mirroring, hotspot and tint calls go through DrawableCompat, which applies them
        // across platform versions where the plain Drawable methods differ or are missing.
        return androidx.core.graphics.drawable.DrawableCompat.isAutoMirrored(wrapped);
    }

    @Override
    public boolean isStateful() {
        return wrapped.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        wrapped.jumpToCurrentState();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Keeps the wrapped drawable's bounds equal to the wrapper's, so it draws in the same
        // rectangle.
        wrapped.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Returns the delegate's result, so a level change asks for a redraw only when the wrapped
        // drawable reacts to it.
        return wrapped.setLevel(level);
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Animation frames the wrapped drawable schedules go through the wrapper's own callback;
        // unscheduleDrawable follows the same path.
        scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setAutoMirrored(boolean mirrored) {
        androidx.core.graphics.drawable.DrawableCompat.setAutoMirrored(wrapped, mirrored);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        wrapped.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        wrapped.setColorFilter(colorFilter);
    }

    @Override
    public void setDither(boolean dither) {
        wrapped.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filtered) {
        wrapped.setFilterBitmap(filtered);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setHotspot(float x, float y) {
        androidx.core.graphics.drawable.DrawableCompat.setHotspot(wrapped, x, y);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        androidx.core.graphics.drawable.DrawableCompat.setHotspotBounds(wrapped, left, top, right, bottom);
    }

    @Override
    public boolean setState(int[] states) {
        return wrapped.setState(states);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setTint(int color) {
        androidx.core.graphics.drawable.DrawableCompat.setTint(wrapped, color);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setTintList(ColorStateList tint) {
        androidx.core.graphics.drawable.DrawableCompat.setTintList(wrapped, tint);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setTintMode(PorterDuff.Mode tintMode) {
        androidx.core.graphics.drawable.DrawableCompat.setTintMode(wrapped, tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // super runs first to update the wrapper's own visibility. The wrapped call sits on the
        // left of || so it always runs, and the method returns true if either one changed.
        boolean changed = super.setVisible(visible, restart);
        return wrapped.setVisible(visible, restart) || changed;
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
