package engine;

import com.prisario.music.entity.Music;

/**
 * What PlayerEngine reports to its owner. Calls may come from any thread.
 */
public interface PlaybackCallback {
    void onMusicChanged(Music music);

    void onPlayStateChanged(boolean playing);

    void onProgressChanged(int position, int duration);

    void onPlaybackEvent(PlaybackEvent event);
}
