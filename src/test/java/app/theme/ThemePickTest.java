/*
 * Drives the theme picker screen under Robolectric and checks which skin a tap on a grid tile
 * makes current. Each test installs the host in a temporary music folder. It points the server URL
 * at a SkinServer for a test folder, opens ActivityTheme through open and picks through tap. The
 * tests cover three cases: a bundled picture being applied and stored, an open home screen being
 * repainted, and a served list replacing the bundled one.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.activity.ActivityTheme;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import host.Host;
import host.skin.SkinServer;
import media.music.musicplayer.R;
import player.control.PlayTest;
import settings.SettingsManager;
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class ThemePickTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void install() throws Exception {
        Host.install(tmp.newFolder("music"));
    }

    /** Opens the theme screen with the skin server serving the folder; returns the "All" grid. */
    private RecyclerView open(File served) throws Exception {
        SettingsManager.getInstance().setServerUrl(new SkinServer(served).getUrl());
        ActivityTheme a = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        Host.settle();
        View root = a.getWindow().getDecorView();
        // Laying the decor view out at 1080x1920 makes the RecyclerView create its tile views;
        // without it, getChildAt in tap would find no child.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return (RecyclerView) ((ViewPager) a.findViewById(R.id.view_pager)).getChildAt(0);
    }

    /**
     * The position indexes laid-out children, not adapter items, so it must be a tile on screen;
     * the skin is read only after the second click has settled.
     */
    private Theme tap(RecyclerView grid, int position) throws Exception {
        grid.getChildAt(position).findViewById(R.id.theme_image).performClick();
        Host.settle();
        grid.getChildAt(position).findViewById(R.id.theme_image).performClick();
        Host.settle();
        return (Theme) ThemeManager.getInstance().getCurrentSkin();
    }

    @Test
    public void pickBundledTheme() throws Exception {
        RecyclerView grid = open(tmp.newFolder("served"));
        assertEquals(4, grid.getAdapter().getItemCount());
        // Tile 2 of the bundled list maps to the asset bg_002.webp; loadColorTheme giving back the
        // same path shows the pick was stored, not only applied.
        assertEquals("skin/res/bg_002.webp", tap(grid, 2).getPicturePath());
        CustomColorThemeFactory factory = (CustomColorThemeFactory) ThemeManager.getInstance().getSkinFactory();
        assertEquals("skin/res/bg_002.webp", ((Theme) factory.loadColorTheme()).getPicturePath());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickRepaintsTheOpenHomeScreensBackground() throws Exception {
        Activity home = Host.launch();
        int before = backgroundPixel(home);
        tap(open(tmp.newFolder("served")), 2);
        assertNotEquals(before, backgroundPixel(home));
    }

    /** A pixel of the home screen's empty lower part, drawn at 1080x1920. */
    private static int backgroundPixel(Activity activity) {
        View root = activity.getWindow().getDecorView();
        PlayTest.layout(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap.getPixel(540, 1500);
    }

    @Test
    public void newerServedListReplacesTheBundledOne() throws Exception {
        File served = tmp.newFolder("served");
        // The served folder holds a version file and a list with one group holding the picture
        // far.webp, copied from a bundled asset so it is a real image.
        Files.write(new File(served, "themes_list_version.json").toPath(), "{\"version\": 900}".getBytes());
        Files.write(new File(served, "themes_list.xml").toPath(), ("<themes><group name=\"Served\">"
                + "<picture name=\"far.webp\"/></group></themes>").getBytes());
        Files.copy(new File("src/main/assets/skin/res/bg_003.webp").toPath(), new File(served, "far.webp").toPath());
        RecyclerView grid = open(served);
        // The grid now holds 2 items instead of the 4 seen with an empty served folder.
        assertEquals(2, grid.getAdapter().getItemCount());
        // The picked path is a URL ending in the served file name rather than an asset path.
        assertEquals("https://cdn.example/m9g/far.webp", tap(grid, 1).getPicturePath());
    }
}
