/*
 * Checks EventHub's delivery rules with a Listener that records each event with the thread that
 * received it. The hub delivers posted objects to onEventReceived on the main looper, whether they
 * were posted from the test thread or another one. A second registration of the same listener adds
 * no second delivery. Registering with the hub also subscribes the listener's @Subscribe method on
 * the default EventBus, and unregistering stops both routes.
 */
package bus;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import equalizer.EqualizerSettings;

@RunWith(RobolectricTestRunner.class)
public class EventHubTest {

    public static class Listener {
        final List<String> seen = new ArrayList<>();

        public void onEventReceived(Object event) {
            // Tags each event with @main or @other by comparing the current looper with the main
            // one.
            seen.add(event + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
        }

        @Subscribe
        public void onEqualizerChanged(EqualizerSettings.Change change) {
            seen.add("equalizer");
        }
    }

    @Test
    public void deliversToRegisteredListeners_onTheMainThread_andNotAfterUnregister() throws Exception {
        Listener listener = new Listener();
        EventHub.getInstance().register(listener);
        EventHub.getInstance().register(listener);
        EventHub.getInstance().post("a");
        Thread poster = new Thread(() -> EventHub.getInstance().post("b"));
        poster.start();
        poster.join();
        // The poster thread has finished, but its event arrives only once the main looper runs,
        // and it is tagged @main.
        ShadowLooper.idleMainLooper();
        EventBus.getDefault().post(new EqualizerSettings.Change(true, false, false, false));
        // One "a" despite two register calls, and the equalizer entry shows the default EventBus
        // reached the @Subscribe method.
        assertEquals("[a@main, b@main, equalizer]", listener.seen.toString());

        EventHub.getInstance().unregister(listener);
        EventHub.getInstance().post("c");
        EventBus.getDefault().post(new EqualizerSettings.Change(true, false, false, false));
        // The size stays 3: neither "c" nor the second equalizer change reached the listener.
        assertEquals(3, listener.seen.size());
    }
}
