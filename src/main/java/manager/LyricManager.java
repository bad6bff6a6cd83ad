package manager;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import data.BackgroundExecutor;
import lyric.LyricLoadCallback;
import lyric.LyricRequest;
import lyric.LyricResults;
import util.NetworkUtil;
import lyric.LrcState;
import util.ActivityStackManager;
import util.FileUtil;
import util.MainHandler;

/**
 * Loads lyrics for requests off the main thread and hands results back on it. Flags: 1 reads the
 * path stored for the song, 2 looks for a .lrc file with the song's name beside it, 4 reports a
 * missing lyric as "offline" (state 2) when there is no network.
 */
public class LyricManager {
    private static final int FLAG_STORED_PATH = 1;
    private static final int FLAG_BESIDE_SONG = 2;
    private static final int FLAG_NETWORK = 4;
    private static final int CACHE_SIZE = 10;

    private static final LyricManager INSTANCE = new LyricManager();

    // Both maps are touched on the main thread only.
    private final Map<LyricRequest, LrcState> cache = new LinkedHashMap<LyricRequest, LrcState>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<LyricRequest, LrcState> eldest) {
            return size() > CACHE_SIZE;
        }
    };
    private final Map<LyricLoadCallback, LyricRequest> watchers = new WeakHashMap<>();

    public static LyricManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a load; the callback gets onLoadFinish only while isLoaded still accepts the request.
     */
    public void load(LyricRequest request, int flags, LyricLoadCallback callback) {
        watchers.put(callback, request);
        callback.onLoadStart(request);
        LrcState cached = cache.get(request);
        if (cached != null) {
            deliver(request, cached, callback);
            return;
        }
        Context context = ActivityStackManager.getInstance().getContext();
        boolean checkNetwork = (flags & FLAG_NETWORK) != 0 && callback.canSearch(context);
        BackgroundExecutor.execute(() -> {
            LrcState result = readLyric(request, flags, checkNetwork, context);
            MainHandler.getInstance().post(() -> {
                // Offline results depend on the network, so only they are read again next time.
                if (result.getState() != 2) {
                    cache.put(request, result);
                }
                deliver(request, result, callback);
            });
        });
    }

    /**
     * Drops cached results of the request's song and loads it again for everyone showing that
     * song, so a newly bound lyric file shows at once.
     */
    public void refresh(LyricRequest request) {
        String musicPath = request.getMusicPath();
        List<LyricRequest> stale = new ArrayList<>();
        for (LyricRequest cached : cache.keySet()) {
            if (musicPath != null && musicPath.equals(cached.getMusicPath())) {
                stale.add(cached);
            }
        }
        for (LyricRequest cached : stale) {
            cache.remove(cached);
        }
        List<LyricLoadCallback> callbacks = new ArrayList<>();
        for (Map.Entry<LyricLoadCallback, LyricRequest> entry : watchers.entrySet()) {
            if (musicPath != null && musicPath.equals(entry.getValue().getMusicPath())) {
                callbacks.add(entry.getKey());
            }
        }
        for (LyricLoadCallback callback : callbacks) {
            load(request, FLAG_STORED_PATH | FLAG_BESIDE_SONG | FLAG_NETWORK, callback);
        }
    }

    private void deliver(LyricRequest request, LrcState result, LyricLoadCallback callback) {
        if (callback.isLoaded(request)) {
            callback.onLoadFinish(request, result);
        }
    }

    private static LrcState readLyric(LyricRequest request, int flags, boolean checkNetwork, Context context) {
        String lyricPath = request.getLyricPath();
        if ((flags & FLAG_STORED_PATH) != 0 && lyricPath != null && !lyricPath.startsWith("NONE")
                && FileUtil.exists(lyricPath)) {
            return LyricResults.loadLyricFromFile(lyricPath);
        }
        if ((flags & FLAG_BESIDE_SONG) != 0) {
            String besidePath = findBesideSong(request.getMusicPath());
            if (besidePath != null) {
                return LyricResults.loadLyricFromFile(besidePath);
            }
        }
        if (checkNetwork && !NetworkUtil.isConnected(context)) {
            return LyricResults.createStatusResult(2);
        }
        return LyricResults.createStatusResult(3);
    }

    /**
     * A .lrc file in the song's folder with the song file's name, ignoring case.
     */
    private static String findBesideSong(String musicPath) {
        if (musicPath == null) {
            return null;
        }
        File folder = new File(musicPath).getParentFile();
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return null;
        }
        String wanted = FileUtil.getFileNameWithoutExt(musicPath) + ".lrc";
        for (File file : files) {
            if (file.isFile() && file.getName().equalsIgnoreCase(wanted)) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }
}
