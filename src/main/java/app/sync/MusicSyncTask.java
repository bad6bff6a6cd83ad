/*
 * Reconciles the app's stored music library with the device MediaStore. scan pages all audio rows
 * through queryAllMusic and applies path exclusions. After MusicJudge has re-evaluated the stored
 * entries, it matches the rows by path against the stored map, adds new rows and updates differing
 * ones, then imports playlists through PlaylistSync and refreshes the store. Every exit, including
 * errors and unmounted storage, clears the syncing flag and runs the playlist-change callback,
 * either through AudioController.checkMusic or directly with QueueResult.EMPTY. The counts for the
 * returned ScanResult are filled in along the way.
 */
package app.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.DebugConfig;
import common.DialogHelper;
import common.IoUtils;
import util.ListUtils;

import player.control.AudioController;
import player.control.MusicUtil;
import player.control.PlayQueue;

import data.AudioInfoLoader;
import data.MusicDataManager;

public class MusicSyncTask implements ScanStrategy {
    /**
     * Runs after the media update in every successful scan, and its own ScanResult is ignored.
     */
    private final ScanStrategy fallbackSyncTask = new PlaylistSync();
    /**
     * Null when built with the no-argument constructor, which skips all path filtering and passes
     * null to countMusics.
     */
    private final List excludedPaths;

    public MusicSyncTask() {
        this.excludedPaths=null;
    }

    public MusicSyncTask(List excludedPaths) {
        this.excludedPaths = excludedPaths;
    }

    /**
     * Maps each audio id in one genre to that genre's name. A later genre overwrites an earlier
     * one for the same id. Errors are logged, and whatever was already added stays.
     */
    private static void putGenreMembers(ContentResolver contentResolver, long genreId, String genreName, SparseArray genres) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                    new String[]{"audio_id"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    genres.put(cursor.getInt(0), genreName);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            DebugConfig.logError("MusicSyncTask", exception);
        } finally {
            IoUtils.close(cursor);
        }
    }

    /**
     * Builds the id-to-genre map used below API 30, where the audio query has no genre column.
     * Genres with empty names are skipped.
     */
    private static SparseArray queryGenreNames(ContentResolver contentResolver) {
        SparseArray genreMap = new SparseArray();
        Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{"_id", "name"};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long genreId = cursor.getLong(0);
                    String string = cursor.getString(1);
                    if (!TextUtils.isEmpty(string)) {
                        putGenreMembers(contentResolver, genreId, string, genreMap);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            DebugConfig.logError("MusicSyncTask", exception);
        } finally {
            IoUtils.close(cursor);
        }
        return genreMap;
    }

    /**
     * Reads one page of at most 3000 rows with id below i, newest first, and appends Music objects
     * to list. It returns the id of the last row read, i itself when the page is empty, or -1 on
     * any exception.
     */
    private static int queryMusicPage(Context context, Uri uri, boolean skipFileCheck, List list, int i, SparseArray genres) {
        Cursor cursor = null;
        boolean hidden = false;
        String[] projection = new String[14];
        projection[0] = "_id";
        projection[1] = "title";
        projection[2] = "_data";
        projection[3] = "_size";
        projection[4] = "duration";
        projection[5] = "album";
        projection[6] = "album_id";
        projection[7] = "artist";
        projection[8] = "date_added";
        projection[9] = "date_modified";
        projection[10] = "year";
        projection[11] = "is_ringtone";
        projection[12] = "is_music";
        projection[13] = "track";
        int sdkInt = Build.VERSION.SDK_INT;
        // API 30 and later read the genre directly as the fifteenth column, index 14.
        boolean hasGenreColumn = sdkInt >= 30;
        if (hasGenreColumn) {
            String[] extendedProjection = new String[15];
            System.arraycopy(projection, 0, extendedProjection, 0, 14);
            extendedProjection[14] = "genre";
            projection = extendedProjection;
        }
        // _size>0 drops empty rows, and the id bound makes each page continue below the previous
        // one.
        String newSelection = "_id<" + i + " and _size>0";
        try {
            // On API 30+, a query-argument bundle carries the selection, a descending _id sort and
            // the limit. Older versions put LIMIT into the sort-order string.
            if (sdkInt >= 30) {
                Bundle bundle = new Bundle();
                bundle.putString("android:query-arg-sql-selection", newSelection);
                bundle.putStringArray("android:query-arg-sql-selection-args", null);
                bundle.putStringArray("android:query-arg-sort-columns", new String[]{"_id"});
                bundle.putInt("android:query-arg-sort-direction", 1);
                bundle.putInt("android:query-arg-limit", 3000);
                cursor = context.getContentResolver().query(uri, projection, bundle, null);
            } else {
                cursor = context.getContentResolver().query(uri, projection, newSelection, null,
                        "_id DESC LIMIT 3000");
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // i is updated before the file check, so a row skipped below still moves the
                    // next page past it.
                    i = cursor.getInt(0);
                    Music music = new Music();
                    music.setId(i);
                    music.setTitle(cursor.getString(1));
                    music.setPath(cursor.getString(2));
                    music.setSize(cursor.getLong(3));
                    music.setDuration(cursor.getInt(4));
                    music.setAlbum(cursor.getString(5));
                    music.setAlbumId(cursor.getLong(6));
                    music.setArtist(cursor.getString(7));
                    music.setTrack(cursor.getInt(13));
                    music.setYear(cursor.getInt(10));
                    // Ringtones that are not also flagged as music are marked hidden.
                    hidden = cursor.getInt(11) == 1 && cursor.getInt(12) == 0;
                    music.setHidden(hidden);
                    music.setDateAdded(MusicUtil.toMillis(cursor.getLong(8)));
                    music.setDateModified(MusicUtil.toMillis(cursor.getLong(9)));
                    // skipFileCheck is the quick-scan flag. A full scan drops rows whose path is a
                    // directory or missing, and takes dates from the file.
                    if (!skipFileCheck) {
                        File file = new File(music.getPath());
                        if (file.isDirectory() || !file.exists()) {
                            continue;
                        }
                        long lastModified = file.lastModified();
                        // The file time fills in date added only when MediaStore gave none, but it
                        // always replaces date modified.
                        if (music.getDateAdded() == 0) {
                            music.setDateAdded(lastModified);
                        }
                        music.setDateModified(lastModified);
                    }
                    if (hasGenreColumn) {
                        String string = cursor.getString(14);
                        // An empty value or the literal text null becomes lowercase unknown, while
                        // the pre-30 path below uses Unknown.
                        if (TextUtils.isEmpty(string) || "null".equals(string)) {
                            string = "unknown";
                        }
                        music.setGenre(string);
                    } else {
                        String genre = (String) genres.get(music.getId());
                        if (genre != null) {
                            music.setGenre(genre);
                        } else {
                            music.setGenre("Unknown");
                        }
                    }
                    // Every fresh row starts at status 1, and scan may reset it to 0 to keep a
                    // stored 0.
                    music.setStatus(1);
                    list.add(music);
                } while (cursor.moveToNext());
            }
            // For example, a page reading ids 9000 down to 6001 returns 6001.
            return i;
        } catch (Exception exception) {
            DebugConfig.logError("MusicSyncTask", exception);
            return -1;
        } finally {
            IoUtils.close(cursor);
        }
    }

    /**
     * Calls queryMusicPage repeatedly, starting from Integer.MAX_VALUE. For example, the first
     * page returns 6001 and the next queries _id<6001; if that page reads nothing it returns 6001,
     * equal to i, and the list is returned. A -1 from any page discards everything gathered and
     * yields null.
     */
    public static List queryAllMusic(Context context, Uri uri, boolean skipFileCheck) {
        List musicList = new ArrayList();
        // The genre lookup runs only below Build.VERSION_CODES.R. Otherwise an empty map is passed
        // and the genre column is used.
        SparseArray queryGenreNames = Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? queryGenreNames(context.getContentResolver()) : new SparseArray();
        int queryMusicPage;
        int i = Integer.MAX_VALUE;
        // Pages through MediaStore by descending id until a page yields no new rows.
        while (true) {
            queryMusicPage = queryMusicPage(context, uri, skipFileCheck, musicList, i, queryGenreNames);
            if (queryMusicPage == -1) {
                return null;
            }
            if (queryMusicPage == i) {
                return musicList;
            }
            i = queryMusicPage;
        }
    }

    @Override
    public ScanResult scan(Context context, boolean quickScan) {
        List addedMusic = new ArrayList();
        SparseArray changedMusic = new SparseArray();
        ScanResult syncResult;
        ScanResult syncResult2 = new ScanResult();
        List queryAllMusic;
        DialogHelper.CheckCallback callback;
        try {
            if (DebugConfig.DEBUG) {
                Log.e("MusicSyncTask", "syncSourceWithMediaStore start: " + "aaa");
            }
            syncResult = syncResult2;
            // Without mounted external storage nothing is queried: the syncing flag is cleared,
            // the callback runs and the zero-count result is returned.
            if (!"mounted".equals(Environment.getExternalStorageState())) {
                MusicUtil.setSyncing(false);
                if (!addedMusic.isEmpty() || changedMusic.size() > 0) {
                    List musicList = MusicDataManager.getInstance().getMusicList(-1);
                    AudioController.getInstance().checkMusic(musicList, new DialogHelper.CheckCallback() {
                        @Override
                        public void onResult(Object queueResult) {
                            PlayQueue.QueueResult queueResult1 = (PlayQueue.QueueResult) queueResult;
                            if (!queueResult1.isSuccess()) {
                                AudioController.getInstance().notifyPlayListChanged();
                            }
                        }
                    }::onResult);
                } else {
                    callback= new DialogHelper.CheckCallback() {
                        @Override
                        public void onResult(Object result) {
                            PlayQueue.QueueResult result1 = (PlayQueue.QueueResult)result;
                            if(!result1.isSuccess()) {
                                AudioController.getInstance().notifyPlayListChanged();
                            }
                        }
                    };
                    // QueueResult.EMPTY goes straight to the callback, which notifies a playlist
                    // change only when that result is not a success.
                    callback.onResult(PlayQueue.QueueResult.EMPTY);

                }
                return syncResult;
            }
            if (DebugConfig.DEBUG) {
                Log.e("MusicSyncTask", "syncSourceWithMediaStore start: " + "bbb");
            }

            // quickScan becomes skipFileCheck, so a quick scan takes MediaStore paths and dates as
            // they are.
            queryAllMusic = queryAllMusic(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, quickScan);
            // Null means a page query threw. The same cleanup as in the unmounted case runs, and
            // zero counts are returned.
            if (queryAllMusic == null) {
                MusicUtil.setSyncing(false);
                if (!addedMusic.isEmpty() || changedMusic.size() > 0) {
                    List musicList = MusicDataManager.getInstance().getMusicList(-1);
                    AudioController.getInstance().checkMusic(musicList, new DialogHelper.CheckCallback() {
                        @Override
                        public void onResult(Object queueResult) {
                            PlayQueue.QueueResult queueResult1 = (PlayQueue.QueueResult) queueResult;
                            if (!queueResult1.isSuccess()) {
                                AudioController.getInstance().notifyPlayListChanged();
                            }
                        }
                    }::onResult);
                } else {
                    callback= new DialogHelper.CheckCallback() {
                        @Override
                        public void onResult(Object result) {
                            PlayQueue.QueueResult result1 = (PlayQueue.QueueResult)result;
                            if(!result1.isSuccess()) {
                                AudioController.getInstance().notifyPlayListChanged();
                            }
                        }
                    };
                    callback.onResult(PlayQueue.QueueResult.EMPTY);

                }
                return syncResult;
            }
            if (DebugConfig.DEBUG) {
                Log.e("MusicSyncTask", "syncSourceWithMediaStore start: " + "ccc");
            }

            // Rows under excluded paths are filtered out before counting, so totalCount leaves
            // them out.
            if (excludedPaths != null && !excludedPaths.isEmpty()) {
                ListUtils.filterList(queryAllMusic, new PathExclusionFilter(excludedPaths));
            }
            syncResult2.totalCount = queryAllMusic.size();

            // Rows flagged by the preference filter are only counted here. They still go through
            // the add and update steps below.
            syncResult2.ignoreCount = ListUtils.countMatches(queryAllMusic, new MusicPreferenceFilter());
            // Stored count before any changes, paired with the count after the sync to derive
            // addCount.
            int musicCountBeforeSync = MusicDataManager.getInstance().countMusics(this.excludedPaths);
            if (DebugConfig.DEBUG) {
                Log.e("MusicSyncTask", "syncSourceWithMediaStore musicCountBeforeSync:" + musicCountBeforeSync);
            }

            Map musicMap = MusicDataManager.getInstance().getMusicMap();
            if (excludedPaths != null && !excludedPaths.isEmpty()) {
                // With exclusions set, the stored map is filtered through the entry version of the
                // same path check.
                ListUtils.filterMap(musicMap, new PathExclusionEntryFilter(excludedPaths));
            }
            // MusicJudge re-evaluates the stored entries and writes their status changes into
            // changedMusic before the loop. An entry it changed can then be replaced there by a
            // fresh row under the same stored id.
            ListUtils.filterMap(musicMap, new MusicJudge(changedMusic));
            // Matches by path. An unknown path is new. A known one counts as changed when id,
            // modification date, album id or a nonzero stored status differ, or when date added
            // becomes known.
            for (Music music : (List<Music>) queryAllMusic) {
                Music storedMusic = (Music) musicMap.get(music.getPath());
                if (storedMusic == null) {
                    addedMusic.add(music);
                } else if (storedMusic.getId() != music.getId() || (storedMusic.getDateAdded() == 0 && music.getDateAdded() > 0) || storedMusic.getDateModified() != music.getDateModified() || storedMusic.getAlbumId() != music.getAlbumId() ||
                        (storedMusic.getStatus() != 0 && storedMusic.getStatus() != music.getStatus())) {
                    // A stored status of 0 is carried over to the fresh row, since only a nonzero
                    // stored status takes part in the comparison above.
                    if (storedMusic.getStatus() == 0) {
                        music.setStatus(0);
                    }
                    // Keyed by the stored id, even when the MediaStore id differs.
                    changedMusic.put(storedMusic.getId(), music);
                }
            }
            // Counts MusicJudge status changes as well as changed rows, but not new rows.
            syncResult2.updateCount = changedMusic.size();
            if (!addedMusic.isEmpty()) {
                MusicDataManager.getInstance().addMusics(addedMusic);
            }
            if (changedMusic.size() > 0) {
                MusicDataManager.getInstance().updateMusics(changedMusic);
            }
            // Playlist import runs after the adds and updates, and before the refresh and the
            // second count.
            this.fallbackSyncTask.scan(context, quickScan);
            MusicDataManager.getInstance().refresh();
            int musicCountAfterSync = MusicDataManager.getInstance().countMusics(this.excludedPaths);
            if (DebugConfig.DEBUG) {
                Log.e("MusicSyncTask", "syncSourceWithMediaStore musicCountAfterSync:" + musicCountAfterSync);
            }
            // For example, 100 before and 112 after gives 12, while 100 before and 95 after gives
            // 0, since removals are not reported here.
            syncResult2.addCount = Math.max(0, musicCountAfterSync - musicCountBeforeSync);
            AudioInfoLoader.getInstance().load(quickScan);
        } catch (Throwable throwable) {
            // Failures get the same cleanup as a normal end, using whatever was added or changed
            // so far, then propagate to the caller.
            MusicUtil.setSyncing(false);
            callback= new DialogHelper.CheckCallback() {
                @Override
                public void onResult(Object result) {
                    PlayQueue.QueueResult result1 = (PlayQueue.QueueResult)result;
                    if(!result1.isSuccess()) {
                        AudioController.getInstance().notifyPlayListChanged();
                    }
                }
            };
            if (!addedMusic.isEmpty() || changedMusic.size() > 0) {
                List musicList = MusicDataManager.getInstance().getMusicList(-1);
                AudioController.getInstance().checkMusic(musicList, callback::onResult);
            } else {
                callback.onResult(PlayQueue.QueueResult.EMPTY);
            }
            throw throwable;
        }

        MusicUtil.setSyncing(false);
        callback=new DialogHelper.CheckCallback() {
            @Override
            public void onResult(Object result) {
                PlayQueue.QueueResult result1 = (PlayQueue.QueueResult)result;
                if(!result1.isSuccess()) {
                    AudioController.getInstance().notifyPlayListChanged();
                }
            }
        };
        // The full stored list is rechecked only when something was added or changed. Otherwise
        // the callback gets QueueResult.EMPTY.
        if (!addedMusic.isEmpty() || changedMusic.size() > 0) {
            queryAllMusic = MusicDataManager.getInstance().getMusicList(-1);
            AudioController.getInstance().checkMusic(queryAllMusic, callback::onResult);
        } else {
            callback.onResult(PlayQueue.QueueResult.EMPTY);
        }
        if (DebugConfig.DEBUG) {
            Log.e("MusicSyncTask", "syncSourceWithMediaStore end: ");
        }
        return syncResult;
    }
}
