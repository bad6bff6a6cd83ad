/*
 * Static entry points for lyric work on a Music item. Loading builds a LyricRequest snapshot and
 * hands it to LyricManager together with a LyricCallbacks subclass. That subclass's
 * createFallbackLine chooses the text shown when no lyric lines come back. Path changes are
 * written to the Music object, MusicDataManager and the player's queued copies, and
 * renameSongTitle does this in bulk on a background thread before returning to the main thread.
 * The remaining helpers parse digit strings from lyric tags and build and write .lrc files.
 */
package lyric;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.R;

import manager.LyricManager;

import util.FileUtil;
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
     * Shows only hint text with no click action: state 5 picks no_lrc_4, and every other state
     * picks no_lrc_1.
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
     * loadLyric passes null for customCallback. The fallback line depends on the state: state 5
     * uses createDefaultLine, and state 2, which LyricResults.loadLyricFromSource returns when
     * there is no connection, gets a two-line network hint. Any other state gets a clickable
     * failure line.
     */
    public static void loadLyricWithCallback(LyricView lyricView, final Music music, LyricCallbacks.LyricCallback customCallback) {
        LyricRequest request = new LyricRequest(music);
        LyricCallbacks defaultCallback = new LyricCallbacks(lyricView) {
            @Override
            public LyricLine createFallbackLine(final LyricView lyricView, LrcState result) {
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
                    // A song id of -1 gets a toast instead of the search dialog.
                    if (music.getId() == -1) {
                        ToastUtil.show(lyricView.getContext(), R.string.list_is_empty);
                        return;
                    }
                    // The dialog needs a BaseActivity's dialog fragment manager, so in any other
                    // context the click does nothing.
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
     * Sets the path on the object, saves it by id, refreshes LyricManager with a request built
     * from the new path, and then copies the path into the player's matching items through
     * updateMusicWith.
     */
    public static void setLyricPath(Music music, String lyricPath) {
        music.setLyricPath(lyricPath);
        MusicDataManager.getInstance().updateLyricPath(music.getId(), lyricPath);
        LyricManager.getInstance().refresh(new LyricRequest(music));
        AudioController.getInstance().updateMusicWith(music,
                (item, source) -> ((Music) item).setLyricPath(((Music) source).getLyricPath()), null);
    }

    /**
     * Off the main thread, loads every song with argument -1 and matches originTitle against each
     * song's lyric path, not its title. Each exact match gets newTitle as its lyric path and is
     * saved one by one. updateMusics and the callback then run on the main thread, even when the
     * list is empty.
     */
    public static void renameSongTitle(final String originTitle, final String newTitle, final Runnable callback) {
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

    // Number parsing for lyric tags and saving lyric text to files.

    /**
     * The value of a decimal digit, or -1 for any other character.
     */
    public static int digitValue(char ch) {
        return ch >= '0' && ch <= '9' ? ch - '0' : -1;
    }

    /**
     * Parses a trimmed decimal number with an optional leading '-'; anything else gives -1.
     */
    public static int parseNumber(String str) {
        if (str == null) {
            return -1;
        }
        str = str.trim();
        boolean negative = str.startsWith("-");
        int start = negative ? 1 : 0;
        // At most nine digits are accepted, so the result stays within int range (999,999,999 is
        // below 2,147,483,647). For example, " -42 " gives -42, "-" gives -1 and "1234567890"
        // gives -1.
        if (start >= str.length() || str.length() - start > 9) {
            return -1;
        }
        int value = 0;
        for (int i = start; i < str.length(); i++) {
            int digit = digitValue(str.charAt(i));
            if (digit == -1) {
                return -1;
            }
            value = value * 10 + digit;
        }
        return negative ? -value : value;
    }

    /**
     * The digits from offset on as a millisecond time, e.g. "NONE1700000000000" with offset 4;
     * anything not a plain number gives 0.
     */
    public static long parseTimestamp(String str, int offset) {
        // For example, "NONE123" with offset 4 gives 123, while "NONE" (offset at the end) and
        // "NONEabc" give 0.
        if (str == null || offset >= str.length()) {
            return 0;
        }
        long value = 0;
        for (int i = offset; i < str.length(); i++) {
            int digit = digitValue(str.charAt(i));
            // Returns 0 once the value already exceeds Long.MAX_VALUE / 10, because multiplying by
            // 10 would then overflow.
            if (digit == -1 || value > Long.MAX_VALUE / 10) {
                return 0;
            }
            value = value * 10 + digit;
        }
        return value;
    }

    /**
     * The song's own lyric file when it already has one, else name.lrc in the app's lyric folder,
     * with characters that file names cannot hold replaced by '_'.
     */
    public static String generatePath(Music music, String name) {
        String current = music.getLyricPath();
        // A path starting with "NONE" is treated like a missing file, and a new path is built.
        if (current != null && !current.startsWith("NONE") && FileUtil.exists(current)) {
            return current;
        }
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(music.getId());
        }
        // An empty name falls back to the song id, and each of \ / : * ? " < > | becomes '_', so
        // "A/B:C" gives "A_B_C.lrc".
        return FileUtil.getRootPath() + "lyrics/" + name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".lrc";
    }

    /**
     * Writes the text as UTF-8, creating missing folders; false when it could not be written.
     */
    public static boolean saveLyric(String text, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // A null text writes an empty file, and an existing file is truncated and replaced.
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
