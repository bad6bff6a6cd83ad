/*
 * Drives the home screen of MainActivity end to end in Robolectric: the drawer, the mini player,
 * the tiles and the first-visit prompts. Each test starts from home(), which writes two WAV files
 * into a temporary music folder, hands that folder to Host and builds the activity, then settles.
 * Clicks are followed by Host.settle() before anything is read, and started screens are taken from
 * the shadow activity's queue of started intents, one intent per click in click order. The static
 * helpers frames, navigation and texts find views and read their text without any knowledge of the
 * layout.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.List;

import data.MusicDataManager;
import host.Host;
import media.music.musicplayer.R;
import player.control.AudioController;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a fresh home screen over exactly two songs, Alpha and Beta; the first test's check
     * that the library holds two songs depends on these being the only files written.
     */
    private MainActivity home() throws Exception {
        File folder = tmp.newFolder("Music");
        // Long enough that no song ends while Host.settle() moves the clock on.
        Host.wav(folder, "Alpha.wav", 40000);
        Host.wav(folder, "Beta.wav", 40000);
        Host.install(folder);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        return activity;
    }

    @Test
    public void homeOpensDrawerAndMiniPlayerPlaysTheQueue() throws Exception {
        MainActivity activity = home();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's navigation button opens the drawer, but its slide only finishes once
        // frames() has moved the clock on and drawn, so isDrawerVisible is checked after that.
        navigation(toolbar).performClick();
        frames(activity);
        assertTrue(activity.getDrawerLayout().isDrawerVisible(GravityCompat.START));

        List<Music> songs = MusicDataManager.getInstance().getMusicList(-1);
        // Exactly two songs, so that "next" has a single other song to move to.
        assertEquals(2, songs.size());
        AudioController.getInstance().setMusicListWithMode(songs, 0, 0);
        Host.settle();
        View mini = activity.findViewById(R.id.main_bottom_control_container);
        assertTrue(texts(mini).contains(songs.get(0).getTitle()));
        // The starting play state is read rather than assumed, so play/pause is only expected to
        // flip it, whichever state the queue began in.
        boolean playing = AudioController.getInstance().isPlaying();
        mini.findViewById(R.id.main_control_play_pause).performClick();
        Host.settle();
        assertEquals(!playing, AudioController.getInstance().isPlaying());
        String current = AudioController.getInstance().getCurrentMusic().getTitle();
        mini.findViewById(R.id.main_control_next).performClick();
        Host.settle();
        // Next must move to the song that is not current: if Alpha is current then Beta is
        // expected, and otherwise Alpha.
        assertEquals(songs.get(0).getTitle().equals(current) ? songs.get(1).getTitle() : songs.get(0).getTitle(),
                AudioController.getInstance().getCurrentMusic().getTitle());
        mini.findViewById(R.id.main_control_list).performClick();
        Host.settle();
        // The queue button is expected to add a QueueDialog fragment to the activity instead of
        // starting a new screen.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ui.dialog.QueueDialog));
    }

    @Test
    public void tilesOpenTheirScreensAndLibraryShowsTabsFromSettings() throws Exception {
        MainActivity activity = home();
        android.widget.GridView grid = activity.findViewById(R.id.main_info_grid);
        org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(activity);
        List<String> opened = new java.util.ArrayList<>();
        // Clicks the first six tiles of the info grid in turn and takes each started intent right
        // after its click, so each entry in the list belongs to one tile.
        for (int i = 0; i < 6; i++) {
            grid.getChildAt(i).performClick();
            Intent intent = shadow.getNextStartedActivity();
            // getIntExtra falls back to 0, so a "0" in the list can also mean that the intent
            // carries no KEY_MUSIC_SET extra.
            opened.add(intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
                    + intent.getIntExtra("KEY_MUSIC_SET", 0));
        }
        // The first two tiles open ActivityAlbum with different set values, and the other four
        // open ActivityAlbumMusic.
        assertEquals("[ActivityAlbum -1, ActivityAlbum -6, ActivityAlbumMusic 0, ActivityAlbumMusic 0,"
                + " ActivityAlbumMusic 0, ActivityAlbumMusic 0]", opened.toString());

        // Albums first, artists hidden: three tabs.
        helper.AppSettings.getInstance().setTabListString("2,1;0,1;1,0;3,1");
        // Tile 0 is clicked again after the tab setting changes, so the library screen built from
        // its intent reads the new tab list.
        grid.getChildAt(0).performClick();
        // Robolectric only records the intent, so the library activity is built by hand from that
        // intent to check what it shows.
        android.app.Activity library = Robolectric.buildActivity(
                com.prisario.music.activity.ActivityAlbum.class, shadow.getNextStartedActivity()).setup().get();
        Host.settle();
        com.google.android.material.tabs.TabLayout tabs = library.findViewById(R.id.tab_layout);
        // As pairs of tab id and visible flag, and using the ids the libraryPanel test shows, the
        // string gives ALBUMS, TRACKS, ARTISTS hidden, then GENRES, so three tabs remain in that
        // order.
        assertEquals(3, tabs.getTabCount());
        assertEquals("ALBUMS", tabs.getTabAt(0).getText().toString());
        assertEquals("TRACKS", tabs.getTabAt(1).getText().toString());
        assertEquals("GENRES", tabs.getTabAt(2).getText().toString());
        // Passing the list of texts as the assertion message means a failure prints every text on
        // the library screen.
        assertTrue(texts(library.getWindow().getDecorView()).toString(),
                texts(library.getWindow().getDecorView()).contains("LIBRARY"));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndQuitAsksFirst() throws Exception {
        MainActivity activity = home();
        org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(activity);
        int[] ids = {R.id.slidingmenu_widget, R.id.slidingmenu_equalizer, R.id.slidingmenu_skin,
                R.id.slidingmenu_scan, R.id.slidingmenu_sleep, R.id.slidingmenu_setting,
                R.id.slidingmenu_drive_mode, R.id.slidingmenu_hidden_folders};
        List<String> opened = new java.util.ArrayList<>();
        // Each drawer row is clicked once, and "none" takes the place of a row that starts no
        // screen, so such a row shows up as a wrong list rather than a NullPointerException.
        for (int id : ids) {
            activity.findViewById(id).performClick();
            Intent intent = shadow.getNextStartedActivity();
            opened.add(intent == null ? "none" : intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        assertEquals("[ActivityWidget, ActivityEqualizer, ActivityTheme, ScanMusicActivity, ActivitySleep,"
                + " ActivitySetting, ActivityDriveRemind, ActivityHiddenFolders]", opened.toString());

        // The gift wall stand-in has no gifts: no badge.
        assertEquals(View.GONE, activity.findViewById(R.id.slidingmenu_gift_count).getVisibility());
        // Quit must ask first, so the activity is still running while the confirm dialog is open.
        activity.findViewById(R.id.slidingmenu_quit).performClick();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog)
                org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Only the dialog's positive button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstVisitsShowTheGuideAndTheSimultaneousTip() throws Exception {
        MainActivity activity = home();
        activity.findViewById(R.id.main_info_playlist).performClick();
        androidx.fragment.app.FragmentActivity playlists = Robolectric.buildActivity(
                com.prisario.music.activity.ActivityAlbum.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        Host.settle();
        androidx.fragment.app.FragmentManager fm = playlists.getSupportFragmentManager();
        // The guide fragment is already shown on the first visit to the playlist screen, and its
        // flag for page 1 is cleared when it is shown, before the guide is dismissed.
        assertNotNull(fm.findFragmentByTag("GuideFragment"));
        assertFalse(helper.AppSettings.getInstance().shouldShowGuide(1));
        // The guide's button removes the fragment but leaves the playlist activity open.
        playlists.findViewById(R.id.gide_button).performClick();
        Host.settle();
        assertEquals(null, fm.findFragmentByTag("GuideFragment"));
        assertFalse(playlists.isFinishing());

        // A separate settings screen is built directly, without going through the drawer, to check
        // that the simultaneous-play row opens its tip dialog.
        androidx.fragment.app.FragmentActivity settings = Robolectric.buildActivity(
                com.prisario.music.activity.ActivitySetting.class).setup().get();
        settings.findViewById(R.id.preference_simultaneous_play).performClick();
        Host.settle();
        assertTrue(settings.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ui.dialog.SimultaneousTipDialog));
    }

    /** Draws frames while the clock moves on, so that the drawer's slide runs as on a screen. */
    static void frames(android.app.Activity activity) {
        // A 1x1 bitmap is enough, because the canvas only exists so that draw() runs the drawer's
        // animation steps.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        // Twenty steps of 50 ms move the main looper's clock on by one second, and the decor view
        // is drawn after each step.
        for (int i = 0; i < 20; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * Takes the first ImageButton child of the toolbar to be the navigation button, and fails the
     * test with an AssertionError when the toolbar has none.
     */
    static View navigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    /**
     * Collects the texts of the view tree depth first, in child order; any TextView, buttons
     * included, adds its own text, while other leaf views add nothing.
     */
    static java.util.ArrayList<String> texts(View view) {
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
