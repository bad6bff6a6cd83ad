package exit;

import android.app.Activity;

import player.control.AudioController;
import util.ActivityStackManager;

/**
 * Exits the player: stops playback and the service, then closes every open screen.
 */
public class ExitTask {

    public void execute() {
        AudioController.getInstance().stopAndExit(false);
        // Each finished screen drops out of the top; a screen that cannot finish ends the loop.
        Activity activity;
        Activity last = null;
        while ((activity = ActivityStackManager.getInstance().getTopActivity()) != null && activity != last) {
            activity.finish();
            last = activity;
        }
    }
}
