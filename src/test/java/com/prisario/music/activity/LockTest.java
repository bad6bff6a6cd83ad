/*
 * Tests the lock screen while PlayTest's library plays. With the lock setting on, a screen-off
 * broadcast starts LockActivity. The test checks its title and time, then drives next, play/pause
 * and the queue dialog. A horizontal slide across the pull view then closes the activity, but only
 * after pending work is run.
 */
package com.prisario.music.activity;

import static org.junit.Assert.*;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import helper.AppSettings;
import host.Host;
import media.music.musicplayer.R;
import player.control.AudioController;
import player.control.MusicStateNotifier;
import player.control.PlayTest;
import ui.dialog.QueueDialog;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void lockScreenShowsOnScreenOffAndClosesOnASlide() throws Exception {
        // PlayTest supplies a playing queue whose current song is Beta and next is Gamma.
        PlayTest.playing(tmp.newFolder("Music"));
        // The settings' switch
        AppSettings.getInstance().setLockScreenEnabled(true);
        MusicStateNotifier.getInstance().notifyChanged();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.settle();
        // The lock screen is started from the application, so its intent is read from the
        // application's shadow, not an activity's.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity lock = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        Host.settle();
        assertEquals("Beta", ((TextView) lock.findViewById(R.id.lock_play_title)).getText().toString());
        assertTrue(((TextView) lock.findViewById(R.id.lock_time)).getText().length() > 0);

        lock.findViewById(R.id.control_next).performClick();
        Host.settle();
        assertEquals("Gamma", ((TextView) lock.findViewById(R.id.lock_play_title)).getText().toString());
        lock.findViewById(R.id.control_play_pause).performClick();
        // Checked without settling: the pause takes effect at once.
        assertFalse(AudioController.getInstance().isPlaying());
        lock.findViewById(R.id.lock_play_queue).performClick();
        Host.settle();
        // The queue dialog must be shown and is dismissed so it does not catch the slide's
        // touches.
        PlayTest.shown(lock, QueueDialog.class).dismiss();
        Host.settle();

        // A slide past a third of the width closes it
        View root = lock.getWindow().getDecorView();
        // Laying out the decor view gives the views sizes, so the pull view's height, used for the
        // touch y, is not zero.
        PlayTest.layout(root);
        View pull = lock.findViewById(R.id.pull);
        long t = SystemClock.uptimeMillis();
        // Down at x 100, moves to 200 and 700, up at 800: a 700-pixel slide from start to end.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 800}}) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], pull.getHeight() / 2f, 0));
        }
        // The close is not immediate; it only happens once pending work is run.
        assertFalse(lock.isFinishing());
        Host.settle();
        assertTrue(lock.isFinishing());
    }
}
