package event;

import com.prisario.music.entity.MusicSet;

/** Tells listeners that a set's data (name or artwork) changed. */
public class MusicSetUpdatedEvent {
    private final MusicSet musicSet;

    public MusicSetUpdatedEvent(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }
}
