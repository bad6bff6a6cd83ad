/*
 * Builds ColorStateList and StateListDrawable objects from ARGB colour ints or drawables, keeping
 * state sets in a fixed priority order because both classes use the first entry whose state set
 * matches the view. The core builders are the two- and three-colour createColorStateList
 * overloads, colorStateList, createTintList, stateDrawable and the three-drawable
 * createStateDrawable; the rest forward to one of these unchanged. Order of entries is therefore
 * the one rule to keep when changing anything here.
 */
package util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

/**
 * Colour state lists and state drawables. Two-colour "selected" lists give the second colour to
 * selected or pressed views; three-colour lists add a colour for disabled views; "enabled" pairs
 * give the second colour to disabled views.
 */
public final class StateListUtils {
    /** Matches every state. */
    public static final int[] stateList = {};
    /**
     * Empty like stateList, so it also matches every state.
     */
    public static final int[] stateNormal = {};
    /**
     * Matches any view whose selected state is set, whatever other states it has.
     */
    public static final int[] stateSelected = {android.R.attr.state_selected};

    private static final int[] PRESSED = {android.R.attr.state_pressed};
    /**
     * A negative attribute means the state must be absent, so this matches views that are not
     * enabled.
     */
    private static final int[] DISABLED = {-android.R.attr.state_enabled};

    /**
     * Static helpers only; no instances.
     */
    private StateListUtils() {
    }

    // normal / selected (or pressed)

    public static ColorStateList createColorStateList(int normal, int selected) {
        // The first matching set wins, so the empty catch-all must stay last: a pressed,
        // unselected view skips stateSelected, matches PRESSED and gets selected; a view in
        // neither state reaches stateList and gets normal. The values are colour ints, not
        // resource ids.
        return new ColorStateList(new int[][]{stateSelected, PRESSED, stateList},
                new int[]{selected, selected, normal});
    }

    /**
     * This method and the others down to colorFilter return exactly createColorStateList(normal,
     * selected); their names add no other behaviour.
     */
    public static ColorStateList createSelectedColorList(int normal, int selected) {
        return createColorStateList(normal, selected);
    }

    public static ColorStateList createSelectedList(int normal, int selected) {
        return createColorStateList(normal, selected);
    }

    public static ColorStateList createSelectedStateList(int normal, int selected) {
        return createColorStateList(normal, selected);
    }

    public static ColorStateList createSelectableColors(int normal, int selected) {
        return createColorStateList(normal, selected);
    }

    public static ColorStateList textColorList(int normal, int selected) {
        return createColorStateList(normal, selected);
    }

    public static ColorStateList getColorStateList(int normal, int selected) {
        return createColorStateList(normal, selected);
    }

    public static ColorStateList stateList(int normal, int selected) {
        return createColorStateList(normal, selected);
    }

    public static ColorStateList createFavoriteTint(int normal, int selected) {
        return createColorStateList(normal, selected);
    }

    /**
     * The pressed colour fills the selected slot, so a selected view shows it as well.
     */
    public static ColorStateList createPlayPauseTint(int normal, int pressed) {
        return createColorStateList(normal, pressed);
    }

    public static ColorStateList createTintColor(int normal, int selected) {
        return createColorStateList(normal, selected);
    }

    public static ColorStateList mixColors(int normal, int selected) {
        return createColorStateList(normal, selected);
    }

    public static ColorStateList applyAlpha(int normal, int selected) {
        return createColorStateList(normal, selected);
    }

    public static ColorStateList colorFilter(int normal, int selected) {
        return createColorStateList(normal, selected);
    }

    // normal / selected / disabled

    public static ColorStateList createColorStateList(int normal, int selected, int disabled) {
        // DISABLED comes first, so a disabled view gets disabled even when it is selected or
        // pressed; an enabled, selected view falls through to the second entry.
        return new ColorStateList(new int[][]{DISABLED, stateSelected, PRESSED, stateList},
                new int[]{disabled, selected, selected, normal});
    }

    /**
     * These methods down to blendColor return exactly createColorStateList(normal, selected,
     * disabled).
     */
    public static ColorStateList createColorList(int normal, int selected, int disabled) {
        return createColorStateList(normal, selected, disabled);
    }

    public static ColorStateList createStateColors(int normal, int selected, int disabled) {
        return createColorStateList(normal, selected, disabled);
    }

    public static ColorStateList createStateList(int normal, int selected, int disabled) {
        return createColorStateList(normal, selected, disabled);
    }

    public static ColorStateList stateColorList(int normal, int selected, int disabled) {
        return createColorStateList(normal, selected, disabled);
    }

    public static ColorStateList createSelectorColor(int normal, int selected, int disabled) {
        return createColorStateList(normal, selected, disabled);
    }

    public static ColorStateList createCheckBoxColors(int normal, int selected, int disabled) {
        return createColorStateList(normal, selected, disabled);
    }

    public static ColorStateList blendColor(int normal, int selected, int disabled) {
        return createColorStateList(normal, selected, disabled);
    }

    // enabled / disabled

    public static ColorStateList colorStateList(int enabled, int disabled) {
        // Two entries only: a view that is not enabled gets disabled, anything else gets enabled;
        // selected and pressed make no difference.
        return new ColorStateList(new int[][]{DISABLED, stateList}, new int[]{disabled, enabled});
    }

    public static ColorStateList blend(int enabled, int disabled) {
        return colorStateList(enabled, disabled);
    }

    /** One colour per state set, in the given order. */
    public static ColorStateList createTintList(int[][] states, int... colors) {
        // Colours pair with state sets by index, and order again decides priority, so callers must
        // put any empty set last.
        return new ColorStateList(states, colors);
    }

    // Drawables

    public static Drawable stateDrawable(Drawable enabled, Drawable disabled) {
        // StateListDrawable also uses the first matching state that was added, so DISABLED is
        // added before the catch-all.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(DISABLED, disabled);
        drawable.addState(stateList, enabled);
        return drawable;
    }

    /** Selected (or pressed) shows {@code selected}; a non-null {@code disabled} shows when disabled. */
    public static Drawable createStateDrawable(Drawable normal, Drawable selected, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        // Without a disabled drawable, a disabled view is matched by the later entries and shows
        // selected or normal according to its other states.
        if (disabled != null) {
            drawable.addState(DISABLED, disabled);
        }
        drawable.addState(stateSelected, selected);
        // Pressed reuses the selected drawable.
        drawable.addState(PRESSED, selected);
        drawable.addState(stateList, normal);
        return drawable;
    }

    public static Drawable selectorDrawable(Drawable normal, Drawable selected, Drawable disabled) {
        return createStateDrawable(normal, selected, disabled);
    }

    public static Drawable createSelectedDrawable(Drawable normal, Drawable selected, Drawable disabled) {
        return createStateDrawable(normal, selected, disabled);
    }

    /** From two drawable resources: {normal, selected}. */
    public static Drawable createStateDrawable(Context context, int[] resIds) {
        // resIds needs at least two entries; only the first two are read, and no disabled state is
        // added.
        return createStateDrawable(ContextCompat.getDrawable(context, resIds[0]),
                ContextCompat.getDrawable(context, resIds[1]), null);
    }

    public static Drawable createSelectedDrawable(Context context, int[] resIds) {
        return createStateDrawable(context, resIds);
    }

    public static Drawable createSelectorDrawable(Context context, int[] resIds) {
        return createStateDrawable(context, resIds);
    }

    public static Drawable createBackground(int normal, int pressed) {
        // Each colour becomes a ColorDrawable, giving a background that shows pressed while the
        // view is pressed or selected.
        return createStateDrawable(new ColorDrawable(normal), new ColorDrawable(pressed), null);
    }

    public static Drawable createPressedDrawable(int normal, int pressed) {
        return createBackground(normal, pressed);
    }
}
