package task;

import android.app.Activity;

import player.control.AudioController;
import player.control.SleepTimer;
import util.ActivityStackManager;

/**
 * Quits the app: cancels the sleep timer, stops playback (which stops the playback service and
 * removes its notification) and finishes every open activity.
 */
public class ExitAppTask {

    public void execute() {
        SleepTimer.getInstance().cancel();
        AudioController.getInstance().stopAndExit(false);
        Activity activity;
        while ((activity = ActivityStackManager.getInstance().getTopActivity()) != null) {
            activity.finish();
        }
    }
}
