/*
 * Holds one Music reference, fixed at construction, and returns it unchanged.
 */
package lyric;

import com.prisario.music.entity.Music;

public class MusicWrapper {
    private final Music music;

    public MusicWrapper(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

}
