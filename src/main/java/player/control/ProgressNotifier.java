package player.control;

import com.prisario.music.entity.Music;

import event.MusicLoadedEvent;
import helper.AppSettings;

/**
 * Follows the engine's music and position: it tells listeners when a music is loaded, with the
 * duration the player measured, and keeps the last played music and position in AppSettings
 * (the values getLastPlayData reads on the next start). Positions are written at most every
 * SAVE_INTERVAL ms of playback.
 */
class ProgressNotifier {
    private static final int SAVE_INTERVAL = 3000;

    private int lastSavedPosition = -1;

    void onMusicChanged(Music music, int duration) {
        if (music == null) {
            return;
        }
        if (duration > 0 && music.getDuration() != duration) {
            music.setDuration(duration);
        }
        AppSettings settings = AppSettings.getInstance();
        // The same music loaded again (a restore or a reload) keeps its saved position
        if (settings.getInt("last_music_id", -1) != music.getId()) {
            settings.putInt("last_music_id", music.getId());
            settings.putInt("last_music_position", 0);
            lastSavedPosition = 0;
        }
        AudioController.getInstance().notifyListeners(new MusicLoadedEvent(music));
    }

    void onProgressChanged(int position, int duration) {
        if (Math.abs(position - lastSavedPosition) < SAVE_INTERVAL) {
            return;
        }
        lastSavedPosition = position;
        AppSettings.getInstance().putInt("last_music_position", position);
    }
}
