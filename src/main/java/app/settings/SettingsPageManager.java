/*
 * Owns every settings panel and passes lifecycle calls, theme changes and events on to all of
 * them. Panels are built once, in a fixed order, in the constructor, and each dispatch method
 * walks that same list in that order.
 */
package app.settings;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeSkin;

public class SettingsPageManager {
    /**
     * Construction order here is also the order in which every dispatch reaches the panels.
     */
    private final List<PreferencePanel> pageList = new ArrayList<>();

    public SettingsPageManager(BaseActivity c) {
        pageList.add(new MainPreferencePanel(c));
        pageList.add(new CrossFadeSettings(c));
        pageList.add(new LyricsPreferencePanel(c));
        pageList.add(new ReplayGainSettings(c));
        pageList.add(new EqualizerPreferencePanel(c));
        pageList.add(new DirectoryPreferencePanel(c));
        pageList.add(new LockScreenSettings(c));
        pageList.add(new NotificationSettings(c));
        pageList.add(new AboutSettings(c));
        pageList.add(new PlaylistSettings(c));
        pageList.add(new LibraryPreferencePanel(c));
    }

    /**
     * Every panel receives every event and decides in handleEvent whether it applies, e.g.
     * PlaylistSettings reacts to TrackLimitHelper.ChangedEvent.
     */
    public void dispatchEvent(Object event) {
        for (PreferencePanel preferenceFragment : pageList)
            preferenceFragment.handleEvent(event);
    }

    /**
     * Lets panels release listeners, e.g. AboutSettings removes its HotAppManager listener in
     * onDestroy.
     */
    public void destroyAll() {
        for (PreferencePanel preferenceFragment : pageList)
            preferenceFragment.onDestroy();
    }

    public void startAll() {
        for (PreferencePanel preferenceFragment : pageList)
            preferenceFragment.onStart();
    }

    public void resumeAll() {
        for (PreferencePanel preferenceFragment : pageList)
            preferenceFragment.onResume();
    }

    public void applyThemeToAll(ThemeSkin skin) {
        for (PreferencePanel preferenceFragment : pageList)
            preferenceFragment.applyTheme(skin);
    }
}
