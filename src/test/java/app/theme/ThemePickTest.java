package app.theme;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.activity.ActivityTheme;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import host.Host;
import host.skin.SkinServer;
import media.music.musicplayer.R;
import settings.SettingsManager;
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class ThemePickTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Opens the theme screen with the skin server serving the folder; returns the "All" grid. */
    private RecyclerView open(File served) throws Exception {
        Host.install(tmp.newFolder("music"));
        SettingsManager.getInstance().setServerUrl(new SkinServer(served).getUrl());
        ActivityTheme a = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        Host.settle();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return (RecyclerView) ((ViewPager) a.findViewById(R.id.view_pager)).getChildAt(0);
    }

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
        assertEquals("skin/res/bg_002.webp", tap(grid, 2).getPicturePath());
        CustomColorThemeFactory factory = (CustomColorThemeFactory) ThemeManager.getInstance().getSkinFactory();
        assertEquals("skin/res/bg_002.webp", ((Theme) factory.loadColorTheme()).getPicturePath());
    }

    @Test
    public void newerServedListReplacesTheBundledOne() throws Exception {
        File served = tmp.newFolder("served");
        Files.write(new File(served, "themes_list_version.json").toPath(), "{\"version\": 900}".getBytes());
        Files.write(new File(served, "themes_list.xml").toPath(), ("<themes><group name=\"Served\">"
                + "<picture name=\"far.webp\"/></group></themes>").getBytes());
        Files.copy(new File("src/main/assets/skin/res/bg_003.webp").toPath(), new File(served, "far.webp").toPath());
        RecyclerView grid = open(served);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("https://cdn.example/m9g/far.webp", tap(grid, 1).getPicturePath());
    }
}
