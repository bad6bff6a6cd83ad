/*
 * Scans two identical copies of Song.wav in folders A and B plus Other.wav, opens the duplicate
 * finder, selects all and deletes after confirming. The delete button must be visible while
 * duplicates are listed and gone once they are handled.
 */
package music.dialog.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.prisario.music.activity.ActivityDuplicatedFinder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import data.MusicDataManager;
import host.Host;
import media.music.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class DuplicateFinderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void duplicatesAreFoundAndTheChosenCopiesDeleted() throws Exception {
        File folder = tmp.newFolder("Music");
        File first = Host.wav(new File(folder, "A"), "Song.wav", 3000);
        File copy = Host.wav(new File(folder, "B"), "Song.wav", 3000);
        Host.wav(folder, "Other.wav", 3000);
        SongMenuTest.openAllSongs(folder);

        ActivityDuplicatedFinder a = Robolectric.buildActivity(ActivityDuplicatedFinder.class).setup().get();
        Host.settle();
        View delete = a.findViewById(R.id.duplicated_finder_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        a.findViewById(R.id.duplicated_finder_select_all).performClick();
        delete.performClick();
        Host.settle();
        Ui.click(a, "Delete");
        Host.settle();
        // The != holds only if exactly one copy is left on disk, so select all must not take both,
        // and the library ends with two songs.
        assertTrue(first.exists() != copy.exists());
        assertEquals(2, MusicDataManager.getInstance().getMusicList(-1).size());
        assertEquals(View.GONE, delete.getVisibility());
    }
}
