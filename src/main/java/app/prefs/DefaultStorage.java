package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import util.ActivityStackManager;

/**
 * The app's default preferences file, the one AppSettings uses.
 */
public class DefaultStorage {

    public SharedPreferences open() {
        Context context = ActivityStackManager.getInstance().getContext();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
