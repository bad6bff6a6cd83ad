package app.event;

import com.prisario.music.entity.MusicSet;

/** Tells listeners that a set was deleted. */
public class MusicSetDeleteEvent {
    private final MusicSet musicSet;

    public MusicSetDeleteEvent(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }
}
