package event;

import com.prisario.music.entity.Music;

/**
 * The music about to play has been loaded, so its duration is known.
 */
public class MusicLoadedEvent {

    private final Music music;

    public MusicLoadedEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
