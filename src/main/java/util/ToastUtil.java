/*
 * Each overload resolves its text and duration and funnels into show(Context, CharSequence, int),
 * which compares the calling thread's looper with the main looper to either show the toast at once
 * or post it to a shared main-thread handler.
 */
package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts from any thread; calls off the main thread are posted to it. The
 * application context is used, so a toast outlives the screen that asked for it.
 */
public class ToastUtil {

    /**
     * Created when the class loads and bound to the main looper, so anything posted here runs on
     * the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(Context context, CharSequence text, int duration) {
        // Falls back to the given context when it returns no application context.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A worker thread without a looper has a null myLooper, so it also takes the post path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, duration).show();
        } else {
            MAIN.post(() -> Toast.makeText(app, text, duration).show());
        }
    }

    public static void show(Context context, int textRes, int duration) {
        // The resource string is resolved on the calling thread, before any post.
        show(context, context.getString(textRes), duration);
    }

    public static void show(Context context, int textRes) {
        show(context, textRes, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int textRes) {
        show(context, textRes);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToastWithDuration(Context context, int textRes, int duration) {
        show(context, textRes, duration);
    }

    public static void showMessage(Context context, int textRes) {
        show(context, textRes);
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToastText(Context context, CharSequence text) {
        show(context, text);
    }
}
