/*
 * Exercises the per-song menu of the all-songs screen and the playlist picker that menu opens.
 * openAllSongs installs a folder of WAV files, opens ActivityAlbumMusic on set -1 and settles
 * until a row menu button appears; the playlist tests in this package reuse it. menu opens the
 * first row's menu and clicks an item by its text. One test walks through queue, share, ringtone,
 * delete with cancel and then confirm, and the play and remove items of MusicMoreDialog. The other
 * creates a playlist in the picker and adds the song to it.
 */
package music.dialog.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.RingtoneManager;
import android.widget.EditText;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import data.MusicDataManager;
import host.Host;
import media.music.musicplayer.R;
import player.control.AudioController;
import ui.dialog.MusicMoreDialog;

@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static ActivityAlbumMusic openAllSongs(File folder) throws Exception {
        Host.install(folder);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAlbumMusic.class)
                .putExtra("KEY_MUSIC_SET", new MusicSet(-1));
        ActivityAlbumMusic a = Robolectric.buildActivity(ActivityAlbumMusic.class, intent).setup().get();
        // The sync waits out its throttle, which an earlier test of the same run may have set.
        for (int i = 0; i < 6 && (i == 0 || a.findViewById(R.id.music_item_menu) == null); i++) {
            // The loop settles at most six times: pass 0 always settles, and later passes settle
            // only while no row menu button is found. A sync that never finishes therefore ends
            // the loop, and the next lookup fails.
            Host.settle();
        }
        return a;
    }

    /** Opens the first row's menu (Evening), clicks an item, settles. */
    static void menu(ActivityAlbumMusic a, String item) throws Exception {
        // findViewById returns the first music_item_menu, the one in the top row. Two settles
        // follow: one lets the menu open, the other lets the chosen item act.
        a.findViewById(R.id.music_item_menu).performClick();
        Host.settle();
        Ui.click(a, item);
        Host.settle();
    }

    @Test
    public void songMenuItemsActOnTheSong() throws Exception {
        File folder = tmp.newFolder("Music");
        File evening = Host.wav(folder, "Evening.wav", 4000);
        Host.wav(folder, "Morning.wav", 3000);
        ActivityAlbumMusic a = openAllSongs(folder);

        menu(a, "Add to queue");
        List<?> queue = AudioController.getInstance().getPlayList(false);
        // Add to queue appends the song, so the queue's last entry is the one checked.
        assertEquals("Evening", ((Music) queue.get(queue.size() - 1)).getTitle());

        menu(a, "Share");
        Intent share = Shadows.shadowOf(a).getNextStartedActivity();
        // Share goes out through a chooser rather than straight to one app.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        menu(a, "Set as ringtone");
        Ui.click(a, "Confirm");
        Host.settle();
        // String.valueOf turns a null URI into text, so a missing ringtone fails this check
        // instead of throwing, while a set one must be a media content URI.
        assertTrue(String.valueOf(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE))
                .startsWith("content://media/"));

        menu(a, "Delete");
        Ui.click(a, "Cancel");
        Host.settle();
        // Cancel must leave the file on disk.
        assertTrue(evening.exists());
        menu(a, "Delete");
        Ui.click(a, "Delete");
        Host.settle();
        assertFalse(evening.exists());
        // The confirmed Delete removes both the file and its library row, so two songs become one.
        assertEquals(1, MusicDataManager.getInstance().getMusicList(-1).size());

        // With Evening gone, the top row is Morning, so this queues Morning before the dialog
        // steps below.
        menu(a, "Add to queue");
        Music morning = MusicDataManager.getInstance().getMusicList(-1).get(0);
        MusicMoreDialog.newInstance(morning).show(a.getSupportFragmentManager(), null);
        Host.settle();
        Ui.click(a, "Play");
        Host.settle();
        assertEquals("Morning", AudioController.getInstance().getCurrentMusic().getTitle());
        // The queue size is read after Play so that the Remove check compares against the same
        // queue, expecting one fewer.
        int queued = AudioController.getInstance().getQueueSize();
        MusicMoreDialog.newInstance(morning).show(a.getSupportFragmentManager(), null);
        Host.settle();
        Ui.click(a, "Remove");
        Host.settle();
        assertEquals(queued - 1, AudioController.getInstance().getQueueSize());
    }

    @Test
    public void listMadeInThePickerShowsAtOnceAndTakesTheSong() throws Exception {
        File folder = tmp.newFolder("Music");
        Host.wav(folder, "Evening.wav", 4000);
        ActivityAlbumMusic a = openAllSongs(folder);
        menu(a, "Add to playlist");
        ActivityPlaylistSelect pick = Robolectric.buildActivity(ActivityPlaylistSelect.class,
                Shadows.shadowOf(a).getNextStartedActivity()).setup().get();
        Host.settle();
        Host.rows(pick, R.id.recyclerview);
        Host.tap(pick, "New list");
        Host.settle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.playlist_dialog_input)).setText("Mix");
        Ui.click(pick, "OK");
        Host.settle();
        // The rows are read again so the newly made Mix can be tapped in the same picker without
        // reopening it.
        Host.rows(pick, R.id.recyclerview);
        Host.tap(pick, "Mix");
        pick.findViewById(R.id.add_to_list).performClick();
        Host.settle();
        MusicDataManager db = MusicDataManager.getInstance();
        // Mix's first song must be Evening, the song whose menu opened the picker.
        assertEquals("Evening", db.getMusicList(db.getMusicSet("Mix").getId()).get(0).getTitle());
    }
}
