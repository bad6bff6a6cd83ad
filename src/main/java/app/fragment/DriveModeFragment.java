/*
 * Full-screen playback controls that turn button taps and seek-bar drags into AudioController
 * calls and mirror player state back into the views through the overridden callbacks. onViewReady
 * finds and wires every view, then calls each state callback once with the controller's current
 * values, so the screen starts in sync before any event arrives. The seek bar is written both
 * ways: user drags seek the player, and position callbacks move the bar unless it is being
 * pressed. currentMusic is shared between onMusicChanged, which detects track changes with it, and
 * the favorite tap, which toggles it. applyTheme colours views by tag string.
 */
package app.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopViewPager;

import util.StateListUtils;
import util.DensityUtils;
import util.DimenUtil;
import util.DrawableUtils;
import util.EditableUtil;
import util.ViewUtils;
import app.dialog.menu.MusicBaseFragment;
import event.PlayEvent;
import playmode.PlayModeUtil;
import task.TaskUtil;
import theme.ThemeSkin;
import app.ui.common.MusicInfoAdapter;
import helper.AppSettings;
import helper.FavouriteAnimator;
import player.control.AudioController;
import player.control.MusicUtil;

import media.music.musicplayer.R;

public class DriveModeFragment extends MusicBaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageView playPauseButton, driveModeButton, favoriteButton;
    private TextView currentTimeText, totalTimeText;
    private SeekBar progressBar;
    /**
     * Last track passed to onMusicChanged; null until the first call, which onViewReady makes.
     */
    private Music currentMusic;
    private MusicInfoAdapter musicInfoAdapter;

    /**
     * 设置view的宽高(宽高相同)及Padding属性
     *
     * @param width view的宽高
     */
    private void setViewSize(View view, int width, int left, int top, int right, int bottom) {
        // Layout params can be null for a view without them; then only the padding is applied and
        // the size is left as it is.
        ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
        if (viewLayoutParams != null) {
            viewLayoutParams.width = width;
            viewLayoutParams.height = width;
            view.setLayoutParams(viewLayoutParams);
        }
        view.setPadding(left, top, right, bottom);
    }


    @Override
    public void onMusicListChanged() {
        super.onMusicListChanged();
        // The refresh is not run directly but handed to runWhenResumed as a named task;
        // onViewReady and PlayEvent handling both reach this method.
        runWhenResumed(new TaskUtil.NamedTask("updateMusicList") {
            @Override
            public void run() {
                musicInfoAdapter.refresh();
            }
        }, true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged as coming from the user seek the player, so setProgress calls made
        // by this class do not feed back into AudioController.
        if (fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_drive_mode;
    }

    @Override
    protected void onViewReady(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        playPauseButton = rootView.findViewById(R.id.drive_mode_play_pause);
        driveModeButton = rootView.findViewById(R.id.drive_mode);
        favoriteButton = rootView.findViewById(R.id.drive_mode_favorite);
        // The normal and selected favourite images go into one state drawable; onMusicChanged sets
        // the button's selected flag from the track's favourite state.
        favoriteButton.setImageDrawable(StateListUtils.createStateDrawable(activity, new int[]{R.drawable.vector_drive_favorite, R.drawable.vector_drive_favorite_select}));
        progressBar = rootView.findViewById(R.id.drive_mode_progress);
        progressBar.setOnSeekBarChangeListener(this);
        currentTimeText = rootView.findViewById(R.id.drive_mode_curr_time);
        totalTimeText = rootView.findViewById(R.id.drive_mode_total_time);
        musicInfoAdapter = new MusicInfoAdapter((LoopViewPager) rootView.findViewById(R.id.music_info_pager));

        rootView.findViewById(R.id.drive_mode_close).setOnClickListener(this);
        rootView.findViewById(R.id.drive_mode_queue).setOnClickListener(this);

        View previousView = rootView.findViewById(R.id.drive_mode_previous);
        previousView.setOnClickListener(this);
        View nextView = rootView.findViewById(R.id.drive_mode_next);
        nextView.setOnClickListener(this);
        // The step-seek buttons appear only when the show_forward_backward setting is on; it
        // defaults to off.
        if (AppSettings.getInstance().getBoolean("show_forward_backward", false)) {
            ImageView backwardView = rootView.findViewById(R.id.drive_mode_forward);
            backwardView.setImageResource(MusicUtil.getForwardIcon());
            backwardView.setOnClickListener(this);

            ImageView forwardView = rootView.findViewById(R.id.drive_mode_backward);
            forwardView.setImageResource(MusicUtil.getBackwardIcon());
            forwardView.setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.drive_mode_forward).setVisibility(View.GONE);
            rootView.findViewById(R.id.drive_mode_backward).setVisibility(View.GONE);

            // Without the step buttons, previous, play/pause and next are resized to the large
            // icon size. The padding leaves a 40dp content area, offset by 2dp. Example:
            // controlWidth 120px, 40dp = 80px, 2dp = 4px gives margin 20; previous gets left 16,
            // right 24, which shifts its icon 4px toward the start. Next gets left 24, right 16,
            // which shifts its icon 4px toward the end.
            int controlWidth = DimenUtil.getPixelSize(activity, R.dimen.drive_large_icon_size);
            int margin = (controlWidth - DensityUtils.dpToPx(activity, 40f)) / 2;
            int max = DensityUtils.dpToPx(activity, 2f);
            setViewSize(previousView, controlWidth, (margin - max), margin, (margin + max), margin);
            setViewSize(playPauseButton, controlWidth, 0, 0, 0, 0);
            setViewSize(nextView, controlWidth, (margin + max), margin, (margin - max), margin);
            // These strings are the same ones that select the previousView/nextView branch in
            // applyTheme.
            previousView.setTag("previousView");
            nextView.setTag("nextView");
        }
        playPauseButton.setOnClickListener(this);
        driveModeButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);

        // Initial sync: each callback is fed the controller's current state, with
        // onPlayModeChanged receiving the current playback position.
        onMusicListChanged();
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        onPlaylistChanged();
        onPlayModeChanged(AudioController.getInstance().getCurrentPosition());
    }

    @Override
    public boolean applyTheme(ThemeSkin theme, Object tag, View view) {
        // Each matched tag returns true after styling; any other tag falls through to the base
        // class.
        if ("seekBar".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(theme.getAccentColor());
            // The unfilled track is a translucent black on dark themes and a translucent white
            // otherwise; the filled part uses the accent colour.
            seekBar.setProgressDrawable(DrawableUtils.createSeekBarProgress(theme.isDark() ? 0x26000000 : 0x80FFFFFF, theme.getAccentColor(), 20));
            return true;
        } else if ("playPauseButton".equals(tag)) {
            // Dark themes tint with the accent colour, others with the primary colour; the second
            // tint is the primary colour at alpha 0xCC, about 80%.
            int tint = theme.isDark() ? theme.getAccentColor() : theme.getPrimaryColor();
            ImageViewCompat.setImageTintList((ImageView) view, StateListUtils.createPlayPauseTint(tint, androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getPrimaryColor(), 0xCC)));
            return true;
        } else if ("favorite".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, StateListUtils.createFavoriteTint(theme.getPrimaryColor(), 0xFFFF5A5A));
            ViewUtils.setBackgroundDrawable(view, DrawableUtils.createRipple(0, theme.getRippleColor()));
            return true;
        } else if ("controlButton".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getPrimaryColor()));
            ViewUtils.setBackgroundDrawable(view, DrawableUtils.createRipple(0, theme.getRippleColor()));
            return true;
        } else if ("previousView".equals(tag) || "nextView".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getPrimaryColor()));
            ViewUtils.setBackgroundDrawable(view, DrawableUtils.createRipple(theme.isDark() ? 0x1A000000 : 0x1AFFFFFF, theme.getRippleColor()));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        // A PlayEvent refreshes the music info pager through the same deferred task as a list
        // change.
        if (event instanceof PlayEvent) {
            onMusicListChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatch by view id; a click from any other id does nothing.
        if (id == R.id.drive_mode_close) {
            ((BaseActivity) activity).onBackPressed();
        } else if (id == R.id.drive_mode_queue) {
            ActivityPlayQueue.startPlayQueue(((BaseActivity) activity));
        } else if (id == R.id.drive_mode_previous) {
            AudioController.getInstance().playPrevious();
        } else if (id == R.id.drive_mode_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.drive_mode_next) {
            AudioController.getInstance().playNext();
        } else if (id == R.id.drive_mode_favorite) {
            // The animation plays only when toggleFavorite returns true for the track last seen in
            // onMusicChanged.
            if (AudioController.getInstance().toggleFavorite(currentMusic)) {
                FavouriteAnimator.getInstance().play(v);
            }
        } else if (id == R.id.drive_mode) {
            // Each tap advances to the mode PlayModeUtil returns as next.
            AudioController.getInstance().setAudioMode(PlayModeUtil.getNextPlayMode());
        } else if (id == R.id.drive_mode_backward) {
            AudioController.getInstance().seekBy(MusicUtil.getBackwardStep(), false);
        } else if (id == R.id.drive_mode_forward) {
            AudioController.getInstance().seekBy(MusicUtil.getForwardStep(), false);
        }
    }

    @Override
    public void onPlaylistChanged() {
        // The icon is taken from the controller's current audio mode, not from a parameter.
        driveModeButton.setImageResource(PlayModeUtil.getPlayModeIcon(AudioController.getInstance().getAudioMode()));
        musicInfoAdapter.refreshState();
    }

    @Override
    public void onPlayModeChanged(int currentPosition) {
        // The time text always updates, but the bar is left alone while pressed so the thumb does
        // not jump under the user's finger.
        currentTimeText.setText(MusicUtil.formatTime(currentPosition));
        if (!progressBar.isPressed())
            progressBar.setProgress(currentPosition);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Posted so it runs after the current touch handling, snapping the bar to the position the
        // controller actually reports after the drag.
        seekBar.post(() -> progressBar.setProgress(AudioController.getInstance().getCurrentPosition()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onMusicChanged(Music music) {
        // On the first call currentMusic is null, so the track counts as changed; music itself is
        // dereferenced below and must not be null.
        boolean changedTrack = !EditableUtil.isSameItem(currentMusic, music);
        currentMusic = music;
        favoriteButton.setSelected(music.isFavorite());
        if (changedTrack) {
            progressBar.setProgress(0);
            // A track with id -1 gets a disabled seek bar; any other id enables it.
            progressBar.setEnabled(music.getId() != -1);
            currentTimeText.setText(MusicUtil.formatTime(0L));
        }
        // Duration and total time are set even when the track is the same item, so a changed
        // duration still shows.
        progressBar.setMax(music.getDuration());
        totalTimeText.setText(MusicUtil.formatTime(music.getDuration()));
        runWhenResumed(new TaskUtil.NamedTask("updateMusic") {
            @Override
            public void run() {
                musicInfoAdapter.updateMusic(music);
            }
        }, true);
    }
}
