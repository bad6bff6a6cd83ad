/*
 * Robolectric tests of the edit screens for playlists and for the library's sets, using the next,
 * popupTap and titles helpers from MusicSetsTest. start() resets Host, installs a folder with
 * Morning and Evening at its top and Night in "Live", then launches the home screen. Each test
 * changes the order or contents through the UI and then compares both the screen and
 * MusicDataManager, so a change that is shown but not saved fails. names() turns a list of sets
 * into the same bracketed string form that titles() produces, so the two can be compared directly.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.MusicSetsTest.next;
import static com.prisario.music.activity.MusicSetsTest.popupTap;
import static com.prisario.music.activity.MusicSetsTest.titles;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import data.MusicDataManager;
import drag.ItemMoveListener;
import host.Host;
import media.music.musicplayer.R;
import player.control.AudioController;
import player.control.PlayTest;

/** The edit screens of playlists and of the library's sets. */
@RunWith(RobolectricTestRunner.class)
public class SetEditTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity home;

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
    public void playlistEditReordersAndDeletesPlaylists() throws Exception {
        MusicDataManager data = MusicDataManager.getInstance();
        // The sets A, B and C are expected in this order before any drag, which is what every
        // later order check builds on.
        data.getMusicSet("A");
        data.getMusicSet("B");
        data.getMusicSet("C");
        home.findViewById(R.id.main_info_playlist).performClick();
        Activity playlists = next(home, ActivityAlbum.class);
        playlists.findViewById(R.id.menu_more).performClick();
        // Choosing "Select" from the overflow popup is what opens ActivityPlaylistEdit.
        popupTap("Select");
        Activity edit = next(playlists, ActivityPlaylistEdit.class);

        // The first row dragged to the last, as the touch helper reports it, is shown and saved.
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        ((ItemMoveListener) list.getAdapter()).onItemMove(0, 1);
        ((ItemMoveListener) list.getAdapter()).onItemMove(1, 2);
        // Trace: [A, B, C] becomes [B, A, C] after the move 0 to 1, then [B, C, A] after the move
        // 1 to 2.
        Host.settle();
        assertEquals("[B, C, A]", titles(edit).toString());
        // getPlaylists(false) reads the stored order, so this proves the move was saved and not
        // only drawn.
        assertEquals("[B, C, A]", names(data.getPlaylists(false)));

        // Two picked and deleted after the confirmation.
        Host.tap(edit, "B");
        Host.tap(edit, "A");
        edit.findViewById(R.id.main_info_delete).performClick();
        Host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Host.settle();
        assertEquals("[C]", titles(edit).toString());
        assertEquals("[C]", names(data.getPlaylists(false)));
    }

    @Test
    public void draggedPlaylistsAndSongsKeepTheirNewPlace() throws Exception {
        MusicDataManager data = MusicDataManager.getInstance();
        // A's id is kept so that A can be filled with the songs from getMusicList(-1), giving its
        // page rows to drag.
        int a = data.getMusicSet("A").getId();
        data.getMusicSet("B");
        data.getMusicSet("C");
        data.addMusicsToSet(data.getMusicList(-1), a);
        // A fresh launch, since the home launched in start() existed before these sets did.
        Activity main = Host.launch();

        // Each list's row dragged past the next two in one drag: the home screen's playlist
        // tiles, the playlists screen and a playlist's songs
        Host.rows(main, R.id.main_info_playlist_container);
        // Each drag moves the first named row past the other two: [A, B, C] becomes [B, C, A].
        PlayTest.drag(main.findViewById(R.id.main_info_playlist_container), "A", "B", "C");
        Host.settle();
        assertEquals("[B, C, A]", names(data.getPlaylists(false)));
        main.findViewById(R.id.main_info_playlist).performClick();
        Activity playlists = next(main, ActivityAlbum.class);
        // From [B, C, A], dragging B past C and A gives [C, A, B].
        PlayTest.drag(playlists.findViewById(R.id.recyclerview), "B", "C", "A");
        Host.settle();
        assertEquals("[C, A, B]", names(data.getPlaylists(false)));
        Host.tap(playlists, "A");
        Activity page = next(playlists, ActivityAlbumMusic.class);
        List<String> songs = titles(page);
        // The three titles are read from the screen first, so the expected saved order, second,
        // third, first, follows from whatever order the page showed.
        PlayTest.drag(page.findViewById(R.id.recyclerview), songs.get(0), songs.get(1), songs.get(2));
        Host.settle();
        List<String> saved = new ArrayList<>();
        for (Music music : data.getMusicList(a)) {
            saved.add(music.getTitle());
        }
        assertEquals(Arrays.asList(songs.get(1), songs.get(2), songs.get(0)), saved);
    }

    @Test
    public void longPressedSetOpensSelectedAndPlays() throws Exception {
        Host.tap(home, "Library");
        Activity library = next(home, ActivityAlbum.class);
        ((ViewPager2) library.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        Host.settle();
        View row = Host.viewWithText(Host.rows(library, R.id.recyclerview).get(1), "Music");
        // Climbs from the text view to the first ancestor that takes long clicks, which is where
        // the long press has to land.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        Activity edit = next(library, ActivityMusicSetEdit.class);
        // The long-pressed set's edit screen lists both sets, Live and Music.
        assertEquals("[Live, Music]", titles(edit).toString());

        edit.findViewById(R.id.main_info_play).performClick();
        Host.settle();
        List<String> playing = new ArrayList<>();
        for (Object music : AudioController.getInstance().getPlayList(false)) {
            playing.add(((Music) music).getTitle());
        }
        // Playing from the edit screen queues Music's two top-level songs and not Night from Live.
        assertEquals("[Evening, Morning]", playing.toString());
    }

    private static String names(List<MusicSet> sets) {
        List<String> names = new ArrayList<>();
        for (MusicSet set : sets) {
            names.add(set.getName());
        }
        return names.toString();
    }
}
