package util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.content.ContextCompat;

import media.music.musicplayer.R;

/**
 * Resource values, RTL checks and activity starts that need only a context.
 */
public class DimenUtil {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * The dimension in whole pixels.
     */
    public static int getDimen(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static int getDimension(Context context, int dimenRes) {
        return getDimen(context, dimenRes);
    }

    public static int getPixels(Context context, int dimenRes) {
        return getDimen(context, dimenRes);
    }

    public static int getPixelSize(Context context, int dimenRes) {
        return getDimen(context, dimenRes);
    }

    public static boolean isRtl(Context context) {
        return RtlUtils.isRtl(context);
    }

    /**
     * From Android 13 a receiver must say whether other apps may send to it.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter,
                    exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    /**
     * A context that is no activity starts the intent in a new task.
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Starts the intent with the slide-in from the right.
     */
    public static void startActivityAnim(Context context, Intent intent) {
        startActivity(context, intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
}
