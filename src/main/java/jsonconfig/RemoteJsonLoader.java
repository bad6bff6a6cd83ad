package jsonconfig;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import util.DebugConfig;
import xmlconfig.RemoteXmlLoader;

/**
 * A small JSON file ({"version": n}) that tells the version of a config on the server; laid out
 * like RemoteXmlLoader: bundled copy, server url and downloaded copy.
 */
public abstract class RemoteJsonLoader {

    protected abstract String getLocalPath();

    protected abstract String getRemoteUrl(boolean debug);

    protected abstract String getSkinPath(boolean debug);

    /**
     * Downloads the server's file and returns its version; -1 when it cannot be fetched or read.
     */
    public int loadVersion(Context context) {
        boolean debug = DebugConfig.useTestServer;
        File saved = new File(getSkinPath(debug));
        if (!RemoteXmlLoader.download(getRemoteUrl(debug), saved)) {
            return -1;
        }
        try {
            String text = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
            return new JSONObject(text).optInt("version", -1);
        } catch (IOException | org.json.JSONException e) {
            DebugConfig.log("RemoteJsonLoader", e);
            return -1;
        }
    }
}
