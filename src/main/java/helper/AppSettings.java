package helper;

import android.content.Context;

import preference.BasePreferences;
import util.ActivityStackManager;
import util.PlatformChecker;

/**
 * The app's settings, kept in the default SharedPreferences file of the package. Keys that have
 * a settings row use the row's id without its "preference_" prefix (shake_change_music,
 * lock_screen, ...), so a row and the code that reads the setting share one value.
 */
public class AppSettings extends BasePreferences {
    private static AppSettings instance;
    private final Context context;

    public AppSettings(Context context) {
        super(context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE));
        this.context = context;
    }

    /** One instance per Application (a new Application, as each run of the host makes, gets its own). */
    public static synchronized AppSettings getInstance() {
        Context app = ActivityStackManager.getInstance().getContext();
        if (instance == null || instance.context != app) {
            instance = new AppSettings(app);
        }
        return instance;
    }

    public static AppSettings get() {
        return getInstance();
    }

    // Plain values beside the ones BasePreferences has.

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    // Library and scan.

    public boolean isMinDurationEnabled() {
        return getBoolean("min_duration_enabled", false);
    }

    /** Milliseconds. */
    public int getMinDuration() {
        return getInt("min_duration", 30000);
    }

    public boolean isMinSizeEnabled() {
        return getBoolean("min_size_enabled", false);
    }

    /** Bytes. */
    public int getMinSize() {
        return getInt("min_size", 50 * 1024);
    }

    /** Songs in folders the user hid stay out of the library. */
    public boolean isExcludeHidden() {
        return getBoolean("exclude_hidden", true);
    }

    /** The newest MediaStore playlist date_added (seconds) already imported. */
    public long getPlaylistSyncTime() {
        return getLong("playlist_sync_time", 0);
    }

    public void setPlaylistSyncTime(long time) {
        putLong("playlist_sync_time", time);
    }

    // Sorting, per music set id; song-selection screens keep their own values.

    private static String sortKey(int setId, boolean listSong) {
        return (listSong ? "sort_select_" : "sort_") + setId;
    }

    /** "title", "artist", "album", "date", "size", "duration", "sort" (random) or "track". */
    public String getSortKey(int setId, boolean listSong) {
        return getString(sortKey(setId, listSong), setId == -5 ? "track" : "title");
    }

    public void setSortKey(int setId, String key, boolean listSong) {
        putString(sortKey(setId, listSong), key);
    }

    public boolean isSortReverse(int setId, boolean listSong) {
        return getBoolean(sortKey(setId, listSong) + "_reverse", false);
    }

    public void setSortReverse(int setId, boolean reverse, boolean listSong) {
        putBoolean(sortKey(setId, listSong) + "_reverse", reverse);
    }

    public boolean getSortReverse(int setId) {
        return isSortReverse(setId, false);
    }

    public String getSortMode(int setId) {
        return getSortKey(setId, false);
    }

    public String getSortMode(int setId, boolean listSong) {
        return getSortKey(setId, listSong);
    }

    public String getMusicSetSort(int setId) {
        return getSortKey(setId, false);
    }

    // Lists and tabs.

    /** 0 shows a set list as a list, 1 as a grid. */
    public int getViewMode(int setId) {
        return getInt("view_mode_" + setId, 0);
    }

    public int getDisplayType(int setId) {
        return getViewMode(setId);
    }

    /** The floating locate button of the list of a set. */
    public boolean isLocateButtonShown(int setId) {
        return getBoolean("locate_button_" + setId, true);
    }

    public boolean isShowFloatingButton(int setId) {
        return isLocateButtonShown(setId);
    }

    public boolean isFloatingButtonShown(int setId) {
        return isLocateButtonShown(setId);
    }

    /** "id,visible;id,visible;..." or null when never saved. */
    public String getTabListString() {
        return getString("tab_list", null);
    }

    public void setTabListString(String value) {
        putString("tab_list", value);
    }

    public int getCurrentTab() {
        return getInt("current_tab", 0);
    }

    public void setCurrentTab(int tabId) {
        putInt("current_tab", tabId);
    }

    public boolean shouldShowGuide(int guide) {
        return getBoolean("show_guide_" + guide, true);
    }

    public void setGuideShown(int guide, boolean show) {
        putBoolean("show_guide_" + guide, show);
    }

    /** 0 adds songs to the top of a playlist, 1 to its end. */
    public int getAddPosition() {
        return getInt("playlist_add_position", 1);
    }

    public void setAddPosition(int position) {
        putInt("playlist_add_position", position);
    }

    // Playing.

    /** A tap plays only that song instead of the whole list from it. */
    public boolean isPlaySingleMusic() {
        return getBoolean("play_single_music", false);
    }

    public boolean isPlaySingle() {
        return isPlaySingleMusic();
    }

    public boolean isSingleClickPlay() {
        return isPlaySingleMusic();
    }

    /** The player screen opens when a song starts from a list. */
    public boolean isAutoOpenPlayer() {
        return getBoolean("auto_open_player", false);
    }

    public boolean isOpenPlayerOnPlay() {
        return isAutoOpenPlayer();
    }

    /** 0 queues every song of the search, 1 only the shown results. */
    public int getQueueForSearching() {
        return getInt("queue_for_searching", 0);
    }

    /** 1 plays every song of a search section, otherwise only the visible ones. */
    public int getSearchPlayMode() {
        return getInt("search_play_mode", 1);
    }

    /** 0 stops at once when the sleep timer ends, otherwise the song is finished first. */
    public int getPlayMode() {
        return getInt("play_mode", 0);
    }

    public boolean isSpecialModeEnabled() {
        return getBoolean("special_mode", false);
    }

    public boolean isShuffleEnabled() {
        return getBoolean("shuffle", true);
    }

    public void setShuffleEnabled(boolean enabled) {
        putBoolean("shuffle", enabled);
    }

    /** Whether shuffle applies to the lists of a set type (0 home, 1 playlist, -1 tracks ...). */
    public boolean isShuffleTypeEnabled(int type) {
        return getBoolean("shuffle_type_" + type, true);
    }

    public void setShuffleTypeEnabled(int type, boolean enabled) {
        putBoolean("shuffle_type_" + type, enabled);
    }

    public void setShowSwipeHint(boolean show) {
        putBoolean("show_swipe_hint", show);
    }

    public void setSpeed(float speed) {
        putFloat("speed", speed);
    }

    public void setPitch(float pitch) {
        putFloat("pitch", pitch);
    }

    /**
     * The last played music id and position in ms, or id -1 when nothing was saved.
     */
    public int[] getLastPlayData() {
        return new int[]{getInt("last_music_id", -1), getInt("last_music_position", 0)};
    }

    public int getEqualizerTab() {
        return getInt("equalizer_tab", 0);
    }

    public void setEqualizerTab(int tab) {
        putInt("equalizer_tab", tab);
    }

    public boolean isShakeChangeMusic() {
        return getBoolean("shake_change_music", false);
    }

    /** Shake sensitivity from 0 to 1. */
    public float getShakeLevel() {
        return getFloat("shake_level", 0.5f);
    }

    public void setShakeLevel(float level) {
        putFloat("shake_level", level);
    }

    // Sleep timer.

    /** 0 stops playing when the timer ends, 1 exits the player. */
    public int getSleepAction() {
        return getInt("sleep_action", 0);
    }

    public int getSleepTimerAction() {
        return getSleepAction();
    }

    public void setSleepAction(int action) {
        putInt("sleep_action", action);
    }

    public boolean isSleepOptionEnabled() {
        return getBoolean("sleep_option", false);
    }

    public void setSleepOptionEnabled(boolean enabled) {
        putBoolean("sleep_option", enabled);
    }

    // Lyrics.

    /** Lyric text size in sp, 14 to 22. */
    public int getLyricSize() {
        return getInt("lyric_size", 18);
    }

    public void setLyricSize(int size) {
        putInt("lyric_size", size);
    }

    public int getLyricTextSize() {
        return getLyricSize();
    }

    public int getLyricColor() {
        return getInt("lyric_color", -12467);
    }

    public void setLyricColor(int color) {
        putInt("lyric_color", color);
    }

    public int getLyricTextColor() {
        return getLyricColor();
    }

    public boolean isDeskLyricAvailable() {
        return getBoolean("show_desk_lrc", false);
    }

    // Lock screen.

    public boolean isLockScreenEnabled() {
        return getBoolean("lock_screen", !PlatformChecker.disablesLockScreenByDefault());
    }

    public void setLockScreenEnabled(boolean enabled) {
        putBoolean("lock_screen", enabled);
    }

    /** True until the user has been sent to the permission screen once. */
    public boolean shouldAskLockPermission() {
        return getBoolean("lock_permission_prompt", true);
    }

    public void setLockScreenPrompted(boolean ask) {
        putBoolean("lock_permission_prompt", ask);
    }

    /** 0 12-hour, 1 24-hour, 2 as the system. */
    public int getTimeFormat() {
        return getInt("lock_time_format", 2);
    }

    public void setTimeFormat(int format) {
        putInt("lock_time_format", format);
    }

    public int getTimeFormatMode() {
        return getTimeFormat();
    }

    // Warnings.

    public boolean isClipWarningEnabled() {
        return getBoolean("clip_warning", true);
    }

    public void setClipWarningEnabled(boolean enabled) {
        putBoolean("clip_warning", enabled);
    }

    /** Clips shorter than this many ms get a warning before saving. */
    public int getClipWarningDuration() {
        return getInt("clip_warning_duration", 5000);
    }

    public boolean isDriveWarningEnabled() {
        return getBoolean("drive_warning", true);
    }

    public void setDriveWarningEnabled(boolean enabled) {
        putBoolean("drive_warning", enabled);
    }
}
