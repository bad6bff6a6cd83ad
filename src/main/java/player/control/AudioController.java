/*
 * Central playback controller: a lazily built singleton that owns the play queue, the player
 * engine and the listener list, and turns queue edits into engine state changes and notifications.
 * Most public actions change PlayQueue, reset the pending flags when the current music changes,
 * call player.setState with a flag mode, and then pass the QueueResult to applyPlayResult, which
 * clears history, notifies listeners and broadcasts metadata. The engine reports back through the
 * PlaybackCallback methods, which fan out to listeners, the remote controller and the lyrics
 * holders. Listener-facing work is re-posted through BackgroundExecutor until isMainThread holds.
 * Creating the instance starts LoadQueueTask, and play() calls are deferred until
 * RestoreLastPlayTask sets ready.
 */
package player.control;

import playmode.PlayModeUtil;
import playmode.PlayQueueState;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;

import audio.SpeedPitchParams;

import lyric.DeskLyricsController;
import remote.RemoteControlHelper;

import app.dialog.menu.MusicStateListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import lyric.LyricsSettingsHolder;

import media.music.musicplayer.R;

import state.PlayerInfo;

import task.DelayedTask;
import executor.ExecutorHolder;

import util.ActivityStackManager;
import data.BackgroundExecutor;
import util.BitFlagUtil;
import util.DebugConfig;
import util.EditableUtil;
import util.FileUtil;
import util.ListUtils;
import util.MusicChecker;
import common.ResultCallback;
import util.ToastUtil;

import data.DataExecutor;
import data.MusicDataManager;

import engine.PlaybackCallback;
import engine.PlaybackEvent;
import engine.PlayerEngine;

import helper.AppSettings;
import helper.MusicSetUtil;

import audio.PlaybackStatus;

import widget.WidgetManager;

/**
 * Registered as the engine's PlaybackCallback in the constructor, so engine events arrive at
 * onPlaybackEvent, onMusicChanged, onPlayStateChanged and onProgressChanged.
 */
public class AudioController implements PlaybackCallback {
    /**
     * Assigned only inside the class lock in getInstance.
     */
    private static AudioController instance;

    private final Context context;
    private final PlayHistory history;
    private final ProgressNotifier progressNotifier;
    /**
     * Armed by enableSleepTimer. The next playback event consumes it; resetPlayFlags or
     * cancelSleepTimer disarm it earlier.
     */
    private boolean sleepTimerSet;
    /**
     * Kept as one Runnable instance so that pause, pauseWithoutSlide and playDelayed can remove an
     * earlier delayed post of it through removeCallbacks.
     */
    private final Runnable playRunnable = this::play;
    private final RemoteControlHelper remoteController;
    /**
     * Raw list of MusicStateListener. addListener skips duplicates, and the notify methods iterate
     * it only once isMainThread holds.
     */
    private final List listeners = new LinkedList();
    /**
     * Set by playPrevious so that the error retry in onPlaybackEvent keeps stepping backward. It
     * is cleared when another action changes the music or when a playback event is not successful.
     */
    private boolean previousPending;
    // play() requests made before the last queue is restored are deferred until ready
    boolean ready;
    /**
     * Records a play() that arrived before ready. RestoreLastPlayTask replays it, and
     * resetPlayFlags drops it.
     */
    boolean playPending;
    /**
     * Package-private, as is player, so RestoreLastPlayTask can restore the queue and the engine
     * state directly.
     */
    final PlayQueue playQueue = new PlayQueue(new QueueStorage());
    final PlayerEngine player = new PlayerEngine();
    private final WidgetManager widgetManager;

    private AudioController() {
        // The callback is wired first, so engine events reach this instance.
        player.setCallback(this);
        this.context = ActivityStackManager.getInstance().getContext();
        history = new PlayHistory();
        progressNotifier = new ProgressNotifier();
        remoteController = new RemoteControlHelper(context, playQueue.getState());
        widgetManager = new WidgetManager(context);
        // The widget manager is the first listener, added before any caller can register.
        listeners.add(widgetManager);
    }

    public WidgetManager getWidgetManager() {
        return widgetManager;
    }

    /**
     * A null set falls back to the set that MusicSetUtil reports as current. The music is then
     * loaded through MusicDataManager.
     */
    final List loadSetMusics(MusicSet set) {
        if (set == null) {
            set = MusicSetUtil.getCurrent(context);
        }
        return MusicDataManager.getInstance().getMusicsOf(set);
    }

    private void clearPreviousFlag() {
        if (previousPending) {
            previousPending = false;
        }
    }

    /**
     * Used before stepping through the queue or playing. An empty queue is filled from the current
     * set starting at index 0, through setMusicList, which uses mode 2.
     */
    private void ensureQueueLoaded() {
        if (playQueue.count() == 0) {
            setMusicList(loadSetMusics(null), 0);
        }
    }

    /**
     * Double-checked lazy creation. loadLastPlayData runs only for the first instance and starts
     * the queue restore that later sets ready.
     */
    public static AudioController getInstance() {
        if (instance == null) {
            synchronized (AudioController.class) {
                if (instance == null) {
                    instance = new AudioController();
                    instance.loadLastPlayData();
                }
            }
        }
        return instance;
    }

    /**
     * Shuffles the given list into the queue under a fresh state built with create(0, 1). Playback
     * starts with mode 5 in special mode or mode 1 otherwise.
     */
    private void shuffleAndPlay(List list) {
        if (DebugConfig.enabled) Log.d("AudioController", "shuffle");
        PlayQueueState oldState = getAudioMode();
        PlayQueueState newState = PlayQueueState.create(0, 1);
        PlayQueue.QueueResult result = playQueue.shuffle(list, newState);
        if (result.isMusicChanged()) {
            clearPreviousFlag();
            resetPlayFlags();
        }
        if (AppSettings.getInstance().isSpecialModeEnabled()) {
            player.setState(getCurrentMusic(), 5);
        } else {
            player.setState(getCurrentMusic(), 1);
        }
        // The old and new states are compared, so an unchanged mode is neither saved again nor
        // pushed to listeners.
        if (!EditableUtil.areSame(oldState, newState)) {
            PlayModeUtil.save(newState);
            notifyStateToListeners();
        }
        applyPlayResult(result);
    }

    /**
     * Every queue result reaches the outside through this method. A failed result, or one that
     * changed neither the list nor the music, does nothing. A list change clears history and
     * notifies list listeners. A music change refreshes the service notification (only while the
     * service runs), notifies listeners and broadcasts metadata. Example: a result with the list
     * changed and the music unchanged clears history and sends only onMusicListChanged.
     */
    final void applyPlayResult(PlayQueue.QueueResult result) {
        if (DebugConfig.enabled) Log.i("AudioController", result.toString());
        if (!result.isSuccess() ||
                (!result.isListChanged() && !result.isMusicChanged())) {
            return;
        }
        if (result.isListChanged()) {
            history.clear();
            notifyPlayListChanged();
        }
        if (result.isMusicChanged()) {
            Music music = getCurrentMusic();
            if (MusicPlayService.isRunning()) {
                updateNotification(music);
            }
            notifyMusicChanged(music);
            sendMetaChangedBroadcast(music);
        }
    }

    /**
     * Reads the saved last-play data and loads the set built with id -9 on the shared executor.
     * LoadQueueTask then posts RestoreLastPlayTask with the loaded list.
     */
    private void loadLastPlayData() {
        int[] lastPlayData = AppSettings.getInstance().getLastPlayData();
        MusicSet set = new MusicSet(-9);
        ExecutorHolder.getExecutor().execute(new LoadQueueTask(this, set, lastPlayData));
    }

    /**
     * Sent on each music change from applyPlayResult, under the com.android.music.metachanged
     * action, so receivers registered for that action get the track details.
     */
    private void sendMetaChangedBroadcast(Music music) {
        Intent intent = new Intent("com.android.music.metachanged");
        intent.putExtra("id", music.getId());
        intent.putExtra("track", music.getTitle());
        intent.putExtra("album", music.getAlbumName());
        intent.putExtra("artist", music.getArtist());
        intent.putExtra("duration", music.getDuration());
        intent.putExtra("package", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Carries the same extras as the metadata broadcast plus the playing flag. It is sent from
     * onPlayStateChanged.
     */
    private void sendPlayStateBroadcast(Music music, boolean playing) {
        Intent intent = new Intent("com.android.music.playstatechanged");
        intent.putExtra("id", music.getId());
        intent.putExtra("track", music.getTitle());
        intent.putExtra("album", music.getAlbumName());
        intent.putExtra("artist", music.getArtist());
        intent.putExtra("duration", music.getDuration());
        intent.putExtra("package", context.getPackageName());
        intent.putExtra("playing", playing);
        context.sendBroadcast(intent);
    }

    /**
     * Re-posts itself while off the main thread. It then calls onPlaylistChanged on each listener
     * and pushes the queue's current state to the remote controller.
     */
    private void notifyStateToListeners() {
        if (!ExecutorHolder.isMainThread()) {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyStateToListeners();
                }
            });
            return;
        }

        for (MusicStateListener listener : (List<MusicStateListener>) listeners) {
            listener.onPlaylistChanged();
        }
        remoteController.updateAudioMode(getAudioMode());
    }

    private void updateNotification(Music music) {
        MusicPlayService.sendAction(context, "ACTION_UPDATE_NOTIFICATION");
    }

    /**
     * Decides from the engine's isPlaying, so a track that is loaded but paused goes through
     * play(), which can resume it.
     */
    public void playOrPause() {
        if (DebugConfig.enabled) Log.d("AudioController", "playOrPause");
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Delivers any event object to each listener on the main thread, such as the speed and pitch
     * messages built in setSpeed and setPitch.
     */
    public void notifyListeners(Object event) {
        if (!ExecutorHolder.isMainThread()) {
            BackgroundExecutor.getInstance().post(() -> notifyListeners(event));
        } else {
            for (MusicStateListener listener : (List<MusicStateListener>) listeners) {
                listener.onEventReceived(event);
            }
        }
    }

    /**
     * Only a local current music is passed to the engine. A null or non-local current music is
     * ignored.
     */
    public void favoriteCurrent() {
        Music current = playQueue.getCurrentMusic();
        if (current == null || !current.isLocal()) {
            return;
        }
        player.favorite(current);
    }

    /**
     * Sets previousPending when the music changes, so that an error on the new track retries
     * backward. setState with mode 5 runs even when the queue did not move, while applyPlayResult
     * runs only on a change.
     */
    public void playPrevious() {
        if (DebugConfig.enabled) Log.d("AudioController", "previous");
        ensureQueueLoaded();
        PlayQueue.QueueResult result = playQueue.previous();
        if (result.isMusicChanged()) {
            previousPending = true;
            resetPlayFlags();
        }
        player.setState(getCurrentMusic(), 5);
        if (result.isMusicChanged()) {
            applyPlayResult(result);
        }
    }

    /**
     * If the current music changed, the engine keeps playing the new one with mode 1 when it was
     * playing, and uses mode 8 otherwise. An emptied queue also stops playback. Listeners get a
     * list refresh even when the result reports no list change.
     */
    public void removeMusicAt(int index) {
        if (DebugConfig.enabled) Log.d("AudioController", "removeMusic:position=" + index);
        PlayQueue.QueueResult result = playQueue.removeAt(index);
        if (result.isMusicChanged()) {
            clearPreviousFlag();
            resetPlayFlags();
            player.setState(getCurrentMusic(), isPlaying() ? 1 : 8);
            if (playQueue.size() == 0) {
                stop();
            }
        }
        applyPlayResult(result);
        if (!result.isListChanged()) {
            notifyPlayListChanged();
        }
    }

    /**
     * Resolves the music to its queue index with MusicUtil.indexOf on the main thread, then
     * removes by index.
     */
    public void removeMusic(Music music) {
        if (DebugConfig.enabled) Log.d("AudioController", "removeMusic:music=" + music.getPath());
        if (!ExecutorHolder.isMainThread()) {
            BackgroundExecutor.getInstance().post(() -> removeMusic(music));
        } else {
            removeMusicAt(MusicUtil.indexOf(playQueue.getList(), music));
        }
    }

    /**
     * Follows the same steps as removeMusicAt for a batch. Here an emptied queue does not call
     * stop().
     */
    public void removeMusics(List musics) {
        if (DebugConfig.enabled)
            Log.d("AudioController", "removeMusic:musics=" + ListUtils.size(musics));
        if (!ExecutorHolder.isMainThread()) {
            BackgroundExecutor.getInstance().post(() -> removeMusics(musics));
        } else {
            PlayQueue.QueueResult result = playQueue.removeAll(musics);
            if (result.isMusicChanged()) {
                clearPreviousFlag();
                resetPlayFlags();
                player.setState(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            applyPlayResult(result);
            if (!result.isListChanged()) {
                notifyPlayListChanged();
            }
        }
    }

    public void removeListener(MusicStateListener listener) {
        listeners.remove(listener);
    }

    public void removeMusicInFolder(String folderPath) {
        removeMusicsInFolders(ListUtils.toSingleList(folderPath));
    }

    /**
     * An entry is removed when the folder path that FileUtil.getFolderPath gives for it is found
     * in folderPaths by List.contains.
     */
    public void removeMusicsInFolders(List folderPaths) {
        if (DebugConfig.enabled) Log.d("AudioController", "removeMusicInFolders");
        if (!ExecutorHolder.isMainThread()) {
            BackgroundExecutor.getInstance().post(() -> removeMusicsInFolders(folderPaths));
        } else {
            PlayQueue.QueueResult result = playQueue.removeIf((item, index) ->
                    folderPaths.contains(FileUtil.getFolderPath(((Music) item).getPath())));
            if (result.isMusicChanged()) {
                clearPreviousFlag();
                resetPlayFlags();
                player.setState(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            applyPlayResult(result);
            if (!result.isListChanged()) {
                notifyPlayListChanged();
            }
        }
    }

    /**
     * A repeated registration is ignored, so it does not double a listener's events.
     */
    public void addListener(MusicStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * An entry is removed when MusicUtil.findIndex finds it in ids, that is, returns something
     * other than the -1 default.
     */
    public void removeMusicsById(List ids) {
        if (DebugConfig.enabled)
            Log.d("AudioController", "removeMusic:musics=" + ListUtils.size(ids));
        if (!ExecutorHolder.isMainThread()) {
            BackgroundExecutor.getInstance().post(() -> removeMusicsById(ids));
        } else {
            PlayQueue.QueueResult result = playQueue.removeIf((item, index) ->
                    MusicUtil.findIndex(ids, (Music) item, -1) >= 0);
            if (result.isMusicChanged()) {
                clearPreviousFlag();
                resetPlayFlags();
                player.setState(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            applyPlayResult(result);
            if (!result.isListChanged()) {
                notifyPlayListChanged();
            }
        }
    }

    /**
     * Shows the enqueue toast with a count of 1, then appends the value returned by copyForQueue
     * rather than the caller's object. If appending changed the current music, the engine gets
     * mode 12.
     */
    public void appendMusic(Music music) {
        if (DebugConfig.enabled) Log.d("AudioController", "appendMusic1");
        ToastUtil.showToast(context, MusicUtil.getFormattedString(context,
                R.string.enqueue_msg_count, 1));
        PlayQueue.QueueResult result = playQueue.append(music.copyForQueue());
        if (result.isMusicChanged()) {
            clearPreviousFlag();
            resetPlayFlags();
            player.setState(getCurrentMusic(), 12);
        }
        applyPlayResult(result);
    }

    /**
     * Each music is converted with copyForQueue before the toast, so the count matches the items
     * passed. Example: 3 musics give a toast formatted with 3.
     */
    public void appendMusics(List musics) {
        if (DebugConfig.enabled) Log.d("AudioController", "appendMusic2");
        List copies = new ArrayList(musics.size());
        Iterator it = musics.iterator();
        while (it.hasNext()) {
            copies.add(((Music) it.next()).copyForQueue());
        }
        ToastUtil.showToast(context, MusicUtil.getFormattedString(context,
                R.string.enqueue_msg_count, copies.size()));
        PlayQueue.QueueResult result = playQueue.appendAll(copies);
        if (result.isMusicChanged()) {
            clearPreviousFlag();
            resetPlayFlags();
            player.setState(getCurrentMusic(), 12);
        }
        applyPlayResult(result);
    }

    /**
     * Once the engine is prepared, a playing track is seeked to its own current position. A paused
     * track is left as it is.
     */
    public void restartCurrent() {
        player.runWhenPrepared(() -> {
            if (isPlaying()) {
                player.setPosition(player.getPosition());
            }
        });
    }

    /**
     * Same flow as appendMusic, but it queues the value from copyForNext through appendToNext.
     */
    public void appendMusicToNext(Music music) {
        if (DebugConfig.enabled) Log.d("AudioController", "appendMusicToNext");
        ToastUtil.showToast(context, MusicUtil.getFormattedString(context,
                R.string.enqueue_msg_count, 1));
        PlayQueue.QueueResult result = playQueue.appendToNext(music.copyForNext());
        if (result.isMusicChanged()) {
            clearPreviousFlag();
            resetPlayFlags();
            player.setState(getCurrentMusic(), 12);
        }
        applyPlayResult(result);
    }

    public void clearHistory() {
        history.clear();
    }

    /**
     * Batch form of appendMusicToNext. The toast count is the number of copies made.
     */
    public void appendMusicsToNext(List musics) {
        if (DebugConfig.enabled) Log.d("AudioController", "appendMusicToNext");
        List copies = new ArrayList(musics.size());
        Iterator it = musics.iterator();
        while (it.hasNext()) {
            copies.add(((Music) it.next()).copyForNext());
        }
        ToastUtil.showToast(context, MusicUtil.getFormattedString(context,
                R.string.enqueue_msg_count, copies.size()));
        PlayQueue.QueueResult result = playQueue.appendAllToNext(copies);
        if (result.isMusicChanged()) {
            clearPreviousFlag();
            resetPlayFlags();
            player.setState(getCurrentMusic(), 12);
        }
        applyPlayResult(result);
    }

    public void seekTo(int time, boolean resume) {
        if (DebugConfig.enabled) Log.d("AudioController", "seek :" + time);
        player.seek(time, resume);
    }

    /**
     * Called by play, pause, stop and most actions that change the current music. It drops a
     * deferred play, cancels any delayed next or retry task that onPlaybackEvent posted under
     * TAG_PLAY_NEXT, and stops an armed sleep timer with a toast.
     */
    public void resetPlayFlags() {
        if (playPending) {
            playPending = false;
        }
        DelayedTask.cancel("TAG_PLAY_NEXT");
        if (sleepTimerSet) {
            sleepTimerSet = false;
            SleepTimer.getInstance().stop();
            ToastUtil.showToast(context, R.string.sleep_close);
        }
    }

    /**
     * Clamps only the lower end. Example: position 3000 with delta -5000 gives target 0. No upper
     * bound against the duration is applied here.
     */
    public void seekBy(int delta, boolean resume) {
        int target = player.getPosition() + delta;
        if (target < 0) {
            target = 0;
        }
        if (DebugConfig.enabled) Log.d("AudioController", "seekBy :" + target);
        seekTo(target, resume);
    }

    /**
     * Removes queue entries that playQueue.removeUnavailable reports against existing. When the
     * current music is unsupported, the filtering is skipped and the callback gets EMPTY. If the
     * current music was filtered out, the engine gets 4 combined with 1 when it was playing or
     * with 8 otherwise, which gives 5 or 12.
     */
    public void checkMusic(List existing, MusicChecker.CheckCallback callback) {
        if (DebugConfig.enabled) Log.d("AudioController", "checkMusic");
        if (!ExecutorHolder.isMainThread()) {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    checkMusic(existing, callback);
                }
            });
        } else if (isCurrentUnsupported()) {
            callback.onChecked(PlayQueue.QueueResult.EMPTY);
        } else {
            boolean wasPlaying = isPlaying();
            PlayQueue.QueueResult result = playQueue.removeUnavailable(existing);
            if (result.isMusicChanged()) {
                ToastUtil.showToast(context, R.string.filter_playing_song_tips);
                player.setState(getCurrentMusic(), 4 | (wasPlaying ? 1 : 8));
            }
            applyPlayResult(result);
            callback.onChecked(result);
        }
    }

    /**
     * In special mode the mode is rewritten through BitFlagUtil. When hasFlag(mode, 2) holds,
     * clearFlag removes 2 and then replaceFlag is applied with 4 and 1; otherwise addFlag adds 4.
     * The copy is then placed as current through insertCurrent, and the engine receives the final
     * mode even when the music did not change.
     */
    public void playMusicWithMode(Music music, int mode) {
        if (DebugConfig.enabled) Log.d("AudioController", "appendMusic1");
        if (AppSettings.getInstance().isSpecialModeEnabled()) {
            if (BitFlagUtil.hasFlag(mode, 2)) {
                mode = BitFlagUtil.replaceFlag(BitFlagUtil.clearFlag(mode, 2), 4, 1);
            } else {
                mode = BitFlagUtil.addFlag(mode, 4);
            }
        }
        PlayQueue.QueueResult result = playQueue.insertCurrent(music.copyForQueue());
        if (result.isMusicChanged()) {
            clearPreviousFlag();
            resetPlayFlags();
        }
        player.setState(getCurrentMusic(), mode);
        applyPlayResult(result);
    }

    /**
     * The state is saved first. The toast is built from the queue's state before setMode replaces
     * it, so getModeTip sees the old and the new state side by side.
     */
    public void setAudioMode(PlayQueueState state) {
        if (DebugConfig.enabled) Log.d("AudioController", "setAudioMode");
        PlayModeUtil.save(state);
        ToastUtil.showToast(context, PlayModeUtil.getModeTip(playQueue.getState(), state));
        playQueue.setMode(state);
        notifyStateToListeners();
    }

    /**
     * Flags are reset before the queue is cleared. A changed current music is handed to the engine
     * with mode 8.
     */
    public void clearPlaylist() {
        if (DebugConfig.enabled) Log.d("AudioController", "clearMusic");
        clearPreviousFlag();
        resetPlayFlags();
        PlayQueue.QueueResult result = playQueue.clear();
        if (result.isMusicChanged()) {
            player.setState(getCurrentMusic(), 8);
        }
        applyPlayResult(result);
    }

    /**
     * With no cached list, the set is loaded on DataExecutor and the rest continues from there. In
     * both paths, mode is passed as the third argument of setMusicAndPlay.
     */
    public void setMusicSet(MusicSet set, List cached, Music selected, int mode) {
        if (DebugConfig.enabled) Log.d("AudioController", "setMusic5");
        if (cached == null) {
            DataExecutor.execute(() -> {
                setMusicAndPlay(loadSetMusics(set), selected, mode);
            });
            return;
        }
        setMusicAndPlay(cached, selected, mode);
    }

    /**
     * Does nothing while a sleep timer is armed, which leaves the end of the track to
     * onPlaybackEvent. When the queue steps forward, the engine fades into the new current music
     * with callback; otherwise crossFade gets nulls.
     */
    public void crossFadeToNext(Runnable callback) {
        if (DebugConfig.enabled) {
            Log.e("AudioController", "crossFadeToNextMedia:");
        }
        if (sleepTimerSet) {
            return;
        }
        PlayQueue.QueueResult result = playQueue.next(true);
        if (result.isSuccess()) {
            player.crossFade(getCurrentMusic(), callback);
            applyPlayResult(result);
        } else {
            player.crossFade(null, null);
        }
    }

    /**
     * The second argument is the index to start at. It delegates with mode 2.
     */
    public void setMusicList(List list, int state) {
        setMusicListWithMode(list, state, 2);
    }

    /**
     * Unlike resetPlayFlags, this calls cancel rather than stop and shows no toast.
     */
    public void cancelSleepTimer() {
        if (sleepTimerSet) {
            sleepTimerSet = false;
            SleepTimer.getInstance().cancel();
        }
    }

    public void setMusicListWithMode(List list, int index, int mode) {
        setMusicWithCallback(list, index, mode, null);
    }

    /**
     * Flips the favorite flag on the passed object at once and returns true. The database write
     * and the queue update then run on the shared executor. Unsupported music, or music without a
     * source, shows a toast and returns false without changing anything.
     */
    public boolean toggleFavorite(final Music music) {
        if (MusicUtil.isUnsupported(music)) {
            ToastUtil.showToast(context, R.string.music_unsupported);
            return false;
        }
        if (!MusicUtil.hasSource(music)) {
            ToastUtil.showToast(context, R.string.list_is_empty);
            return false;
        }
        boolean newState = !music.isFavorite();
        music.setFavorite(newState);
        ExecutorHolder.getExecutor().execute(() -> {
            if (newState) {
                MusicDataManager.getInstance().addFavorite(music.getId(), 1);
            } else {
                MusicDataManager.getInstance().removeFavorite(music.getId(), 1);
            }
            // Copies the new flag onto matching queue entries. The callback refreshes list
            // listeners when the result reports no list change, because applyPlayResult notifies
            // them only on a list change.
            updateMusicWith(music, (target, source) ->
                    ((Music) target).setFavorite(((Music) source).isFavorite()), result -> {
                if (!((PlayQueue.QueueResult) result).isListChanged()) {
                    notifyPlayListChanged();
                }
                return true;
            });
        });
        return true;
    }

    /**
     * Main path for setting the queue. A null list jumps to index within the current queue. A
     * non-null list replaces the queue starting at index, after the queue is cleared when the
     * current music is unsupported. The special-mode rewrite matches playMusicWithMode. The
     * callback, if given, receives the result after applyPlayResult has run.
     */
    public void setMusicWithCallback(List list, int index, int mode, ResultCallback callback) {
        if (DebugConfig.enabled) Log.d("AudioController", "setMusic index :" + index);
        if (!ExecutorHolder.isMainThread()) {
            BackgroundExecutor.getInstance().post(() -> setMusicWithCallback(list, index, mode, callback));
            return;
        }
        // A separate local is needed because the lambda above captures mode, so mode must stay
        // effectively final.
        int finalMode = mode;
        if (AppSettings.getInstance().isSpecialModeEnabled()) {
            if (BitFlagUtil.hasFlag(finalMode, 2)) {
                finalMode = BitFlagUtil.replaceFlag(BitFlagUtil.clearFlag(finalMode, 2), 4, 1);
            } else {
                finalMode = BitFlagUtil.addFlag(finalMode, 4);
            }
        }
        PlayQueue.QueueResult result = null;
        if (list == null) {
            result = playQueue.jumpTo(index);
        } else {
            if (isCurrentUnsupported()) {
                playQueue.clear();
            }
            result = playQueue.setList(list, index);
        }
        if (result.isMusicChanged()) {
            clearPreviousFlag();
            resetPlayFlags();
            player.setState(getCurrentMusic(), finalMode);
        }
        applyPlayResult(result);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Sets the flag on each queue entry in place. The current music is compared before the loop,
     * so onMusicChanged is sent only if its flag actually flipped. Listeners get a list refresh in
     * both cases.
     */
    public void setAllFavorite(boolean fav) {
        List list = playQueue.getList();
        boolean playingChanged = false;
        Music current = getCurrentMusic();
        if (current.isFavorite() != fav) {
            playingChanged = true;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Music music = (Music) it.next();
            if (music.isFavorite() != fav) {
                music.setFavorite(fav);
            }
        }
        if (playingChanged) {
            notifyMusicChanged(getCurrentMusic());
        }
        notifyPlayListChanged();
    }

    /**
     * Resolves music to an index in list, or in the current queue when list is null, and passes
     * its own index argument on as the mode. Only the null-list case re-posts here, because
     * setMusicWithCallback moves other calls to the main thread itself.
     */
    public void setMusicAndPlay(List list, Music music, int index) {
        if (DebugConfig.enabled) Log.d("AudioController", "setMusic2");
        if (!ExecutorHolder.isMainThread() && list == null) {
            BackgroundExecutor.getInstance().post(() -> setMusicAndPlay(list, music, index));
        } else {
            setMusicWithCallback(list, list == null ? MusicUtil.indexOf(playQueue.getList(), music) : MusicUtil.indexOf(list, music), index, null);
        }
    }

    /**
     * Applies the speed to the engine and saves it only when persist is set. It then sends
     * listeners a message holding both the speed and pitch indexes; the last argument, 1, sets it
     * apart from setPitch's 2.
     */
    public void setSpeed(float speed, boolean persist) {
        player.setSpeed(speed);
        if (persist) {
            AppSettings.getInstance().setSpeed(speed);
        }
        notifyListeners(new PlaybackParamsUtil.PlaybackStateMessage(
                PlaybackParamsUtil.speedToIndex(speed),
                PlaybackParamsUtil.pitchToIndex(getPitch()), 1));
    }

    public RemoteControlHelper getRemoteController() {
        return remoteController;
    }

    public void enableSleepTimer() {
        sleepTimerSet = true;
    }

    /**
     * Decides what follows a playback event. A non-successful event clears previousPending. An
     * armed sleep timer takes priority over everything else. Otherwise a non-successful event
     * moves to the next music, while a successful one shows a toast chosen by error type and, when
     * isError holds, schedules a retry after 2000 ms.
     */
    @Override
    public void onPlaybackEvent(PlaybackEvent event) {
        if (DebugConfig.enabled) Log.e("AudioController", "onCompleted:" + event.toString());
        if (!event.isSuccess()) {
            clearPreviousFlag();
        }
        // A pending sleep timer is consumed by this event instead of moving on normally
        if (sleepTimerSet) {
            sleepTimerSet = false;
            // skipImmediately comes from the play-mode setting being 0, and single comes from the
            // queue mode being 0.
            boolean skipImmediately = AppSettings.getInstance().getPlayMode() == 0;
            // A finished event uses EMPTY, so the queue does not advance.
            PlayQueue.QueueResult nextResult = event.isFinished() ? PlayQueue.QueueResult.EMPTY : playQueue.next(true);
            boolean single = getAudioMode().getMode() == 0;
            boolean recorded = nextResult.isSuccess();
            int modeFlags = 12;
            if (recorded) {
                // Mode 12 when the step is applied at once or the queue mode is single, and 8
                // otherwise. Example: with setting 1 and queue mode 2 the engine gets 8, and
                // listeners are not told of the new music.
                int position = skipImmediately || single ? modeFlags : 8;
                player.setState(getCurrentMusic(), position);
                if (skipImmediately) {
                    applyPlayResult(nextResult);
                }
                if (skipImmediately || single) {
                    onProgressChanged(0, player.getDuration());
                }
            } else {
                // When there is no next music, the engine keeps the current one with mode 12.
                // applyPlayResult receives of(true, false) only when skipImmediately holds.
                player.setState(getCurrentMusic(), modeFlags);
                if (skipImmediately) {
                    applyPlayResult(PlayQueue.QueueResult.of(true, false));
                }
            }
            SleepTimer.getInstance().cancel();
            return;
        }
        if (!event.isSuccess()) {
            // Plays the next music with mode 5 when the queue steps forward. Otherwise it keeps
            // the current one with mode 12.
            Runnable task = () -> {
                PlayQueue.QueueResult result = event.isFinished() ? PlayQueue.QueueResult.EMPTY : playQueue.next(true);
                if (result.isSuccess()) {
                    player.setState(getCurrentMusic(), 5);
                    applyPlayResult(result);
                } else {
                    player.setState(getCurrentMusic(), 12);
                    applyPlayResult(PlayQueue.QueueResult.of(true, false));
                }
            };
            if (event.shouldDelay()) {
                // Posted under TAG_PLAY_NEXT so that resetPlayFlags can cancel it if another
                // action changes the track within the 1000 ms.
                DelayedTask.postDelayed("TAG_PLAY_NEXT", task, 1000);
            } else {
                task.run();
            }
            return;
        }
        Music music = event.getMusic();
        // A toast appears only for a non-empty title. Error type 2 and error type 1 each pick
        // their own message, and any other type uses the generic one.
        if (!TextUtils.isEmpty(music.getTitle())) {
            if (event.getErrorType() == 2) {
                ToastUtil.showToast(context, context.getString(R.string.invalid_music_format,
                        music.getTitle()));
            } else if (event.getErrorType() == 1) {
                ToastUtil.showToast(context, context.getString(R.string.invalid_music_not_exists,
                        music.getTitle()));
            } else {
                ToastUtil.showToast(context, context.getString(R.string.invalid_music,
                        music.getTitle()));
            }
        }

        if (!event.isError()) {
            return;
        }

        // The retry is posted under the same tag after 2000 ms. Error type 3 replays the current
        // music with mode 5. Otherwise the queue moves back when previousPending is set, and
        // forward when it is not. The new music plays only if the move succeeded and landed on a
        // different music than the failed one, so a single failing entry is not played again in a
        // loop.
        DelayedTask.postDelayed("TAG_PLAY_NEXT", new Runnable() {
            @Override
            public void run() {
                if (event.getErrorType() == 3) {
                    player.setState(getCurrentMusic(), 5);
                    return;
                }
                PlayQueue.QueueResult result = previousPending ? playQueue.previous() : playQueue.next(true);
                if (DebugConfig.enabled) Log.e("AudioController", "onError:" + result.toString());
                Music current = getCurrentMusic();
                if (result.isSuccess() && !EditableUtil.areSame(current, music)) {
                    player.setState(current, 5);
                    applyPlayResult(result);
                } else {
                    player.setState(current, 12);
                    applyPlayResult(PlayQueue.QueueResult.of(result.isMusicChanged(), false));
                }
            }
        }, 2000);
    }

    public PlayQueueState getAudioMode() {
        return playQueue.getState();
    }

    /**
     * Mirrors setSpeed. The message has type 2, and persist decides whether the pitch is saved.
     */
    public void setPitch(float pitch, boolean persist) {
        player.setPitch(pitch);
        if (persist) {
            AppSettings.getInstance().setPitch(pitch);
        }
        notifyListeners(new PlaybackParamsUtil.PlaybackStateMessage(
                PlaybackParamsUtil.speedToIndex(getSpeed()),
                PlaybackParamsUtil.pitchToIndex(pitch), 2));
    }

    /**
     * Hands the new music and the engine's current duration to the progress notifier.
     */
    @Override
    public void onMusicChanged(Music music) {
        progressNotifier.onMusicChanged(music, player.getDuration());
    }

    /**
     * Returns Music.empty() instead of null for an empty queue, so callers such as the broadcasts
     * can read fields without checking for null.
     */
    public Music getCurrentMusic() {
        Music current = playQueue.getCurrent();
        return current == null ? Music.empty() : current;
    }

    public void applyPlaybackParams(float speed, float pitch) {
        applyPlaybackParamsTo(speed, pitch, false);
    }

    /**
     * On the main thread, a play-state change goes out to PlaybackStatus, the listeners,
     * MusicStateNotifier, the play-state broadcast, the service notification, the remote
     * controller and the lyrics settings.
     */
    @Override
    public void onPlayStateChanged(boolean playing) {
        if (!ExecutorHolder.isMainThread()) {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onPlayStateChanged(playing);
                }
            });
            return;
        }
        PlaybackStatus.setPlaying(playing);
        for (MusicStateListener listener : (List<MusicStateListener>) listeners) {
            listener.onPlayStateChanged(playing);
        }
        MusicStateNotifier.getInstance().notifyPlaying(getInstance().isPlaying());
        Music current = getCurrentMusic();
        sendPlayStateBroadcast(current, playing);
        updateNotification(current);
        remoteController.updatePlayState(playing);
        LyricsSettingsHolder.getInstance().updatePlayState(playing);
    }

    /**
     * With direct set, the queue's live list is returned and later queue edits show through it.
     * Otherwise the caller gets an ArrayList copy.
     */
    public List getPlayList(boolean direct) {
        if (direct) {
            return playQueue.getList();
        }
        return new ArrayList(playQueue.getList());
    }

    public void applyPlaybackParamsTo(float speed, float pitch, boolean persist) {
        player.applyParams(new SpeedPitchParams(speed, pitch), persist);
    }

    /**
     * Listeners receive the position through onPlayModeChanged. The progress notifier, desktop
     * lyrics, lyrics settings and remote controller get it as well.
     */
    @Override
    public void onProgressChanged(int position, int duration) {
        if (!ExecutorHolder.isMainThread()) {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onProgressChanged(position, duration);
                }
            });
            return;
        }
        for (MusicStateListener listener : (List<MusicStateListener>) listeners) {
            listener.onPlayModeChanged(position);
        }
        progressNotifier.onProgressChanged(position, duration);
        DeskLyricsController.getInstance().updateProgress(position);
        LyricsSettingsHolder.getInstance().updateProgress(position);
        remoteController.updateProgress(position, duration);
    }

    public int getCurrentIndex() {
        return playQueue.getIndex();
    }

    public void applyPlaybackCallback(ResultCallback callback, boolean persist) {
        player.applyParams(callback, persist);
    }

    public int getCurrentPosition() {
        return player.getPosition();
    }

    /**
     * A non-empty fallback is shuffled right away. With an empty or null fallback and a set given,
     * the set is loaded on DataExecutor. An empty result for a set whose id is not -1 falls back
     * to all songs. shuffleAndPlay then runs from a post back through BackgroundExecutor. A null
     * set with no fallback does nothing.
     */
    public void playMusicSetOrList(MusicSet set, List fallback) {
        if (ListUtils.size(fallback) == 0) {
            if (set == null) {
                return;
            }
            DataExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    List musics = loadSetMusics(set);
                    if (ListUtils.size(musics) == 0 && set.getId() != -1) {
                        musics = loadSetMusics(MusicSet.allSongs());
                    }
                    // musics is reassigned above, so it is copied into an effectively final local
                    // that the inner Runnable can capture.
                    List finalMusics = musics;
                    BackgroundExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            shuffleAndPlay(finalMusics);
                        }
                    });
                }
            });
            return;
        }
        shuffleAndPlay(fallback);
    }

    public PlayerInfo getPlayerInfo() {
        return player.getInfo();
    }

    public List getListeners() {
        return listeners;
    }

    public void stop() {
        stopAndExit(false);
    }

    public float getSpeed() {
        return player.getSpeed();
    }

    /**
     * Resets the flags and releases the play session before stopping. The exit action is sent to
     * the service from the engine's stop callback, and only while the service is running.
     */
    public void stopAndExit(boolean fromService) {
        if (DebugConfig.enabled) Log.d("AudioController", "stop");
        resetPlayFlags();
        PlaySessionManager.getInstance().release();
        player.stop(fromService, new Runnable() {
            @Override
            public void run() {
                if (MusicPlayService.isRunning()) {
                    MusicPlayService.sendAction(context, "opraton_action_exit");
                }
            }
        });
    }

    public int getQueueSize() {
        return playQueue.size();
    }

    /**
     * The remote controller's queue info is refreshed even when applyPlayResult reported no list
     * change.
     */
    public void swapMusic(int from, int to) {
        if (DebugConfig.enabled) Log.d("AudioController", "swapMusic");
        applyPlayResult(playQueue.swap(from, to));
        remoteController.updateQueue(getCurrentIndex(), getQueueSize(), true);
    }

    public float getPitch() {
        return player.getPitch();
    }

    /**
     * Updates matching queue entries with updateFrom and gives no callback.
     */
    public void updateMusic(final Music music) {
        if (DebugConfig.enabled) Log.d("AudioController", "updateMusic");
        updateMusicWith(music, (target, source) -> ((Music) target).updateFrom((Music) source), null);
    }

    /**
     * On the main thread, applies updater to the queue entries that playQueue.updateMusic pairs
     * with music. The callback receives the result after applyPlayResult has notified listeners.
     */
    public void updateMusicWith(final Music music, final PlayQueue.MusicUpdater updater, final ResultCallback callback) {
        if (DebugConfig.enabled) Log.d("AudioController", "updateMusic2");
        if (!ExecutorHolder.isMainThread()) {
            BackgroundExecutor.getInstance().post(() -> updateMusicWith(music, updater, callback));
        } else {
            PlayQueue.QueueResult result = playQueue.updateMusic(music, updater);
            applyPlayResult(result);
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void updateMusics(List musics) {
        if (DebugConfig.enabled) Log.d("AudioController", "updateMusic3");
        updateMusicsWith(musics, (target, source) -> ((Music) target).updateFrom((Music) source), null);
    }

    public boolean isCurrentUnsupported() {
        return MusicUtil.isUnsupported(getCurrentMusic());
    }

    /**
     * Batch counterpart of updateMusicWith, using playQueue.updateMusics.
     */
    public void updateMusicsWith(final List list, final PlayQueue.MusicUpdater updater, final ResultCallback callback) {
        if (DebugConfig.enabled) Log.d("AudioController", "updateMusic3");
        if (!ExecutorHolder.isMainThread()) {
            BackgroundExecutor.getInstance().post(() -> updateMusicsWith(list, updater, callback));
        } else {
            PlayQueue.QueueResult result = playQueue.updateMusics(list, updater);
            applyPlayResult(result);
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * Lets the filter decide which queue entries change, with the same result handling as the
     * other update methods.
     */
    public void updateByFilter(final PlayQueue.QueueUpdateFilter filter, final ResultCallback callback) {
        if (DebugConfig.enabled) Log.d("AudioController", "updateMusic2");
        if (!ExecutorHolder.isMainThread()) {
            BackgroundExecutor.getInstance().post(() -> updateByFilter(filter, callback));
        } else {
            PlayQueue.QueueResult result = playQueue.updateByFilter(filter);
            applyPlayResult(result);
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * Mirrors playPrevious, but it steps with next(false) and clears previousPending instead of
     * setting it.
     */
    public void playNext() {
        if (DebugConfig.enabled) Log.d("AudioController", "next");
        ensureQueueLoaded();
        PlayQueue.QueueResult result = playQueue.next(false);
        if (result.isMusicChanged()) {
            clearPreviousFlag();
            resetPlayFlags();
        }
        player.setState(getCurrentMusic(), 5);
        if (result.isMusicChanged()) {
            applyPlayResult(result);
        }
    }

    /**
     * A Music built from the id carries the album as the update source. The updater copies the
     * album onto matching entries, and the callback refreshes list listeners when the result
     * reports no list change.
     */
    public void updateMusicAlbum(int musicId, final String album) {
        if (DebugConfig.enabled) Log.d("AudioController", "updateMusicAlbum");
        Music temp = new Music(musicId);
        temp.setAlbum(album);
        updateMusicWith(temp, (target, source) -> ((Music) target).setAlbum(((Music) source).getAlbum()), result -> {
            if (!((PlayQueue.QueueResult) result).isListChanged()) {
                notifyPlayListChanged();
            }
            return true;
        });
    }

    /**
     * Here the updater ignores the source and writes the given album straight onto each matched
     * entry.
     */
    public void updateMusicSetAlbum(List musics, final String album) {
        if (DebugConfig.enabled) Log.d("AudioController", "updateMusicSetAlbum");
        updateMusicsWith(musics, (target, source) -> ((Music) target).setAlbum(album), result -> {
            if (!((PlayQueue.QueueResult) result).isListChanged()) {
                notifyPlayListChanged();
            }
            return true;
        });
    }

    /**
     * On the main thread, notifies listeners and lyrics settings of the new music and updates the
     * remote controller's music and queue, passing false as the third queue argument.
     */
    public void notifyMusicChanged(final Music music) {
        if (!ExecutorHolder.isMainThread()) {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyMusicChanged(music);
                }
            });
            return;
        }
        for (MusicStateListener listener : (List<MusicStateListener>) listeners) {
            listener.onMusicChanged(music);
        }
        remoteController.updateMusic(music);
        remoteController.updateQueue(getCurrentIndex(), getQueueSize(), false);
        LyricsSettingsHolder.getInstance().updateMusic(music);
    }

    /**
     * On the main thread, notifies listeners of a list change and updates the remote controller's
     * queue, passing true as the third argument.
     */
    public void notifyPlayListChanged() {
        if (!ExecutorHolder.isMainThread()) {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyPlayListChanged();
                }
            });
            return;
        }
        for (MusicStateListener listener : (List<MusicStateListener>) listeners) {
            listener.onMusicListChanged();
        }
        remoteController.updateQueue(getCurrentIndex(), getQueueSize(), true);
    }

    public void refreshMediaState() {
        remoteController.updateQueue(getCurrentIndex(), getQueueSize(), true);
    }

    /**
     * Removes a pending delayed play first, so an earlier playDelayed call cannot restart playback
     * after the pause.
     */
    public void pause() {
        if (DebugConfig.enabled) Log.d("AudioController", "pause");
        BackgroundExecutor.getInstance().removeCallbacks(playRunnable);
        resetPlayFlags();
        player.pause();
    }

    /**
     * Same steps as pause, but the engine is paused through pauseWithoutSlide.
     */
    public void pauseWithoutSlide() {
        if (DebugConfig.enabled) Log.d("AudioController", "pauseWithOutSlide");
        BackgroundExecutor.getInstance().removeCallbacks(playRunnable);
        resetPlayFlags();
        player.pauseWithoutSlide();
    }

    /**
     * Before the restore sets ready, the request is only recorded. After that, an empty queue is
     * filled from the current set, and a toast explains if it is still empty. A current music with
     * an empty path shows an error toast. A paused engine holding the same music resumes, and
     * anything else starts with mode 1.
     */
    public void play() {
        if (DebugConfig.enabled) Log.d("AudioController", "play");
        if (!ready) {
            playPending = true;
            return;
        }
        resetPlayFlags();
        ensureQueueLoaded();
        if (playQueue.count() == 0) {
            ToastUtil.showToast(context, R.string.list_is_empty);
            return;
        }
        Music music = getCurrentMusic();
        if (TextUtils.isEmpty(music.getPath())) {
            ToastUtil.showToast(context, R.string.invalid_music);
        } else if (player.isPaused() && music.equals(player.getMusic())) {
            player.resume();
        } else {
            player.setState(music, 1);
        }
    }

    /**
     * Any earlier post of playRunnable is removed first, so only the latest delay remains. play()
     * then runs with its usual checks.
     */
    public void playDelayed(long delayMillis) {
        BackgroundExecutor.getInstance().removeCallbacks(playRunnable);
        BackgroundExecutor.getInstance().postDelayed(playRunnable, delayMillis);
    }
}
