package host;

import java.lang.reflect.Field;

/**
 * A new start of the app's process between tests: Robolectric's shared class loader keeps the
 * app's singletons, which would still hold the previous test's application and state.
 */
public final class Singletons {
    private Singletons() {
    }

    public static void reset() throws Exception {
        for (String name : new String[]{"player.control.AudioController", "player.control.PlaySessionManager",
                "player.control.EffectManager", "data.MusicDataManager", "helper.AppSettings",
                "equalizer.EqualizerManager", "app.sync.MusicSyncManager"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
