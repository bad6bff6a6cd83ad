/*
 * Builds the full play screen: toolbar with title and artist, transport buttons, a seek bar with
 * time labels, and a three-page pager holding a visualizer (page 0), album info (page 1) and a
 * lyric flipper (page 2). onViewReady wires the views and then calls the same handlers that later
 * play events use, so the initial state and later updates go through one path. onMusicChanged
 * stores the current track and last path, and onPlayModeChanged moves the progress bar, time label
 * and lyric position. pagerIndex records the visible page; it decides screen-keep-on, which
 * toolbar buttons show, whether the lyric controller is active, and it is saved across recreation.
 */
package app.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.square.SquareColors;
import com.prisario.music.view.square.SquareCornerFrameLayout;
import com.prisario.music.view.viewpager.CircleIndicator;

import event.LyricStyleEvent;
import event.MusicLoadedEvent;

import java.util.ArrayList;
import java.util.List;

import lyric.LyricCallbacks;
import lyric.LyricLoader;
import lyric.LyricScrollController;
import lyric.MusicWrapper;

import media.music.musicplayer.R;

import ui.adapter.ViewPagerAdapter;

import util.ActivityStackManager;
import util.EditableUtil;
import util.PermissionUtil;
import util.ScreenUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.StateListUtils;

import ui.dialog.LyricSearchDialog;
import ui.dialog.MusicMoreDialog;
import ui.dialog.TempoDialog;
import ui.dialog.LyricSettingDialog;

import data.BackgroundExecutor;
import data.MusicDataManager;

import helper.FavouriteAnimator;
import helper.MusicSetHelper;
import helper.AppSettings;

import player.control.PlaybackParamsUtil;
import player.control.AudioController;
import player.control.MusicUtil;

import audio.PlaybackStatus;
import equalizer.EqualizerManager;

import playmode.PlayModeUtil;
import effect.EffectEvent;
import artwork.AlbumArtLoader;
import image.ActivityUtil;
import touch.FastForwardTouchListener;
import listener.SingleTapListener;
import preference.BasePreferences;
import theme.ThemeManager;

import app.dialog.menu.MusicBaseFragment;

public class PlayContentFragment extends MusicBaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ViewPager.OnPageChangeListener {
    private TextView nameView;
    private TextView artistView;
    private TextView currTimeView;
    private TextView totalTimeView;
    private ImageView modeView;
    private ImageView favouriteView;
    private ImageView playPauseView;
    private ImageView albumView;
    private ImageView tempoButton;
    private ImageView soundEffectButton;
    private ImageView lyricSearchButton;
    private ImageView lyricSettingButton;
    private SeekBar progressBar;
    /**
     * Last track passed to onMusicChanged; clicks on title, artist, favourite and lyric search act
     * on it.
     */
    private Music currentMusic;
    /**
     * Holds the last track's path, despite the name; a path change alone resets the lyric flipper.
     */
    private String lastCategory;
    /**
     * Index of the visible pager page: 0 visualizer, 1 info, 2 lyrics.
     */
    private int pagerIndex;
    private LyricScrollController lyricScrollController;
    private ViewFlipper lyricFlipper;
    private LyricView lyricView;
    private CircleIndicator indicator;

    // Square album area: the full smaller side, or 8/9 of it
    private final SquareColors.MeasureCallback albumSizer = (width, height) -> ScreenUtils.isLandscape(ActivityStackManager.getInstance().getTopActivity()) ?
            new int[] {MeasureSpec.makeMeasureSpec(Math.min(width, height), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.min(width, height), MeasureSpec.EXACTLY)} :
            new int[] {MeasureSpec.makeMeasureSpec(Math.min(width, height) * 8 / 9, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.min(width, height) * 8 / 9, MeasureSpec.EXACTLY)};

    /**
     * Picks the lyric flipper child from the loader state: states 5 and 0 show child 1, state 2
     * shows child 2, every other state shows child 3. Child 0 is shown by onMusicChanged while a
     * new track's lyrics load.
     */
    private final LyricCallbacks.LyricCallback lyricCallback = new LyricCallbacks.LyricCallback() {
        @Override
        public void onStateChanged(int state) {
            if (state == 5 || state == 0) {
                lyricFlipper.setDisplayedChild(1);
            } else if (state == 2) {
                lyricFlipper.setDisplayedChild(2);
            } else {
                lyricFlipper.setDisplayedChild(3);
            }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; programmatic setProgress calls report fromUser false and so
        // cause no seek.
        if (fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_content;
    }

    @Override
    protected void onViewReady(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Both the navigation icon and the queue menu item return true or act directly, so the
        // toolbar never falls back to default menu handling.
        toolbar.setNavigationOnClickListener(v -> handleBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_music_play);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_list_menu) {
                ActivityPlayQueue.startPlayQueue((BaseActivity) activity);
            }
            return true;
        });

        nameView = toolbar.findViewById(R.id.music_play_name);
        nameView.setOnClickListener(this);
        artistView = toolbar.findViewById(R.id.music_play_artist);
        artistView.setOnClickListener(this);

        currTimeView = view.findViewById(R.id.music_play_curr_time);
        totalTimeView = view.findViewById(R.id.music_play_total_time);

        progressBar = view.findViewById(R.id.music_play_progress);
        progressBar.setThumbColor(Color.WHITE);
        progressBar.setOnSeekBarChangeListener(this);
        playPauseView = view.findViewById(R.id.control_play_pause);

        modeView = view.findViewById(R.id.control_mode);
        favouriteView = view.findViewById(R.id.music_play_favourite);
        tempoButton = view.findViewById(R.id.music_play_tempo);
        soundEffectButton = view.findViewById(R.id.music_play_sound_effect);
        lyricSearchButton = view.findViewById(R.id.music_play_lyric_search);
        lyricSettingButton = view.findViewById(R.id.music_lyric_setting);
        tempoButton.setVisibility(View.VISIBLE);
        tempoButton.setOnClickListener(this);

        // The tempo icon tint is white, or the theme colour in the state that
        // StateListUtils.createColorStateList assigns it.
        ImageViewCompat.setImageTintList(tempoButton, StateListUtils.createColorStateList(Color.WHITE, ThemeManager.getInstance().getCurrentTheme().getThemeColor()));
        // Routes the current playback parameters through onEventReceived so the tempo button
        // starts in the right selected state; tempoButton is already assigned at this point.
        onEventReceived(PlaybackParamsUtil.getPlaybackState());

        favouriteView.setOnClickListener(this);
        soundEffectButton.setOnClickListener(this);
        modeView.setOnClickListener(this);
        playPauseView.setOnClickListener(this);
        view.findViewById(R.id.music_play_more).setOnClickListener(this);
        view.findViewById(R.id.control_equalizer).setOnClickListener(this);

        lyricSearchButton.setOnClickListener(this);
        lyricSettingButton.setOnClickListener(this);

        // Previous and next each get a touch listener built from 500 ms, a seek-by-step action and
        // a skip-track action.
        view.findViewById(R.id.control_previous).setOnTouchListener(
                new FastForwardTouchListener(500L, v -> AudioController.getInstance().seekBy(MusicUtil.getRewindStep(), false),
                        v -> AudioController.getInstance().playPrevious()));
        view.findViewById(R.id.control_next).setOnTouchListener(
                new FastForwardTouchListener(500L, v -> AudioController.getInstance().seekBy(MusicUtil.getForwardStep(), false),
                        v -> AudioController.getInstance().playNext()));

        // Separate forward and backward buttons are shown only when the setting is on; otherwise
        // both are removed from layout with GONE.
        if (AppSettings.getInstance().getBoolean("show_forward_backward", false)) {
            ImageView forward = view.findViewById(R.id.control_forward);
            forward.setImageResource(MusicUtil.getForwardIcon());
            forward.setOnTouchListener(new FastForwardTouchListener(500L, v -> AudioController.getInstance().seekBy(MusicUtil.getForwardStep(), false)));

            ImageView backward = view.findViewById(R.id.control_backward);
            backward.setImageResource(MusicUtil.getBackwardIcon());
            backward.setOnTouchListener(new FastForwardTouchListener(500L, v -> AudioController.getInstance().seekBy(MusicUtil.getRewindStep(), false)));
        } else {
            view.findViewById(R.id.control_forward).setVisibility(View.GONE);
            view.findViewById(R.id.control_backward).setVisibility(View.GONE);
        }

        // Page order in the list is the page index used everywhere else: visualizer 0, info 1,
        // lyric flipper 2.
        ViewPager viewPager = view.findViewById(R.id.music_play_pager);
        View visualizerView = layoutInflater.inflate(R.layout.fragment_music_play_visualizer, viewPager, false);
        View musicInfoView = layoutInflater.inflate(R.layout.music_play_fragment_info, viewPager, false);
        lyricFlipper = (ViewFlipper) layoutInflater.inflate(R.layout.music_play_fragment_lrc, viewPager, false);

        ArrayList<View> views = new ArrayList<>();
        views.add(visualizerView);
        views.add(musicInfoView);
        views.add(lyricFlipper);
        viewPager.setAdapter(new ViewPagerAdapter(views));

        SquareCornerFrameLayout albumParent = musicInfoView.findViewById(R.id.layout_music_play_album_parent);
        // Example of albumSizer: in landscape at 1080 by 800 the area is 800 square; in portrait
        // at 1080 by 1920 it is 1080 * 8 / 9 = 960 square.
        albumParent.setSquare(albumSizer);
        albumView = musicInfoView.findViewById(R.id.music_play_album);
        // A long press opens the save screen only when the album view holds an image; returning
        // false otherwise lets the press fall through.
        albumView.setOnLongClickListener(v -> {
            if (ActivityUtil.hasImage(albumView)) {
                Music music = AudioController.getInstance().getCurrentMusic();
                ActivityAlbumSave.startAlbumSave(activity, albumView, music);
                return true;
            }
            return false;
        });

        lyricView = lyricFlipper.findViewById(R.id.music_play_lrc);
        lyricFlipper.findViewById(R.id.music_play_lrc_search).setOnClickListener(v -> {
            // The id -1 track is treated as an empty list and shows a toast instead of the search
            // dialog.
            if (currentMusic.getId() == -1) {
                ToastUtil.show(activity, R.string.list_is_empty);
            } else if (PermissionUtil.isAllowed()) {
                LyricSearchDialog.newInstance(currentMusic).show(((BaseActivity) activity).getActivityFragmentManager(), null);
            }
        });

        lyricScrollController = new LyricScrollController((BaseActivity) activity, lyricView);
        // Taps are forwarded to the activity only when the lyric view reports it can handle the
        // click.
        lyricView.setOnClickListener(new SingleTapListener() {
            @Override
            protected void onSingleTap(View view) {
                if (lyricView.canHandleClick()) {
                    ((MusicPlayActivity) activity).onLyricClick();
                }
            }
        });

        indicator = view.findViewById(R.id.music_play_pager_indicator);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(this);
        // A recreated fragment restores its page; a new one opens on the album info page.
        if (savedInstanceState != null) {
            pagerIndex = savedInstanceState.getInt("pager_index", 0);
        } else {
            pagerIndex = 1;
        }

        viewPager.setCurrentItem(pagerIndex);
        // Called directly so buttons and keep-on state match the first page. pagerIndex already
        // equals the page, so restoring to page 0 does not fire onVisualizerPageSelected.
        onPageSelected(pagerIndex);

        // Replays the mode icon, play state, effect state and lyric style through their normal
        // handlers to set the initial look.
        onPlaylistChanged();
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        onEventReceived(new EffectEvent(EqualizerManager.getInstance().getCurrentEffect()));
        onEventReceived(new LyricStyleEvent(true, true, false, true, true));
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        playPauseView.setSelected(isPlaying);
        lyricScrollController.setPlaying(isPlaying);
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof EffectEvent) {
            int index = ((EffectEvent) event).getEffect().getPresetIndex();
            // A preset index of -1 marks no effect: white tint and unselected; any other index
            // gets the theme colour.
            boolean enabled = index != -1;
            ImageViewCompat.setImageTintList(soundEffectButton, ColorStateList.valueOf(enabled ?
                    ThemeManager.getInstance().getCurrentTheme().getThemeColor() : Color.WHITE));
            soundEffectButton.setSelected(enabled);
        } else if (event instanceof MusicLoadedEvent) {
            Music music = ((MusicLoadedEvent) event).getMusic();
            progressBar.setMax(music.getDuration());
            totalTimeView.setText(MusicUtil.formatTime(music.getDuration()));
        } else if (event instanceof PlaybackParamsUtil.PlaybackStateMessage) {
            // Events can arrive before onViewReady assigns the button, so it is null-checked.
            if (tempoButton != null) {
                PlaybackParamsUtil.PlaybackStateMessage playbackState = (PlaybackParamsUtil.PlaybackStateMessage) event;
                // Values away from 0.5 mean a changed tempo or pitch
                boolean tempoMode = Math.abs(playbackState.getTempo() - 0.5f) > 0.001f;
                // Uses a 0.001 tolerance for float noise: tempo 0.5004 counts as unchanged, while
                // 0.6 selects the button.
                boolean speedMode = Math.abs(playbackState.getPitch() - 0.5f) > 0.001f;
                boolean changed = tempoMode || speedMode;
                tempoButton.setSelected(changed);
            }
        } else if (event instanceof LyricStyleEvent) {
            // Each flag applies only its own style setting; the scroll controller then gets the
            // whole event.
            if (lyricView != null) {
                LyricStyleEvent style = (LyricStyleEvent) event;
                if (style.isTextSizeChanged()) {
                    lyricView.setTextSize(AppSettings.getInstance().getLyricTextSize());
                }
                if (style.isTextColorChanged()) {
                    lyricView.setCurrentTextColor(AppSettings.getInstance().getLyricTextColor());
                }
                if (style.isAlignChanged()) {
                    lyricView.setTextAlign(AppSettings.getInstance().getInt("lyric_align", 1));
                }
                if (style.isTypefaceChanged()) {
                    lyricView.setTextTypeface(AppSettings.getInstance().getInt("lyric_style", 0));
                }
                lyricScrollController.onSettingChanged(style);
            }
        } else if (event instanceof MusicWrapper) {
            Music music = ((MusicWrapper) event).getMusic();
            // A lyric offset update applies only when it belongs to the track now shown.
            if (EditableUtil.isEqual(music, currentMusic) && lyricView != null) {
                lyricView.setTimeOffset(music.getLyricOffset());
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.music_play_favourite) {
            // With an empty queue a toast is shown; the animation plays only when toggleFavorite
            // returns true.
            if (AudioController.getInstance().getQueueSize() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return;
            }
            if (AudioController.getInstance().toggleFavorite(currentMusic)) {
                FavouriteAnimator.getInstance().play(view);
            }
        } else if (id == R.id.control_equalizer) {
            Intent intent = new Intent(activity, ActivityEqualizer.class);
            ((BaseActivity) activity).startActivity(intent);
        } else if (id == R.id.control_mode) {
            // Cycles to the next play mode; the icon updates later through onPlaylistChanged.
            AudioController.getInstance().setAudioMode(PlayModeUtil.nextMode());
        } else if (id == R.id.control_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.control_backward) {
            AudioController.getInstance().seekBy(MusicUtil.getRewindStep(), false);
        } else if (id == R.id.control_forward) {
            AudioController.getInstance().seekBy(MusicUtil.getForwardStep(), false);
        } else if (id == R.id.music_play_more) {
            // More options are refused for an unsupported track first, then for an empty queue,
            // before the permission check.
            if (AudioController.getInstance().isCurrentUnsupported()) {
                ToastUtil.show(activity, R.string.music_unsupported);
                return;
            }
            if (AudioController.getInstance().getQueueSize() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return;
            }
            if (PermissionUtil.isAllowed()) {
                MusicMoreDialog.newInstance(AudioController.getInstance().getCurrentMusic()).show(getActivityFragmentManager(), null);
            }
        } else if (id == R.id.music_play_lyric_search) {
            if (AudioController.getInstance().getQueueSize() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return;
            }
            if (PermissionUtil.isAllowed()) {
                LyricSearchDialog.newInstance(currentMusic).show(getActivityFragmentManager(), null);
            }
        } else if (id == R.id.music_lyric_setting) {
            if (PermissionUtil.isAllowed()) {
                LyricSettingDialog.showLyricSettings((BaseActivity) activity, lyricScrollController.isLyricAvailable());
            }
        } else if (id == R.id.music_play_sound_effect) {
            ActivityEffectGroup.start(activity);
        } else if (id == R.id.music_play_tempo) {
            if (PermissionUtil.isAllowed()) {
                TempoDialog.newInstance().show(getActivityFragmentManager(), null);
            }
        } else if (id == R.id.music_play_artist) {
            Music music = currentMusic;
            // Only local tracks open their artist set; the lookup uses the key -4 with the artist
            // name.
            if (music != null && music.isLocal()) {
                // Load the set off the main thread, then open it on the UI thread
                BackgroundExecutor.execute(() -> {
                    final MusicSet musicSet = MusicDataManager.getInstance().getMusicSet(-4, music.getArtist());
                    ((BaseActivity) activity).runOnUiThread(() -> ActivityAlbumMusic.startWithBannerAd(activity, musicSet, false));
                });
            }
        } else if (id == R.id.music_play_name) {
            Music music = currentMusic;
            // Same flow for the album, looked up with the key -5 and the album name.
            if (music != null && music.isLocal()) {
                BackgroundExecutor.execute(() -> {
                    final MusicSet musicSet = MusicDataManager.getInstance().getMusicSet(-5, music.getAlbum());
                    ((BaseActivity) activity).runOnUiThread(() -> ActivityAlbumMusic.startWithBannerAd(activity, musicSet, false));
                });
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Fires onVisualizerPageSelected only when moving onto page 0 from another page, not when
        // page 0 is selected again.
        if (pagerIndex != 0 && position == 0) {
            ((MusicPlayActivity) activity).onVisualizerPageSelected();
        }
        // Stored before the rest of the work so w0 and onSaveInstanceState see the new page.
        pagerIndex = position;
        // The lyrics page swaps the effect button for lyric search and lyric settings.
        if (position == 2) {
            soundEffectButton.setVisibility(View.GONE);
            lyricSearchButton.setVisibility(View.VISIBLE);
            lyricSettingButton.setVisibility(View.VISIBLE);
            MusicSetHelper.setKeepScreenOn(activity, true);
        } else {
            soundEffectButton.setVisibility(View.VISIBLE);
            lyricSearchButton.setVisibility(View.GONE);
            lyricSettingButton.setVisibility(View.GONE);
            MusicSetHelper.setKeepScreenOn(activity, false);
        }
        // Runs after the keep-on calls above, so its result is the one that holds: with the
        // play-screen setting on the screen stays on for every page, otherwise only on page 2.
        w0(position);
        // The lyric controller is active only while the lyrics page is visible.
        lyricScrollController.setActive(position == 2);
    }

    private void w0(int position) {
        BasePreferences settings = AppSettings.getInstance();
        if (settings.getBoolean("play_screen_keep_on", false)) {
            MusicSetHelper.setKeepScreenOn(activity, true);
        } else {
            MusicSetHelper.setKeepScreenOn(activity, position == 2);
        }
    }

    @Override
    public void onPause() {
        // The visible flags are cleared before super.onPause and set after super.onResume.
        PlaybackStatus.setPlayScreenVisible(false);
        lyricScrollController.setVisible(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches up the position that may have moved while paused.
        onPlayModeChanged(AudioController.getInstance().getCurrentPosition());
        PlaybackStatus.setPlayScreenVisible(true);
        lyricScrollController.setVisible(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // indicator is set in onViewReady, so the page index is saved only once the view has been
        // built.
        if (indicator != null) {
            outState.putInt("pager_index", pagerIndex);
        }
    }

    @Override
    public void onPlaylistChanged() {
        // The mode button icon follows the controller's current play mode.
        modeView.setImageResource(PlayModeUtil.getModeIcon(AudioController.getInstance().getAudioMode()));
    }

    @Override
    public void onPlayModeChanged(int position) {
        // While the user holds the bar, progress updates are skipped so the drag is not
        // overwritten; the time label and lyric position still follow playback.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(position);
        }
        currTimeView.setText(MusicUtil.formatTime(position));
        lyricView.setCurrentTime(position);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Posted so the reset to the playback position runs after the touch event is handled;
        // being programmatic, it does not seek.
        seekBar.post(() -> {
            progressBar.setProgress(AudioController.getInstance().getCurrentPosition());
        });
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onMusicChanged(Music music) {
        // Both comparisons use the previous values before they are replaced below.
        boolean sameMusic = EditableUtil.isEqual(currentMusic, music);
        boolean sameCategory = EditableUtil.isEqual(music.getPath(), lastCategory);
        currentMusic = music;
        lastCategory = music.getPath();
        nameView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        totalTimeView.setText(MusicUtil.formatTime(music.getDuration()));
        // Only a different track resets progress, the time label and the lyric offset and time;
        // the bar is enabled for every track except id -1.
        if (!sameMusic) {
            progressBar.setProgress(0);
            progressBar.setEnabled(music.getId() != -1);
            currTimeView.setText(MusicUtil.formatTime(0));
            lyricView.setTimeOffset(music.getLyricOffset());
            lyricView.setCurrentTime(0);
        }
        // A different track or a different path returns the flipper to child 0 until the loader
        // callback picks another child.
        if (!sameMusic || !sameCategory) {
            lyricFlipper.setDisplayedChild(0);
        }
        // Lyrics, duration, favourite state and album art are reloaded on every call, even for the
        // same track.
        LyricLoader.loadLyricWithCallback(lyricView, music, lyricCallback);
        progressBar.setMax(music.getDuration());
        favouriteView.setSelected(music.isFavorite());
        AlbumArtLoader.loadAlbumArt(albumView, music);
    }
}
