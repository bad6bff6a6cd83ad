package util;

import player.control.PlayQueue;

/**
 * Checks the play queue against the musics that still exist (see AudioController.checkMusic).
 */
public class MusicChecker {

    public interface CheckCallback {
        void onChecked(PlayQueue.QueueResult result);
    }
}
