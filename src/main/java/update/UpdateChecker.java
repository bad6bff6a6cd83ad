/*
 * Runs update checks on a single background thread and delivers the results on the main thread.
 * checkUpdate reads the server setting and the installed version code on the caller's thread, and
 * query does the HTTP GET and JSON parsing off that thread. A main-thread step then stores
 * lastResult, tells each registered listener and, if the activity is still alive, shows a toast or
 * an update dialog. lastResult lets a listener that registers late get the last answer at once.
 */
package update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dialog.TemplateDialog;
import helper.AppSettings;
import helper.DialogFactory;
import media.music.musicplayer.R;
import observable.DataObservable;
import util.MainHandler;
import util.StoreNavigator;
import util.ToastUtil;

/**
 * Asks the update server for the newest version. The server's address is the setting
 * "update_server_url" (for example http://127.0.0.1:8080); the check sends
 * GET {server}/update?package={package}&versionCode={code} and reads a JSON object
 * {"versionCode": int, "versionName": string, "url": string}. A newer versionCode than the
 * installed one is an update. Without a server set every check fails.
 */
public class UpdateChecker {
    /**
     * Setting key holding the server's base address; a null or empty value makes query fail
     * without sending a request.
     */
    public static final String KEY_SERVER_URL = "update_server_url";
    public static final String KEY_HIDE_REMINDER = "hide_update_reminder";
    /**
     * Used both for connecting and for reading, so each stage waits at most ten seconds.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private static final UpdateChecker instance = new UpdateChecker();

    /**
     * A single thread, so checks run one after another in the order they were called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<DataObservable.UpdateListener> listeners = new ArrayList<>();
    /**
     * Set only on the main thread inside checkUpdate, and null until a check has finished; failed
     * checks set it too.
     */
    private UpdateResult lastResult;

    public static UpdateChecker getInstance() {
        return instance;
    }

    public boolean isReminderHidden() {
        return AppSettings.getInstance().getBoolean(KEY_HIDE_REMINDER, false);
    }

    public void setReminderHidden(boolean hidden) {
        AppSettings.getInstance().putBoolean(KEY_HIDE_REMINDER, hidden);
    }

    /**
     * Adds a listener for as long as the activity lives, telling it the last result at once if a
     * check has already answered.
     */
    public void register(Activity activity, DataObservable.UpdateListener listener) {
        // A repeated registration is ignored, so each listener is told once per check.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Only activities that are LifecycleOwners get automatic removal on destroy; for any other
        // activity the listener stays until unregister is called.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(LifecycleOwner owner) {
                    listeners.remove(listener);
                }
            });
        }
        if (lastResult != null) {
            listener.onUpdateChecked(lastResult);
        }
    }

    public void unregister(DataObservable.UpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Checks now, from the settings row: the listeners get the result, and the user is told it;
     * a newer version is offered with a dialog that opens its page.
     */
    public void checkUpdate(Activity activity) {
        // The background task is given the application context, not the activity.
        Context app = activity.getApplicationContext();
        String server = AppSettings.getInstance().getString(KEY_SERVER_URL, null);
        int versionCode = getVersionCode(app);
        executor.execute(() -> {
            UpdateResult result = query(server, app.getPackageName(), versionCode);
            MainHandler.getInstance().execute(() -> {
                lastResult = result;
                // Iterates over a copy, so a listener can unregister while it is being told.
                for (DataObservable.UpdateListener listener : new ArrayList<>(listeners)) {
                    listener.onUpdateChecked(result);
                }
                // The activity may have ended while the request ran; listeners still get the
                // result, but no toast or dialog is shown.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    tell(activity, result);
                }
            });
        });
    }

    private void tell(Activity activity, UpdateResult result) {
        if (!result.isSuccess()) {
            ToastUtil.show(activity, R.string.update_failed);
        } else if (!result.hasUpdate()) {
            ToastUtil.show(activity, R.string.update_latest);
        } else {
            TemplateDialog.TemplateParams params = DialogFactory.createTemplateParams(activity);
            params.title = activity.getString(R.string.update_available, String.valueOf(result.getLatestVersionName()));
            params.positiveButtonText = activity.getString(android.R.string.ok);
            params.negativeButtonText = activity.getString(R.string.cancel);
            params.positiveListener = (dialog, which) -> {
                dialog.dismiss();
                // When the reply names no url, the store page for this package is opened instead.
                Uri uri = result.getUrl() != null ? Uri.parse(result.getUrl())
                        : StoreNavigator.getMarketUri(activity.getPackageName());
                StoreNavigator.open(activity, uri);
            };
            params.negativeListener = (dialog, which) -> dialog.dismiss();
            TemplateDialog.showDialog(activity, params);
        }
    }

    static UpdateResult query(String server, String packageName, int versionCode) {
        if (server == null || server.isEmpty()) {
            return UpdateResult.failed();
        }
        HttpURLConnection connection = null;
        try {
            // One trailing slash is stripped before the path is added; for example, a base with a
            // trailing slash, package p and code 12 give {base}/update?package=p&versionCode=12.
            String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
            // Uri.encode escapes the package name for use in the query.
            URL url = new URL(base + "/update?package=" + Uri.encode(packageName) + "&versionCode=" + versionCode);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Any status other than 200 counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return UpdateResult.failed();
            }
            // Reads the whole body into memory in 4 KB chunks before parsing it.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // versionCode is required; versionName falls back to the code as text, and url falls
            // back to null. For example, {"versionCode":13} against installed code 12 gives the
            // name "13", no url and an update.
            return UpdateResult.of(versionCode, json.getInt("versionCode"),
                    json.optString("versionName", String.valueOf(json.getInt("versionCode"))),
                    json.has("url") ? json.getString("url") : null);
        } catch (Exception e) {
            // Network errors, a malformed address and JSON without an integer versionCode all end
            // here as failed results.
            return UpdateResult.failed();
        } finally {
            if (connection != null) {
                // Releases the connection once it has been opened, on the early return as well.
                connection.disconnect();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static int getVersionCode(Context context) {
        try {
            // Reads the deprecated int versionCode; 0 on lookup failure makes any server code
            // above 0 count as an update.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
