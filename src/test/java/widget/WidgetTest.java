/*
 * Drives the app's home-screen widgets through Robolectric's ShadowAppWidgetManager. setUp writes
 * two WAV files to a temporary folder and installs them through Host. bind registers a provider,
 * binds an id to it and sends that widget its first update. The tests cover pinning a widget from
 * the picker activity, saving a configured style, background and opacity, the song and buttons the
 * widgets show during playback, and the play-mode button. After each action a test calls
 * Host.settle before it reads any result.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.ActivityWidgetConfig;
import com.prisario.music.model.player.widget.WidgetProvider4x1;
import com.prisario.music.model.player.widget.WidgetProvider4x2;
import com.prisario.music.model.player.widget.WidgetProviderList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import media.music.musicplayer.R;
import player.control.AudioController;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
        Host.wav(tmp.getRoot(), "Alpha.wav", 60000);
        Host.wav(tmp.getRoot(), "Beta.wav", 60000);
        // Both files are written before install, and the list widget's queue count of 2 relies on
        // exactly these two files.
        Host.install(tmp.getRoot());
    }

    /** Binds a widget of the provider as a launcher would and sends it the first update. */
    private int bind(Class<?> provider) throws Exception {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        widgets.addInstalledProvider(info);
        // The id comes from the length of the class name. WidgetProvider4x1 (17 characters) gets
        // 57 and WidgetProviderList (18 characters) gets 58, so two providers with names of equal
        // length would get the same id.
        int id = 40 + provider.getSimpleName().length();
        widgets.bindAppWidgetId(id, info.provider);
        // setComponent delivers the update to this provider only, and the ids extra names the
        // single id just bound.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        Host.settle();
        return id;
    }

    private static View row(RecyclerView list, int index) {
        // The list must be measured and laid out before it has child views. The index counts the
        // children shown, not adapter positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(index);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedWidgetIsPinned() throws Exception {
        // Lets the shadow accept the pin request that the tapped row makes.
        widgets.setRequestPinAppWidgetSupported(true);
        Activity activity = Robolectric.buildActivity(ActivityWidget.class).setup().get();
        Host.settle();
        // The second row is the one expected to pin a WidgetProvider4x1.
        row(activity.findViewById(R.id.recycler_view), 1).performClick();
        Host.settle();
        assertEquals(1, AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, WidgetProvider4x1.class)).length);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.widget_added)));
    }

    @Test
    public void configuredStyleBackgroundAndOpacityAreSavedAndShown() throws Exception {
        int id = bind(WidgetProvider4x1.class);
        // The configuration activity learns which widget it edits from EXTRA_APPWIDGET_ID.
        ActivityController<ActivityWidgetConfig> controller = Robolectric.buildActivity(ActivityWidgetConfig.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
        Activity activity = controller.get();
        Host.settle();
        // The second style row gives the style id "4*1_dark", and the third background row gives
        // the background at index 2.
        row(activity.findViewById(R.id.widget_style_recycler), 1).performClick();
        row(activity.findViewById(R.id.widget_theme_recycler), 2).performClick();
        View seek = activity.findViewById(R.id.widget_opacity_seek);
        // One DPAD_LEFT press moves the seek bar down a single step. The saved alpha of 0.99 shows
        // one step is 0.01.
        seek.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        activity.findViewById(R.id.widget_save).performClick();
        Host.settle();

        // A widget configuration activity must finish with RESULT_OK for the launcher to keep the
        // widget.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        WidgetStyle style = AudioController.getInstance().getWidgetManager().getWidgetItem("4*1").getStyle();
        assertEquals("4*1_dark", style.getId());
        assertEquals(WidgetHelper.getWidgetBackgrounds(true, true).get(2), style.getBackground());
        assertEquals(0.99f, style.getBackground().getAlpha(), 0.001f);
        ImageView background = widgets.getViewFor(id).findViewById(R.id.widget_background_image);
        // 0.99 × 255 = 252.45, which becomes an image alpha of 252.
        assertEquals(252, background.getImageAlpha());
    }

    @Test
    public void widgetsShowTheSongAndTheirButtonsAct() throws Exception {
        // With views rebuilt on every update, an old view reference goes stale. That is why
        // getViewFor is called again after each action below.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int small = bind(WidgetProvider4x1.class);
        int list = bind(WidgetProviderList.class);
        AudioController.getInstance().play();
        Host.settle();
        View view = widgets.getViewFor(small);
        String first = text(view, R.id.widget_title);
        ViewFlipper flipper = view.findViewById(R.id.widget_flipper_play_pause);
        // The flipper shows child 1 while playing and child 0 once paused, as checked after the
        // pause tap.
        assertEquals(1, flipper.getDisplayedChild());
        // The list widget's queue holds the two installed files.
        assertEquals(2, ((ListView) widgets.getViewFor(list).findViewById(R.id.widget_queue)).getAdapter().getCount());

        view.findViewById(R.id.widget_next).performClick();
        Host.settle();
        view = widgets.getViewFor(small);
        assertFalse(first.equals(text(view, R.id.widget_title)));
        // The small widget and the list widget must show the same title after skipping.
        assertEquals(text(view, R.id.widget_title), text(widgets.getViewFor(list), R.id.widget_title));

        view.findViewById(R.id.widget_pause).performClick();
        Host.settle();
        assertFalse(AudioController.getInstance().isPlaying());
        assertEquals(0, ((ViewFlipper) widgets.getViewFor(small).findViewById(R.id.widget_flipper_play_pause)).getDisplayedChild());

        widgets.getViewFor(small).findViewById(R.id.widget_background_image).performClick();
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        // String.valueOf(started) is the failure message, so a failure prints the intent, or null
        // if no activity started.
        assertTrue(String.valueOf(started), started != null && started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void modeButtonCyclesThePlayModeAndShowsIt() throws Exception {
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int large = bind(WidgetProvider4x2.class);
        widgets.getViewFor(large).findViewById(R.id.widget_mode).performClick();
        Host.settle();
        assertEquals(0, AudioController.getInstance().getAudioMode().getMode());
        ImageView mode = widgets.getViewFor(large).findViewById(R.id.widget_mode);
        // After one tap the mode reads 0, and the button's drawable, traced back through
        // getCreatedFromResId, is the repeat-one icon.
        assertEquals(R.drawable.c_mode_repeat_one, Shadows.shadowOf(mode.getDrawable()).getCreatedFromResId());
    }
}
