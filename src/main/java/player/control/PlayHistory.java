package player.control;

import java.util.ArrayList;
import java.util.List;

/**
 * The musics played since the queue list last changed; AudioController clears it whenever the
 * list changes.
 */
class PlayHistory {
    private final List played = new ArrayList();

    void clear() {
        played.clear();
    }
}
