/*
 * Worker step of the startup restore: on the executor it loads the set's music through the
 * controller, then posts RestoreLastPlayTask with that list, passing itself along so the saved
 * play data and controller travel with it.
 */
package player.control;

import com.prisario.music.entity.MusicSet;

import java.util.List;

import data.BackgroundExecutor;

class LoadQueueTask implements Runnable {
    final int[] playData;
    final MusicSet set;
    final AudioController controller;

    LoadQueueTask(AudioController controller, MusicSet set, int[] playData) {
        this.controller = controller;
        this.set = set;
        this.playData = playData;
    }

    @Override
    public void run() {
        List musics = controller.loadSetMusics(set);
        BackgroundExecutor.getInstance().post(new RestoreLastPlayTask(this, musics));
    }
}
