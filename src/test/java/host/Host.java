package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lb.library.storage.StorageHelper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.theme.CustomColorThemeFactory;
import host.media.MediaScanner;
import host.media.MediaStoreProvider;
import player.control.MusicStateNotifier;
import theme.ThemeManager;

/** The host's part of a run: what Android and the user give the app on a device. */
public final class Host {
    private Host() {
    }

    /**
     * Starts the app's process anew ({@link #reset}), grants the permissions a user would grant,
     * mounts the external storage, registers the media store stand-in, fills it from the audio
     * files under folder and tells the player shadow each file's duration.
     */
    public static void install(File folder) throws Exception {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_MEDIA_AUDIO", "android.permission.POST_NOTIFICATIONS");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Android's mount broadcast: the app forgets the volumes it listed before (an earlier test's).
        new StorageHelper.StorageBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaScanner.scan(app.getContentResolver(), folder);
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "duration"}, null, null, null)) {
            while (c.moveToNext()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(0)),
                        new ShadowMediaPlayer.MediaInfo(c.getInt(1), 0));
            }
        }
    }

    /** Starts the manifest's launcher activity as Android would and lets it settle. */
    public static Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("media.music.musicplayer");
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Twice: the sync manager's six-second throttle may count from an earlier test's clock.
        settle();
        settle();
        return activity;
    }

    /** Lays the activity out on a 1080x1920 screen and returns the list's rows, top first. */
    public static List<View> rows(Activity activity, int listId) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ViewGroup list = activity.findViewById(listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The visible view whose text is the given one, else null. */
    public static View viewWithText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the clickable view that holds the given text, as a user's tap would. */
    public static void tap(Activity activity, String text) {
        View view = viewWithText(activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * A new start of the app's process between tests: Robolectric's shared class loader keeps the
     * app's singletons, which would still hold the previous test's application and state. (The
     * database, the settings and the sync manager renew themselves with each new Application.)
     */
    public static void reset() throws Exception {
        for (String name : new String[]{"player.control.AudioController", "player.control.PlaySessionManager",
                "player.control.EffectManager", "equalizer.EqualizerManager"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // The skin factory reads the skin again from the new process's settings.
        Field factory = ThemeManager.class.getDeclaredField("factory");
        factory.setAccessible(true);
        factory.set(ThemeManager.getInstance(), new CustomColorThemeFactory());
        Field receiver = MusicStateNotifier.class.getDeclaredField("screenOffReceiver");
        receiver.setAccessible(true);
        receiver.set(MusicStateNotifier.getInstance(), null);
        // FileProvider keeps each authority's roots, read under the previous test's storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Writes a mono 8 kHz 16-bit WAV file of a sine tone lasting the given milliseconds. */
    public static File wav(File folder, String name, int millis) throws IOException {
        folder.mkdirs();
        int samples = 8 * millis;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 8000)));
        }
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    /**
     * Lets the app finish what it started: the main looper's clock moves on (the sync waits up to
     * six seconds) while its background threads get real time to work.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
