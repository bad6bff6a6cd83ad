package settings;

import android.net.Uri;
import android.text.TextUtils;

import helper.AppSettings;

/**
 * Settings of the remote skin resources: the debug switch, and the skin server address. When a
 * server address is set (for example a local server standing in for the real one), downloads go
 * to it instead of the host named in the URL.
 */
public class SettingsManager {
    private static final String KEY_SKIN_SERVER = "skin_server_url";
    private static final SettingsManager INSTANCE = new SettingsManager();

    private boolean debug;

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** The skin server's address ("http://host:port"), or null for the addresses the lists name. */
    public String getServerUrl() {
        String url = AppSettings.getInstance().getString(KEY_SKIN_SERVER, null);
        return TextUtils.isEmpty(url) ? null : url;
    }

    public void setServerUrl(String url) {
        AppSettings.getInstance().putString(KEY_SKIN_SERVER, url == null ? "" : url);
    }

    /**
     * The URL with its scheme, host and port replaced by the server address when one is set; its
     * path is kept.
     */
    public String resolveUrl(String url) {
        String server = getServerUrl();
        if (server == null || url == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getAuthority() == null) {
            return url;
        }
        String prefix = uri.getScheme() + "://" + uri.getAuthority();
        String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        return base + url.substring(prefix.length());
    }
}
