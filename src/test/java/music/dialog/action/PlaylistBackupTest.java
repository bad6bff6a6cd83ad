/*
 * Checks through the playlists' more menu that a playlist can be backed up, deleted and brought
 * back from its backup. The test builds a two-song library with SongMenuTest.openAllSongs, fills
 * the playlist Road from the all-songs list, and then drives a PlaylistMenuPopup twice: first its
 * backup item, then its recovery item, whose dialog lists the saved backups. Host.settle follows
 * each menu click so the work it starts has finished before the next assertion.
 */
package music.dialog.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.entity.MusicSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.Collections;

import data.MusicDataManager;
import host.Host;
import media.music.musicplayer.R;
import popup.PlaylistMenuPopup;

@RunWith(RobolectricTestRunner.class)
public class PlaylistBackupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Opens the playlists' more menu and clicks its item at index (2 backup, 3 recovery). */
    private static void playlistMenu(ActivityAlbumMusic a, MusicSet set, int index) throws Exception {
        // The popup is shown on the activity's decor view, so Robolectric's shadow application
        // reports it as the latest popup window, and that window's content view is the item list.
        new PlaylistMenuPopup(a, Collections.singletonList(set)).show(a.getWindow().getDecorView());
        ListView items = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, index, 0);
        Host.settle();
    }

    @Test
    public void aSavedBackupIsListedAndRestored() throws Exception {
        File folder = tmp.newFolder("Music");
        Host.wav(folder, "Evening.wav", 4000);
        Host.wav(folder, "Morning.wav", 3000);
        ActivityAlbumMusic a = SongMenuTest.openAllSongs(folder);
        MusicDataManager db = MusicDataManager.getInstance();
        MusicSet road = db.getMusicSet("Road");
        // Set id -1 is the all-songs list the activity was opened on, so Road holds both songs
        // before the backup is taken.
        db.addMusicsToSet(db.getMusicList(-1), road.getId());

        playlistMenu(a, road, 2);
        // The set is deleted after the backup so the restore can be seen: the name is gone until
        // recovery brings it back.
        db.deleteMusicSet(road);
        assertFalse(db.containsSetName("Road"));

        playlistMenu(a, road, 3);
        RecyclerView list = Ui.dialog(a).getDialog().findViewById(R.id.recovery_recycler_view);
        // One row is expected, the backup saved above, and clicking it restores that backup.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Host.settle();
        assertEquals(2, db.getMusicList(db.getMusicSet("Road")).size());
    }
}
