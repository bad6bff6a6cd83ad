package player.control;

import static org.junit.Assert.*;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.entity.MusicSet;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.io.File;
import drag.ItemTouchCallback;
import host.Host;
import media.music.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tappedSongPlaysWithTheListAsQueueAndComesBack() throws Exception {
        FragmentActivity activity = playing(tmp.newFolder("Music"));
        AudioController controller = AudioController.getInstance();
        assertEquals("Beta", controller.getCurrentMusic().getTitle());
        assertEquals(3, controller.getQueueSize());
        assertTrue(controller.isPlaying());
        assertTrue(controller.getCurrentPosition() >= 9000);

        // The mini player's next, the panel's previous twice (wrapping round) and its pause
        click(activity, "BottomControlFragment", R.id.main_control_next);
        assertEquals("Gamma", controller.getCurrentMusic().getTitle());
        click(activity, "MainControlFragment", R.id.main_control_previous);
        click(activity, "MainControlFragment", R.id.main_control_previous);
        click(activity, "MainControlFragment", R.id.main_control_previous);
        assertEquals("Gamma", controller.getCurrentMusic().getTitle());
        click(activity, "MainControlFragment", R.id.main_control_play_pause);
        assertFalse(controller.isPlaying());
        int position = controller.getCurrentPosition();
        assertTrue(position > 0);

        // The next start restores the queue, the song and its position
        Host.reset();
        controller = AudioController.getInstance();
        Host.settle();
        assertEquals(3, controller.getQueueSize());
        assertEquals("Gamma", controller.getCurrentMusic().getTitle());
        assertTrue(controller.getCurrentPosition() > 0 && controller.getCurrentPosition() <= position);
        assertFalse(controller.isPlaying());
    }

    /** Writes three 60 s songs, installs them and opens the library's song list. */
    public static FragmentActivity library(File folder) throws Exception {
        Host.reset();
        Host.wav(folder, "Alpha.wav", 60000);
        Host.wav(folder, "Beta.wav", 60000);
        Host.wav(folder, "Gamma.wav", 60000);
        Host.install(folder);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAlbumMusic.class)
                .putExtra("KEY_MUSIC_SET", MusicSet.allSongs());
        FragmentActivity activity = Robolectric.buildActivity(ActivityAlbumMusic.class, intent).setup().get();
        // The first scan of the songs may take longer than one settle
        for (int i = 0; i < 5 && row(activity.getWindow().getDecorView(), "Gamma") == null; i++) {
            Host.settle();
            layout(activity.getWindow().getDecorView());
        }
        return activity;
    }

    /** The library with Beta tapped and playing for a settle. */
    public static FragmentActivity playing(File folder) throws Exception {
        FragmentActivity library = library(folder);
        row(library.getWindow().getDecorView(), "Beta").performClick();
        Host.settle();
        return library;
    }

    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    public static void click(FragmentActivity activity, String fragment, int id) throws Exception {
        activity.getSupportFragmentManager().findFragmentByTag(fragment).requireView().findViewById(id).performClick();
        Host.settle();
    }

    /** The dialog of that class the activity shows; fails when none shows. */
    public static <T> T shown(FragmentActivity activity, Class<T> type) {
        return type.cast(activity.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get());
    }

    /** A short touch, for buttons that act on touch rather than on click. */
    public static void tap(View view) throws Exception {
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        Host.settle();
    }

    /** The list row (a RecyclerView child) that shows the text. */
    public static View row(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (!(v.getParent() instanceof RecyclerView)) {
                v = (View) v.getParent();
            }
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row with the text dragged over the rows with the others in turn, as the touch helper reports it. */
    public static void drag(RecyclerView list, String text, String... over) {
        ItemTouchCallback callback = new ItemTouchCallback(null);
        RecyclerView.ViewHolder dragged = list.getChildViewHolder(row(list, text));
        callback.onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG);
        for (String target : over) {
            callback.onMove(list, dragged, list.getChildViewHolder(row(list, target)));
        }
        callback.clearView(list, dragged);
    }
}
