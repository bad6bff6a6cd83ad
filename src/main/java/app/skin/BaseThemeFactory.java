package app.skin;

import theme.ThemeListener;
import theme.ThemeManager;
import theme.ThemeSkin;
import util.ActivityStackManager;
import util.MainHandler;

/**
 * Holds the current skin: loads it once from storage (or builds the default), and on applyTheme
 * makes a new skin current, optionally saves it, and optionally tells the screens.
 */
public abstract class BaseThemeFactory {
    private ThemeSkin currentTheme;

    /** Paints the tagged views no screen listener has handled. */
    public abstract ThemeListener getApplier();

    public abstract ThemeSkin createDefaultTheme();

    /** The saved skin, or null when none can be read. */
    protected abstract ThemeSkin loadColorTheme();

    protected abstract void saveTheme(ThemeSkin skin);

    /** Tells the factory's own listeners (the open screens) about a new skin. */
    public abstract void notifyThemeChanged(ThemeSkin skin);

    public synchronized ThemeSkin getCurrentTheme() {
        if (currentTheme == null) {
            currentTheme = loadColorTheme();
            if (currentTheme == null) {
                currentTheme = createDefaultTheme();
            }
            // The skin's picture is loaded before a screen paints with it.
            currentTheme.isSupported(ActivityStackManager.getInstance().getContext());
        }
        return currentTheme;
    }

    public ThemeSkin getSkin() {
        return getCurrentTheme();
    }

    public void applyTheme(ThemeSkin skin, boolean save, boolean notify) {
        synchronized (this) {
            currentTheme = skin;
        }
        if (save) {
            saveTheme(skin);
        }
        if (notify) {
            // The screens are repainted on the main thread, also when a worker applies the skin.
            MainHandler.getInstance().execute(() -> {
                ThemeManager.getInstance().dispatchSkinChanged(skin);
                notifyThemeChanged(skin);
            });
        }
    }
}
