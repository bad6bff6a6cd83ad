package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AndroidUtil {

    /**
     * Starts the activity class; a context that is not an activity starts it in a new task.
     */
    public static void start(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void end(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
