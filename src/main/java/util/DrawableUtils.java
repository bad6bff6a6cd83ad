/*
 * Nearly every builder funnels into one of four bases: roundRect, selector, createCircle or
 * stackDrawables. The many other names forward their arguments unchanged. Each call creates new
 * drawables, so no two results share an instance. The selectors all reuse the same static state
 * arrays. A StateListDrawable picks the first added entry whose states match, so the order of the
 * addState calls decides which colour shows.
 */
package util;

import android.content.res.ColorStateList;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Builds the coloured backgrounds the skins paint with. Two-colour selectors show the second
 * colour while the view is pressed or selected and the first otherwise. Radii and stroke widths
 * are in pixels.
 */
public final class DrawableUtils {
    /**
     * These state sets are shared by every selector built here, so the arrays must never be
     * modified.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] SELECTED = {android.R.attr.state_selected};
    /**
     * An empty state set matches any state, so it acts as the fallback and must be added last.
     */
    private static final int[] NORMAL = {};

    private DrawableUtils() {
    }

    /** A rounded rectangle; stroke colour is used only with a positive stroke width. */
    public static GradientDrawable roundRect(float radius, int fillColor, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        // Fill-only callers pass width 0 and colour 0, so no stroke is set up for them at all.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    /** Shows {@code pressed} while pressed or selected, {@code normal} otherwise. */
    public static StateListDrawable selector(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // Pressed and selected are added before the empty set. If the empty set came first it
        // would match every time and hide them.
        drawable.addState(PRESSED, pressed);
        drawable.addState(SELECTED, pressed);
        drawable.addState(NORMAL, normal);
        return drawable;
    }

    // Rectangular two-colour selectors.

    public static Drawable createStateDrawable(int normalColor, int pressedColor) {
        // Fresh ColorDrawables are made per call, so changing one selector's layers never affects
        // another.
        return selector(new ColorDrawable(normalColor), new ColorDrawable(pressedColor));
    }

    /**
     * This and the following two-colour builders through createSolidDrawable forward unchanged to
     * createStateDrawable.
     */
    public static Drawable createItemDrawable(int normalColor, int pressedColor) {
        return createStateDrawable(normalColor, pressedColor);
    }

    public static Drawable createSelector(int normalColor, int pressedColor) {
        return createStateDrawable(normalColor, pressedColor);
    }

    public static Drawable createBackground(int normalColor, int pressedColor) {
        return createStateDrawable(normalColor, pressedColor);
    }

    public static Drawable createPressedDrawable(int normalColor, int pressedColor) {
        return createStateDrawable(normalColor, pressedColor);
    }

    public static Drawable createButtonBackground(int normalColor, int pressedColor) {
        return createStateDrawable(normalColor, pressedColor);
    }

    public static Drawable createImageButtonBackground(int normalColor, int pressedColor) {
        return createStateDrawable(normalColor, pressedColor);
    }

    public static Drawable createButtonSelector(int normalColor, int pressedColor) {
        return createStateDrawable(normalColor, pressedColor);
    }

    /**
     * The second colour shows while the view is selected, and also while it is pressed, as with
     * every selector here.
     */
    public static Drawable createSolidDrawable(int normalColor, int selectedColor) {
        return createStateDrawable(normalColor, selectedColor);
    }

    // Ripples.

    public static Drawable createRipple(int normalColor, int rippleColor) {
        // A colour of 0 means no content layer, so only the ripple draws over whatever lies behind
        // the view.
        Drawable content = normalColor == 0 ? null : new ColorDrawable(normalColor);
        // The opaque white mask only bounds the ripple and its colour is never drawn. The ripple
        // therefore fills the view's whole rectangle.
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, new ColorDrawable(0xffffffff));
    }

    public static Drawable createRippleDrawable(int normalColor, int rippleColor) {
        return createRipple(normalColor, rippleColor);
    }

    /** A rounded outline of strokeColor with a ripple of rippleColor inside it. */
    public static Drawable createRipple(float radius, int strokeWidth, int strokeColor, int rippleColor) {
        // The content layer is a transparent rounded rectangle carrying only the outline. The
        // white mask uses the same radius, so the ripple stays inside the rounded corners.
        return new RippleDrawable(ColorStateList.valueOf(rippleColor),
                roundRect(radius, 0, strokeWidth, strokeColor), roundRect(radius, 0xffffffff, 0, 0));
    }

    // Rounded two-colour selectors.

    public static Drawable createRoundSelector(int normalColor, int pressedColor, float radius) {
        // Both states use the same radius, so pressing changes only the fill and never the shape.
        return selector(roundRect(radius, normalColor, 0, 0), roundRect(radius, pressedColor, 0, 0));
    }

    /**
     * This and the following three-argument colour builders forward unchanged to
     * createRoundSelector.
     */
    public static Drawable createSelector(int normalColor, int pressedColor, float radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    public static Drawable gradientRound(int normalColor, int pressedColor, float radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createRoundDrawable(int normalColor, int pressedColor, float radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createRoundRectDrawable(int normalColor, int pressedColor, float radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createRoundStateDrawable(int normalColor, int pressedColor, float radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createRoundedBackground(int normalColor, int pressedColor, float radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createRoundPressedDrawable(int normalColor, int pressedColor, float radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createButtonDrawable(int normalColor, int pressedColor, float radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createRoundBackground(int normalColor, int pressedColor, float radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createRoundedDrawable(int normalColor, int pressedColor, float radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    // Plain rounded rectangles.

    public static GradientDrawable solidRound(float radius, int color) {
        // Radius 0 gives sharp corners. The two-argument radius-and-colour builders below all
        // forward here.
        return roundRect(radius, color, 0, 0);
    }

    public static Drawable createRoundDrawable(float radius, int color) {
        return solidRound(radius, color);
    }

    public static Drawable createRoundDrawableWithColor(float radius, int color) {
        return solidRound(radius, color);
    }

    public static Drawable createRoundRect(float radius, int color) {
        return solidRound(radius, color);
    }

    public static Drawable createRoundedRect(float radius, int color) {
        return solidRound(radius, color);
    }

    public static Drawable createRoundRectDrawable(float radius, int color) {
        return solidRound(radius, color);
    }

    public static Drawable createCornerDrawable(float radius, int color) {
        return solidRound(radius, color);
    }

    public static Drawable createRoundBackground(float radius, int color) {
        return solidRound(radius, color);
    }

    /**
     * The radius is in pixels and the intrinsic size is the diameter, e.g. radius 12 gives a 24 by
     * 24 oval. This size is what the drawable reports when no bounds are imposed.
     */
    public static Drawable createCircle(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setSize(radius * 2, radius * 2);
        return drawable;
    }

    public static Drawable createRing(int radius, int strokeWidth, int strokeColor, int fillColor) {
        // The cast holds because createCircle always builds a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) createCircle(radius, fillColor);
        // Unlike roundRect, the stroke is set even when the width is 0 or negative.
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    // Outlined rounded rectangles.

    public static Drawable createStrokeDrawable(float radius, int strokeWidth, int strokeColor, int fillColor) {
        // The argument order differs from roundRect: the fill colour comes last here. The three
        // builders below forward the same way.
        return roundRect(radius, fillColor, strokeWidth, strokeColor);
    }

    public static Drawable createStrokeRoundRect(float radius, int strokeWidth, int strokeColor, int fillColor) {
        return roundRect(radius, fillColor, strokeWidth, strokeColor);
    }

    public static Drawable strokeRound(float radius, int strokeWidth, int strokeColor, int fillColor) {
        return roundRect(radius, fillColor, strokeWidth, strokeColor);
    }

    public static Drawable createRoundedDrawable(float radius, int strokeWidth, int strokeColor, int fillColor) {
        return roundRect(radius, fillColor, strokeWidth, strokeColor);
    }

    /** Filled with fillColor and outlined one pixel wide in strokeColor. */
    public static Drawable createStrokeDrawable(int fillColor, int strokeColor, float radius) {
        // The width is one pixel, not one dp, so the line gets physically thinner on denser
        // screens.
        return roundRect(radius, fillColor, 1, strokeColor);
    }

    public static Drawable createStrokeDrawable(int fillColor, int strokeColor) {
        // Radius 0 gives square corners with the same one-pixel outline.
        return roundRect(0, fillColor, 1, strokeColor);
    }

    /** Normal fill outlined in strokeWidth of the pressed colour, filled with it when pressed. */
    public static Drawable createItemBackground(int normalColor, int pressedColor, int strokeWidth) {
        // At rest the outline is drawn in pressedColor, so pressing looks like the outline filling
        // in. Neither layer is rounded.
        return selector(roundRect(0, normalColor, strokeWidth, pressedColor), roundRect(0, pressedColor, 0, 0));
    }

    // Progress bars.

    /** Rounded track of backgroundColor with the played part in progressColor. */
    public static Drawable createProgressDrawable(int backgroundColor, int progressColor, float radius) {
        // Only the progress layer is clipped, so the track always shows in full behind the played
        // part.
        return stackDrawables(solidRound(radius, backgroundColor), solidRound(radius, progressColor));
    }

    public static Drawable createSeekBarProgress(int backgroundColor, int progressColor, float radius) {
        return createProgressDrawable(backgroundColor, progressColor, radius);
    }

    /**
     * Despite its name, this builds the same clipped track and progress layers as
     * createProgressDrawable; no gradient is involved.
     */
    public static Drawable createGradientDrawable(int backgroundColor, int progressColor, float radius) {
        return createProgressDrawable(backgroundColor, progressColor, radius);
    }

    // Other drawables.

    public static Drawable tint(Drawable drawable, int color) {
        // mutate gives the drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource. Callers must use the returned wrapper, not the argument.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    /** A progress bar's drawable: the track, under the progress clipped to the bar's level. */
    public static Drawable stackDrawables(Drawable background, Drawable progress) {
        // ClipDrawable shows a share of its child set by its level, from 0 to 10000. Gravity.START
        // makes the visible part grow from the start side, e.g. level 2500 shows the first
        // quarter.
        Drawable clip = new ClipDrawable(progress, Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{background, clip});
        // ProgressBar finds the layer to drive by these ids. Without android.R.id.progress the
        // played part would not follow the bar's value.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }
}
