/*
 * Subclasses supply a light/dark flag, four drawable factories and a support check; every other
 * answer here comes from that flag or from a theme colour held on the instance. The colour getters
 * form groups. In each group, every name forwards to one base getter, and that base getter hands
 * the flag to ThemeColors, so changing a base getter moves its whole group. Nothing is cached, so
 * an override or a setThemeColor call shows on the next read.
 */
package theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import media.music.musicplayer.R;

/**
 * The colours and drawables of one skin. A skin is either light (light background, dark content:
 * isStatusBarLight() is true) or dark (dark or picture background, light content). Every colour
 * getter derives from the theme colour and that one flag; the many getter names are the names the
 * screens ask by.
 */
public abstract class ThemeSkin {
    /**
     * Starts at ThemeColors.DEFAULT_ACCENT and is read fresh by every accent-group getter, so a
     * change applies to the next read only.
     */
    private int themeColor = ThemeColors.DEFAULT_ACCENT;

    public abstract int getType();

    /**
     * Overriding only this flips text, shadow, divider, overlay, popup background and activity
     * style together, since each default below reads it.
     */
    public abstract boolean isStatusBarLight();

    public abstract Drawable createBackgroundDrawable();

    public abstract Drawable createTitleDrawable();

    public abstract Drawable createToolbarDrawable();

    public abstract Drawable createPanelDrawable();

    public abstract boolean isSupported(Context context);

    public int getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(int color) {
        this.themeColor = color;
    }

    public boolean isNightMode() {
        return false;
    }

    public int getOverlayColor() {
        // Black at alpha 0x0d (about 5%) on a light skin and 0x33 (about 20%) otherwise, so the
        // tint stays faint on white but still shows over dark or picture backgrounds.
        return isStatusBarLight() ? 0x0d000000 : 0x33000000;
    }

    public boolean isTranslucent() {
        return true;
    }

    public boolean isAccentEnabled() {
        return true;
    }

    public boolean isLightText() {
        return !isStatusBarLight();
    }

    public boolean isShadowEnabled() {
        // Shadows only on dark skins, where light text needs the contrast.
        return !isStatusBarLight();
    }

    public boolean isDividerVisible() {
        // Dividers only on light skins, the opposite of shadows.
        return isStatusBarLight();
    }

    public boolean isSolidColor() {
        return false;
    }

    public boolean isCustomBackground() {
        return false;
    }

    public Drawable getPopupBackground() {
        // A new drawable each call, so one caller's changes never reach another; the radius is 16
        // pixels, not scaled by screen density.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getBackgroundColor());
        drawable.setCornerRadius(16f);
        return drawable;
    }

    public Drawable getDialogBackground() {
        // Dialogs share the popup look and also get their own fresh drawable per call.
        return getPopupBackground();
    }

    public Drawable getBackground() {
        return createBackgroundDrawable();
    }

    public int getBackgroundColor() {
        // Opaque white or opaque 0x222222 grey by the flag alone; createBackgroundDrawable is not
        // consulted, so a picture skin's popups still use the solid grey.
        return isStatusBarLight() ? 0xffffffff : 0xff222222;
    }

    public int getActivityTheme() {
        // The activity style resource is chosen by the flag, with no separate night variant.
        return isStatusBarLight() ? R.style.SkinTheme_Light : R.style.SkinTheme_Dark;
    }

    // Light-content or dark-content checks: all mean "light background, dark content".

    public boolean isLight() {
        return isStatusBarLight();
    }

    public boolean isLightTheme() {
        return isStatusBarLight();
    }

    public boolean isLightBackground() {
        return isStatusBarLight();
    }

    public boolean isWhiteSkin() {
        return isStatusBarLight();
    }

    public boolean isDark() {
        return isStatusBarLight();
    }

    public boolean isDarkContent() {
        return isStatusBarLight();
    }

    /** The night skin is on (what the dark-mode switch in the settings toggles). */
    public boolean isDarkMode() {
        // Unlike its neighbours this reads isNightMode, which stays false unless a subclass
        // overrides it.
        return isNightMode();
    }

    public boolean isDarkStyle() {
        return isStatusBarLight();
    }

    public boolean isDarkText() {
        return isStatusBarLight();
    }

    public boolean isDarkTheme() {
        return isStatusBarLight();
    }

    /** The flag ThemeColors takes: true for a light skin. */
    public boolean getSkinType() {
        // Returns a boolean despite the get prefix; it is the same value every ThemeColors call
        // below receives.
        return isStatusBarLight();
    }

    public boolean isColorTheme() {
        // False by default, following isSolidColor.
        return isSolidColor();
    }

    public boolean showDivider() {
        return isDividerVisible();
    }

    // The theme (accent) colour.

    public int getAccentColor() {
        // Every getter in this group returns the same settable theme colour.
        return getThemeColor();
    }

    public int getPrimaryColor() {
        return getThemeColor();
    }

    public int getColor() {
        return getThemeColor();
    }

    public int getHighlightColor() {
        return getThemeColor();
    }

    public int getHighlightTextColor() {
        return getThemeColor();
    }

    // Main text and icon colour.

    public int getTextColor() {
        // Base of the main-text group; everything down to getSecondaryColor forwards here, so
        // getSecondaryColor gives the main text colour, not the secondary one.
        return ThemeColors.getTextColor(isStatusBarLight());
    }

    public int getItemTextColor() {
        return getTextColor();
    }

    public int getPrimaryTextColor() {
        return getTextColor();
    }

    public int getTextColorPrimary() {
        return getTextColor();
    }

    public int getTitleColor() {
        return getTextColor();
    }

    public int getDialogTextColor() {
        return getTextColor();
    }

    public int getDialogItemColor() {
        return getTextColor();
    }

    public int getNormalColor() {
        return getTextColor();
    }

    public int getIconColor() {
        return getTextColor();
    }

    public int getMainColor() {
        return getTextColor();
    }

    public int getCurrentColor() {
        return getTextColor();
    }

    public int getSecondaryColor() {
        return getTextColor();
    }

    // Secondary text colour.

    public int getItemExtraTextColor() {
        // Base of the secondary-text group; getTabTextColors also lands here and returns one int,
        // not a colour state list.
        return ThemeColors.getItemExtraColor(isStatusBarLight());
    }

    public int getSecondaryTextColor() {
        return getItemExtraTextColor();
    }

    public int getTextColorSecondary() {
        return getItemExtraTextColor();
    }

    public int getSubTextColor() {
        return getItemExtraTextColor();
    }

    public int getSubtitleColor() {
        return getItemExtraTextColor();
    }

    public int getSubColor() {
        return getItemExtraTextColor();
    }

    public int getDialogSecondaryColor() {
        return getItemExtraTextColor();
    }

    public int getTabTextColors() {
        return getItemExtraTextColor();
    }

    // Pressed and ripple colour.

    public int getItemPressedColor() {
        // Base of the pressed group, which also covers getButtonColor.
        return ThemeColors.getPressedColor(isStatusBarLight());
    }

    public int getPressedColor() {
        return getItemPressedColor();
    }

    public int getRippleColor() {
        return getItemPressedColor();
    }

    public int getTitlePressedColor() {
        return getItemPressedColor();
    }

    public int getDialogItemPressedColor() {
        return getItemPressedColor();
    }

    public int getDialogPressedColor() {
        return getItemPressedColor();
    }

    public int getButtonColor() {
        return getItemPressedColor();
    }

    // Divider, border and unselected colours.

    public int getDividerColor() {
        // Dividers and borders share this colour.
        return ThemeColors.getDividerColor(isStatusBarLight());
    }

    public int getBorderColor() {
        return getDividerColor();
    }

    public int getUnselectedColor() {
        // Also serves select boxes and hint text.
        return ThemeColors.getUnselectedColor(isStatusBarLight());
    }

    public int getSelectBoxColor() {
        return getUnselectedColor();
    }

    public int getHintColor() {
        return getUnselectedColor();
    }
}
