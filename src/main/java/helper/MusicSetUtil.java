package helper;

import backup.BackupItem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.entity.MusicSet;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

import data.MusicDataManager;
import media.music.musicplayer.R;
import util.ActivityStackManager;

/**
 * Builds the default music sets and the texts shown for sets.
 */
public class MusicSetUtil {

    private static MusicSet create(Context context, int id, int nameRes) {
        return new MusicSet(id, context.getString(nameRes));
    }

    public static MusicSet getAllSongs(Context context) {
        return create(context, -1, R.string.all_songs);
    }

    /** The set playback falls back to when the queue is empty. */
    public static MusicSet getCurrent(Context context) {
        return getAllSongs(context);
    }

    public static MusicSet getDefaultMusicSet(Context context) {
        return getAllSongs(context);
    }

    public static MusicSet getDefaultSet(Context context) {
        return getAllSongs(context);
    }

    public static MusicSet getShuffleSet(Context context) {
        return getAllSongs(context);
    }

    public static MusicSet getFavoriteSet(Context context) {
        return create(context, 1, R.string.favorite);
    }

    public static MusicSet getRecentPlaySet(Context context) {
        return create(context, -2, R.string.recent_play);
    }

    public static MusicSet getRecentAddSet(Context context) {
        return create(context, -3, R.string.recent_add);
    }

    public static MusicSet getRecentAddedSet(Context context) {
        return getRecentAddSet(context);
    }

    public static MusicSet getMostPlaySet(Context context) {
        return create(context, -11, R.string.most_play);
    }

    public static MusicSet getSecondDefaultSet(Context context) {
        return getRecentPlaySet(context);
    }

    public static MusicSet getThirdDefaultSet(Context context) {
        return getRecentAddSet(context);
    }

    public static MusicSet getFourthDefaultSet(Context context) {
        return getMostPlaySet(context);
    }

    public static MusicSet getDirectoryMusicSet(Context context) {
        return create(context, -16, R.string.c_directory);
    }

    public static MusicSet getHiddenFoldersMusicSet(Context context) {
        return create(context, -14, R.string.hidden_folders);
    }

    /**
     * The set an activity shows: the one in its intent ("set" or "KEY_MUSIC_SET"), the directory
     * set for the directory screen, all songs otherwise.
     */
    public static MusicSet getMusicSet(Activity activity) {
        if (activity == null) {
            return getAllSongs(ActivityStackManager.getInstance().getContext());
        }
        Intent intent = activity.getIntent();
        MusicSet set = null;
        if (intent != null) {
            set = intent.getParcelableExtra("set");
            if (set == null) {
                set = intent.getParcelableExtra("KEY_MUSIC_SET");
            }
        }
        if (set != null) {
            return set;
        }
        if (activity instanceof ActivityMusicDirectory) {
            return getDirectoryMusicSet(activity);
        }
        return getAllSongs(activity);
    }

    /** The name of the library's index-th artist, or "" when there is no such artist. */
    public static String getArtistName(int index) {
        List<MusicSet> artists = MusicDataManager.getInstance().getMusicSets(-4);
        if (index < 0 || index >= artists.size() || artists.get(index).getName() == null) {
            return "";
        }
        return artists.get(index).getName();
    }

    /** The title of a set: the fixed sets' names, a folder's last path part, or the set's name. */
    public static String getTitle(MusicSet set) {
        Context context = ActivityStackManager.getInstance().getContext();
        switch (set.getId()) {
            case 1:
                return context.getString(R.string.favorite);
            case -1:
                return context.getString(R.string.all_songs);
            case -2:
                return context.getString(R.string.recent_play);
            case -3:
                return context.getString(R.string.recent_add);
            case -11:
                return context.getString(R.string.most_play);
            case -14:
                return context.getString(R.string.hidden_folders);
            case -16:
                return context.getString(R.string.c_directory);
            case -6: {
                String path = set.getPath() != null ? set.getPath() : set.getName();
                return path == null ? context.getString(R.string.c_unknown) : new File(path).getName();
            }
            default:
                return TextUtils.isEmpty(set.getName()) ? context.getString(R.string.c_unknown) : set.getName();
        }
    }

    public static String getDisplayName(MusicSet set) {
        return getTitle(set);
    }

    public static String getSetName(MusicSet set) {
        return getTitle(set);
    }

    /** "1 song" or "N songs". */
    public static String formatCount(int count) {
        Context context = ActivityStackManager.getInstance().getContext();
        return count == 1 ? context.getString(R.string.c_one_song) : context.getString(R.string.c_song_count, count);
    }

    /** A playlist backup's summary: how many songs it holds. */
    public static String describe(BackupItem item) {
        return formatCount(item.getMusicCount());
    }

    public static String formatSongCount(int count) {
        return formatCount(count);
    }

    public static String getCountText(int count) {
        return formatCount(count);
    }

    public static String getDisplayText(int count) {
        return formatCount(count);
    }

    public static String getFolderDesc(int count) {
        return formatCount(count);
    }

    public static String getSetInfo(MusicSet set) {
        return formatCount(set.getCount());
    }

    public static String getMusicSetDesc(MusicSet set) {
        return formatCount(set.getCount());
    }

    /** Sets whose songs follow a sort setting; the recent, most played and queue lists do not. */
    public static boolean isSortable(MusicSet set) {
        int id = set.getId();
        return id >= 1 || id == -1 || id == -4 || id == -5 || id == -6 || id == -8;
    }

    /** Artist, album and genre sets can have the tags of their songs edited together. */
    public static boolean isTagEditable(MusicSet set) {
        int id = set.getId();
        return id == -4 || id == -5 || id == -8;
    }

    /**
     * Reads a set from a shortcut's data: a JSON object with "id" and optionally "name", "path"
     * and "tag". Returns null when the data cannot be read.
     */
    public static MusicSet parseMusicSet(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            MusicSet set = new MusicSet(json.getInt("id"), json.optString("name", null));
            set.setPath(json.optString("path", null));
            set.setTag(json.optString("tag", null));
            return set;
        } catch (JSONException e) {
            return null;
        }
    }
}
