/*
 * Exercises each settings panel of ActivitySetting through its rows: clicking a row, picking a row
 * in the list dialog it opens, and then reading back the stored value in AppSettings, the player
 * state or the intent that was started. open() must run first, because it creates the one-song
 * library and the activity that every helper reads through the field a. Each click and each pick
 * is followed by Host.settle(). started() takes the next intent from a queue of started intents,
 * so every call consumes one intent in the order the clicks started them.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.prisario.music.activity.ActivityDuplicatedFinder;
import com.prisario.music.activity.ActivityFaq;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.view.PreferenceItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import helper.AppSettings;
import host.Host;
import media.music.musicplayer.R;
import app.ui.common.MainTabHelper;
import player.control.AudioController;
import player.control.PlayTest;
import theme.ThemeManager;
import host.update.UpdateServer;
import com.prisario.music.service.MusicPlayService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import java.util.Locale;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsPanelsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by open() or, in the keep-alive test, by hand; row, click and started all read it.
     */
    private ActivitySetting a;

    /**
     * One short WAV file is enough, because these tests only need the settings screen and not
     * playback of particular songs.
     */
    private void open() throws Exception {
        Host.wav(tmp.getRoot(), "One.wav", 2000);
        Host.install(tmp.getRoot());
        a = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        Host.settle();
    }

    private PreferenceItemView row(int id) {
        return a.findViewById(id);
    }

    private void click(int id) throws Exception {
        a.findViewById(id).performClick();
        Host.settle();
    }

    /** Picks a row of the list dialog the last click opened. */
    private void pick(int position) throws Exception {
        // Only the most recent dialog is searched, so pick must come straight after the click that
        // opened the list.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // A null view is passed and the position doubles as the item id, which is enough for the
        // list's item-click listener to pick that row.
        list.performItemClick(null, position, position);
        Host.settle();
    }

    /**
     * Returns null once every started intent has been taken.
     */
    private Intent started() {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void mainPanel() throws Exception {
        open();
        // Turning shake on also reveals the row for its shake level.
        click(R.id.preference_shake_change_music);
        assertTrue(AppSettings.getInstance().isShakeChangeMusic());
        assertEquals(View.VISIBLE, row(R.id.preference_shake_level).getVisibility());
        // Swipe starts selected because its stored default is true, and one click stores false.
        assertTrue(row(R.id.preference_swipe_change_songs).isSelected());
        click(R.id.preference_swipe_change_songs);
        assertFalse(AppSettings.getInstance().getBoolean("swipe_change_songs", true));
        click(R.id.preference_show_forward_backward);
        click(R.id.preference_time_forward_backward);
        pick(0);
        // The 15 passed in is only the fallback if nothing is stored, so reading 5 shows that
        // picking row 0 stored 5.
        assertEquals(5, AppSettings.getInstance().getInt("time_forward_backward", 15));
        click(R.id.preference_queue_for_searching);
        pick(1);
        assertEquals(1, AppSettings.getInstance().getQueueForSearching());
        // The Bluetooth permissions are granted beforehand, so the click turns the option on at
        // once; the bluetoothPermission test covers the path where they are not granted.
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(MainPreferencePanel.BLUETOOTH_PERMISSIONS);
        click(R.id.preference_bluetooth_auto_start);
        assertTrue(AppSettings.getInstance().getBoolean("bluetooth_auto_start", false));
        click(R.id.preference_find_duplicate);
        assertEquals(ActivityDuplicatedFinder.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void libraryPanel() throws Exception {
        open();
        boolean dark = ThemeManager.getInstance().getCurrentSkin().isDarkMode();
        click(R.id.preference_dark_mode);
        assertEquals(!dark, ThemeManager.getInstance().getCurrentSkin().isDarkMode());
        // The row's selected state must follow the skin's dark mode in both directions.
        assertEquals(!dark, row(R.id.preference_dark_mode).isSelected());
        click(R.id.preference_stop_ads);
        // Stop-ads opens a market: URI instead of a screen of this app.
        assertEquals("market", started().getData().getScheme());
        click(R.id.preference_faq);
        assertEquals(ActivityFaq.class.getName(), started().getComponent().getClassName());

        // The tab order dialog: Tracks dragged below the next two tabs in one drag, then saved
        click(R.id.preference_library_order);
        android.app.Dialog tabs = ShadowDialog.getLatestDialog();
        PlayTest.layout(tabs.getWindow().getDecorView());
        PlayTest.drag(tabs.findViewById(R.id.tab_manager_recycler), "TRACKS", "ARTISTS", "ALBUMS");
        tabs.findViewById(R.id.dialog_button_ok).performClick();
        StringBuilder ids = new StringBuilder();
        // The saved order is read back as a string of tab ids: after TRACKS (0) is dragged below
        // ARTISTS (1) and ALBUMS (2), the order is 1, 2, 0, and GENRES (3) stays last.
        for (Object tab : MainTabHelper.loadTabList()) {
            ids.append(((MainTabHelper.TabChild) tab).tabId);
        }
        assertEquals("1203", ids.toString());
    }

    @Test
    public void playbackPanels() throws Exception {
        open();
        click(R.id.preference_cross_fade);
        assertTrue(AudioController.getInstance().getPlayerInfo().isCrossFade());
        assertEquals(View.VISIBLE, a.findViewById(R.id.preference_fade_seek_layout).getVisibility());
        SeekBar bar = a.findViewById(R.id.preference_fade_seek_bar);
        // The listener is called directly, as a user drag would call it, and progress 2 is
        // expected to give a fade duration of 3000.
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2, true);
        assertEquals(3000, AudioController.getInstance().getPlayerInfo().getFadeDuration());
        click(R.id.preference_gapless_playback);
        // Gapless playback turns cross-fade off, so the two options are not on together.
        assertFalse(AudioController.getInstance().getPlayerInfo().isCrossFade());
        click(R.id.preference_replay_gain_mode);
        pick(2);
        assertEquals(2, AppSettings.getInstance().getInt("replay_gain_mode", 0));
        click(R.id.preference_show_directory);
        assertFalse(AppSettings.getInstance().getBoolean("show_directory", true));
        click(R.id.preference_playlist_add_position);
        pick(1);
        assertEquals(1, AppSettings.getInstance().getAddPosition());
        click(R.id.preference_lock_background);
        pick(0);
        // The 1 passed in is only the fallback, so reading 0 shows that row 0 was stored.
        assertEquals(0, AppSettings.getInstance().getInt("lock_background", 1));
    }

    @Test
    public void notificationPanel() throws Exception {
        open();
        MusicPlayService service = Robolectric.buildService(MusicPlayService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        click(R.id.preference_use_color_notification);
        // Robolectric records the service start instead of running it, so the recorded intent is
        // fed by hand to a service created beforehand.
        Intent action = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(MusicPlayService.ACTION_NOTIFICATION_STYLE, action.getAction());
        service.onStartCommand(action, 0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = Shadows.shadowOf(manager).getAllNotifications().get(0);
        // After the style action the first notification posted is expected to be marked colorized.
        assertTrue(n.extras.getBoolean(Notification.EXTRA_COLORIZED));
    }

    @Test
    @Config(qualifiers = "fr")
    public void aboutPanel() throws Exception {
        // The test runs under a French locale, so the last step can show that "use English"
        // changes the app's locale to en.
        open();
        click(R.id.preference_hide_update_reminder);
        assertTrue(AppSettings.getInstance().getBoolean("hide_update_reminder", false));
        // A server offering a higher version code leads to an update dialog whose positive button
        // opens the link from the server; try-with-resources closes the server afterwards.
        try (UpdateServer server = new UpdateServer(999, "9.9", "http://127.0.0.1/new")) {
            AppSettings.getInstance().putString("update_server_url", server.getUrl());
            click(R.id.preference_check_update);
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
            assertEquals("http://127.0.0.1/new", started().getDataString());
        }
        // When the server's version equals the manifest's own version, the update check only shows
        // the "latest" toast, and no dialog appears.
        try (UpdateServer server = new UpdateServer(813, "8.1.3", null)) { // the manifest's own version
            AppSettings.getInstance().putString("update_server_url", server.getUrl());
            click(R.id.preference_check_update);
            assertEquals(a.getString(R.string.update_latest), ShadowToast.getTextOfLatestToast());
        }
        click(R.id.preference_share);
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        click(R.id.preference_use_english);
        assertEquals("en", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void bluetoothPermission() throws Exception {
        open();
        click(R.id.preference_bluetooth_auto_start);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Without the permissions, the click first shows an explanation dialog, and its positive
        // button requests them with request code 11.
        assertEquals(11, Shadows.shadowOf(a).getLastRequestedPermission().requestCode);
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(MainPreferencePanel.BLUETOOTH_PERMISSIONS);
        // The grant is fed back as the activity's permission result, where 0 is
        // PackageManager.PERMISSION_GRANTED, and only then are the row and the setting turned on.
        a.onRequestPermissionsResult(11, MainPreferencePanel.BLUETOOTH_PERMISSIONS, new int[]{0});
        Host.settle();
        assertTrue(row(R.id.preference_bluetooth_auto_start).isSelected());
        assertTrue(AppSettings.getInstance().getBoolean("bluetooth_auto_start", false));
    }

    @Test
    public void keepAliveGrantedOnTheSystemScreenIsConfirmedOnReturn() throws Exception {
        Host.wav(tmp.getRoot(), "One.wav", 2000);
        Host.install(tmp.getRoot());
        // The controller is kept so that the screen can be paused and resumed, which is when the
        // grant made on the system screen is checked.
        ActivityController<ActivitySetting> screen = Robolectric.buildActivity(ActivitySetting.class).setup();
        a = screen.get();
        Host.settle();
        click(R.id.preference_keep_alive_background);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Shadows.shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        Shadows.shadowOf((PowerManager) a.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(a.getPackageName(), true);
        screen.pause().resume();
        Host.settle();
        assertEquals(a.getString(R.string.succeed), ShadowToast.getTextOfLatestToast());
        // Once the app ignores battery optimizations, the keep-alive row is hidden and success is
        // shown as a toast.
        assertEquals(View.GONE, row(R.id.preference_keep_alive_background).getVisibility());
    }
}
