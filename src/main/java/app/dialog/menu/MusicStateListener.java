/*
 * Callback contract for playback, playlist, theme and generic events; MusicBaseFragment implements
 * each method and registers itself with AudioController.
 */
package app.dialog.menu;

import com.prisario.music.entity.Music;

import theme.ThemeSkin;

public interface MusicStateListener {
    void onMusicListChanged();

    void applyThemeSkin(ThemeSkin themeSkin);

    void onPlayStateChanged(boolean isPlaying);

    void onEventReceived(Object obj);

    void onPlaylistChanged();

    void onPlayModeChanged(int progress);

    void onMusicChanged(Music music);
}
