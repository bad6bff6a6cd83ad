/*
 * Checks three parts of the theme engine: which theme the factory picks from its saved type, how
 * registered views are repainted when the skin changes, and the state tint given to a view tagged
 * "selectBox".
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.skin.BaseThemeFactory;
import host.Host;
import theme.ThemeManager;
import theme.ThemeSkin;

@RunWith(RobolectricTestRunner.class)
public class ThemeEngineTest {

    @Test
    public void factory_choosesTheThemeByItsSavedType() throws Exception {
        CustomColorThemeFactory factory = new CustomColorThemeFactory();
        // A new factory starts on a theme of type 2 that is not a night theme.
        assertEquals(2, factory.getCurrentTheme().getType());
        assertFalse(factory.getCurrentTheme() instanceof NightColorTheme);
        factory.setNightMode(true);
        Host.settle();
        assertTrue(factory.getCurrentTheme() instanceof NightColorTheme);
        // A second factory reads the saved state, which after night mode is type 99 with
        // isNightMode true.
        ThemeSkin night = new CustomColorThemeFactory().getCurrentTheme();
        assertEquals(99, night.getType());
        assertTrue(night.isNightMode());
    }

    @Test
    public void registeredView_repaintedOnSkinChange_notAfterRemoval() {
        BaseThemeFactory factory = ThemeManager.getInstance().getFactory();
        ThemeSkin before = factory.getCurrentTheme();
        View view = new View(RuntimeEnvironment.getApplication());
        view.setTag("titleColor");
        List<Integer> painted = new ArrayList<>();
        // The painter is expected to run once on registering with the current skin and once on the
        // red skin; after unregister the view gets no more paints, so the list ends with exactly
        // those two colours.
        ThemeManager.getInstance().register(view, (skin, key, v) -> painted.add(skin.getThemeColor()));
        Theme red = new Theme();
        red.setThemeColor(0xffff0000);
        factory.applyTheme(red, false, true);
        ThemeManager.getInstance().unregister(view);
        factory.applyTheme(before, false, true);
        assertEquals(List.of(before.getThemeColor(), 0xffff0000), painted);
    }

    @Test
    public void selectBox_tintedWithTheSkinsColoursForItsStates() {
        Theme skin = new Theme();
        skin.setThemeColor(0xff112233);
        ImageView box = new ImageView(RuntimeEnvironment.getApplication());
        box.setTag("selectBox");
        ThemeManager.getInstance().applySkin(box, skin, null);
        ColorStateList tint = ImageViewCompat.getImageTintList(box);
        // The selected state takes the theme colour, and the default state takes the skin's
        // unselected colour.
        assertEquals(0xff112233, tint.getColorForState(new int[]{android.R.attr.state_selected}, 0));
        assertEquals(skin.getUnselectedColor(), tint.getColorForState(new int[0], 0));
    }
}
