package player.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.activity.MusicPlayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import data.MusicDataManager;
import host.Host;
import media.music.musicplayer.R;
import ui.dialog.MusicMoreDialog;
import ui.dialog.TempoDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playScreenShowsTheSongAndItsControlsAct() throws Exception {
        FragmentActivity library = PlayTest.library(tmp.newFolder("Music"));
        PlayTest.row(library.getWindow().getDecorView(), "Beta").performClick();
        Host.settle();
        AudioController controller = AudioController.getInstance();
        FragmentActivity activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        Host.settle();
        assertEquals("Beta", ((TextView) activity.findViewById(R.id.music_play_name)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.music_play_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Mode: repeat all, then repeat one, which plays Beta again at its end
        activity.findViewById(R.id.control_mode).performClick();
        assertEquals(0, controller.getAudioMode().getMode());
        controller.seekTo(59500, false);
        Host.settle();
        assertEquals("Beta", controller.getCurrentMusic().getTitle());
        assertTrue(controller.isPlaying());
        activity.findViewById(R.id.control_mode).performClick();
        assertTrue(controller.getAudioMode().isShuffle());

        PlayTest.tap(activity.findViewById(R.id.control_next));
        activity.findViewById(R.id.control_play_pause).performClick();
        Host.settle();
        assertTrue(!controller.isPlaying());
        String title = controller.getCurrentMusic().getTitle();
        assertTrue(!"Beta".equals(title));
        assertEquals(title, ((TextView) activity.findViewById(R.id.music_play_name)).getText().toString());

        activity.findViewById(R.id.music_play_favourite).performClick();
        Host.settle();
        assertTrue(MusicDataManager.getInstance().getMusicsOf(new com.prisario.music.entity.MusicSet(1))
                .contains(controller.getCurrentMusic()));

        activity.findViewById(R.id.music_play_tempo).performClick();
        Host.settle();
        TempoDialog tempo = (TempoDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TempoDialog).findFirst().get();
        SeekBar speed = tempo.requireView().findViewById(R.id.tempo_speed_bar);
        speed.setProgress(20);
        tempo.onProgressChanged(speed, 20, true); // as a user's drag reports it
        assertEquals(1.5f, controller.getSpeed(), 0.01f);

        activity.findViewById(R.id.music_play_more).performClick();
        Host.settle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MusicMoreDialog));
    }
}
