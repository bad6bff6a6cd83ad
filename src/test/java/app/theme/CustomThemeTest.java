/*
 * Tests custom themes made from a picture, first on the theme screen and then in the theme editor.
 * The picture flow is handled by pickAndCrop: it answers the chooser with a generated PNG and then
 * runs the crop activity, whose result it forwards, because Robolectric runs neither screen on its
 * own. ThemeManager holds the current skin and the CustomColorThemeFactory holds the saved themes;
 * the tests compare these two after each save, delete or restore.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.crop.ImageCropper;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityThemeEdit;
import com.prisario.music.view.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import host.Host;
import media.music.musicplayer.R;
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class CustomThemeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Robolectric lays out nothing by itself, so the decor view is measured and laid out at
     * 1080x1920 to give the RecyclerView children that can be clicked.
     */
    private RecyclerView grid(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // The theme list is taken to be the first child of the ViewPager.
        return (RecyclerView) ((ViewPager) a.findViewById(R.id.view_pager)).getChildAt(0);
    }

    /** Answers the picker the activity started with a picture, and its cropper with the crop. */
    private void pickAndCrop(Activity a) throws Exception {
        // An 800x600 PNG written with ImageIO is enough for the picker and the cropper to decode.
        File picture = File.createTempFile("photo", ".png", tmp.getRoot());
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", picture);
        ShadowActivity shadow = Shadows.shadowOf(a);
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // The chooser is answered with a file Uri, and the crop intent can only be taken once this
        // result has been handled.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Host.settle();
        Intent crop = shadow.getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(ImageCropper.CropActivity.class, crop).setup().get();
        ShadowActivity shadowCrop = Shadows.shadowOf(cropper);
        // The crop activity finishes in setup, and its result code and data are passed back to the
        // activity that asked for the crop.
        shadow.receiveResult(crop, shadowCrop.getResultCode(), shadowCrop.getResultIntent());
        Host.settle();
    }

    @Test
    public void customThemeIsMadeFromAPictureAndDeleted() throws Exception {
        Host.install(tmp.newFolder("music"));
        ActivityTheme a = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        Host.settle();
        RecyclerView grid = grid(a);
        // Item 0 of the theme grid starts the picture flow.
        grid.getChildAt(0).performClick();
        pickAndCrop(a);

        Theme current = (Theme) ThemeManager.getInstance().getCurrentSkin();
        // After the crop, the current skin is expected to use a picture (type 1) stored as a file,
        // and the same path is expected on the first saved theme.
        assertEquals(1, current.getPictureType());
        assertTrue(new File(current.getPicturePath()).exists());
        CustomColorThemeFactory factory = (CustomColorThemeFactory) ThemeManager.getInstance().getSkinFactory();
        assertEquals(current.getPicturePath(), ((Theme) factory.getSavedThemes().get(0)).getPicturePath());

        // The grid is fetched and laid out again because the saved theme adds an item; its last
        // item is taken to be the new theme.
        grid = grid(a);
        int last = grid.getAdapter().getItemCount() - 1;
        grid.getChildAt(last).findViewById(R.id.theme_image).performLongClick();
        Host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.skin_delete).performClick();
        Host.settle();
        assertTrue(factory.getSavedThemes().isEmpty());
        // Deleting the theme that is in use makes the current skin fall back to the default
        // picture.
        assertEquals(Theme.DEFAULT_PICTURE, ((Theme) ThemeManager.getInstance().getCurrentSkin()).getPicturePath());
    }

    /** Opens the editor from the theme screen, moves the mask bar one step and changes the picture. */
    private Activity editPictureAndMask(ActivityTheme themes) throws Exception {
        themes.findViewById(R.id.theme_edit).performClick();
        Activity edit = Robolectric.buildActivity(ActivityThemeEdit.class,
                Shadows.shadowOf(themes).getNextStartedActivity()).setup().get();
        Host.settle();
        SeekBar alpha = edit.findViewById(R.id.image_edit_alpha);
        // The mask bar starts at 0x33 (51).
        assertEquals(0x33, alpha.getProgress());
        // A key press moves the bar by its key step instead of setting a value directly.
        alpha.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        edit.findViewById(R.id.image_edit_change_picture).performClick();
        pickAndCrop(edit);
        return edit;
    }

    @Test
    public void themeEditRestoresDefaultsOrSavesTheEditedCopy() throws Exception {
        Host.install(tmp.newFolder("music"));
        ActivityTheme themes = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        Host.settle();
        Theme source = (Theme) ThemeManager.getInstance().getCurrentSkin();
        CustomColorThemeFactory factory = (CustomColorThemeFactory) ThemeManager.getInstance().getSkinFactory();

        // Restored to the source, a save has nothing to store.
        Activity edit = editPictureAndMask(themes);
        // Restore puts back the source values, so the bar is at 0x33 again.
        edit.findViewById(R.id.crop_image_restore).performClick();
        Host.settle();
        assertEquals(0x33, ((SeekBar) edit.findViewById(R.id.image_edit_alpha)).getProgress());
        edit.findViewById(R.id.crop_image_save).performClick();
        Host.settle();
        assertTrue(edit.isFinishing());
        // A save after restore finishes the editor, but stores no theme and keeps the same source
        // skin current.
        assertTrue(factory.getSavedThemes().isEmpty());
        assertEquals(source, ThemeManager.getInstance().getCurrentSkin());

        edit = editPictureAndMask(themes);
        edit.findViewById(R.id.crop_image_save).performClick();
        Host.settle();
        Theme saved = (Theme) ThemeManager.getInstance().getCurrentSkin();
        assertEquals(1, saved.getPictureType());
        // The top byte of the tint is its alpha, and one key step is expected to give 0x33 + 13,
        // that is 51 + 13 = 64.
        assertEquals(0x33 + 13, saved.getTintColor() >>> 24);
        assertEquals(saved.getPicturePath(), ((Theme) factory.getSavedThemes().get(0)).getPicturePath());
        // The saved copy has its own picture, and the source theme keeps the default.
        assertEquals(Theme.DEFAULT_PICTURE, source.getPicturePath());
    }
}
