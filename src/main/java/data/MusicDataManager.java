package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import helper.AppSettings;
import media.music.musicplayer.R;
import popup.MusicSetSortPopup;
import util.ActivityStackManager;

/**
 * The app's own music library: songs copied from the media store by the scan, playlists (the
 * favourites set has id 1), set members in their order, the saved play queue (set -9), custom
 * orders of the other sets and the hidden folders. A song is listed in the library when it is
 * kept in it (delete_state 1), passed the scan (status != 2), is not hidden and its folder is
 * not hidden. Set ids are those described in MusicSet.
 */
public class MusicDataManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "music.db";
    private static final int RECENT_LIMIT = 100;
    private static final String COLUMNS = "m.id, m.title, m.artist, m.album, m.album_id, m.path, m.size,"
            + " m.duration, m.date_added, m.date_modified, m.year, m.track, m.genre, m.hidden,"
            + " m.status, m.status_time, m.delete_state, m.delete_time, m.lyric_path, m.lyric_offset,"
            + " m.play_count, m.bit_rate, m.sample_rate, m.channels, m.bits_per_sample,"
            + " IFNULL((SELECT f.position FROM members f WHERE f.set_id = 1 AND f.music_id = m.id), 0)";
    private static final String VISIBLE = "m.delete_state = 1 AND m.status != 2 AND m.hidden = 0"
            + " AND m.folder NOT IN (SELECT path FROM hidden_folders)";

    private static volatile MusicDataManager instance;
    private final Context context;

    private MusicDataManager(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /** One instance per Application (a new Application, as each run of the host makes, opens its own). */
    public static MusicDataManager getInstance() {
        Context app = ActivityStackManager.getInstance().getContext().getApplicationContext();
        if (instance == null || instance.context != app) {
            synchronized (MusicDataManager.class) {
                if (instance == null || instance.context != app) {
                    instance = new MusicDataManager(app);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE music (id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER DEFAULT 0, path TEXT UNIQUE, folder TEXT, size INTEGER DEFAULT 0,"
                + " duration INTEGER DEFAULT 0, date_added INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0,"
                + " year INTEGER DEFAULT 0, track INTEGER DEFAULT 0, genre TEXT, hidden INTEGER DEFAULT 0,"
                + " status INTEGER DEFAULT 1, status_time INTEGER DEFAULT 0, delete_state INTEGER DEFAULT 1,"
                + " delete_time INTEGER DEFAULT 0, lyric_path TEXT, lyric_offset INTEGER DEFAULT 0,"
                + " play_count INTEGER DEFAULT 0, last_played INTEGER DEFAULT 0, bit_rate INTEGER DEFAULT -1,"
                + " sample_rate INTEGER DEFAULT -1, channels INTEGER DEFAULT -1, bits_per_sample INTEGER DEFAULT -1)");
        db.execSQL("CREATE TABLE sets (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, sort INTEGER DEFAULT 0,"
                + " date_added INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE members (set_id INTEGER, music_id INTEGER, position INTEGER,"
                + " PRIMARY KEY (set_id, music_id))");
        db.execSQL("CREATE TABLE music_order (set_id INTEGER, music_id INTEGER, position INTEGER,"
                + " PRIMARY KEY (set_id, music_id))");
        db.execSQL("CREATE TABLE hidden_folders (path TEXT PRIMARY KEY)");
        ContentValues favorite = new ContentValues();
        favorite.put("id", 1);
        favorite.put("name", "favorite");
        db.insert("sets", null, favorite);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- songs ----

    private static Music readMusic(Cursor c) {
        Music music = new Music(c.getInt(0));
        music.setTitle(c.getString(1));
        music.setArtist(c.getString(2));
        music.setAlbum(c.getString(3));
        music.setAlbumId(c.getLong(4));
        music.setPath(c.getString(5));
        music.setSize(c.getLong(6));
        music.setDuration(c.getInt(7));
        music.setDateAdded(c.getLong(8));
        music.setDateModified(c.getLong(9));
        music.setYear(c.getInt(10));
        music.setTrack(c.getInt(11));
        music.setGenre(c.getString(12));
        music.setHidden(c.getInt(13) == 1);
        music.setStatus(c.getInt(14));
        music.setStatusTime(c.getLong(15));
        music.setDeleteState(c.getInt(16));
        music.setTimestamp(c.getLong(17));
        music.setLyricPath(c.getString(18));
        music.setLyricOffset(c.getInt(19));
        music.setPlayCount(c.getInt(20));
        music.setBitRate(c.getInt(21));
        music.setSampleRate(c.getInt(22));
        music.setChannels(c.getInt(23));
        music.setBitsPerSample(c.getInt(24));
        music.setFavorite(c.getInt(25));
        return music;
    }

    private ArrayList<Music> queryMusics(String sql, String... args) {
        ArrayList<Music> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                list.add(readMusic(c));
            }
        }
        return list;
    }

    private static String folderOf(String path) {
        return path == null ? null : new File(path).getParent();
    }

    private static ContentValues toValues(Music music) {
        ContentValues v = new ContentValues();
        v.put("title", music.getTitle());
        v.put("artist", music.getArtist());
        v.put("album", music.getAlbum());
        v.put("album_id", music.getAlbumId());
        v.put("path", music.getPath());
        v.put("folder", folderOf(music.getPath()));
        v.put("size", music.getSize());
        v.put("duration", music.getDuration());
        v.put("date_added", music.getDateAdded());
        v.put("date_modified", music.getDateModified());
        v.put("year", music.getYear());
        v.put("track", music.getTrackNumber());
        v.put("genre", music.getGenre());
        v.put("hidden", music.isHidden() ? 1 : 0);
        v.put("status", music.getStatus());
        v.put("status_time", music.getStatusTime());
        v.put("delete_state", music.getDeleteState());
        v.put("delete_time", music.getTimestamp());
        // Audio details are written only once known, so a scan's update keeps those read before.
        if (music.getBitRate() != -1 || music.getSampleRate() != -1) {
            v.put("bit_rate", music.getBitRate());
            v.put("sample_rate", music.getSampleRate());
            v.put("channels", music.getChannels());
            v.put("bits_per_sample", music.getBitsPerSample());
        }
        return v;
    }

    /** Inserts one song; an id of 0 or less gets a new one. Returns the row id, or -1. */
    public long insertMusic(Music music) {
        ContentValues v = toValues(music);
        if (music.getId() > 0) {
            v.put("id", music.getId());
        }
        long id = getWritableDatabase().insert("music", null, v);
        if (id != -1) {
            music.setId((int) id);
        }
        return id;
    }

    public void addMusics(List musics) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object o : musics) {
                Music music = (Music) o;
                ContentValues v = toValues(music);
                v.put("id", music.getId());
                db.insertWithOnConflict("music", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Keys are stored ids, values the scanned songs; a changed media store id moves the song's
     * memberships and orders to the new id.
     */
    public void updateMusics(SparseArray changed) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < changed.size(); i++) {
                int oldId = changed.keyAt(i);
                Music music = (Music) changed.valueAt(i);
                ContentValues v = toValues(music);
                v.put("id", music.getId());
                db.update("music", v, "id = ?", new String[]{String.valueOf(oldId)});
                if (oldId != music.getId()) {
                    String[] args = {String.valueOf(music.getId()), String.valueOf(oldId)};
                    db.execSQL("UPDATE members SET music_id = ? WHERE music_id = ?", args);
                    db.execSQL("UPDATE music_order SET music_id = ? WHERE music_id = ?", args);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Writes the song's stored fields (not favourites, lyric or play data). */
    public void updateMusic(Music music, int flags) {
        getWritableDatabase().update("music", toValues(music), "id = ?", new String[]{String.valueOf(music.getId())});
    }

    /** Stores each song's delete state and its other fields. */
    public void saveMusics(List<Music> musics) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                if (music.getDeleteState() == 1) {
                    music.setTimestamp(0);
                }
                updateMusic(music, 0);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Takes songs out of the library with the delete state each carries (0: file kept, 2: file
     * deleted), and out of every set and the queue.
     */
    public void deleteMusics(List<Music> musics) {
        SQLiteDatabase db = getWritableDatabase();
        long now = System.currentTimeMillis();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                String[] id = {String.valueOf(music.getId())};
                music.setTimestamp(now);
                ContentValues v = new ContentValues();
                v.put("delete_state", music.getDeleteState());
                v.put("delete_time", now);
                db.update("music", v, "id = ?", id);
                db.delete("members", "music_id = ?", id);
                db.delete("music_order", "music_id = ?", id);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Rereads the given songs from the store, in the given order; songs no longer stored drop out. */
    public List<Music> reloadMusicList(List<Music> musics) {
        Map<Integer, Music> stored = new HashMap<>();
        for (Music music : queryMusics("SELECT " + COLUMNS + " FROM music m")) {
            stored.put(music.getId(), music);
        }
        List<Music> list = new ArrayList<>(musics.size());
        for (Music music : musics) {
            Music fresh = stored.get(music.getId());
            if (fresh != null) {
                list.add(fresh);
            }
        }
        return list;
    }

    /** Every stored song by path, whatever its state, for the scan to compare with. */
    public Map getMusicMap() {
        Map<String, Music> map = new HashMap<>();
        for (Music music : queryMusics("SELECT " + COLUMNS + " FROM music m")) {
            map.put(music.getPath(), music);
        }
        return map;
    }

    /** Songs in the library outside the excluded folders (paths or path prefixes). */
    public int countMusics(List excludedPaths) {
        int count = 0;
        for (Music music : getMusicList(-1)) {
            if (!isExcluded(music.getPath(), excludedPaths)) {
                count++;
            }
        }
        return count;
    }

    private static boolean isExcluded(String path, List excludedPaths) {
        if (excludedPaths == null || path == null) {
            return false;
        }
        for (Object o : excludedPaths) {
            if (path.startsWith(String.valueOf(o))) {
                return true;
            }
        }
        return false;
    }

    /** Drops members and orders of songs that are no longer stored. */
    public void refresh() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM members WHERE music_id NOT IN (SELECT id FROM music)");
        db.execSQL("DELETE FROM music_order WHERE music_id NOT IN (SELECT id FROM music)");
    }

    public void setHidden(List musics, boolean hidden) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object o : musics) {
                setHidden((Music) o, hidden);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void setHidden(Music music, boolean hidden) {
        music.setHidden(hidden);
        ContentValues v = new ContentValues();
        v.put("hidden", hidden ? 1 : 0);
        getWritableDatabase().update("music", v, "id = ?", new String[]{String.valueOf(music.getId())});
    }

    public void setHiddenFolders(List<Music> musics, boolean hidden) {
        setHidden(musics, hidden);
    }

    /** Hides or shows a folder (its path, or its name when no path is set). */
    public void setHidden(MusicSet set, boolean hidden) {
        String path = set.getPath() != null ? set.getPath() : set.getName();
        if (hidden) {
            ContentValues v = new ContentValues();
            v.put("path", path);
            getWritableDatabase().insertWithOnConflict("hidden_folders", null, v, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            getWritableDatabase().delete("hidden_folders", "path = ?", new String[]{path});
        }
    }

    public void setFolderHidden(MusicSet set, boolean hidden) {
        setHidden(set, hidden);
    }

    public void updateMusicSet(MusicSet set, boolean hidden) {
        setHidden(set, hidden);
    }

    public void setHiddenMusicSets(List<MusicSet> sets, boolean hidden) {
        for (MusicSet set : sets) {
            setHidden(set, hidden);
        }
    }

    /** Paths of the hidden folders. */
    public List<String> getHiddenFolders() {
        List<String> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT path FROM hidden_folders ORDER BY path", null)) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        return list;
    }

    /**
     * -14: the hidden folders as sets, each with the count of its songs; -6: the folders that can
     * still be hidden.
     */
    public ArrayList<MusicSet> getHiddenFolders(int id) {
        if (id != -14) {
            return getMusicSets(id);
        }
        ArrayList<MusicSet> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT h.path, (SELECT COUNT(*) FROM music m"
                + " WHERE m.folder = h.path AND m.delete_state = 1) FROM hidden_folders h ORDER BY h.path", null)) {
            while (c.moveToNext()) {
                MusicSet set = new MusicSet(-14, c.getString(0));
                set.setPath(c.getString(0));
                set.setMusicCount(c.getInt(1));
                list.add(set);
            }
        }
        return list;
    }

    /**
     * Records that a song was played now: it moves to the top of recently played (-2) and its
     * play count, which orders most played (-11), grows by one. The player calls it.
     */
    public void recordPlay(int musicId) {
        getWritableDatabase().execSQL("UPDATE music SET play_count = play_count + 1, last_played = ? WHERE id = ?",
                new Object[]{System.currentTimeMillis(), musicId});
    }

    public void updateLyricPath(int musicId, String lyricPath) {
        ContentValues v = new ContentValues();
        v.put("lyric_path", lyricPath);
        getWritableDatabase().update("music", v, "id = ?", new String[]{String.valueOf(musicId)});
    }

    public void updateLyricOffset(int musicId, int offset) {
        ContentValues v = new ContentValues();
        v.put("lyric_offset", offset);
        getWritableDatabase().update("music", v, "id = ?", new String[]{String.valueOf(musicId)});
    }

    // ---- reading sets of songs ----

    public ArrayList<Music> getMusicList(int setId) {
        return getMusicList(new MusicSet(setId));
    }

    public ArrayList<Music> queryMusicList(int setId) {
        return getMusicList(setId);
    }

    public ArrayList<Music> getMusicList(MusicSet set) {
        return getMusicList(set, false);
    }

    public ArrayList<Music> getMusicsOf(MusicSet set) {
        return getMusicList(set);
    }

    public ArrayList<Music> getMusicsOfSet(MusicSet set) {
        return getMusicList(set);
    }

    public ArrayList<Music> getSetMusics(MusicSet set) {
        return getMusicList(set);
    }

    /**
     * The songs of a set. Playlists, favourites and the queue keep their stored order; the other
     * sets follow the set's sort setting, unless raw is true, which gives title order.
     */
    public ArrayList<Music> getMusicList(MusicSet set, boolean raw) {
        if (set.getId() >= 1 || set.getId() == -9) {
            return queryMembers(set.getId(), "mb.position, mb.rowid");
        }
        return querySet(set, raw ? null : orderOf(set.getId()));
    }

    /** A playlist's songs in the order of its sort setting, ready to be saved as its new order. */
    public ArrayList<Music> loadMusicList(MusicSet set) {
        if (set.getId() >= 1) {
            return queryMembers(set.getId(), orderOf(set.getId()));
        }
        return querySet(set, orderOf(set.getId()));
    }

    private ArrayList<Music> queryMembers(int setId, String order) {
        String where = setId == -9 ? "m.delete_state != 2" : VISIBLE;
        return queryMusics("SELECT " + COLUMNS + " FROM members mb JOIN music m ON m.id = mb.music_id"
                + " LEFT JOIN music_order o ON o.set_id = mb.set_id AND o.music_id = m.id"
                + " WHERE mb.set_id = ? AND " + where + " ORDER BY " + order, String.valueOf(setId));
    }

    /**
     * The ORDER BY for a set's sort setting; "sort" is the stored custom or random order, which
     * playlists keep in members.position and the other sets in music_order.
     */
    private static String orderOf(int setId) {
        String key = AppSettings.getInstance().getSortMode(setId);
        String column;
        if ("year".equals(key)) {
            column = "m.year";
        } else if ("artist".equals(key)) {
            column = "m.artist COLLATE NOCASE";
        } else if ("album".equals(key)) {
            column = "m.album COLLATE NOCASE";
        } else if ("folder_name".equals(key)) {
            column = "m.path COLLATE NOCASE";
        } else if ("date".equals(key)) {
            column = "m.date_added";
        } else if ("size".equals(key)) {
            column = "m.size";
        } else if ("duration".equals(key)) {
            column = "m.duration";
        } else if ("sort".equals(key)) {
            column = setId >= 1 ? "mb.position" : "IFNULL(o.position, 2147483647)";
        } else {
            column = "m.title COLLATE NOCASE";
        }
        return column + (AppSettings.getInstance().getSortReverse(setId) ? " DESC" : "") + ", m.id";
    }

    private ArrayList<Music> querySet(MusicSet set, String order) {
        int id = set.getId();
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(id));
        String where = VISIBLE;
        String defaultOrder = "m.title COLLATE NOCASE, m.id";
        int limit = set.getLimit();
        switch (id) {
            case -2:
                where += " AND m.last_played > 0";
                defaultOrder = "m.last_played DESC";
                order = null;
                limit = limit > 0 ? limit : RECENT_LIMIT;
                break;
            case -3:
                defaultOrder = "m.date_added DESC, m.id DESC";
                order = null;
                limit = limit > 0 ? limit : RECENT_LIMIT;
                break;
            case -11:
                where += " AND m.play_count > 0";
                defaultOrder = "m.play_count DESC, m.last_played DESC";
                order = null;
                limit = limit > 0 ? limit : RECENT_LIMIT;
                break;
            case -4:
                where += " AND m.artist IS ?";
                args.add(set.getName());
                break;
            case -5:
                where += " AND m.album IS ?";
                args.add(set.getName());
                if (set.getTag() != null) {
                    where += " AND m.artist = ?";
                    args.add(set.getTag());
                }
                break;
            case -6:
                where += " AND m.folder = ?";
                args.add(set.getPath() != null ? set.getPath() : set.getName());
                break;
            case -8:
                where += " AND m.genre IS ?";
                args.add(set.getName());
                break;
            case -14:
                where = "m.delete_state = 1 AND " + (set.getPath() != null ? "m.folder = ?"
                        : "m.folder IN (SELECT path FROM hidden_folders)");
                if (set.getPath() != null) {
                    args.add(set.getPath());
                }
                break;
            case -15:
                where = "m.delete_state = 0";
                defaultOrder = "m.delete_time DESC";
                order = null;
                break;
            case -16:
                where = "m.delete_state != 2";
                defaultOrder = "m.path COLLATE NOCASE";
                order = null;
                break;
            case -18:
                where = "m.delete_state = 1 AND m.hidden = 1";
                break;
            default:
                break;
        }
        String sql = "SELECT " + COLUMNS + " FROM music m LEFT JOIN music_order o ON o.set_id = ?"
                + " AND o.music_id = m.id WHERE " + where + " ORDER BY " + (order != null ? order : defaultOrder)
                + (limit > 0 ? " LIMIT " + limit : "");
        return queryMusics(sql, args.toArray(new String[0]));
    }

    /** Song count of a set; for the artist, album, folder and genre kinds, the number of sets. */
    public int getMusicCount(int setId) {
        if (setId == -4 || setId == -5 || setId == -6 || setId == -8) {
            return getMusicSets(setId).size();
        }
        return getMusicList(setId).size();
    }

    /** Index, in the set's list, of the song played last; -1 when none of them was played. */
    public int getSelectedPosition(int setId) {
        List<Music> list = getMusicList(setId);
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT id FROM music WHERE last_played > 0 ORDER BY last_played DESC LIMIT 1", null)) {
            return c.moveToFirst() ? list.indexOf(new Music(c.getInt(0))) : -1;
        }
    }

    /** Fills the set's count and returns its songs. */
    public List<Music> loadMusicSet(MusicSet set) {
        ArrayList<Music> list = getMusicList(set);
        set.setMusicCount(list.size());
        return list;
    }

    /** Recounts a playlist and finds its artwork song again. */
    public void refreshMusicSet(MusicSet set) {
        List<Music> list = getMusicList(set);
        set.setMusicCount(list.size());
        set.setAlbum(list.isEmpty() ? null : list.get(0).getPath());
    }

    // ---- orders ----

    /**
     * Stores the order of a set's songs: positions of a playlist or of favourites, the play queue
     * for -9 (replacing it), or the custom order ("sort") of any other set.
     */
    public void saveMusicOrder(List<Music> musics, int setId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String table = setId >= 1 || setId == -9 ? "members" : "music_order";
            if (setId == -9 || table.equals("music_order")) {
                db.delete(table, "set_id = ?", new String[]{String.valueOf(setId)});
            }
            for (int i = 0; i < musics.size(); i++) {
                ContentValues v = new ContentValues();
                v.put("set_id", setId);
                v.put("music_id", musics.get(i).getId());
                v.put("position", i + 1);
                if (setId >= 1) {
                    db.update(table, v, "set_id = ? AND music_id = ?",
                            new String[]{String.valueOf(setId), String.valueOf(musics.get(i).getId())});
                } else {
                    db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateMusicSetOrder(List<Music> musics, int setId) {
        saveMusicOrder(musics, setId);
    }

    /** Stores a random order for the set; false when the set has no songs. */
    public boolean shuffleMusicOrder(int setId) {
        List<Music> list = new ArrayList<>(setId >= 1 || setId == -9 ? getMusicList(setId) : querySet(new MusicSet(setId), null));
        if (list.isEmpty()) {
            return false;
        }
        Collections.shuffle(list);
        saveMusicOrder(list, setId);
        return true;
    }

    // ---- playlists ----

    private String playlistName(int id, String name) {
        return id == 1 ? context.getString(R.string.favorite) : name;
    }

    /** Favourites (when asked for) and the playlists, in their stored order, with their counts. */
    public ArrayList<MusicSet> getPlaylists(boolean withFavorite) {
        ArrayList<MusicSet> list = new ArrayList<>();
        String sql = "SELECT s.id, s.name, s.sort, (SELECT COUNT(*) FROM members mb JOIN music m ON m.id = mb.music_id"
                + " WHERE mb.set_id = s.id AND " + VISIBLE + "), (SELECT m.path FROM members mb JOIN music m"
                + " ON m.id = mb.music_id WHERE mb.set_id = s.id AND " + VISIBLE + " ORDER BY mb.position LIMIT 1)"
                + " FROM sets s WHERE s.id > ? ORDER BY s.id != 1, s.sort, s.id";
        try (Cursor c = getReadableDatabase().rawQuery(sql, new String[]{withFavorite ? "0" : "1"})) {
            while (c.moveToNext()) {
                MusicSet set = new MusicSet(c.getInt(0), playlistName(c.getInt(0), c.getString(1)));
                set.setSort(c.getInt(2));
                set.setMusicCount(c.getInt(3));
                set.setAlbum(c.getString(4));
                list.add(set);
            }
        }
        return list;
    }

    public ArrayList<MusicSet> getMusicSets(boolean withFavorite) {
        return getPlaylists(withFavorite);
    }

    private MusicSet findPlaylist(String name) {
        for (MusicSet set : getPlaylists(false)) {
            if (set.getName() != null && set.getName().equals(name)) {
                return set;
            }
        }
        return null;
    }

    /** The playlist with this name; it is created, empty, when there is none. */
    public MusicSet getMusicSet(String name) {
        MusicSet set = findPlaylist(name);
        if (set == null) {
            set = new MusicSet(createMusicSet(name), name);
        }
        return set;
    }

    public boolean containsSetName(String name) {
        return findPlaylist(name) != null;
    }

    public boolean existsMusicSet(MusicSet set) {
        if (set.getId() < 1) {
            return true;
        }
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM sets WHERE id = ?",
                new String[]{String.valueOf(set.getId())})) {
            return c.moveToFirst();
        }
    }

    private int createMusicSet(String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("date_added", System.currentTimeMillis());
        try (Cursor c = getReadableDatabase().rawQuery("SELECT IFNULL(MAX(sort), 0) + 1 FROM sets", null)) {
            v.put("sort", c.moveToFirst() ? c.getInt(0) : 0);
        }
        return (int) getWritableDatabase().insert("sets", null, v);
    }

    /** Stores each set's sort value as its place among the playlists. */
    public void updateMusicSetOrder(List<MusicSet> sets) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (MusicSet set : sets) {
                ContentValues v = new ContentValues();
                v.put("sort", set.getSort());
                db.update("sets", v, "id = ?", new String[]{String.valueOf(set.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateMusicSetSort(List<MusicSet> sets) {
        updateMusicSetOrder(sets);
    }

    public void updatePlaylistSort(List sets) {
        updateMusicSetOrder((List<MusicSet>) sets);
    }

    /**
     * Adds the songs a set does not hold yet at its top or end (the add position setting); returns
     * true when at least one was added.
     */
    public boolean addMusicsToSet(List musics, int setId) {
        SQLiteDatabase db = getWritableDatabase();
        boolean added = false;
        boolean top = AppSettings.getInstance().getAddPosition() == 0;
        db.beginTransaction();
        try {
            int position;
            try (Cursor c = db.rawQuery("SELECT IFNULL(MAX(position), 0), IFNULL(MIN(position), 1) FROM members WHERE set_id = ?",
                    new String[]{String.valueOf(setId)})) {
                position = !c.moveToFirst() ? 0 : top ? c.getInt(1) - 1 - musics.size() : c.getInt(0);
            }
            for (Object o : musics) {
                ContentValues v = new ContentValues();
                v.put("set_id", setId);
                v.put("music_id", ((Music) o).getId());
                v.put("position", position + 1);
                if (db.insertWithOnConflict("members", null, v, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                    position++;
                    added = true;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return added;
    }

    public boolean addMusicsToSet(List musics, MusicSet set) {
        return addMusicsToSet(musics, set.getId());
    }

    public boolean addMusicsToSets(List musics, List sets) {
        boolean added = false;
        for (Object set : sets) {
            added |= addMusicsToSet(musics, ((MusicSet) set).getId());
        }
        return added;
    }

    public boolean addToFavourite(List musics, int setId) {
        return addMusicsToSet(musics, setId);
    }

    public void addFavorite(int musicId, int setId) {
        addMusicsToSet(Collections.singletonList(new Music(musicId)), setId);
    }

    public void removeFavorite(int musicId, int setId) {
        getWritableDatabase().delete("members", "set_id = ? AND music_id = ?",
                new String[]{String.valueOf(setId), String.valueOf(musicId)});
    }

    /** Takes songs out of a playlist or favourites. */
    public void removeMusicsFromSet(List<Music> musics, int setId) {
        for (Music music : musics) {
            removeFavorite(music.getId(), setId);
        }
    }

    /** Takes songs out of the most played list by clearing their play counts. */
    public void removeFromFavorite(List<Music> musics) {
        for (Music music : musics) {
            music.setPlayCount(0);
            ContentValues v = new ContentValues();
            v.put("play_count", 0);
            getWritableDatabase().update("music", v, "id = ?", new String[]{String.valueOf(music.getId())});
        }
    }

    public void removeFromRecent(List<Music> musics) {
        for (Music music : musics) {
            ContentValues v = new ContentValues();
            v.put("last_played", 0);
            getWritableDatabase().update("music", v, "id = ?", new String[]{String.valueOf(music.getId())});
        }
    }

    public void clearMusicSet(MusicSet set) {
        getWritableDatabase().delete("members", "set_id = ?", new String[]{String.valueOf(set.getId())});
    }

    /**
     * Deletes a playlist with its members. An artist, album, folder or genre set deletes its songs
     * from the library instead (their files are kept).
     */
    public void deleteMusicSet(MusicSet set) {
        if (set.getId() > 1) {
            String[] id = {String.valueOf(set.getId())};
            getWritableDatabase().delete("members", "set_id = ?", id);
            getWritableDatabase().delete("sets", "id = ?", id);
        } else if (set.isGroup()) {
            List<Music> musics = getMusicList(set);
            for (Music music : musics) {
                music.setDeleteState(0);
            }
            deleteMusics(musics);
        }
    }

    public void deleteMusicSets(List sets) {
        for (Object set : sets) {
            deleteMusicSet((MusicSet) set);
        }
    }

    // ---- artists, albums, folders, genres ----

    public ArrayList<MusicSet> getMusicSets(int kind) {
        return getMusicSets(kind, false);
    }

    public ArrayList<MusicSet> getSets(int kind) {
        return getMusicSets(kind);
    }

    /**
     * The artist (-4), album (-5), folder (-6) or genre (-8) sets of the library, by name, each with
     * its song count and the path of a song for its artwork, in the order of the kind's sort setting
     * (see MusicSetSortPopup); raw gives them by name, for the callers that sort the list themselves.
     */
    public ArrayList<MusicSet> getMusicSets(int kind, boolean raw) {
        ArrayList<MusicSet> list = querySets(kind, null, 0);
        if (!raw && kind < 0) {
            MusicSetSortPopup.sort(list, AppSettings.getInstance().getMusicSetSort(kind),
                    AppSettings.getInstance().getSortReverse(kind));
        }
        return list;
    }

    /** The album sets of one artist; each carries the artist as its tag. */
    public ArrayList<MusicSet> getSetsByArtist(String artist) {
        return querySets(-5, artist, 0);
    }

    /** Album sets, at most limit of them when limit is above 0. */
    public ArrayList<MusicSet> getAlbumList(int limit) {
        return querySets(-5, null, limit);
    }

    /** The artist (-4) or album (-5) set with this name, with its count. */
    public MusicSet getMusicSet(int kind, String name) {
        for (MusicSet set : querySets(kind, null, 0)) {
            if (name == null ? set.getName() == null : name.equals(set.getName())) {
                return set;
            }
        }
        return new MusicSet(kind, name);
    }

    private ArrayList<MusicSet> querySets(int kind, String artist, int limit) {
        String column;
        if (kind == -4) {
            column = "m.artist";
        } else if (kind == -5) {
            column = "m.album";
        } else if (kind == -6) {
            column = "m.folder";
        } else if (kind == -8) {
            column = "m.genre";
        } else {
            return getPlaylists(true);
        }
        String sql = "SELECT " + column + ", COUNT(*), MIN(m.path) FROM music m WHERE " + VISIBLE
                + (artist != null ? " AND m.artist = ?" : "") + " GROUP BY " + column
                + " ORDER BY " + column + " COLLATE NOCASE" + (limit > 0 ? " LIMIT " + limit : "");
        ArrayList<MusicSet> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, artist != null ? new String[]{artist} : null)) {
            while (c.moveToNext()) {
                MusicSet set = new MusicSet(kind, c.getString(0));
                if (kind == -6) {
                    set.setPath(c.getString(0));
                }
                set.setTag(artist);
                set.setMusicCount(c.getInt(1));
                set.setAlbum(c.getString(2));
                list.add(set);
            }
        }
        return list;
    }
}
