/*
 * Builds the side-drawer menu of the main screen. onViewReady binds the rows and applies the
 * current skin. It fills in the initial play mode, sleep timer, gift count, hidden-folder setting
 * and equalizer label, and registers with the sleep timer, gift manager, drawer and event hub.
 * Each of those sources then calls back into this fragment to refresh one label, and onDestroyView
 * removes all four registrations. Row clicks launch screens, cycle the play mode or exit the app,
 * and some of them go through ActivityLauncher callbacks.
 */
package app.fragment;

import org.greenrobot.eventbus.Subscribe;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.dialog.menu.MusicBaseFragment;

import effect.EffectEvent;

import com.prisario.appwall.AppWallSidebarAnimLayout;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.view.MaskImageView;
import com.lb.library.AndroidUtil;

import event.ShowHiddenFoldersEvent;

import media.music.musicplayer.R;

import theme.ThemeManager;
import theme.ThemeSkin;

import app.theme.Theme;

import util.DensityUtils;
import util.ScreenUtils;
import util.ViewUtils;

import gift.GiftManager;

import task.ExitAppTask;

import helper.ActivityLauncher;
import helper.AppSettings;
import helper.SkinUtil;

import bus.EventHub;

import player.control.AudioController;
import player.control.MusicUtil;
import player.control.SleepTimer;

import notifier.DataNotifier;

import equalizer.EqualizerManager;
import equalizer.EqualizerPreset;
import equalizer.EqualizerPreset.ChangeEvent;

import playmode.PlayModeUtil;
import playmode.PlayQueueState;

public class SidebarFragment extends app.dialog.menu.MusicBaseFragment implements View.OnClickListener, SleepTimer.Listener, DataNotifier.Listener, DrawerLayout.DrawerListener {

    private ImageView modelImage;
    private TextView modelText;
    private TextView equalizerText;
    private TextView sleepTimeText;
    private TextView giftCountText;
    private DrawerLayout drawerLayout;
    private AppWallSidebarAnimLayout giftAnimLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        giftAnimLayout = view.findViewById(R.id.slidingmenu_gift_anim);

        equalizerText = view.findViewById(R.id.slidingmenu_equalizer_text);
        sleepTimeText = view.findViewById(R.id.slidingmenu_sleep_time);
        modelImage = view.findViewById(R.id.slidingmenu_model_image);
        modelText = view.findViewById(R.id.slidingmenu_model_text);

        view.findViewById(R.id.slidingmenu_widget).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_equalizer).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_skin).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_scan).setOnClickListener(this);

        view.findViewById(R.id.slidingmenu_sleep).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_model).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_drive_mode).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_hidden_folders).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_quit).setOnClickListener(this);
        // The app icon row is 40dp tall and pushed down by the status bar height so it sits below
        // the bar, with 16dp side margins.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, DensityUtils.dpToPx(activity, 40));
        layoutParams.topMargin = ScreenUtils.getStatusBarHeight(activity);
        layoutParams.rightMargin = layoutParams.leftMargin = DensityUtils.dpToPx(activity, 16);
        layoutParams.gravity = Gravity.CENTER;
        view.findViewById(R.id.slidingmenu_icon).setLayoutParams(layoutParams);

        giftCountText = view.findViewById(R.id.slidingmenu_gift_count);
        // These refreshes run after the findViewById calls above, since applyThemeSkin,
        // onPlaylistChanged and onSleepTimerChanged write to the views just bound.
        applyThemeSkin(ThemeManager.getInstance().getSkin());
        onPlaylistChanged();
        SleepTimer.getInstance().addListener(this);
        // The label is filled right away from the timer's current state and remaining time,
        // instead of waiting for the next callback.
        onSleepTimerChanged(SleepTimer.getInstance().getState(), SleepTimer.getInstance().getRemainingTime());
        view.findViewById(R.id.slidingmenu_gift).setOnClickListener(this);
        onDataChanged();
        GiftManager.getInstance().addListener(this);

        // The cast requires the host to be MainActivity. The drawer listener lets onDrawerOpened
        // replay the gift animation each time the drawer opens.
        drawerLayout = ((MainActivity) activity).getDrawerLayout();
        drawerLayout.addDrawerListener(this);
        // The stored setting, true when never saved, is pushed through onEventReceived, so startup
        // and later ShowHiddenFoldersEvent broadcasts share one path for showing or hiding the
        // hidden-folders row.
        boolean show = AppSettings.getInstance().getBoolean("show_hidden_folders", true);
        onEventReceived(new ShowHiddenFoldersEvent(show));
        // Consuming touches on the drawer root stops them from falling through to the screen
        // behind it.
        view.setOnTouchListener((v, event) -> true);
        EventHub.getInstance().register(this);
        onEqualizerChanged(new ChangeEvent(true, false, false, true));
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        // Each matched tag returns true right after styling its view; any unmatched tag goes to
        // super.applyTheme.
        if ("blurBackground".equals(tag)) {
            ViewUtils.setBlurBackground(view, ((Theme) skin).getBlurBackground());
            return true;
        }
        if ("bannerImage".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skin.isDarkMode() ? 0x66000000 : -1));
            return true;
        }
        if ("bannerImageBackground".equals(tag)) {
            ((MaskImageView) view).setMaskColor(skin.isDarkMode() ? 0x33000000 : 0x4d000000);
            ImageViewCompat.setImageTintList((MaskImageView) view, skin.isDarkMode() ? ColorStateList.valueOf(0x1a000000) : null);
            return true;
        }
        if ("scrollContent".equals(tag)) {
            view.setBackgroundColor(skin.isDarkMode() ? 0 : 0x1a000000);
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }

    @Override
    public void onSleepTimerChanged(int state, long milliss) {
        // state 0: counting down, 1: finished, 2: cancelled
        switch (state) {
            // Counting down shows the remaining milliseconds as formatted time. A state outside 0
            // to 2 matches no case and leaves the text untouched.
            case 0:
                sleepTimeText.setText(MusicUtil.formatTime(milliss));
                break;
            // When the timer has finished, the text depends on the configured end action: action 0
            // shows the stop message and any other value shows the exit message.
            case 1:
                if (AppSettings.getInstance().getSleepTimerAction() == 0) {
                    sleepTimeText.setText(R.string.sleep_end_stop);
                } else {
                    sleepTimeText.setText(R.string.sleep_end_exit);
                }
                break;
            case 2:
                sleepTimeText.setText("");
                break;
        }
    }

    @Override
    public void applyThemeSkin(ThemeSkin skin) {
        super.applyThemeSkin(skin);
        // The guard is there because this override may run while rootView is null; the base call
        // above still runs in that case.
        if (rootView != null) {
            SkinUtil.setBackgroundColor(rootView.findViewById(R.id.main_more_content), skin.isDarkMode() ? 0 : 0x1a000000);
        }
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof ShowHiddenFoldersEvent) {
            // The row can only be toggled once the view exists, and the event returns here so it
            // never reaches the equalizer branch.
            if (rootView != null)
                ViewUtils.setHidden(rootView.findViewById(R.id.slidingmenu_hidden_folders), !((ShowHiddenFoldersEvent) event).isShow());
            return;
        }
        if (event instanceof EffectEvent) {
            // Any EffectEvent refreshes the equalizer label through the same path used at startup.
            onEqualizerChanged(new ChangeEvent(true, false, false, true));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.slidingmenu_gift) {
            GiftManager.getInstance().openGift(activity);
        } else if (id == R.id.slidingmenu_widget) {
            AndroidUtil.start(activity, ActivityWidget.class);
        } else if (id == R.id.slidingmenu_equalizer) {
            AndroidUtil.start(activity, ActivityEqualizer.class);
        } else if (id == R.id.slidingmenu_skin) {
            // The theme and hidden-folder screens open only from the launchAfterAd callback, while
            // the other rows start their screens directly.
            ActivityLauncher.launchAfterAd(activity, true, () -> AndroidUtil.start(activity, ActivityTheme.class));
        } else if (id == R.id.slidingmenu_scan) {
            ScanMusicActivity.start(activity, true);
        } else if (id == R.id.slidingmenu_sleep) {
            AndroidUtil.start(activity, ActivitySleep.class);
        } else if (id == R.id.slidingmenu_setting) {
            AndroidUtil.start(activity, ActivitySetting.class);
        } else if (id == R.id.slidingmenu_model) {
            // The next play mode comes from PlayModeUtil and is handed to the controller; this
            // method does not update the mode label itself.
            AudioController.getInstance().setAudioMode(PlayModeUtil.getNextMode());
        } else if (id == R.id.slidingmenu_drive_mode) {
            ActivityDriveMode.launch(activity);
        } else if (id == R.id.slidingmenu_hidden_folders) {
            ActivityLauncher.launchAfterAd(activity, true, () -> ActivityHiddenFolders.start(activity));
        } else if (id == R.id.slidingmenu_quit) {
            // Quitting runs ExitAppTask only from the callback of runAfterConfirm.
            ActivityLauncher.runAfterConfirm(activity, () -> new ExitAppTask().execute());
        }
    }

    @Override
    public void onDataChanged() {
        if (giftCountText != null) {
            int msCount = GiftManager.getInstance().getGiftCount();
            // A zero count hides the badge; otherwise the badge shows the number, so a count of 3
            // gives "3". The null check covers calls made before giftCountText is bound.
            ViewUtils.setGone(giftCountText, msCount == 0);
            giftCountText.setText(String.valueOf(msCount));
        }
    }

    @Override
    public void onDestroyView() {
        // This removes exactly the four registrations made in onViewReady, before the base
        // teardown, so none of them calls back into views that are going away.
        EventHub.getInstance().unregister(this);
        drawerLayout.removeDrawerListener(this);
        GiftManager.getInstance().removeListener(this);
        SleepTimer.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (this.giftAnimLayout != null) {
            this.giftAnimLayout.playAnimation();
        }
    }

    /**
     * Delivered through EventHub, which onViewReady registers this fragment with.
     */
    @Subscribe
    public void onEqualizerChanged(ChangeEvent event) {
        // Events that change neither the preset nor the bands are ignored. Otherwise the label
        // shows the selected preset's name, or is cleared when none is selected.
        if (!event.isPresetChanged() && !event.isBandChanged()) return;
        if (EqualizerManager.getInstance().hasSelected()) {
            EqualizerPreset equalizerPreset = EqualizerManager.getInstance().getSelected();
            equalizerText.setText(equalizerPreset.getItem().getName(activity));
        } else {
            equalizerText.setText("");
        }
    }

    @Override
    public void onPlaylistChanged() {
        super.onPlaylistChanged();
        // The play-mode icon and text are both taken from the controller's current mode, after the
        // base implementation has run.
        PlayQueueState mode = AudioController.getInstance().getAudioMode();
        modelImage.setImageResource(PlayModeUtil.getIcon(mode));
        modelText.setText(PlayModeUtil.getText(null, mode));
    }
}
