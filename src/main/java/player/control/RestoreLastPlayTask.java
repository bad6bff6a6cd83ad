/*
 * Final step of the startup restore: it fills an empty queue from the loaded list, selecting and
 * seeking to the saved music when the data allows, then marks the controller ready and replays a
 * deferred play.
 */
package player.control;

import android.util.Log;

import com.prisario.music.entity.Music;

import java.util.Arrays;
import java.util.List;

import util.DebugConfig;

class RestoreLastPlayTask implements Runnable {
    final LoadQueueTask loadTask;
    final List musics;

    RestoreLastPlayTask(LoadQueueTask loadTask, List musics) {
        this.loadTask = loadTask;
        this.musics = musics;
    }

    @Override
    public void run() {
        // Skipped when the queue is already filled, so a list set during loading is kept. ready is
        // set either way.
        if (loadTask.controller.playQueue.size() == 0) {
            // playData holds the last music id and the position to seek to
            if (loadTask.playData == null || loadTask.playData.length != 2 || loadTask.playData[0] == -1) {
                PlayQueue.QueueResult result = loadTask.controller.playQueue.setList(musics, 0);
                loadTask.controller.applyPlayResult(result);
            } else {
                if (DebugConfig.enabled) {
                    Log.e("AudioController", "lastPlayData:" + Arrays.toString(loadTask.playData));
                }
                Music temp = new Music(loadTask.playData[0]);
                // indexOf returns -1 when the saved id is absent, and Math.max turns that into 0.
                // The seek below is then skipped, because the current music does not equal temp.
                PlayQueue.QueueResult result = loadTask.controller.playQueue.setList(musics, Math.max(0, musics.indexOf(temp)));
                if (result.isMusicChanged()) {
                    loadTask.controller.player.setState(loadTask.controller.getCurrentMusic(), 24);
                }
                if (loadTask.playData[1] > 0 && temp.equals(loadTask.controller.getCurrentMusic())) {
                    loadTask.controller.seekTo(loadTask.playData[1], false);
                }
                loadTask.controller.applyPlayResult(result);
            }
        }
        // Until this point play() only set playPending. The deferred request is replayed once
        // here.
        loadTask.controller.ready = true;
        if (loadTask.controller.playPending) {
            loadTask.controller.playPending = false;
            loadTask.controller.play();
        }
    }
}
