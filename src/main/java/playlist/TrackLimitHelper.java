package playlist;

import android.content.Context;

import java.util.List;

import helper.AppSettings;
import media.music.musicplayer.R;

/**
 * The most tracks a playlist may hold, stored under "playlist_track_limit"; 0 means no limit.
 */
public class TrackLimitHelper {
    public static final String KEY = "playlist_track_limit";
    /** The choices TrackLimitDialog offers, in its order. */
    public static final int[] LIMITS = {0, 100, 200, 500, 1000, 2000};

    /** Posted when the limit changed. */
    public static class ChangedEvent {
    }

    public static int getLimit() {
        return AppSettings.getInstance().getInt(KEY, 0);
    }

    public static void setLimit(int limit) {
        AppSettings.getInstance().putInt(KEY, Math.max(0, limit));
    }

    public static String getLabel(Context context, int limit) {
        return limit <= 0 ? context.getString(R.string.track_limit_none)
                : context.getString(R.string.track_limit_count, limit);
    }

    public static String getSummary(Context context) {
        return getLabel(context, getLimit());
    }

    /** How many of count tracks fit in a playlist that already holds existing. */
    public static int allowedToAdd(int existing, int count) {
        int limit = getLimit();
        if (limit <= 0) {
            return count;
        }
        return Math.max(0, Math.min(count, limit - existing));
    }

    /** The first tracks of the list that fit under the limit. */
    public static <T> List<T> trim(List<T> tracks) {
        int limit = getLimit();
        return limit <= 0 || tracks.size() <= limit ? tracks : tracks.subList(0, limit);
    }
}
