/*
 * Runs the confirmation dialogs for removing a song from a playlist, clearing the playlist and
 * deleting a song from the library. Two scanned songs are put in the Road playlist and the
 * playlist screen is opened on it; each dialog is then answered by its button text through
 * Ui.click and the database is checked after a settle. The playlist count goes 2, still 2 after
 * Cancel, 1 after Remove, then 0 after Clear.
 */
package music.dialog.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import data.MusicDataManager;
import host.Host;
import media.music.musicplayer.R;
import ui.dialog.CommonDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfirmActionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void okRunsTheActionAndCancelOnlyCloses() throws Exception {
        File folder = tmp.newFolder("Music");
        File evening = Host.wav(folder, "Evening.wav", 4000);
        Host.wav(folder, "Morning.wav", 3000);
        SongMenuTest.openAllSongs(folder);
        MusicDataManager db = MusicDataManager.getInstance();
        MusicSet road = db.getMusicSet("Road");
        // Every library song goes into the playlist, so it starts with two.
        db.addMusicsToSet(db.getMusicList(-1), road.getId());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAlbumMusic.class)
                .putExtra("KEY_MUSIC_SET", road);
        // The playlist reaches the screen as the KEY_MUSIC_SET extra.
        ActivityAlbumMusic a = Robolectric.buildActivity(ActivityAlbumMusic.class, intent).setup().get();
        Host.settle();

        // Remove from the playlist, through the song menu of the playlist's first row.
        SongMenuTest.menu(a, "Remove");
        Ui.click(a, "Cancel");
        Host.settle();
        // Still two songs: Cancel closed the dialog without running the removal.
        assertEquals(2, db.getMusicList(road).size());
        SongMenuTest.menu(a, "Remove");
        Ui.click(a, "Remove");
        Host.settle();
        assertEquals(1, db.getMusicList(road).size());

        // Clear the playlist.
        CommonDialog.newInstanceWithData(4, new ActionData().setMusicSet(road)).show(a.getSupportFragmentManager(), null);
        Host.settle();
        Ui.click(a, "Clear");
        Host.settle();
        assertEquals(0, db.getMusicList(road).size());

        // Delete from the library only: the "delete the file too" box unticked keeps the file.
        Music song = db.getMusicList(-1).get(0);
        CommonDialog.newInstanceWithData(1, new ActionData().setMusic(song)).show(a.getSupportFragmentManager(), null);
        Host.settle();
        Ui.dialog(a).getDialog().findViewById(R.id.dialog_commen_extra_layout).performClick();
        Ui.click(a, "Delete");
        Host.settle();
        // The extra row was clicked once before Delete; the file still on disk and one song left
        // in the library show that only the library entry went.
        assertTrue(evening.exists());
        assertEquals(1, db.getMusicList(-1).size());
        assertEquals("Evening", db.getMusicList(-15).get(0).getTitle());
    }
}
