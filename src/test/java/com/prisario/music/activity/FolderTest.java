/*
 * Tests folder browsing. Three wav files are written under the external storage's Music folder:
 * one at the top, one in Live and one in the dot-named .Secret folder, which MusicDataManager
 * marks hidden after the home screen starts. Each screen is built from the intent the previous one
 * started: home Folder tile, then ActivityAlbum, then ActivityMusicDirectory. The test checks that
 * the folder list leaves the hidden folder out. It then walks volume, Music and Live, checks the
 * play marker and that back goes up, and restores .Secret from a song's action dialog, after which
 * all three songs are back in the library.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

import data.MusicDataManager;
import host.Host;
import media.music.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {

    @Test
    public void folderTileListsFoldersBrowsesAndRestores() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File music = new File(storage, "Music");
        Host.wav(music, "Morning.wav", 3000);
        Host.wav(new File(music, "Live"), "Night.wav", 3000);
        File secret = new File(music, ".Secret");
        Host.wav(secret, "Hush.wav", 3000);
        Host.install(storage);
        Activity home = Host.launch();
        MusicSet hidden = new MusicSet(-14);
        // The hidden set is identified to setHidden by this folder path.
        hidden.setPath(secret.getPath());
        MusicDataManager.getInstance().setHidden(hidden, true);

        // The home tile lists the folders with their counts; the hidden one is left out.
        Host.tap(home, "Folder");
        // The tap only records the started intent; building ActivityAlbum from it passes on the
        // extras the home tile set.
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        Activity album = Robolectric.buildActivity(ActivityAlbum.class, intent).setup().get();
        Host.settle();
        // Rows are refreshed before the text lookups, which search the decor view.
        Host.rows(album, R.id.recyclerview);
        assertNotNull(Host.viewWithText(album.getWindow().getDecorView(), "Live"));
        assertNull(Host.viewWithText(album.getWindow().getDecorView(), ".Secret"));

        // The directory browses volume, folder and subfolder; back goes up.
        Host.tap(album, "Directory");
        ActivityMusicDirectory dir = Robolectric.buildActivity(ActivityMusicDirectory.class,
                Shadows.shadowOf(album).getNextStartedActivity()).setup().get();
        Host.settle();
        // The volume row is labelled with the storage directory's name; rows are refreshed before
        // each tap so the tapped label is on screen.
        for (String folder : new String[]{storage.getName(), "Music", "Live"}) {
            Host.rows(dir, R.id.recyclerview);
            Host.tap(dir, folder);
            Host.settle();
        }
        Host.rows(dir, R.id.recyclerview);
        assertNotNull(Host.viewWithText(dir.getWindow().getDecorView(), "Night"));
        // The playing song's row shows the play marker.
        Host.tap(dir, "Night");
        Host.settle();
        // Night is the only song in Live, so row 0 is the row of the song just started.
        assertEquals(View.VISIBLE, Host.rows(dir, R.id.recyclerview).get(0).findViewById(R.id.music_item_state).getVisibility());
        // Back leaves Live for Music, whose list holds Morning.
        dir.onBackPressed();
        Host.rows(dir, R.id.recyclerview);
        assertNotNull(Host.viewWithText(dir.getWindow().getDecorView(), "Morning"));

        // A song of a hidden folder opens the action dialog, whose restore shows the folder again.
        Host.tap(dir, ".Secret");
        Host.settle();
        Host.rows(dir, R.id.recyclerview);
        Host.tap(dir, "Hush");
        Host.settle();
        // The action dialog is expected as the activity's first fragment.
        DialogFragment dialog = (DialogFragment) dir.getSupportFragmentManager().getFragments().get(0);
        dialog.getDialog().findViewById(R.id.dialog_directory_restore).performClick();
        Host.settle();
        assertTrue(MusicDataManager.getInstance().getHiddenFolders().isEmpty());
        // Set id -1 gives the whole library here; 3 counts Morning, Night and the restored Hush.
        assertEquals(3, MusicDataManager.getInstance().getMusicList(-1).size());
    }
}
