/*
 * Serialises every set returned by MusicDataManager.getPlaylists(true) into a JSON file, reads
 * such files back as BackupItems sorted newest first, and merges one back into the library. All
 * three public methods do their work on BackgroundExecutor and return to the main thread through
 * MainHandler, either to show a toast or to call the LoadCallback. They share only the folder from
 * getBackupDir and the JSON layout written by backup: a root "time" and a "playlists" array whose
 * objects hold "id", "name" and "paths". A restore re-reads whichever file its BackupItem points
 * to.
 */
package backup;

import android.app.Activity;
import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import data.BackgroundExecutor;
import data.MusicDataManager;
import media.music.musicplayer.R;
import player.control.AudioController;
import util.ActivityStackManager;
import util.FileUtil;
import util.MainHandler;
import util.ToastUtil;

/**
 * Saves the favourites and playlists (their names and the paths of their songs) as JSON files in
 * the app's backup folder, lists those files and restores one into the library.
 */
public class PlaylistBackupManager {

    /**
     * Called on the main thread with a list that may be empty when the folder is missing or holds
     * no readable backups.
     */
    public interface LoadCallback {
        void onLoaded(List<BackupItem> items);
    }

    /**
     * Created eagerly; the class holds no mutable state, so every caller shares the same folder
     * logic.
     */
    private static final PlaylistBackupManager INSTANCE = new PlaylistBackupManager();

    public static PlaylistBackupManager getInstance() {
        return INSTANCE;
    }

    /**
     * Rebuilt on each call from FileUtil.getRootPath(), so backup, listing and restore all use the
     * same folder.
     */
    private File getBackupDir() {
        return new File(FileUtil.getRootPath(), "playlist_backup");
    }

    /**
     * Writes a new backup off the main thread and shows the outcome as a toast.
     */
    public void backup() {
        BackgroundExecutor.execute(() -> {
            boolean success;
            try {
                long time = System.currentTimeMillis();
                JSONObject root = new JSONObject();
                // The same millis goes into the JSON and the file name, e.g. time 1000 gives
                // backup_1000.json, so the sort in loadBackupList follows creation order.
                root.put("time", time);
                JSONArray lists = new JSONArray();
                for (MusicSet set : MusicDataManager.getInstance().getPlaylists(true)) {
                    JSONObject list = new JSONObject();
                    // The id is saved so that restoreBackup can send the set with id 1 to set 1
                    // without a name lookup.
                    list.put("id", set.getId());
                    list.put("name", set.getName());
                    JSONArray paths = new JSONArray();
                    // Only paths are saved, not song ids, so a restore finds a song only if it is
                    // still at the same path.
                    for (Music music : MusicDataManager.getInstance().getMusicList(set)) {
                        paths.put(music.getPath());
                    }
                    list.put("paths", paths);
                    lists.put(list);
                }
                root.put("playlists", lists);
                File dir = getBackupDir();
                // The result of mkdirs is ignored; if the folder cannot be made, Files.write
                // throws IOException and the toast shows failure.
                dir.mkdirs();
                Files.write(new File(dir, "backup_" + time + ".json").toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
                success = true;
            } catch (JSONException | IOException e) {
                success = false;
            }
            // success is assigned in two branches and so is not effectively final; this copy lets
            // the lambda capture it.
            boolean result = success;
            MainHandler.getInstance().execute(() -> ToastUtil.show(ActivityStackManager.getInstance().getContext(),
                    result ? R.string.succeed : R.string.failed));
        });
    }

    /**
     * Shared by listing and restore; reads the whole file into memory and throws JSONException
     * when the text is not a JSON object.
     */
    private static JSONObject read(File file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Reads the saved backups off the main thread, newest first, and hands them to the callback on
     * the main thread. Unreadable files are skipped.
     */
    public void loadBackupList(LoadCallback callback) {
        BackgroundExecutor.execute(() -> {
            List<BackupItem> items = new ArrayList<>();
            // listFiles returns null when the folder does not exist yet, which the next check
            // turns into an empty list.
            File[] files = getBackupDir().listFiles((dir, name) -> name.endsWith(".json"));
            if (files != null) {
                for (File file : files) {
                    try {
                        JSONObject root = read(file);
                        JSONArray lists = root.getJSONArray("playlists");
                        List<String> names = new ArrayList<>();
                        int count = 0;
                        for (int i = 0; i < lists.length(); i++) {
                            JSONObject list = lists.getJSONObject(i);
                            names.add(list.optString("name"));
                            // Adds up songs across all playlists, e.g. two lists with 3 and 5
                            // paths give a music count of 8.
                            count += list.getJSONArray("paths").length();
                        }
                        // A missing "time", "playlists" or "paths" throws JSONException, and the
                        // catch below skips the whole file; a missing name does not.
                        items.add(new BackupItem(file, root.getLong("time"), TextUtils.join(", ", names), lists.length(), count));
                    } catch (IOException | JSONException ignored) {
                    }
                }
            }
            // Compares b with a so larger times come first, e.g. times 200 and 100 are listed as
            // 200 then 100.
            Collections.sort(items, (a, b) -> Long.compare(b.getTime(), a.getTime()));
            MainHandler.getInstance().execute(() -> callback.onLoaded(items));
        });
    }

    /**
     * Adds the backup's songs that are still in the library (matched by path) to favourites and
     * to the playlists of the same names, creating missing playlists.
     */
    public void restoreBackup(Activity activity, BackupItem item) {
        BackgroundExecutor.execute(() -> {
            boolean success;
            try {
                // The counts cached in the BackupItem are not used; the file is read again, so a
                // file removed since listing fails here.
                JSONArray lists = read(item.getFile()).getJSONArray("playlists");
                MusicDataManager manager = MusicDataManager.getInstance();
                Map<String, Music> byPath = new HashMap<>();
                // Builds a path-to-Music map once, so each saved path is a single lookup; when two
                // songs share a path, the later one wins.
                for (Music music : manager.getMusicList(new MusicSet(-1), true)) {
                    byPath.put(music.getPath(), music);
                }
                for (int i = 0; i < lists.length(); i++) {
                    JSONObject list = lists.getJSONObject(i);
                    JSONArray paths = list.getJSONArray("paths");
                    List<Music> musics = new ArrayList<>();
                    for (int j = 0; j < paths.length(); j++) {
                        // Paths not in the map are dropped silently, so a list can come back with
                        // fewer songs or none.
                        Music music = byPath.get(paths.optString(j));
                        if (music != null) {
                            musics.add(music);
                        }
                    }
                    // Any id other than 1 is resolved by name through getMusicSet, so two saved
                    // lists with the same name end up in one set.
                    int setId = list.getInt("id") == 1 ? 1 : manager.getMusicSet(list.getString("name")).getId();
                    manager.addMusicsToSet(musics, setId);
                }
                success = true;
            } catch (IOException | JSONException e) {
                success = false;
            }
            boolean result = success;
            MainHandler.getInstance().execute(() -> {
                ToastUtil.show(activity, result ? R.string.succeed : R.string.failed);
                // Runs after failure too, so the player is told about changes even when only part
                // of the backup was added.
                AudioController.getInstance().notifyPlayListChanged();
            });
        });
    }
}
