package player.control;

import android.app.Activity;

import helper.AppSettings;
import util.ActivityStackManager;

/**
 * What happens when the sleep time is up. With the "finish the current song" option on and music
 * playing, AudioController is armed to stop at the end of the music (the timer stays in state 1
 * until then). Otherwise the sleep action runs at once: 0 pauses, any other value stops playback
 * and closes the app's activities; then the timer turns off.
 */
public class SleepTimerCallback implements Runnable {

    @Override
    public void run() {
        AudioController controller = AudioController.getInstance();
        if (AppSettings.getInstance().isSleepOptionEnabled() && controller.isPlaying()) {
            controller.enableSleepTimer();
            return;
        }
        if (AppSettings.getInstance().getSleepAction() == 0) {
            controller.pause();
        } else {
            controller.stopAndExit(false);
            Activity activity;
            while ((activity = ActivityStackManager.getInstance().getTopActivity()) != null) {
                activity.finish();
            }
        }
        SleepTimer.getInstance().cancel();
    }
}
