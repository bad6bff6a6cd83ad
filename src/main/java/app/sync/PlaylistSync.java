/*
 * Imports MediaStore playlists added since the last sync into the app's music sets. scan reads
 * playlists with date_added above a stored watermark, keeps those whose names the data manager
 * does not already hold, and saves the newest date_added as the next watermark. It then copies
 * each kept playlist's members that are in the stored music list into the local set found by that
 * name. Errors are printed only in debug builds, and the method always returns null.
 */
package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.DebugConfig;
import common.IoUtils;

import data.MusicDataManager;

import helper.AppSettings;

public class PlaylistSync implements ScanStrategy {
    /**
     * Name-based duplicate check within this batch. A set with a null name never matches.
     */
    private static boolean containsSet(ArrayList sets, MusicSet musicSet) {
        Iterator it = sets.iterator();
        while (it.hasNext()) {
            MusicSet set = (MusicSet) it.next();
            if (set.getName() != null && set.getName().equals(musicSet.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ScanResult scan(Context context, boolean quickScan) {
        Cursor cursor = null;
        ArrayList newPlaylists = new ArrayList();
        long playlistSyncTime = AppSettings.getInstance().getPlaylistSyncTime();
        String[] projection = {"_id", "name", "date_added"};
        try {
            // Strictly greater than the watermark, so a playlist at exactly the saved time is not
            // read again.
            cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, "date_added>" + playlistSyncTime, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MusicSet musicSet = new MusicSet();
                    musicSet.setId(cursor.getInt(0));
                    musicSet.setName(cursor.getString(1));
                    // For example, a watermark of 500 and rows dated 600 and 550 leave 600 saved.
                    playlistSyncTime = Math.max(cursor.getLong(2), playlistSyncTime);
                    // Skips names already in the library and names repeated within the batch, so
                    // the first playlist with a given name wins.
                    if (!MusicDataManager.getInstance().containsSetName(musicSet.getName())) {
                        if (!containsSet(newPlaylists, musicSet)) {
                            newPlaylists.add(musicSet);
                        }
                    }
                }
                cursor.close();
            }

            // Saved before the member import, and also when no rows matched, which keeps the old
            // value.
            AppSettings.getInstance().setPlaylistSyncTime(playlistSyncTime);
            if (!newPlaylists.isEmpty()) {
                ArrayList members = new ArrayList();
                List allMusic = MusicDataManager.getInstance().getMusicList(-1);
                String[] memberProjection = new String[]{"audio_id"};
                Iterator it = newPlaylists.iterator();
                while (it.hasNext()) {
                    MusicSet newPlaylist = (MusicSet) it.next();
                    // Members go into the local set found by the playlist's name, not by its
                    // MediaStore id.
                    int id = MusicDataManager.getInstance().getMusicSet(newPlaylist.getName()).getId();
                    members.clear();
                    Uri contentUri = MediaStore.Audio.Playlists.Members.getContentUri("external", newPlaylist.getId());
                    cursor = context.getContentResolver().query(contentUri, memberProjection, null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            Music music = new Music();
                            music.setId(cursor.getInt(0));
                            // Membership is tested with a Music that holds only the audio id, so
                            // the result depends on how Music equality treats such an object.
                            if (allMusic.contains(music)) {
                                members.add(music);
                            }
                        }
                        cursor.close();
                        MusicDataManager.getInstance().addMusicsToSet(members, id);
                    }
                }
            }
        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            IoUtils.close(cursor);
        }
        // MusicSyncTask's scan ignores this return value.
        return null;
    }


}
