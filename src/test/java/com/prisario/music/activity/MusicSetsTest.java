/*
 * Tests the library's set pages on a fresh home screen with three 30-second songs: Morning and
 * Evening in Music, Night in Live. The tests cover album and artist tabs, an album page's play,
 * sort and shuffle, the recently and most played lists, renaming, and the playlist life cycle. One
 * test reorders songs on the edit screen and copies them to another playlist. Three helpers carry
 * the flow: next builds each started activity from its intent, titles reads the visible row
 * titles, and popupTap picks a row from the last popup shown. Each menu step clicks menu_more and
 * then taps popup rows in order.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.music.entity.Music;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import data.MusicDataManager;
import drag.ItemMoveListener;
import helper.AppSettings;
import host.Host;
import media.music.musicplayer.R;
import player.control.AudioController;

@RunWith(RobolectricTestRunner.class)
public class MusicSetsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Home screen launched in start; each test begins from it.
     */
    private Activity home;

    /** Songs long enough not to end while the test settles: Morning and Evening in Music, Night in Live. */
    @Before
    public void start() throws Exception {
        Host.reset();
        File music = tmp.newFolder("Music");
        Host.wav(music, "Morning.wav", 30000);
        Host.wav(music, "Evening.wav", 30000);
        Host.wav(new File(music, "Live"), "Night.wav", 30000);
        Host.install(music);
        home = Host.launch();
    }

    @Test
    public void libraryTabListsAlbumsAsGridInChosenOrder() throws Exception {
        Host.tap(home, "Library");
        Activity library = next(home, ActivityAlbum.class);
        ((ViewPager2) library.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        Host.settle();
        assertEquals("[Live, Music]", titles(library).toString());

        // The more popup is opened again for each choice, because popupTap only sees the popup
        // shown last; View as and Sort by each open a second popup.
        library.findViewById(R.id.menu_more).performClick();
        popupTap("View as");
        popupTap("Grid");
        library.findViewById(R.id.menu_more).performClick();
        popupTap("Sort by");
        popupTap("Title (Z-A)");
        Host.settle();
        assertEquals("[Music, Live]", titles(library).toString());
        assertTrue(((RecyclerView) library.findViewById(R.id.recyclerview)).getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void setPagePlaysSortsAndShufflesItsSongs() throws Exception {
        Host.tap(home, "Library");
        Activity library = next(home, ActivityAlbum.class);
        ((ViewPager2) library.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        Host.settle();
        Host.rows(library, R.id.recyclerview);
        Host.tap(library, "Music");
        Activity album = next(library, ActivityAlbumMusic.class);
        // Night sits in Live's album, so the Music album holds two songs.
        assertEquals("[Evening, Morning]", titles(album).toString());

        Host.tap(album, "Morning");
        Host.settle();
        assertEquals("Morning", AudioController.getInstance().getCurrentMusic().getTitle());
        // Playing from the page queues the page's two songs only.
        assertEquals(2, AudioController.getInstance().getPlayList(false).size());

        album.findViewById(R.id.menu_more).performClick();
        popupTap("Sort by");
        popupTap("Title (Z-A)");
        Host.settle();
        assertEquals("[Morning, Evening]", titles(album).toString());

        // Paused first, so the isPlaying check below shows that Shuffle all started playback.
        AudioController.getInstance().pause();
        album.findViewById(R.id.menu_more).performClick();
        popupTap("Shuffle all");
        Host.settle();
        assertTrue(AudioController.getInstance().isPlaying());
        assertEquals(2, AudioController.getInstance().getPlayList(false).size());
    }

    @Test
    public void playedSongsFillRecentlyAndMostPlayed() throws Exception {
        Host.tap(home, "Library");
        Activity library = next(home, ActivityAlbum.class);
        // The library opens on a page listing the songs, where both are tapped in turn.
        Host.tap(library, "Morning");
        Host.settle();
        Host.tap(library, "Evening");
        Host.settle();
        // Paused, so that Evening does not end and Morning play again while the lists open.
        AudioController.getInstance().pause();
        android.widget.GridView tiles = home.findViewById(R.id.main_info_grid);
        // Home grid tiles 3 and 5 each count the two songs played.
        for (int tile : new int[]{3, 5}) {
            assertEquals("2", ((TextView) tiles.getChildAt(tile).findViewById(R.id.main_item_count)).getText().toString());
        }
        Host.tap(home, "Recently played");
        // Evening, played last, heads the recently played list.
        assertEquals("[Evening, Morning]", titles(next(home, ActivityAlbumMusic.class)).toString());
        Host.tap(home, "Most played");
        assertEquals("[Evening, Morning]", titles(next(home, ActivityAlbumMusic.class)).toString());
    }

    @Test
    public void albumAndArtistAreRenamedFromTheirMenus() throws Exception {
        Host.tap(home, "Library");
        Activity library = next(home, ActivityAlbum.class);
        Activity album = renameFromTab(library, 2, "Music", "Tempests");
        assertEquals("[Live, Tempests]", titles(library).toString());
        assertEquals("[Evening, Morning]", titles(album).toString());
        // The library's first song is in the renamed album, so the new name reached the stored
        // songs.
        assertEquals("Tempests", MusicDataManager.getInstance().getMusicList(-1).get(0).getAlbum());
        // The wav files carry no artist, so the artist tab holds a single set labelled <unknown>.
        Activity artist = renameFromTab(library, 1, "<unknown>", "Ada");
        assertEquals("[Ada]", titles(library).toString());
        // The artist page's list shows the new name.
        assertNotNull(Host.viewWithText(artist.findViewById(R.id.recyclerview), "Ada"));
    }

    /** Opens the set of the library's tab and renames it from its page; returns the page. */
    private static Activity renameFromTab(Activity library, int tab, String set, String name) throws Exception {
        ((ViewPager2) library.findViewById(R.id.view_pager)).setCurrentItem(tab, false);
        Host.settle();
        Host.rows(library, R.id.recyclerview);
        Host.tap(library, set);
        Activity page = next(library, ActivityAlbumMusic.class);
        rename(page, name);
        return page;
    }

    /** Renames the set of the page through its menu's Rename. */
    private static void rename(Activity page, String name) throws Exception {
        page.findViewById(R.id.menu_more).performClick();
        popupTap("Rename");
        Host.settle();
        // The rename dialog is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playlist_dialog_input)).setText(name);
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        Host.settle();
    }

    @Test
    public void playlistIsCreatedFilledRenamedAndDeleted() throws Exception {
        // An empty name and a taken one are refused; the dialog stays.
        Dialog dialog = newPlaylist("");
        // An empty name gives this toast and leaves the dialog open.
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.playlist_dialog_input)).setText("Road");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        Host.settle();
        // A new name closes the dialog.
        assertFalse(dialog.isShowing());
        dialog = newPlaylist("Road");
        // Road is now taken, so this dialog stays open; it is dismissed by hand before the next
        // screens.
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        dialog.dismiss();

        // The empty playlist's page offers to add songs; all are picked and confirmed.
        home.findViewById(R.id.main_info_playlist).performClick();
        Activity playlists = next(home, ActivityAlbum.class);
        Host.rows(playlists, R.id.recyclerview);
        Host.tap(playlists, "Road");
        Activity page = next(playlists, ActivityAlbumMusic.class);
        Host.rows(page, R.id.recyclerview);
        // An empty playlist's page shows an Add songs row in place of songs.
        Host.tap(page, "Add songs");
        Activity select = next(page, ActivityMusicSelect.class);
        select.findViewById(R.id.main_info_selectall).performClick();
        Host.tap(select, "Confirm");
        Host.settle();
        // Confirm closes the picker, and the page lists all three songs.
        assertTrue(select.isFinishing());
        assertEquals("[Evening, Morning, Night]", titles(page).toString());

        // Renamed through the set menu, then deleted after the confirmation.
        rename(page, "Trip");
        // Trip is the only playlist, so index 0 reads it.
        assertEquals("Trip", MusicDataManager.getInstance().getPlaylists(false).get(0).getName());
        assertNotNull(Host.viewWithText(page.findViewById(R.id.toolbar), "Trip"));
        page.findViewById(R.id.menu_more).performClick();
        popupTap("Delete");
        Host.settle();
        // The delete asks first; OK on the latest dialog confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        Host.settle();
        assertTrue(MusicDataManager.getInstance().getPlaylists(false).isEmpty());
    }

    @Test
    public void editScreenReordersAPlaylistAndAddsToAnother() throws Exception {
        MusicDataManager data = MusicDataManager.getInstance();
        int road = data.getMusicSet("Road").getId();
        // Library order is Evening, Morning, Night, so subList(1, 2) puts Morning alone into Trip.
        data.addMusicsToSet(data.getMusicList(-1).subList(1, 2), data.getMusicSet("Trip"));
        // Road gets all three songs in library order.
        data.addMusicsToSet(data.getMusicList(-1), road);
        // Position 0 is the top of the playlist, per the comment below.
        AppSettings.getInstance().setAddPosition(0);
        // Road is the first playlist returned, so its page opens.
        ActivityAlbumMusic.start(home, data.getPlaylists(false).get(0));
        Activity page = next(home, ActivityAlbumMusic.class);
        page.findViewById(R.id.menu_more).performClick();
        popupTap("Select");
        Activity edit = next(page, ActivityEdit.class);

        // A drag of the first row to the last, step by step as the touch helper reports it, is
        // shown and saved.
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        ((ItemMoveListener) list.getAdapter()).onItemMove(0, 1);
        ((ItemMoveListener) list.getAdapter()).onItemMove(1, 2);
        // Trace: [Evening, Morning, Night], move 0 to 1 gives [Morning, Evening, Night], move 1 to
        // 2 gives [Morning, Night, Evening].
        Host.settle();
        assertEquals("[Morning, Night, Evening]", titles(edit).toString());
        // The page under the edit screen shows the same order, so the move was saved to the
        // playlist.
        assertEquals("[Morning, Night, Evening]", titles(page).toString());

        // Two songs picked and added to the top of the other playlist (the add position setting).
        Host.tap(edit, "Night");
        Host.tap(edit, "Evening");
        Host.tap(edit, "Add to playlist");
        Activity choose = next(edit, ActivityPlaylistSelect.class);
        Host.tap(choose, "Trip");
        choose.findViewById(R.id.add_to_list).performClick();
        Host.settle();
        List<String> trip = new ArrayList<>();
        for (Music music : data.getMusicList(data.getMusicSet("Trip").getId())) {
            trip.add(music.getTitle());
        }
        // Night and Evening go above Morning, keeping the order they were picked in.
        assertEquals("[Night, Evening, Morning]", trip.toString());

        // With the playlist sorted by its own order (as "Random" leaves it), "Reverse order"
        // turns that order round.
        AppSettings.getInstance().setSortKey(road, "sort", false);
        page.findViewById(R.id.menu_more).performClick();
        popupTap("Sort by");
        popupTap("Reverse order");
        Host.settle();
        assertEquals("[Evening, Night, Morning]", titles(page).toString());
    }

    /**
     * Types name into the new-playlist dialog and presses OK; the dialog is returned whether it
     * closed or not, so callers can check.
     */
    private Dialog newPlaylist(String name) throws Exception {
        home.findViewById(R.id.main_info_playlist_add).performClick();
        Host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playlist_dialog_input)).setText(name);
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        Host.settle();
        return dialog;
    }

    /** Builds the activity that from started last, lets it load and lays it out. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // Settling first lets any posted start happen before its intent is read.
        Host.settle();
        T activity = Robolectric.buildActivity(type, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        Host.settle();
        // Laying out the whole content view gives the started activity's lists rows to read.
        Host.rows(activity, android.R.id.content);
        return activity;
    }

    /** The titles of the list's rows, top first. */
    static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (View row : Host.rows(activity, R.id.recyclerview)) {
            TextView title = row.findViewById(R.id.music_item_title);
            // Rows without a title view, or not visible, are left out, so only song and set rows
            // count.
            if (title != null && row.getVisibility() == View.VISIBLE) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Taps the row of the popup shown last whose text starts with the given one. */
    static void popupTap(String text) {
        // The latest popup's content is taken to be a ListView.
        ListView list = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so matching does not depend on which rows
            // are laid out.
            View row = list.getAdapter().getView(i, null, list);
            List<TextView> texts = new ArrayList<>();
            collect(row, texts);
            // The first TextView in depth-first order is taken as the row's label; a row without
            // text shows as empty and matches only an empty prefix.
            CharSequence shown = texts.isEmpty() ? "" : texts.get(0).getText();
            // A prefix match, so a label followed by more text still matches.
            if (shown.toString().startsWith(text)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // No matching row fails the test and names the text sought.
        throw new AssertionError("no popup row " + text);
    }

    /**
     * Collects TextViews depth-first in child order; other views without children add nothing.
     */
    private static void collect(View view, List<TextView> texts) {
        if (view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
