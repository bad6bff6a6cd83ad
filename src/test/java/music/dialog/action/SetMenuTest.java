/*
 * Drives each item of the playlist menu dialog against Road, a playlist holding both songs of a
 * two-song library. Play queues the songs, Home screen pins one shortcut, Share starts a
 * multi-item send, a share-menu popup on the playlist edit screen renames the playlist, and Delete
 * removes it only once confirmed. Ui.click finds each item by its visible text in the latest open
 * dialog. A fresh MusicSetMenuDialog is shown before each item, and Host.settle follows every step
 * so its effects land before the check.
 */
package music.dialog.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.Collections;

import data.MusicDataManager;
import host.Host;
import media.music.musicplayer.R;
import player.control.AudioController;
import popup.MusicSetShareMenuPopup;
import ui.dialog.MusicSetMenuDialog;

@RunWith(RobolectricTestRunner.class)
public class SetMenuTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void setMenuItemsActOnThePlaylist() throws Exception {
        File folder = tmp.newFolder("Music");
        Host.wav(folder, "Evening.wav", 4000);
        Host.wav(folder, "Morning.wav", 3000);
        // This first activity only installs the songs and fills the database; the dialogs are
        // hosted by the Road-scoped activity built below.
        SongMenuTest.openAllSongs(folder);
        MusicDataManager db = MusicDataManager.getInstance();
        MusicSet road = db.getMusicSet("Road");
        // Both library songs go into Road, so Play must leave a queue of exactly two.
        db.addMusicsToSet(db.getMusicList(-1), road.getId());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAlbumMusic.class)
                .putExtra("KEY_MUSIC_SET", road);
        // The activity is opened on Road through the KEY_MUSIC_SET extra and settled before any
        // dialog is shown on it.
        ActivityAlbumMusic a = Robolectric.buildActivity(ActivityAlbumMusic.class, intent).setup().get();
        Host.settle();

        MusicSetMenuDialog.newInstance(road).show(a.getSupportFragmentManager(), null);
        Host.settle();
        Ui.click(a, "Play");
        Host.settle();
        assertEquals(2, AudioController.getInstance().getPlayList(false).size());

        MusicSetMenuDialog.newInstance(road).show(a.getSupportFragmentManager(), null);
        Host.settle();
        Ui.click(a, "Home screen");
        Host.settle();
        // Exactly one pinned shortcut must exist after Home screen, the one for Road.
        assertEquals(1, a.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());

        MusicSetMenuDialog.newInstance(road).show(a.getSupportFragmentManager(), null);
        Host.settle();
        Ui.click(a, "Share");
        Host.settle();
        // The started intent carries the send under EXTRA_INTENT, as a chooser does, and it is
        // that inner action that must be the multi-item send.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, Shadows.shadowOf(a).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getAction());

        // The rename is reached from the edit screen's share popup, whose first item opens a name
        // dialog whose input shows the current name, Road.
        ActivityPlaylistEdit edit = Robolectric.buildActivity(ActivityPlaylistEdit.class).setup().get();
        Host.settle();
        new MusicSetShareMenuPopup(edit, Collections.singletonList(road)).show(edit.getWindow().getDecorView());
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // Position 0 with the first child view selects the popup's first item.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.settle();
        ((EditText) Ui.find(Ui.dialog(edit).getDialog().getWindow().getDecorView(), "Road")).setText("Trip");
        Ui.click(edit, "OK");
        Host.settle();
        // Only the new name is checked, and the same road object is passed to the delete steps
        // that follow.
        assertTrue(db.containsSetName("Trip"));

        MusicSetMenuDialog.newInstance(road).show(a.getSupportFragmentManager(), null);
        Host.settle();
        Ui.click(a, "Delete");
        Host.settle();
        // The first Delete opens a confirmation, and Cancel must leave the set in place.
        Ui.click(a, "Cancel");
        Host.settle();
        assertTrue(db.existsMusicSet(road));
        MusicSetMenuDialog.newInstance(road).show(a.getSupportFragmentManager(), null);
        Host.settle();
        Ui.click(a, "Delete");
        Host.settle();
        // This second Delete is the confirmation dialog's button, which Ui.click looks for in the
        // latest open dialog before it falls back to the activity.
        Ui.click(a, "Delete");
        Host.settle();
        assertFalse(db.existsMusicSet(road));
    }
}
