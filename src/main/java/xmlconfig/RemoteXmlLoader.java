package xmlconfig;

import settings.SettingsManager;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import common.IoUtils;
import util.DebugConfig;

/**
 * A config list kept in three places: the copy bundled in assets (getLocalPath), the server
 * (getRemoteUrl) and the last downloaded copy (getSkinPath). The test server and its own
 * download folder are used while DebugConfig.useTestServer is on.
 */
public abstract class RemoteXmlLoader {

    protected abstract String getLocalPath();

    protected abstract String getRemoteUrl(boolean debug);

    protected abstract String getSkinPath(boolean debug);

    protected abstract List parse(InputStream inputStream) throws Exception;

    /**
     * With fetch, downloads the server's copy first. Then parses the downloaded copy, falling
     * back to the bundled one when there is none or it cannot be parsed. Null when neither
     * parses.
     */
    public List load(Context context, boolean fetch) {
        boolean debug = DebugConfig.useTestServer;
        File saved = new File(getSkinPath(debug));
        if (fetch) {
            download(getRemoteUrl(debug), saved);
        }
        if (saved.exists()) {
            List result = parseStream(() -> new FileInputStream(saved));
            if (result != null) {
                return result;
            }
        }
        return parseStream(() -> context.getAssets().open(getLocalPath()));
    }

    private interface Source {
        InputStream open() throws IOException;
    }

    private List parseStream(Source source) {
        InputStream in = null;
        try {
            in = source.open();
            return parse(in);
        } catch (Exception e) {
            DebugConfig.log("RemoteXmlLoader", e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Copies the url to the file through a temporary file, so a failed download keeps the old
     * copy. Returns whether the file was replaced.
     */
    public static boolean download(String url, File target) {
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            target.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(SettingsManager.getInstance().resolveUrl(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.close();
            out = null;
            return temp.renameTo(target);
        } catch (IOException e) {
            DebugConfig.log("RemoteXmlLoader", e);
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            temp.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
