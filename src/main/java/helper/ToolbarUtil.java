package helper;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import theme.ThemeManager;
import theme.ThemeSkin;

/**
 * Paints a toolbar from a skin: title (and its collapsing header's), subtitle, navigation,
 * overflow and menu icons take one tint colour (the skin's text colour unless one is given).
 */
public final class ToolbarUtil {

    private ToolbarUtil() {
    }

    /**
     * Paints the toolbar with the current skin; called again after its title or menu changed.
     */
    public static void apply(Toolbar toolbar) {
        applyTheme(toolbar, ThemeManager.getInstance().getCurrentSkin());
    }

    public static void applyTint(Toolbar toolbar) {
        apply(toolbar);
    }

    public static void applyStyle(Toolbar toolbar) {
        apply(toolbar);
    }

    public static void applyToolbarStyle(Toolbar toolbar) {
        apply(toolbar);
    }

    public static void init(Toolbar toolbar) {
        apply(toolbar);
    }

    public static void initToolbar(Toolbar toolbar) {
        apply(toolbar);
    }

    public static void applyTheme(Toolbar toolbar, ThemeSkin skin) {
        applyTheme(toolbar, skin, false, null);
    }

    /**
     * @param accentBackground paint the toolbar's background with the skin's accent colour
     * @param tintColor        the colour for texts and icons, or null for the skin's text colour
     */
    public static void applyTheme(Toolbar toolbar, ThemeSkin skin, boolean accentBackground, Integer tintColor) {
        if (accentBackground) {
            toolbar.setBackgroundColor(skin.getAccentColor());
        }
        setToolbarTint(toolbar, tintColor != null ? tintColor : skin.getTextColor());
    }

    public static void applyToolbarSkin(Toolbar toolbar, ThemeSkin skin, boolean accentBackground, Integer tintColor) {
        applyTheme(toolbar, skin, accentBackground, tintColor);
    }

    public static void setToolbarTint(Toolbar toolbar, int color) {
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
        // A collapsing header draws the toolbar's title itself.
        if (toolbar.getParent() instanceof CollapsingToolbarLayout) {
            ((CollapsingToolbarLayout) toolbar.getParent()).setExpandedTitleColor(color);
            ((CollapsingToolbarLayout) toolbar.getParent()).setCollapsedTitleTextColor(color);
        }
        toolbar.setNavigationIcon(tint(toolbar.getNavigationIcon(), color));
        toolbar.setOverflowIcon(tint(toolbar.getOverflowIcon(), color));
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setIcon(tint(item.getIcon(), color));
        }
    }

    private static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
