package app.settings;

import com.prisario.music.activity.base.BaseActivity;

import theme.ThemeSkin;

/**
 * Base of the settings panels. Each panel looks up its rows in the host activity; the host
 * forwards lifecycle calls, events and skin changes through SettingsPageManager.
 */
public abstract class PreferencePanel {
    protected final BaseActivity c;
    protected final BaseActivity activity;

    public PreferencePanel(BaseActivity activity) {
        this.c = activity;
        this.activity = activity;
    }

    /** Every event the host receives; passed on to onEventReceived. */
    public void handleEvent(Object event) {
        onEventReceived(event);
    }

    public void onEventReceived(Object event) {
    }

    /** The host's skin changed; passed on to onSkinChanged. */
    public void applyTheme(ThemeSkin skin) {
        onSkinChanged(skin);
    }

    public void onSkinChanged(ThemeSkin skin) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
