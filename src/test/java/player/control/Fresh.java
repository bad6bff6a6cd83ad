package player.control;

import java.lang.reflect.Field;

/**
 * A new start of the app's process: the singletons that Robolectric's shared class loader keeps
 * from test to test are dropped, so each is built again against this test's application.
 */
public final class Fresh {
    private Fresh() {
    }

    public static void start() throws Exception {
        for (Class<?> type : new Class<?>[]{AudioController.class, PlaySessionManager.class,
                data.MusicDataManager.class, helper.AppSettings.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field receiver = MusicStateNotifier.class.getDeclaredField("screenOffReceiver");
        receiver.setAccessible(true);
        receiver.set(MusicStateNotifier.getInstance(), null);
    }
}
