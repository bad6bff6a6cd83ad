/*
 * Shows a lock-screen player that mirrors the AudioController's current track, play state,
 * progress and lyrics, and turns taps into playback commands. initView binds every view and then
 * replays the controller's current state through the activity's own update callbacks, so the first
 * frame matches later updates. Position updates arrive through onPlayModeChanged and drive both
 * lyric views, the seek bar and the elapsed-time label, while seek bar drags go back out through
 * seekTo. Sliding the DragDismissLayout to completion closes the activity.
 */
package com.prisario.music.activity;

import playmode.PlayModeUtil;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.SkinImageView;
import com.prisario.music.model.lock.DragDismissLayout;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;

import lyric.LyricScrollController;

import media.music.musicplayer.R;

import util.ActivityStackManager;
import util.StateListUtils;
import util.DebugConfig;
import util.PermissionUtil;

import ui.dialog.QueueDialog;

import helper.AppSettings;
import helper.FavouriteAnimator;

import player.control.AudioController;
import player.control.MusicUtil;

import popup.LockQuitPopup;

import artwork.AlbumArtLoader;

import image.ActivityUtil;

import theme.ThemeManager;
import theme.ThemeSkin;

public class LockActivity extends BaseLockActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        DragDismissLayout.OnSlideCompleteListener {
    private TextView dateText, timeText, currentTimeText, totalTimeText, titleText, artistText;
    private SkinImageView skinImage;
    private ImageView albumImage, modeButton, playPauseButton, favouriteButton;
    private LyricView lyricView, fullLyricView;
    private SeekBar progressBar;
    private DragDismissLayout dragLayout;
    private ViewFlipper viewFlipper;

    /**
     * Launches the screen in a new task kept out of recents. If the given context throws on
     * launch, the launch is retried from the activity that ActivityStackManager reports on top,
     * and dropped when there is none.
     */
    public static void start(Context context) {
        if (DebugConfig.DEBUG) {
            Log.e("LockController", "open");
        }
        Intent intent = new Intent(context, LockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Context topContext = ActivityStackManager.getInstance().getTopActivity();
            if (topContext != null) {
                topContext.startActivity(intent);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. Programmatic setProgress calls from onPlayModeChanged arrive with
        // fromUser false, so they never send a seek back to the player.
        if (fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public boolean applyTheme(ThemeSkin themeSkin, Object tag, View view) {
        // Returning true for the lyric view keeps the base theming away from it, so the lyric
        // color set from AppSettings in initView is kept.
        if ("lyricView".equals(tag)) {
            return true;
        }
        return super.applyTheme(themeSkin, tag, view);
    }

    @Override
    protected int getTimeFormatMode() {
        return AppSettings.getInstance().getTimeFormatMode();
    }

    @Override
    public void onPlayStateChanged(boolean play) {
        playPauseButton.setSelected(play);
    }

    @Override
    public void updateTime(String date, String time) {
        dateText.setText(date);
        timeText.setText(time);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.control_previous) {
            AudioController.getInstance().playPrevious();
        } else if (id == R.id.control_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.control_next) {
            AudioController.getInstance().playNext();
        } else if (id == R.id.lock_play_favourite) {
            // toggleFavorite is given the current track, and the heart animation plays only when
            // it returns true.
            if (AudioController.getInstance().toggleFavorite(AudioController.getInstance().getCurrentMusic())) {
                FavouriteAnimator.getInstance().play(v);
            }
        } else if (id == R.id.control_mode) {
            AudioController.getInstance().setAudioMode(PlayModeUtil.getNextMode());
        } else if (id == R.id.lock_play_queue) {
            // The queue dialog opens only with storage permission; otherwise the tap does nothing.
            if (PermissionUtil.hasStoragePermission()) {
                QueueDialog.newInstance().show(getSupportFragmentManager(), null);
            }
        } else if (id == R.id.lock_more) {
            new LockQuitPopup(this).show(v);
        } else if (id == R.id.lock_play_view_flipper || id == R.id.lock_play_lrc_full) {
            // Taps on the flipper or on the full-screen lyrics toggle between the flipper's first
            // two children. From child 1, (1 + 1) % 2 gives 0.
            viewFlipper.setDisplayedChild((viewFlipper.getDisplayedChild() + 1) % 2);
        }
    }

    @Override
    public void onSlideCompleted(View view) {
        view.setVisibility(View.GONE);
        finish();
    }

    @Override
    public void onPlaylistChanged() {
        // modeButton is null until initView runs, so mode updates arriving earlier are skipped.
        // The icon comes from the controller's current mode.
        if (modeButton != null) {
            modeButton.setImageResource(PlayModeUtil.getModeIcon(AudioController.getInstance().getAudioMode()));
        }
    }

    @Override
    public void onPlayModeChanged(int progress) {
        // The value passed in is the playback position on the same scale as the seek bar, whose
        // max is the track duration. The lyricView check also covers fullLyricView, because
        // initView assigns both.
        if (lyricView != null) {
            lyricView.setCurrentTime(progress);
            fullLyricView.setCurrentTime(progress);
        }
        // The bar is left alone while pressed, so position updates do not pull the thumb away from
        // the user's finger.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(progress);
        }
        currentTimeText.setText(MusicUtil.formatDuration(progress, true));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing the seek bar lets the dismiss layout intercept touches again.
        dragLayout.setDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While the seek bar is being dragged, the dismiss layout may not intercept touches, so a
        // scrub cannot turn into a slide-to-close.
        dragLayout.setDisallowInterceptTouchEvent(true);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        viewFlipper = findViewById(R.id.lock_play_view_flipper);
        viewFlipper.setOnClickListener(this);
        currentTimeText = rootView.findViewById(R.id.lock_curr_time);
        totalTimeText = rootView.findViewById(R.id.lock_total_time);
        progressBar = rootView.findViewById(R.id.lock_progress);
        progressBar.setOnSeekBarChangeListener(this);
        skinImage = rootView.findViewById(R.id.lock_play_skin);
        albumImage = rootView.findViewById(R.id.lock_play_album);
        timeText = rootView.findViewById(R.id.lock_time);
        dateText = rootView.findViewById(R.id.lock_date);
        titleText = rootView.findViewById(R.id.lock_play_title);
        artistText = rootView.findViewById(R.id.lock_play_artist);
        lyricView = rootView.findViewById(R.id.lock_play_lrc);
        lyricView.setCurrentTextColor(AppSettings.getInstance().getLyricColor());
        fullLyricView = findViewById(R.id.lock_play_lrc_full);
        fullLyricView.setTextSize(AppSettings.getInstance().getLyricTextSize());
        fullLyricView.setCurrentTextColor(AppSettings.getInstance().getLyricColor());
        fullLyricView.setOnClickListener(this);
        lyricController = new LyricScrollController(this, fullLyricView);
        modeButton = rootView.findViewById(R.id.control_mode);
        playPauseButton = rootView.findViewById(R.id.control_play_pause);
        // Tints the play/pause icon white through a one-entry color state list built on
        // StateListUtils.stateList.
        ImageViewCompat.setImageTintList(playPauseButton,
                new ColorStateList(new int[][]{StateListUtils.stateList}, new int[]{Color.WHITE}));
        favouriteButton = rootView.findViewById(R.id.lock_play_favourite);
        rootView.findViewById(R.id.control_previous).setOnClickListener(this);
        rootView.findViewById(R.id.control_next).setOnClickListener(this);
        rootView.findViewById(R.id.lock_more).setOnClickListener(this);
        rootView.findViewById(R.id.lock_play_queue).setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        dragLayout = rootView.findViewById(R.id.pull);
        dragLayout.setOnSlideCompleteListener(this);
        // Pushes the controller's current track, play state, position and mode through the update
        // callbacks. This has to happen after every view field is assigned, because most of those
        // callbacks use the views without null checks.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        onPlayModeChanged(AudioController.getInstance().getCurrentPosition());
        onPlaylistChanged();
    }

    @Override
    public void onMusicChanged(Music music) {
        titleText.setText(music.getTitle());
        artistText.setText(music.getArtist());
        favouriteButton.setSelected(music.isFavorite());
        // The bar's max is the track duration, so positions and progress share one scale.
        // Unavailable tracks disable seeking.
        progressBar.setMax(music.getDuration());
        progressBar.setEnabled(music.isAvailable());
        totalTimeText.setText(MusicUtil.formatDuration(music.getDuration(), true));
        AlbumArtLoader.load(albumImage, music, R.drawable.default_album_identify_large);

        // The lock_background setting, defaulting to 1, picks the backdrop. A value of 1 uses the
        // track's artwork; any other value uses the current skin's background.
        if (AppSettings.getInstance().getInt("lock_background", 1) == 1) {
            AlbumArtLoader.loadArtwork(skinImage, music);
        } else {
            ActivityUtil.applyBackground(skinImage, ThemeManager.getInstance().getCurrentSkin().getBackground());
        }
        // Both lyric views are rebound for the new track, the compact one with the flag true and
        // the full one with false.
        bindLyric(lyricView, music, true);
        bindLyric(fullLyricView, music, false);
    }
}
