/*
 * Static download registry for theme pictures. A url counts as downloading while it is a key in
 * progressMap, and as downloaded once its cache file exists. download claims the url under the
 * class lock, then fetch streams it to a temporary file on the background pool and renames it into
 * the cache. Each state change and progress step is posted to the main thread for the listeners.
 * The optional per-call callback only hears the final state, or the current one if nothing was
 * started.
 */
package download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cache.UrlFileCache;
import data.BackgroundExecutor;
import settings.SettingsManager;

/**
 * Downloads theme pictures into the URL file cache, where Theme reads them. The address is
 * resolved through SettingsManager, so a configured server stands in for the one in the URL.
 * States: 0 not downloaded, 1 downloading, 3 downloaded. Listeners hear about every change on the
 * main thread; a failed download goes back to 0.
 */
public class ThemeDownloader {
    public static final int STATE_NONE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DONE = 3;

    public interface Listener {
        void onDownloadChanged(String url, int state, int progress);
    }

    /**
     * Bound to the main looper, so every listener callback runs on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps a url to its last progress percentage; a url is in this map only while it is
     * downloading. Guarded by the class lock.
     */
    private static final Map<String, Integer> progressMap = new HashMap<>();
    private static final List<Listener> listeners = new ArrayList<>();

    public static synchronized int getState(String url) {
        // A null url, or one not starting with "http", counts as done, so download never starts
        // for it.
        if (url == null || !url.startsWith("http")) {
            return STATE_DONE;
        }
        if (progressMap.containsKey(url)) {
            return STATE_DOWNLOADING;
        }
        return new File(UrlFileCache.getFilePath(url)).exists() ? STATE_DONE : STATE_NONE;
    }

    public static synchronized int getProgress(String url) {
        Integer progress = progressMap.get(url);
        return progress == null ? 0 : progress;
    }

    public static void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Starts the download unless it is done or running; the callback, if any, hears its end. */
    public static void download(String url, Listener callback) {
        // Checking the state and claiming the url under one lock keeps two calls for the same url
        // from both starting a download.
        synchronized (ThemeDownloader.class) {
            if (getState(url) != STATE_NONE) {
                if (callback != null) {
                    // Told the current state right away, for example 1 with progress 40 while
                    // another download runs; this call never reports a later end.
                    callback.onDownloadChanged(url, getState(url), getProgress(url));
                }
                return;
            }
            progressMap.put(url, 0);
        }
        notifyChanged(url, STATE_DOWNLOADING, 0, null);
        BackgroundExecutor.execute(() -> {
            boolean succeed = fetch(url);
            synchronized (ThemeDownloader.class) {
                // Removed before the final notice, so a listener calling getState sees 3 or 0
                // rather than 1.
                progressMap.remove(url);
            }
            notifyChanged(url, succeed ? STATE_DONE : STATE_NONE, succeed ? 100 : 0, callback);
        });
    }

    private static boolean fetch(String url) {
        File file = new File(UrlFileCache.getFilePath(url));
        // Data goes to a .tmp file first, so the cache file, which getState treats as done,
        // appears only when it is complete.
        File temp = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            // SettingsManager resolves the address that is actually fetched.
            connection = (HttpURLConnection) new URL(SettingsManager.getInstance().resolveUrl(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // -1 when the server sends no length, which keeps progress at 0 for the whole
            // download.
            long total = connection.getContentLength();
            long count = 0;
            int lastProgress = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    count += n;
                    // For example, 500 of 2000 bytes gives 25.
                    int progress = total > 0 ? (int) (count * 100 / total) : 0;
                    // Posts only when the whole percentage changes, not after every buffer.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        synchronized (ThemeDownloader.class) {
                            progressMap.put(url, progress);
                        }
                        notifyChanged(url, STATE_DOWNLOADING, progress, null);
                    }
                }
            }
            // Success is the rename itself; if it fails, the download ends in state 0.
            return temp.renameTo(file);
        } catch (IOException e) {
            return false;
        } finally {
            // Clears any leftover temporary file after a failure; after a successful rename it no
            // longer exists.
            temp.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void notifyChanged(String url, int state, int progress, Listener callback) {
        handler.post(() -> {
            // Loops over a copy, so a listener may remove itself while being notified.
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onDownloadChanged(url, state, progress);
            }
            if (callback != null) {
                callback.onDownloadChanged(url, state, progress);
            }
        });
    }
}
