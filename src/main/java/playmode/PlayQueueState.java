package playmode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The play mode of the queue. type: 0 plays the queue in its order, 1 shuffles it. mode: 0 repeats
 * the current song, 1 repeats the whole queue. In shuffle mode the state holds the queue's songs
 * in the shuffled order they play in.
 */
public class PlayQueueState {
    private final int type;
    private final int mode;
    private List musicList = Collections.emptyList();

    private PlayQueueState(int type, int mode) {
        this.type = type;
        this.mode = mode;
    }

    public static PlayQueueState create(int type, int mode) {
        return new PlayQueueState(type, mode);
    }

    public int getType() {
        return type;
    }

    public int getMode() {
        return mode;
    }

    public boolean isShuffle() {
        return type == 1;
    }

    /** Set by the queue: its songs in the order they play. */
    public void setMusicList(List list) {
        musicList = list == null ? Collections.emptyList() : new ArrayList(list);
    }

    public List getMusicList() {
        return musicList;
    }

    public List getShuffleList() {
        return musicList;
    }

    public boolean hasMusicList() {
        return isShuffle() && !musicList.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlayQueueState && ((PlayQueueState) o).type == type && ((PlayQueueState) o).mode == mode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, mode);
    }

    @Override
    public String toString() {
        return "PlayQueueState{type=" + type + ", mode=" + mode + "}";
    }
}
