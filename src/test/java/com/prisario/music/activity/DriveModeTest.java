/*
 * Follows drive mode from the home drawer through playback control. PlayTest.playing sets up a
 * playing library, and AudioController's singleton is then queried. The first drawer tap goes
 * through the reminder screen, whose confirm starts drive mode. Next, play/pause and previous are
 * then checked against the controller and the pager. A second drawer tap starts drive mode
 * directly, showing the reminder's confirmation is remembered.
 */
package com.prisario.music.activity;

import static org.junit.Assert.*;
import android.content.Intent;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.prisario.music.view.viewpager.LoopViewPager;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import host.Host;
import media.music.musicplayer.R;
import player.control.AudioController;
import player.control.PlayTest;

@RunWith(RobolectricTestRunner.class)
public class DriveModeTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void driveModeFromTheDrawerControlsPlayback() throws Exception {
        FragmentActivity library = PlayTest.playing(tmp.newFolder("Music"));
        AudioController controller = AudioController.getInstance();
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();

        // The first time, the reminder asks before drive mode opens
        home.findViewById(R.id.slidingmenu_drive_mode).performClick();
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        // The first tap starts the reminder rather than drive mode itself.
        assertEquals(ActivityDriveRemind.class.getName(), intent.getComponent().getClassName());
        FragmentActivity remind = Robolectric.buildActivity(ActivityDriveRemind.class, intent).setup().get();
        remind.findViewById(R.id.drive_warning_confirm).performClick();
        intent = Shadows.shadowOf(remind).getNextStartedActivity();
        FragmentActivity drive = Robolectric.buildActivity(ActivityDriveMode.class, intent).setup().get();
        Host.settle();
        LoopViewPager pager = drive.findViewById(R.id.music_info_pager);
        // The looping pager starts at item 1 for the current song.
        assertEquals(1, pager.getCurrentItem());
        // Only the "0:" prefix is checked, since playback time moves during the test.
        assertTrue(((TextView) drive.findViewById(R.id.drive_mode_curr_time)).getText().toString().startsWith("0:"));

        drive.findViewById(R.id.drive_mode_next).performClick();
        Host.settle();
        assertEquals("Gamma", controller.getCurrentMusic().getTitle());
        // Next moves the pager along with the song, from item 1 to item 2.
        assertEquals(2, pager.getCurrentItem());
        drive.findViewById(R.id.drive_mode_play_pause).performClick();
        Host.settle();
        assertFalse(controller.isPlaying());
        drive.findViewById(R.id.drive_mode_previous).performClick();
        Host.settle();
        assertEquals("Beta", controller.getCurrentMusic().getTitle());
        // Previous returns to the song before Gamma and also resumes playback that pause had
        // stopped.
        assertTrue(controller.isPlaying());

        // Later launches open drive mode directly
        home.findViewById(R.id.slidingmenu_drive_mode).performClick();
        assertEquals(ActivityDriveMode.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
