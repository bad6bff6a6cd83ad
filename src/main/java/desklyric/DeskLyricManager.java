/*
 * Keeps one shared switch for the desk lyrics. setEnabled stores the choice under "show_desk_lrc",
 * asks DeskLyricsController to show or hide the floating bar, then tells every registered listener
 * both the new setting and whether the bar really appeared. isEnabled reads its answer from
 * AppSettings.isDeskLyricAvailable.
 */
package desklyric;

import java.util.ArrayList;
import java.util.List;

import helper.AppSettings;
import lyric.DeskLyricsController;

/**
 * Switches the desk lyrics on and off, keeps the setting ("show_desk_lrc") and tells listeners.
 */
public class DeskLyricManager {

    public interface DeskLyricListener {
        /**
         * The desk lyric setting was switched.
         */
        void onDeskLyricStateChanged(boolean selected);

        /**
         * The floating bar was shown (true) or removed (false).
         */
        void onDeskLyricEnabled(boolean enabled);
    }

    private static final DeskLyricManager INSTANCE = new DeskLyricManager();

    private final List<DeskLyricListener> listeners = new ArrayList<>();

    public static DeskLyricManager getInstance() {
        return INSTANCE;
    }

    public void addListener(DeskLyricListener listener) {
        // Adding the same listener twice has no effect, so it never hears an event twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeskLyricListener listener) {
        listeners.remove(listener);
    }

    public boolean isEnabled() {
        return AppSettings.getInstance().isDeskLyricAvailable();
    }

    public void setEnabled(boolean enabled) {
        AppSettings.getInstance().putBoolean("show_desk_lrc", enabled);
        boolean shown = enabled ? DeskLyricsController.getInstance().show() : DeskLyricsController.getInstance().hide();
        // Loops over a copy, so a listener may add or remove listeners inside its callback.
        for (DeskLyricListener listener : new ArrayList<>(listeners)) {
            listener.onDeskLyricStateChanged(enabled);
            // True only when enabling and show() reported success; turning the lyrics off always
            // reports false, whatever hide() returned.
            listener.onDeskLyricEnabled(enabled && shown);
        }
    }
}
