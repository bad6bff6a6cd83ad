package playmode;

import android.content.Context;
import android.content.SharedPreferences;

import media.music.musicplayer.R;
import player.control.AudioController;
import util.ActivityStackManager;

/**
 * The three play modes the mode button cycles through: repeat all in order, repeat one, shuffle.
 * The chosen mode is saved in preferences.
 */
public class PlayModeUtil {
    private static final String PREFS = "play_mode";

    private static SharedPreferences prefs() {
        return ActivityStackManager.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void save(PlayQueueState state) {
        prefs().edit().putInt("type", state.getType()).putInt("mode", state.getMode()).apply();
    }

    /** The saved mode; repeat all in order when none was saved. */
    public static PlayQueueState load() {
        return PlayQueueState.create(prefs().getInt("type", 0), prefs().getInt("mode", 1));
    }

    /** The mode after the given one: repeat all, then repeat one, then shuffle, then repeat all. */
    public static PlayQueueState next(PlayQueueState state) {
        if (state.isShuffle()) {
            return PlayQueueState.create(0, 1);
        }
        if (state.getMode() == 1) {
            return PlayQueueState.create(0, 0);
        }
        return PlayQueueState.create(1, 1);
    }

    public static PlayQueueState getNextMode() {
        return next(AudioController.getInstance().getAudioMode());
    }

    public static PlayQueueState getNextPlayMode() {
        return getNextMode();
    }

    public static PlayQueueState nextMode() {
        return getNextMode();
    }

    public static int getModeIcon(PlayQueueState state) {
        if (state.isShuffle()) {
            return R.drawable.c_mode_shuffle;
        }
        return state.getMode() == 0 ? R.drawable.c_mode_repeat_one : R.drawable.c_mode_order;
    }

    public static int getIcon(PlayQueueState state) {
        return getModeIcon(state);
    }

    public static int getPlayModeIcon(PlayQueueState state) {
        return getModeIcon(state);
    }

    /** The mode's name; a null context means the application's. */
    public static String getModeTitle(Context context, PlayQueueState state) {
        if (context == null) {
            context = ActivityStackManager.getInstance().getContext();
        }
        if (state.isShuffle()) {
            return context.getString(R.string.c_mode_shuffle);
        }
        return context.getString(state.getMode() == 0 ? R.string.c_mode_repeat_one : R.string.c_mode_repeat_all);
    }

    public static String getText(Context context, PlayQueueState state) {
        return getModeTitle(context, state);
    }

    /** The toast for a mode change: the new mode's name. */
    public static String getModeTip(PlayQueueState oldState, PlayQueueState newState) {
        return getModeTitle(null, newState);
    }
}
