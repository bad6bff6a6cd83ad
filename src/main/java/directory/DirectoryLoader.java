package directory;

import android.content.Context;

import com.lb.library.storage.StorageHelper;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import helper.MusicSetUtil;
import media.music.musicplayer.R;

/**
 * Builds the folder browser from a map of folder path to the songs directly in it. A folder lists
 * the subfolders that hold songs at any depth, then its own songs; the root lists the storage
 * volumes that hold songs.
 */
public class DirectoryLoader {

    /** Told when the descriptions of a folder's subfolders are loaded; false stops the load. */
    public interface LoadCallback {
        boolean onFolderLoaded(Object folder);
    }

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** The root with every mounted volume, before any song is known. */
    public static DirectoryFolder getRootFolder(Context context) {
        DirectoryFolder root = new DirectoryFolder(null, null, context.getString(R.string.folders));
        List<DirectoryItem> items = new ArrayList<>();
        for (String path : StorageHelper.getMountedVolumePaths(context)) {
            items.add(new DirectoryFolder(root, path, new File(path).getName()));
        }
        root.volumes = items;
        root.setItems(items);
        return root;
    }

    /**
     * Fills folder's items from the map. Subfolders already listed keep their objects, so their
     * scroll state survives a reload.
     */
    public static void loadFolder(DirectoryFolder folder, Map directoryMap) {
        Map<String, DirectoryFolder> known = new HashMap<>();
        for (DirectoryItem item : folder.getItems()) {
            if (item.isFolder()) {
                known.put(((DirectoryFolder) item).getPath(), (DirectoryFolder) item);
            }
        }
        Map<String, List<Music>> map = (Map<String, List<Music>>) directoryMap;
        List<DirectoryItem> items = new ArrayList<>();
        if (folder.getPath() == null) {
            for (DirectoryItem volume : folder.volumes) {
                if (hasMusicUnder(map, ((DirectoryFolder) volume).getPath())) {
                    items.add(volume);
                }
            }
            Collections.sort(items, (a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle()));
            folder.setItems(items);
            return;
        }
        String prefix = folder.getPath().endsWith("/") ? folder.getPath() : folder.getPath() + "/";
        TreeMap<String, String> children = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String path : map.keySet()) {
            if (path != null && path.startsWith(prefix)) {
                String name = path.substring(prefix.length()).split("/")[0];
                children.put(name, prefix + name);
            }
        }
        for (Map.Entry<String, String> child : children.entrySet()) {
            DirectoryFolder sub = known.get(child.getValue());
            items.add(sub != null ? sub : new DirectoryFolder(folder, child.getValue(), child.getKey()));
        }
        List<Music> musics = map.get(folder.getPath());
        if (musics != null) {
            List<Music> sorted = new ArrayList<>(musics);
            Collections.sort(sorted, (a, b) -> String.valueOf(a.getTitle()).compareToIgnoreCase(String.valueOf(b.getTitle())));
            for (Music music : sorted) {
                items.add(new DirectoryMusicItem(folder, music));
            }
        }
        folder.setItems(items);
    }

    /**
     * Off the calling thread, describes each subfolder of folder (song count and artists of the
     * songs under it, the album of the first for its cover), then tells the callback.
     */
    public static void loadFolderAsync(DirectoryFolder folder, Map directoryMap, LoadCallback callback) {
        final Map<String, List<Music>> map = (Map<String, List<Music>>) directoryMap;
        executor.execute(() -> {
            for (DirectoryItem item : folder.getItems()) {
                if (!item.isFolder()) {
                    continue;
                }
                DirectoryFolder sub = (DirectoryFolder) item;
                String prefix = sub.getPath().endsWith("/") ? sub.getPath() : sub.getPath() + "/";
                int count = 0;
                int albumId = 0;
                Set<String> artists = new LinkedHashSet<>();
                for (Map.Entry<String, List<Music>> entry : map.entrySet()) {
                    String path = entry.getKey();
                    if (path != null && (path.equals(sub.getPath()) || path.startsWith(prefix))) {
                        for (Music music : entry.getValue()) {
                            if (count++ == 0) {
                                albumId = (int) music.getAlbumId();
                            }
                            if (music.getArtist() != null) {
                                artists.add(music.getArtist());
                            }
                        }
                    }
                }
                String text = MusicSetUtil.formatCount(count);
                if (!artists.isEmpty()) {
                    text += " - " + String.join(", ", artists);
                }
                sub.setDescription(text, albumId);
            }
            callback.onFolderLoaded(folder);
        });
    }

    private static boolean hasMusicUnder(Map<String, List<Music>> map, String path) {
        String prefix = path.endsWith("/") ? path : path + "/";
        for (String key : map.keySet()) {
            if (key != null && (key.equals(path) || key.startsWith(prefix))) {
                return true;
            }
        }
        return false;
    }
}
