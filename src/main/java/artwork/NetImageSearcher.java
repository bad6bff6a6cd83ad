/*
 * search() runs request() on the shared executor and wraps its url list, or any failure, into an
 * ImageSearchResult. It posts that result to the main thread, where it reaches the callback only
 * if cancel() has not run. request() builds the query url from the server setting and requires
 * HTTP 200. It then reads the whole body and resolves each entry of the body's urls array.
 */
package artwork;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import executor.ExecutorHolder;
import helper.AppSettings;
import util.MainThreadExecutor;

/**
 * Asks the image search server for pictures of a keyword: GET {server}/search?q=keyword, answered
 * with JSON {"urls": [...]}. Relative urls are resolved against the server. The server address is
 * the "image_search_server" setting, so a local server can stand in.
 */
public class NetImageSearcher extends ImageSearchPresenter {
    public static final String KEY_SERVER = "image_search_server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8765";

    private final String keyword;
    private final String server;
    /**
     * Set by cancel() and read in the main-thread task after the background request has finished.
     */
    private volatile boolean cancelled;

    public NetImageSearcher(String keyword) {
        this.keyword = keyword;
        // Read once per searcher, so a changed setting only affects searchers created later.
        this.server = AppSettings.getInstance().getString(KEY_SERVER, DEFAULT_SERVER);
    }

    @Override
    public String getSourceUrl() {
        return server;
    }

    @Override
    public void search() {
        ExecutorHolder.getExecutor().execute(() -> {
            ImageSearchResult result;
            try {
                result = new ImageSearchResult(request(), ImageSearchResult.ERROR_NONE);
            } catch (Exception e) {
                // Any exception, including a bad status or unparsable JSON, becomes an empty list
                // with ERROR_NETWORK.
                result = new ImageSearchResult(new ArrayList<>(), ImageSearchResult.ERROR_NETWORK);
            }
            final ImageSearchResult done = result;
            MainThreadExecutor.getInstance().runOnMainThread(() -> {
                // Checked at delivery time, so a search cancelled while its request ran delivers
                // nothing.
                if (!cancelled && callback != null) {
                    callback.onSearchResult(done);
                }
            });
        });
    }

    private List<String> request() throws Exception {
        // Adds a slash only when missing; the path is then search?q= plus the encoded keyword, so
        // a space becomes %20.
        String base = server.endsWith("/") ? server : server + "/";
        URL url = new URL(base + "search?q=" + Uri.encode(keyword));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // A missing urls key yields an empty list rather than an error.
            JSONArray array = new JSONObject(out.toString("UTF-8")).optJSONArray("urls");
            List<String> urls = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Resolved against the request url, so a relative entry lands under the
                    // server's base path and an absolute one stays unchanged.
                    urls.add(new URL(url, array.getString(i)).toString());
                }
            }
            return urls;
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        callback = null;
    }
}
