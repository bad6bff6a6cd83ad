/*
 * Walks the queue of Alpha, Beta and Gamma, with Beta playing, through three views: the
 * ActivityPlayQueue screen, the ActivityMusicQueue screen and the mini player's QueueDialog. Each
 * view shows the current position, such as 2/3, and lets rows be reordered, played or removed.
 * Reorders go through ItemTouchCallback, called as the touch helper would call it. Every change is
 * checked on AudioController.getPlayList(true). Each view is laid out by hand at 1080 by 1920
 * before rows are looked up, so its RecyclerView has children to find.
 */
package player.control;

import static org.junit.Assert.*;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.prisario.music.activity.ActivityMusicQueue;
import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.entity.Music;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.List;
import drag.ItemTouchCallback;
import host.Host;
import media.music.musicplayer.R;
import ui.dialog.QueueDialog;

@RunWith(RobolectricTestRunner.class)
public class QueueTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void queueScreensShowReorderPlayAndRemove() throws Exception {
        FragmentActivity library = PlayTest.playing(tmp.newFolder("Music"));
        AudioController controller = AudioController.getInstance();

        FragmentActivity queue = Robolectric.buildActivity(ActivityPlayQueue.class).setup().get();
        Host.settle();
        PlayTest.layout(queue.getWindow().getDecorView());
        // 2/3 means Beta is the second of three.
        assertEquals("2/3", ((TextView) queue.findViewById(R.id.queue_info)).getText().toString());
        // A drag of Alpha below Beta, as the touch helper reports it
        RecyclerView list = queue.findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder alpha = list.getChildViewHolder(PlayTest.row(list, "Alpha"));
        RecyclerView.ViewHolder beta = list.getChildViewHolder(PlayTest.row(list, "Beta"));
        // Only onMove is called, so the queue reorders without any pick-up or drop. Alpha and Beta
        // swap while Beta stays the current song.
        new ItemTouchCallback(null).onMove(list, alpha, beta);
        assertEquals("[Beta, Alpha, Gamma]", titles(controller.getPlayList(true)));
        assertEquals("Beta", controller.getCurrentMusic().getTitle());
        Host.settle();
        // Settling and laying out again lets the list rebind in its new order before Gamma's row
        // is clicked.
        PlayTest.layout(queue.getWindow().getDecorView());
        PlayTest.row(list, "Gamma").performClick();
        Host.settle();
        assertEquals("Gamma", controller.getCurrentMusic().getTitle());

        FragmentActivity musicQueue = Robolectric.buildActivity(ActivityMusicQueue.class).setup().get();
        Host.settle();
        PlayTest.layout(musicQueue.getWindow().getDecorView());
        // The second screen reads 3/3 because Gamma, now playing, is last in [Beta, Alpha, Gamma].
        assertEquals("3/3", ((TextView) musicQueue.findViewById(R.id.queue_info)).getText().toString());

        // The mini player's queue dialog removes a song
        PlayTest.click(library, "BottomControlFragment", R.id.main_control_list);
        QueueDialog dialog = PlayTest.shown(library, QueueDialog.class);
        // The dialog's own root view is laid out, since the activity's layout does not size the
        // dialog's rows.
        PlayTest.layout(dialog.requireView().getRootView());
        // A drag in the dialog: picked up, moved and dropped, the row shows fully again
        RecyclerView rows = dialog.requireView().findViewById(R.id.current_list_recycler);
        ItemTouchCallback drag = new ItemTouchCallback(null);
        RecyclerView.ViewHolder gamma = rows.getChildViewHolder(PlayTest.row(rows, "Gamma"));
        // Unlike the screen test above, this drag runs the whole cycle of pick-up, move and drop.
        drag.onSelectedChanged(gamma, ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMove(rows, gamma, rows.getChildViewHolder(PlayTest.row(rows, "Alpha")));
        drag.clearView(rows, gamma);
        // After the drag, clearView must leave the row fully opaque, and the tolerance of zero
        // allows only exactly 1.
        assertEquals(1f, gamma.itemView.getAlpha(), 0f);
        // Gamma takes Alpha's slot, so [Beta, Alpha, Gamma] becomes [Beta, Gamma, Alpha].
        assertEquals("[Beta, Gamma, Alpha]", titles(controller.getPlayList(true)));
        Host.settle();
        PlayTest.layout(dialog.requireView().getRootView());
        PlayTest.row(dialog.requireView(), "Alpha").findViewById(R.id.current_list_remove).performClick();
        Host.settle();
        assertEquals("[Beta, Gamma]", titles(controller.getPlayList(true)));
        // Removing Alpha, which is not playing, shortens the queue but leaves Gamma current.
        assertEquals("Gamma", controller.getCurrentMusic().getTitle());
    }

    /**
     * The titles are joined by List.toString, for example "[Beta, Gamma]", so a whole order is
     * compared as one string.
     */
    static String titles(List<Music> musics) {
        return musics.stream().map(Music::getTitle).collect(java.util.stream.Collectors.toList()).toString();
    }
}
