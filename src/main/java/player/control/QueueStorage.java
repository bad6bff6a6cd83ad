package player.control;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import data.MusicDataManager;
import playmode.PlayModeUtil;
import playmode.PlayQueueState;

/**
 * Keeps the play queue between runs: the list is stored as the music set -9, which
 * AudioController loads again on start, and the play mode comes from PlayModeUtil.
 */
class QueueStorage {
    static final int QUEUE_SET_ID = -9;

    // One thread, so that saves are written in the order they were made
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    PlayQueueState loadState() {
        return PlayModeUtil.load();
    }

    /**
     * Stores a snapshot of the list off the calling thread.
     */
    void save(List musics) {
        List copy = new ArrayList(musics);
        // For set -9 saveMusicOrder replaces the stored queue in one transaction
        executor.execute(() -> MusicDataManager.getInstance().saveMusicOrder(copy, QUEUE_SET_ID));
    }
}
