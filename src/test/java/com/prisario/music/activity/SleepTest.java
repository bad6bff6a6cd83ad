/*
 * Plays a song with PlayTest.playing, opens the sleep page from the home drawer, enters a minute
 * count and checks the countdown. A value of 0 is refused on back press with an input-error toast,
 * and the page stays open. A value of 1 is accepted and the page finishes. The main looper is then
 * advanced by 2 seconds and then by 60 more: the first step shows the remaining time and the
 * second stops playback and turns the timer off.
 */
package com.prisario.music.activity;

import static org.junit.Assert.*;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import java.util.concurrent.TimeUnit;
import host.Host;
import media.music.musicplayer.R;
import player.control.AudioController;
import player.control.PlayTest;
import player.control.SleepTimer;

@RunWith(RobolectricTestRunner.class)
public class SleepTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void oneMinuteTimerFromTheDrawerStopsTheSong() throws Exception {
        FragmentActivity library = PlayTest.playing(tmp.newFolder("Music"));
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        home.findViewById(R.id.slidingmenu_sleep).performClick();
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        FragmentActivity sleep = Robolectric.buildActivity(ActivitySleep.class, intent).setup().get();

        // 0 minutes is refused and the page stays open
        EditText minutes = sleep.findViewById(R.id.sleep_item_custom_edit);
        minutes.setText("0");
        // The entered minutes are checked when back is pressed, so back is what submits the value.
        sleep.onBackPressed();
        assertEquals(sleep.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        assertFalse(sleep.isFinishing());
        minutes.setText("1");
        sleep.onBackPressed();
        assertTrue(sleep.isFinishing());
        // 2 of the 60 seconds pass, leaving 58, which the drawer shows as "0:58".
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(SleepTimer.STATE_COUNTING, SleepTimer.getInstance().getState());
        assertEquals("0:58", ((TextView) home.findViewById(R.id.slidingmenu_sleep_time)).getText().toString());

        assertTrue(AudioController.getInstance().isPlaying());
        // 62 seconds have passed in total, past the one-minute timer, so playback must have
        // stopped.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertFalse(AudioController.getInstance().isPlaying());
        assertEquals(SleepTimer.STATE_OFF, SleepTimer.getInstance().getState());
    }
}
