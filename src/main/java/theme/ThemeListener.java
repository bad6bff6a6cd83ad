package theme;

import android.view.View;

/**
 * Paints one tagged view for a skin. The key is the view's skin tag (for example "themeColor");
 * returning true marks the view as handled so the default applier is skipped for it.
 */
public interface ThemeListener {
    boolean applyTheme(ThemeSkin skin, Object key, View view);
}
