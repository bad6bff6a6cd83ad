/*
 * Runs the lyric features end to end across the app's screens. playSong resets Host, writes a
 * one-minute Song.wav and, when given, a Song.lrc beside it; it can also store a lyric path in the
 * database, then starts the app and plays the song. Each test then opens one screen (play, lock,
 * lyric list, file browser, editor, web search, lyric settings, desk or status-bar lyrics) and
 * checks either the line a view shows after a seek and a second of looper time, or the lyric path
 * saved in MusicDataManager. clickRow, searchChoice, deskView and tap are shared helpers. Floating
 * windows are checked through the window manager's shadow only after ShadowSettings allows
 * overlays.
 */
package com.prisario.music.model.lrc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.web.SimpleWebView;
import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.ActivityStatusBarLyrics;
import com.prisario.music.model.lrc.DeskLrcView;
import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.ActivityLyricEdit;
import com.prisario.music.activity.ActivityLyricList;

import com.prisario.music.activity.LockActivity;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import data.MusicDataManager;
import helper.AppSettings;
import host.Host;
import media.music.musicplayer.R;
import player.control.AudioController;

/** The lyric jobs, from the start through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class LyricJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The [ti:] tag is not a line, so this yields four lines starting at 0, 2, 5 and 40 s. A seek
     * to 5.5 s falls between 5 and 40, so "Third line" is current; a seek to 2.5 s gives "Second
     * line".
     */
    static final String LRC = "[ti:Song]\n[00:00.00]First line\n[00:02.00]Second line\n[00:05.00]Third line\n[00:40.00]Last line\n";

    /** Writes Song.wav (one minute) in a music folder, starts the app and plays the song. */
    Music playSong(String lrc) throws Exception {
        return playSong(lrc, null);
    }

    /** As above; storedLyric, when given, is the lyric path stored for the song in the database. */
    Music playSong(String lrc, File storedLyric) throws Exception {
        Host.reset();
        File folder = tmp.newFolder("Music");
        Host.wav(folder, "Song.wav", 60000);
        if (lrc != null) {
            Files.write(new File(folder, "Song.lrc").toPath(), lrc.getBytes("UTF-8"));
        }
        Host.install(folder);
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        List<Music> songs = MusicDataManager.getInstance().queryMusicList(-1);
        if (storedLyric != null) {
            // The list is queried again so that the Music played below carries the stored path.
            MusicDataManager.getInstance().updateLyricPath(songs.get(0).getId(), storedLyric.getPath());
            songs = MusicDataManager.getInstance().queryMusicList(-1);
        }
        AudioController.getInstance().setMusicAndPlay(songs, songs.get(0), 2);
        Host.settle();
        return AudioController.getInstance().getCurrentMusic();
    }

    static String currentLine(LyricView view) {
        // currentIndex is read directly, which works because this test shares LyricView's package.
        return view.getLineText(view.currentIndex);
    }

    @Test
    public void playScreenShowsTheLinesBesideTheSongInTime() throws Exception {
        playSong(LRC);
        Activity play = Robolectric.buildActivity(MusicPlayActivity.class, new Intent()).setup().get();
        Host.settle();
        LyricView view = play.findViewById(R.id.music_play_lrc);
        assertEquals(4, view.getLines().size());
        AudioController.getInstance().seekTo(5500, true);
        // One second of main-looper time lets the view follow the seek.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Third line", currentLine(view));
    }

    @Test
    public void lockScreenShowsTheStoredGbkFile() throws Exception {
        File gbk = new File(tmp.newFolder("lyrics"), "other.lrc");
        // Two timed lines encoded as GBK rather than UTF-8; at 3.5 s the second line, which starts
        // at 3 s, is current.
        Files.write(gbk.toPath(), ("[00:00.00]\u6211\u4eec\u4e00\u8d77\u53bb\u770b\u6d77\n"
                + "[00:03.00]\u6708\u4eae\u4ee3\u8868\u6211\u7684\u5fc3\uff0c\u4f60\u95ee\u6211\u7231\u4f60\u6709\u591a\u6df1\n").getBytes("GBK"));
        // Song.lrc is still written beside the song, so seeing the GBK line proves the stored path
        // takes precedence.
        playSong(LRC, gbk);
        Activity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        Host.settle();
        LyricView view = lock.findViewById(R.id.lock_play_lrc_full);
        AudioController.getInstance().seekTo(3500, true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("\u6708\u4eae\u4ee3\u8868\u6211\u7684\u5fc3\uff0c\u4f60\u95ee\u6211\u7231\u4f60\u6709\u591a\u6df1", currentLine(view));
    }

    /** Lays out the list and clicks (or long-clicks) the row whose title view shows text. */
    static void clickRow(RecyclerView list, int titleId, String text, boolean longClick) {
        // Only rows that exist after this 1080 by 1920 layout are searched; a row without titleId
        // throws, and no match fails with "no row" and the text.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(titleId)).getText().toString())) {
                if (longClick) {
                    row.performLongClick();
                } else {
                    row.performClick();
                }
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Opens the play screen's lyric search dialog and clicks one of its choices. */
    static Intent searchChoice(Activity play, int choice) throws Exception {
        play.findViewById(R.id.music_play_lyric_search).performClick();
        Host.settle();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // Returns the intent that the chosen option recorded; the caller builds the activity from
        // it.
        return Shadows.shadowOf(play).getNextStartedActivity();
    }

    @Test
    public void lyricListAssignsTheTappedFile() throws Exception {
        playSong(LRC);
        // The second file is written after install, and the list is expected to show it as "Song
        // live".
        Files.write(new File(tmp.getRoot(), "Music/Song live.lrc").toPath(), "[00:00.00]Live one\n".getBytes());
        Activity play = Robolectric.buildActivity(MusicPlayActivity.class, new Intent()).setup().get();
        Host.settle();
        Intent intent = searchChoice(play, R.id.lyric_search_local);
        Activity list = Robolectric.buildActivity(ActivityLyricList.class, intent).setup().get();
        Host.settle();
        clickRow(list.findViewById(R.id.recyclerview), R.id.music_item_title, "Song live", false);
        Host.settle();
        Music song = MusicDataManager.getInstance().queryMusicList(-1).get(0);
        assertEquals(new File(tmp.getRoot(), "Music/Song live.lrc").getPath(), song.getLyricPath());
        // The play screen must switch to the new file as soon as it is bound, without being
        // reopened.
        assertEquals("Live one", currentLine(play.findViewById(R.id.music_play_lrc)));
        assertTrue(list.isFinishing());
    }

    @Test
    public void lrcBrowserPreviewsAndBindsAFile() throws Exception {
        playSong(LRC);
        File storage = Environment.getExternalStorageDirectory();
        File other = new File(storage, "lyrics/Other.lrc");
        other.getParentFile().mkdirs();
        Files.write(other.toPath(), "[00:00.00]Other one\n".getBytes());
        Activity play = Robolectric.buildActivity(MusicPlayActivity.class, new Intent()).setup().get();
        Host.settle();
        Intent intent = searchChoice(play, R.id.lyric_search_browse);
        Activity browser = Robolectric.buildActivity(ActivityLrcBrowser.class, intent).setup().get();
        Host.settle();
        RecyclerView rows = browser.findViewById(R.id.recyclerview);
        // The browser is expected to list the storage directory by name first, then "lyrics"
        // inside it.
        clickRow(rows, R.id.lrc_browser_item_title, storage.getName(), false);
        Host.settle();
        clickRow(rows, R.id.lrc_browser_item_title, "lyrics", false);
        Host.settle();
        // A long click previews the raw file text in a dialog; the plain click after it binds the
        // file and finishes.
        clickRow(rows, R.id.lrc_browser_item_title, "Other.lrc", true);
        Host.settle();
        TextView preview = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals("[00:00.00]Other one\n", preview.getText().toString());
        clickRow(rows, R.id.lrc_browser_item_title, "Other.lrc", false);
        Host.settle();
        assertEquals(other.getPath(), MusicDataManager.getInstance().queryMusicList(-1).get(0).getLyricPath());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void editorPrefillsPastesAndSaves() throws Exception {
        playSong(LRC);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is filled before the editor opens, so paste has text to use.
        clipboard.setPrimaryClip(ClipData.newPlainText("lrc", "[00:00.00]Pasted line"));
        Activity play = Robolectric.buildActivity(MusicPlayActivity.class, new Intent()).setup().get();
        Host.settle();
        Intent intent = searchChoice(play, R.id.lyric_search_edit);
        Activity edit = Robolectric.buildActivity(ActivityLyricEdit.class, intent).setup().get();
        Host.settle();
        EditText text = edit.findViewById(R.id.lrc_edit_input);
        // The editor is prefilled with the current lyric file's full text.
        assertEquals(LRC, text.getText().toString());
        text.setText("");
        edit.findViewById(R.id.btn_paste).performClick();
        ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_lyric_save, 0);
        Host.settle();
        String path = MusicDataManager.getInstance().queryMusicList(-1).get(0).getLyricPath();
        // The saved file is found through the path stored for the song and is read back as UTF-8.
        assertEquals("[00:00.00]Pasted line", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
        assertEquals("Pasted line", currentLine(play.findViewById(R.id.music_play_lrc)));
    }

    @Test
    public void editorOffersTheClipboardForASongWithoutLyrics() throws Exception {
        playSong(null);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("lrc", "[00:00.00]Pasted line"));
        Activity play = Robolectric.buildActivity(MusicPlayActivity.class, new Intent()).setup().get();
        Host.settle();
        Activity edit = Robolectric.buildActivity(ActivityLyricEdit.class, searchChoice(play, R.id.lyric_search_edit)).setup().get();
        Host.settle();
        View paste = edit.findViewById(R.id.btn_paste);
        // With no lyric file the paste button must be shown.
        assertEquals(View.VISIBLE, paste.getVisibility());
        paste.performClick();
        assertEquals("[00:00.00]Pasted line", ((EditText) edit.findViewById(R.id.lrc_edit_input)).getText().toString());
    }

    @Test
    public void netSearchOpensTheQueryAndSavesCopiedText() throws Exception {
        playSong(null);
        Activity play = Robolectric.buildActivity(MusicPlayActivity.class, new Intent()).setup().get();
        Host.settle();
        Intent intent = searchChoice(play, R.id.lyric_search_net);
        Activity search = Robolectric.buildActivity(ActivityLrcNetSearch.class, intent).setup().get();
        SimpleWebView web = search.findViewById(R.id.lrc_web_view);
        // The loaded URL is passed as the message, so a failure shows what was searched.
        assertTrue(Shadows.shadowOf(web.getWebView()).getLastLoadedUrl(), Shadows.shadowOf(web.getWebView()).getLastLoadedUrl().contains("Song"));
        ClipboardManager clipboard = (ClipboardManager) search.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying while the page is open is expected, after settling, to raise a dialog whose OK
        // saves the text as the song's lyrics.
        clipboard.setPrimaryClip(ClipData.newPlainText("lrc", "[00:00.00]Copied line"));
        Host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        Host.settle();
        String path = MusicDataManager.getInstance().queryMusicList(-1).get(0).getLyricPath();
        assertEquals("[00:00.00]Copied line", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
        assertEquals("Copied line", currentLine(play.findViewById(R.id.music_play_lrc)));
        assertTrue(search.isFinishing());
    }

    /** The desk lyrics' floating window, or null when none shows. */
    static DeskLrcView deskView() {
        // Scans every view the shadow window manager holds and keeps the last DeskLrcView it sees.
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        DeskLrcView desk = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof DeskLrcView) {
                desk = (DeskLrcView) view;
            }
        }
        return desk;
    }

    static void tap(View view) {
        // Raw down and up events at (0, 0) reach touch handlers, which performClick would bypass.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void settingsOfferTheColourForTimedLyrics() throws Exception {
        playSong(LRC);
        Activity play = Robolectric.buildActivity(MusicPlayActivity.class, new Intent()).setup().get();
        Host.settle();
        play.findViewById(R.id.music_lyric_setting).performClick();
        Host.settle();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.lyric_color_layout).getVisibility());
    }

    @Test
    public void settingsStyleTheLyricsAndTheOffsetIsStored() throws Exception {
        playSong("Plain words without time tags\n");
        Activity play = Robolectric.buildActivity(MusicPlayActivity.class, new Intent()).setup().get();
        Host.settle();
        play.findViewById(R.id.music_lyric_setting).performClick();
        Host.settle();
        Dialog settings = ShadowDialog.getLatestDialog();
        int size = AppSettings.getInstance().getLyricSize();
        settings.findViewById(R.id.lyric_size_plus).performClick();
        ArrayList<View> right = new ArrayList<>();
        settings.getWindow().getDecorView().findViewsWithText(right, play.getString(R.string.ld_lyric_align_right),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The right-align option is found by its content description, since it is looked up with
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION rather than by id.
        right.get(0).performClick();
        assertEquals(size + 1, AppSettings.getInstance().getLyricSize());
        // 1 is only the fallback; the stored alignment is expected to be 2 after choosing right.
        assertEquals(2, AppSettings.getInstance().getInt("lyric_align", 1));
        // The desk row switches the desk lyrics' floating window on and off.
        ShadowSettings.setCanDrawOverlays(true);
        // The first tap opens the floating window and marks the row selected; the second closes it
        // and clears the setting.
        tap(settings.findViewById(R.id.lyric_desk_select));
        Host.settle();
        assertTrue(deskView() != null && settings.findViewById(R.id.lyric_desk_select).isSelected());
        tap(settings.findViewById(R.id.lyric_desk_select));
        Host.settle();
        assertTrue(deskView() == null && !AppSettings.getInstance().isDeskLyricAvailable());
        settings.findViewById(R.id.lyric_adjust_settings).performClick();
        Host.settle();
        Dialog adjust = ShadowDialog.getLatestDialog();
        tap(adjust.findViewById(R.id.lrc_time_forward));
        tap(adjust.findViewById(R.id.lrc_time_forward));
        tap(adjust.findViewById(R.id.lrc_time_back));
        Host.settle();
        // Forward twice and back once leaves one step of +100 ms, shown as "+0.1s" and stored per
        // song as 100.
        assertEquals("Lyric offset : +0.1s", ((TextView) adjust.findViewById(R.id.lyric_adjust_title)).getText().toString());
        assertEquals(100, MusicDataManager.getInstance().queryMusicList(-1).get(0).getLyricOffset());
    }

    @Test
    public void deskLyricsSwitchedOnInSettingsShowTheCurrentLine() throws Exception {
        playSong(LRC);
        ShadowSettings.setCanDrawOverlays(true);
        Activity settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        Host.settle();
        settings.findViewById(R.id.preference_show_desk_lrc).performClick();
        Host.settle();
        AudioController.getInstance().seekTo(2500, true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DeskLrcView desk = deskView();
        assertTrue(AppSettings.getInstance().isDeskLyricAvailable());
        assertEquals("Second line", currentLine(desk));
        settings.findViewById(R.id.preference_show_desk_lrc).performClick();
        // Switching the preference off must detach the same window that showed the line.
        assertTrue(desk.getParent() == null);
    }

    @Test
    public void statusBarLyricsSwitchedOnShowTheCurrentLine() throws Exception {
        playSong(LRC);
        ShadowSettings.setCanDrawOverlays(true);
        Activity settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        settings.findViewById(R.id.preference_status_bar_lyrics).performClick();
        Intent intent = Shadows.shadowOf(settings).getNextStartedActivity();
        Activity bar = Robolectric.buildActivity(ActivityStatusBarLyrics.class, intent).setup().get();
        bar.findViewById(R.id.preference_sbar_lyric_enable).performClick();
        Host.settle();
        // 5.5 s falls in the third line's span, which starts at 5 s.
        AudioController.getInstance().seekTo(5500, true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(AppSettings.getInstance().getBoolean("sbar_lyric_enabled", false));
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<String> texts = new ArrayList<>();
        // The status-bar line is expected in one of the TextViews added to the window manager.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        assertTrue(texts.toString(), texts.contains("Third line"));
        bar.findViewById(R.id.preference_sbar_lyric_enable).performClick();
    }
}
