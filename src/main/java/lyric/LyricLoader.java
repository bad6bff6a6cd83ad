package lyric;

import android.content.Context;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.R;

import manager.LyricManager;

import util.MainHandler;
import util.ToastUtil;

import ui.dialog.LyricSearchDialog;

import line.LyricLine;
import line.TextLyricLine;

import data.BackgroundExecutor;
import data.MusicDataManager;

import player.control.AudioController;

@SuppressWarnings("unchecked")
public abstract class LyricLoader {

    /**
     * Uses the normal load path, but the fallback line is plain text chosen by state: 5 gets one
     * message and all others another.
     */
    public static void showNoLyricHint(final LyricView lyricView, Music music) {
        requestLyric(new LyricRequest(music), new LyricCallbacks(lyricView) {
            @Override
            public LyricLine createFallbackLine(LyricView lyricView, LrcState result) {
                int msg = result.getState() == 5 ? R.string.no_lrc_4 : R.string.no_lrc_1;
                return new TextLyricLine(lyricView.getContext().getString(msg));
            }
        });
    }

    public static void loadLyric(LyricView lyricView, Music music) {
        loadLyricWithCallback(lyricView, music, null);
    }

    /**
     * customCallback may be null, as loadLyric passes it.
     */
    public static void loadLyricWithCallback(LyricView lyricView, final Music music, LyricCallbacks.LyricCallback customCallback) {
        LyricRequest request = new LyricRequest(music);
        LyricCallbacks defaultCallback = new LyricCallbacks(lyricView) {
            @Override
            public LyricLine createFallbackLine(final LyricView lyricView, LrcState result) {
                // Fallbacks by state: 5 uses the default line, 2 (set when offline) a no-network
                // hint, and anything else a clickable line that opens lyric search.
                if (result.getState() == 5) {
                    return createDefaultLine(lyricView, result);
                }
                Context context = lyricView.getContext();
                if (result.getState() == 2) {
                    String message = context.getString(R.string.no_network) + "\n" +
                            context.getString(R.string.open_network_to_search_lyrics);
                    return new TextLyricLine(message);
                }
                return new TextLyricLine(context.getString(R.string.lyric_load_failed), clickedView -> {
                    // Id -1 shows a toast instead of the search dialog, and a context that is not
                    // a BaseActivity makes the click do nothing.
                    if (music.getId() == -1) {
                        ToastUtil.show(lyricView.getContext(), R.string.list_is_empty);
                        return;
                    }
                    if (lyricView.getContext() instanceof BaseActivity) {
                        LyricSearchDialog.newInstance(music).show(((BaseActivity) lyricView.getContext()).getDialogFragmentManager(), null);
                    }
                });
            }
        };
        defaultCallback.setCustomCallback(customCallback);
        requestLyric(request, defaultCallback);
    }

    public static void requestLyric(LyricRequest request, LyricLoadCallback callback) {
        LyricManager.getInstance().load(request, 7, callback);
    }

    /**
     * Order matters: the entity, then the database, then the cached load, then the copies held by
     * the player get the new path. The request is built after setLyricPath so it carries that
     * path.
     */
    public static void setLyricPath(Music music, String lyricPath) {
        music.setLyricPath(lyricPath);
        MusicDataManager.getInstance().updateLyricPath(music.getId(), lyricPath);
        LyricRequest lyrixRequest = new LyricRequest(music);
        LyricManager.getInstance().refresh(lyrixRequest);
        AudioController.getInstance().updateMusicWith(music,
                (item, source) -> ((Music) item).setLyricPath(((Music) source).getLyricPath()), null);
    }

    public static void renameSongTitle(final String originTitle, final String newTitle, final Runnable callback) {
        // The lookup and database writes run on a background thread, while the player update and
        // the callback run on the main thread. The callback runs even when no song matched.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<Music> allMusic = MusicDataManager.getInstance().queryMusicList(-1);
                final List<Music> tmp = new ArrayList<>();
                for (Music music : allMusic) {
                    if (originTitle.equals(music.getLyricPath())) {
                        music.setLyricPath(newTitle);
                        tmp.add(music);
                    }
                }
                if (!tmp.isEmpty()) {
                    for (Music music : tmp) {
                        MusicDataManager.getInstance().updateLyricPath(music.getId(), music.getLyricPath());
                    }
                }

                // 更新
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        AudioController.getInstance().updateMusics(tmp);
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
            }
        });
    }
}
