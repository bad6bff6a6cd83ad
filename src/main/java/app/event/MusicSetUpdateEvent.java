package app.event;

import com.prisario.music.entity.MusicSet;

/** Tells listeners that a set was renamed: the set before and after. */
public class MusicSetUpdateEvent {
    private final MusicSet oldSet;
    private final MusicSet newSet;

    public MusicSetUpdateEvent(MusicSet oldSet, MusicSet newSet) {
        this.oldSet = oldSet;
        this.newSet = newSet;
    }

    public MusicSet getOldSet() {
        return oldSet;
    }

    public MusicSet getNewSet() {
        return newSet;
    }
}
