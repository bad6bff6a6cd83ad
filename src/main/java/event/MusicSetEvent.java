package event;

import com.prisario.music.entity.MusicSet;

/** Tells listeners that a set was deleted. */
public class MusicSetEvent {
    private final MusicSet musicSet;

    public MusicSetEvent(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }
}
