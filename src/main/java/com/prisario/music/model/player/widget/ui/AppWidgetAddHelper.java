package com.prisario.music.model.player.widget.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import media.music.musicplayer.R;
import util.ToastUtil;

/**
 * Asks the launcher to pin a widget (AppWidgetManager.requestPinAppWidget) and tells the user
 * when it was added, through a broadcast the launcher sends back.
 */
public class AppWidgetAddHelper {
    private static final String ACTION_WIDGET_ADDED = "media.music.musicplayer.action.WIDGET_ADDED";

    private final Activity activity;
    private BroadcastReceiver receiver;

    public AppWidgetAddHelper(Activity activity) {
        this.activity = activity;
    }

    public void initialize() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ToastUtil.show(context, R.string.widget_added);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_WIDGET_ADDED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    /**
     * Pins the provider (a class name of this app). Without launcher support the user is told to
     * add it from the home screen.
     */
    public boolean addWidget(String provider) {
        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.isRequestPinAppWidgetSupported()) {
            Intent callback = new Intent(ACTION_WIDGET_ADDED).setPackage(activity.getPackageName());
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            PendingIntent success = PendingIntent.getBroadcast(activity, 0, callback, flags);
            return manager.requestPinAppWidget(new ComponentName(activity, provider), null, success);
        }
        ToastUtil.show(activity, R.string.widget_add_unsupported);
        return false;
    }

    public void release() {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
