/*
 * Handles the home-screen widgets' system updates and their button broadcasts, passing each button
 * action to the shared AudioController.
 */
package com.prisario.music.model.player.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import player.control.AudioController;
import playmode.PlayModeUtil;
import widget.WidgetManager;

/**
 * The widgets' common provider: draws its widgets through AudioController's widget manager and
 * carries out their buttons. Each size is its own subclass, named as WidgetHelper.getProvider says.
 */
public class WidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Refreshes every widget through the widget manager, whatever ids the system passed.
        AudioController.getInstance().getWidgetManager().updateWidgets();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AudioController controller = AudioController.getInstance();
        if (WidgetManager.ACTION_PLAY_PAUSE.equals(action)) {
            controller.playOrPause();
        } else if (WidgetManager.ACTION_NEXT.equals(action)) {
            controller.playNext();
        } else if (WidgetManager.ACTION_PREVIOUS.equals(action)) {
            controller.playPrevious();
        } else if (WidgetManager.ACTION_MODE.equals(action)) {
            // Moves to the next play mode in PlayModeUtil's order.
            controller.setAudioMode(PlayModeUtil.nextMode());
        } else {
            // Other broadcasts, including the system's widget update, go to AppWidgetProvider,
            // which dispatches them to onUpdate.
            super.onReceive(context, intent);
        }
    }
}
