/*
 * Checks the playback service and its notification once Beta is playing. The test takes the
 * service start that playback asked for, runs MusicPlayService through Robolectric's
 * ServiceController and reads the first posted notification. It presses the notification's buttons
 * by delivering each action's saved intent to startCommand: index 2 skips to the next song, 1
 * toggles play and pause, 0 goes back, and 3 closes. The notification is read again after each
 * press so its title reflects the current song.
 */
package player.control;

import static org.junit.Assert.*;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import com.prisario.music.service.MusicPlayService;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void notificationShowsTheSongAndItsButtonsAct() throws Exception {
        PlayTest.playing(tmp.newFolder("Music"));
        Application app = RuntimeEnvironment.getApplication();
        AudioController controller = AudioController.getInstance();

        // Playback started the service in the foreground; the system runs it
        Intent start = Shadows.shadowOf(app).getNextStartedService();
        // The recorded start must target the service class, and the same intent then builds it.
        assertEquals(MusicPlayService.class.getName(), start.getComponent().getClassName());
        ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class, start)
                .create().startCommand(0, 1);
        assertTrue(MusicPlayService.isRunning());
        Notification notification = notification(app);
        assertEquals("Beta", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Next, then play/pause, from the notification's buttons
        press(service, notification.actions[2]);
        assertEquals("Gamma", controller.getCurrentMusic().getTitle());
        assertTrue(controller.isPlaying());
        notification = notification(app);
        assertEquals("Gamma", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        press(service, notification.actions[1]);
        assertFalse(controller.isPlaying());
        press(service, notification(app).actions[0]);
        assertEquals("Beta", controller.getCurrentMusic().getTitle());

        // Close stops playback and the exit action ends the service
        press(service, notification(app).actions[3]);
        assertFalse(controller.isPlaying());
        // This drains every service start the close queued and delivers each one, so the exit
        // action reaches the service and it stops itself.
        for (Intent next; (next = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(next).startCommand(0, 2);
        }
        assertTrue(Shadows.shadowOf(service.get()).isStoppedBySelf());
    }

    private static Notification notification(Application app) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // This takes the first notification the manager holds.
        return Shadows.shadowOf(manager).getAllNotifications().get(0);
    }

    private static void press(ServiceController<MusicPlayService> service, Notification.Action action) throws Exception {
        // The action's PendingIntent intent goes straight to the service, as a tap would send it,
        // and a settle follows so playback catches up.
        service.withIntent(Shadows.shadowOf(action.actionIntent).getSavedIntent()).startCommand(0, 2);
        Host.settle();
    }
}
