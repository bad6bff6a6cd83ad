/*
 * Fixed dark variant of Theme. It reports type 99, which CustomColorThemeFactory maps to this
 * class, and fills background, toolbar and panel with one solid color. It also turns off
 * translucency, light status bar, light text, shadows and dividers, whatever the stored picture or
 * tint settings.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import media.music.musicplayer.R;

import res.DrawableLoader;
import util.ActivityStackManager;

public class NightColorTheme extends Theme {

    @Override
    public int getType() {
        return 99;
    }

    @Override
    public boolean isNightMode() {
        return true;
    }

    @Override
    public Drawable createBackgroundDrawable() {
        return new ColorDrawable(0xff222222);
    }

    @Override
    public Drawable createTitleDrawable() {
        // The title bar uses the overlay color, which this class fixes to a constant instead of
        // the stored tint color.
        return new ColorDrawable(getOverlayColor());
    }

    @Override
    public Drawable createToolbarDrawable() {
        return new ColorDrawable(0xff222222);
    }

    @Override
    public Drawable createPanelDrawable() {
        return new ColorDrawable(0xff222222);
    }

    @Override
    public int getOverlayColor() {
        return 0x33000000;
    }

    @Override
    public boolean isTranslucent() {
        return false;
    }

    @Override
    public boolean isStatusBarLight() {
        return false;
    }

    @Override
    public boolean isSupported(Context context) {
        // Always supported, so no context check can reject this theme.
        return true;
    }

    @Override
    public boolean isAccentEnabled() {
        return true;
    }

    @Override
    public boolean isLightText() {
        return false;
    }

    @Override
    public boolean isShadowEnabled() {
        return false;
    }

    @Override
    public boolean isDividerVisible() {
        return false;
    }

    @Override
    public Drawable getPopupBackground() {
        // Popups and dialogs share one night background drawable, loaded through the current
        // context on each call.
        return DrawableLoader.getDrawable(ActivityStackManager.getInstance().getContext(), R.drawable.popup_bg_night);
    }

    @Override
    public Drawable getDialogBackground() {
        return DrawableLoader.getDrawable(ActivityStackManager.getInstance().getContext(), R.drawable.popup_bg_night);
    }
}
