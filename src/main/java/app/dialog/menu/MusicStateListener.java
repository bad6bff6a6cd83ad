package app.dialog.menu;

import com.prisario.music.entity.Music;

import theme.ThemeSkin;

/**
 * Callbacks registered through AudioController.addListener. Implementers react to playback, queue
 * and theme changes.
 */
public interface MusicStateListener {
    void onMusicListChanged();

    void onThemeChanged(ThemeSkin themeSkin);

    void onPlayStateChanged(boolean isPlaying);

    void onEvent(Object obj);

    void onQueueChanged();

    void onProgressChanged(int progress);

    void onMusicChanged(Music music);
}
