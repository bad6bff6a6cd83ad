/*
 * Keeps one MediaSession in step with the player. Each update method stores one piece of state
 * (track metadata, play flag, position, mode or queue) and, apart from updateMusic, calls
 * publishState. publishState rebuilds the whole PlaybackState from all the stored fields, so each
 * published state combines the latest value of each. Commands arriving from the system go the
 * other way, through the session callback, to the AudioController singleton.
 */
package remote;

import android.content.Context;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import player.control.AudioController;
import playmode.PlayModeUtil;
import playmode.PlayQueueState;

/**
 * The app's MediaSession: it publishes the current music, the play state and position and the
 * queue to the system (notification, lock screen, Bluetooth), and turns media buttons, headset
 * clicks and the custom "mode" action into AudioController calls.
 */
public class RemoteControlHelper {
    /**
     * Identifier shared by the custom action that publishState adds and the check in
     * onCustomAction; the two must match.
     */
    private static final String ACTION_MODE = "remote_action_mode";
    /**
     * Skip-to-queue-item is advertised so that taps on queue entries reach onSkipToQueueItem.
     */
    private static final long ACTIONS = PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE
            | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT
            | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_SEEK_TO
            | PlaybackState.ACTION_STOP | PlaybackState.ACTION_SKIP_TO_QUEUE_ITEM;

    private final Context context;
    private final MediaSession session;
    /**
     * May be null; publishState then sends no mode extras and no mode action.
     */
    private PlayQueueState mode;
    private boolean playing;
    private int position;
    /**
     * Stays -1 until updateQueue runs, and while it is negative no active queue item is published.
     */
    private int queueIndex = -1;

    public RemoteControlHelper(Context context, PlayQueueState mode) {
        this.context = context;
        this.mode = mode;
        session = new MediaSession(context, "MusicPlayer");
        // Needed before Android 8 for media buttons and transport controls to reach the callback
        session.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                AudioController.getInstance().play();
            }

            @Override
            public void onPause() {
                AudioController.getInstance().pause();
            }

            @Override
            public void onSkipToNext() {
                AudioController.getInstance().playNext();
            }

            @Override
            public void onSkipToPrevious() {
                AudioController.getInstance().playPrevious();
            }

            @Override
            public void onSeekTo(long pos) {
                // The session delivers a long position, which is narrowed to the int the
                // controller takes.
                AudioController.getInstance().seekTo((int) pos, false);
            }

            @Override
            public void onStop() {
                // A stop request only pauses, the same as onPause.
                AudioController.getInstance().pause();
            }

            @Override
            public void onSkipToQueueItem(long id) {
                // The id is the list index that updateQueue gave each item.
                AudioController.getInstance().setMusicList(null, (int) id);
            }

            @Override
            public void onCustomAction(String action, Bundle extras) {
                if (ACTION_MODE.equals(action)) {
                    // The next mode is worked out from the controller's current mode, not from the
                    // mode field kept here.
                    AudioController.getInstance().setAudioMode(PlayModeUtil.getNextMode());
                }
            }
        });
        // Publishes an initial paused state at position 0 with the given mode before any playback
        // starts.
        publishState();
    }

    public MediaSession.Token getSessionToken() {
        return session.getSessionToken();
    }

    public void updateMusic(Music music) {
        // Each call replaces the whole metadata, so fields not set here are cleared.
        session.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, music.getTitle())
                .putString(MediaMetadata.METADATA_KEY_ARTIST, music.getArtist())
                .putString(MediaMetadata.METADATA_KEY_ALBUM, music.getAlbumName())
                .putLong(MediaMetadata.METADATA_KEY_DURATION, music.getDuration())
                .build());
    }

    /**
     * The session becomes active with the first playback and stays so.
     */
    public void updatePlayState(boolean playing) {
        this.playing = playing;
        // Activated once, on the first call that reports playing; pausing later does not
        // deactivate the session.
        if (playing && !session.isActive()) {
            session.setActive(true);
        }
        publishState();
    }

    public void updateProgress(int position, int duration) {
        this.position = position;
        // Every progress update republishes the full state, not just the position.
        publishState();
    }

    public void updateAudioMode(PlayQueueState mode) {
        this.mode = mode;
        publishState();
    }

    /**
     * The queue items are rebuilt only when the list changed; the index always moves.
     */
    public void updateQueue(int index, int size, boolean listChanged) {
        queueIndex = index;
        if (listChanged) {
            // The items come from the controller; size only presizes the list.
            List items = AudioController.getInstance().getPlayList(false);
            List<MediaSession.QueueItem> queue = new ArrayList<>(size);
            for (int i = 0; i < items.size(); i++) {
                Music music = (Music) items.get(i);
                // The item id is set to the list index i, which onSkipToQueueItem treats as a
                // position.
                queue.add(new MediaSession.QueueItem(new MediaDescription.Builder()
                        .setMediaId(String.valueOf(music.getId()))
                        .setTitle(music.getTitle())
                        .setSubtitle(music.getArtist())
                        .build(), i));
            }
            session.setQueue(queue);
        }
        publishState();
    }

    private void publishState() {
        Bundle extras = new Bundle();
        if (mode != null) {
            extras.putInt("play_mode", mode.getMode());
            extras.putBoolean("shuffle", mode.isShuffle());
        }
        // While paused, the speed is 0 so clients keep the position fixed; while playing, the
        // controller's speed lets clients advance the position on their own.
        PlaybackState.Builder builder = new PlaybackState.Builder()
                .setActions(ACTIONS)
                .setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
                        position, playing ? AudioController.getInstance().getSpeed() : 0f)
                .setExtras(extras);
        if (mode != null) {
            // The label and icon show the current mode, and tapping the action moves to the next
            // one.
            builder.addCustomAction(new PlaybackState.CustomAction.Builder(ACTION_MODE,
                    PlayModeUtil.getModeTitle(context, mode), PlayModeUtil.getModeIcon(mode)).build());
        }
        if (queueIndex >= 0) {
            builder.setActiveQueueItemId(queueIndex);
        }
        // Replaces the previous playback state with the one built from all current fields.
        session.setPlaybackState(builder.build());
    }
}
