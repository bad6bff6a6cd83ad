/*
 * The launched screen's visible texts are gathered by collectTexts, which walks the view tree
 * depth-first and drops any view that is not VISIBLE together with everything under it, so the
 * list keeps the screen's top-down order. The same tree is then measured, laid out and drawn into
 * a bitmap, and the count tiles are checked by position in that list.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app as Android would, from the manifest's launcher, with the music of the
 * folder given as -Dmusic.dir (else three WAV files it writes), prints the texts of the screen it
 * shows and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void launcherShowsTheHomeScreen() throws Exception {
        String dir = System.getProperty("music.dir");
        // With music.dir set the folder is used as is and nothing is written; the tile counts at
        // the end are checked only without it, since a given folder's counts are not known.
        File folder = dir != null ? new File(dir) : tmp.newFolder("Music");
        if (dir == null) {
            Host.wav(folder, "Morning.wav", 3000);
            Host.wav(folder, "Evening.wav", 4000);
            // The third file sits in the Live subfolder, so the songs span two folders, the 2
            // asserted beside the Folder tile.
            Host.wav(new File(folder, "Live"), "Night.wav", 5000);
        }
        Host.install(folder);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("media.music.musicplayer");
        // The activity class is the one the manifest's launcher names, loaded by reflection, so
        // the test follows the manifest rather than a fixed class.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        Host.settle();

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + "\n" + String.join("\n", texts));
        // The decor view is given an exact 1080x1920 size before drawing; the class's native
        // graphics mode makes the bitmap hold real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target folder does not exist in the working directory.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(texts.toString(), texts.contains("Library"));
        if (dir == null) {
            // Library, folder and recently added tiles count the three scanned songs.
            assertEquals("3", texts.get(texts.indexOf("Library") - 1));
            assertEquals("2", texts.get(texts.indexOf("Folder") - 1));
        }
    }

    /**
     * Empty texts are skipped, so views with no text take no place in the positions used above.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
