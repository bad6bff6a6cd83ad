/*
 * Shows the shared mini player controls and keeps them in step with the player. onViewReady binds
 * the layout's views, lets the subclass adjust them through setupControls, then syncs play state
 * and runs the list hook once. Player callbacks drive the display: onMusicChanged stores the
 * track, sets the progress range, texts and favourite state and asks the subclass for artwork,
 * while onPlayModeChanged moves the bar and elapsed time. Taps go to the AudioController singleton
 * or close the enclosing panel, and seek bar drags seek only while a track with an id other than
 * -1 is held.
 */
package app.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.panel.SlidingBannerLayout;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import app.dialog.menu.MusicBaseFragment;

import theme.ThemeColors;
import theme.ThemeManager;
import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.StateListUtils;
import util.DrawableUtils;
import util.ViewUtils;

import player.control.AudioController;
import player.control.MusicUtil;

/**
 * Fields are assigned in onViewReady, and the callbacks below use them without null checks, so
 * those callbacks must only run once the view is ready.
 */
public abstract class BaseControlFragment extends MusicBaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    protected ImageView albumView, playPauseView, queueView, favoriteView, previousView, nextView;
    protected TextView titleView;
    protected TextView artistView;
    protected TextView currTimeView;
    protected TextView totalTimeView;
    protected SeekBar progressBar;
    /**
     * Last track given to onMusicChanged; while null, seeking does nothing and onPlayModeChanged
     * keeps the bar at zero.
     */
    protected Music currentMusic;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes not flagged as coming from the user are ignored, so progress the fragment sets
        // itself does not cause a seek.
        if (fromUser && currentMusic != null) {
            if (currentMusic.getId() != -1) {
                // The progress shares units with the duration used as the bar's max in
                // onMusicChanged, so it is passed straight through as the seek target.
                AudioController.getInstance().seekTo(progress, false);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control_2;
    }

    @Override
    public void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Each view is looked up by id and cast unchecked, so the layout must hold every one of
        // these ids with the matching view type.
        progressBar = (SeekBar) view.findViewById(R.id.main_control_progress);
        progressBar.setOnSeekBarChangeListener(this);
        albumView = (ImageView) view.findViewById(R.id.main_control_album);
        favoriteView = (ImageView) view.findViewById(R.id.main_control_left);
        queueView = (ImageView) view.findViewById(R.id.main_control_right);
        playPauseView = (ImageView) view.findViewById(R.id.main_control_play_pause);
        titleView = (TextView) view.findViewById(R.id.main_control_title);
        artistView = (TextView) view.findViewById(R.id.main_control_artist);
        currTimeView = (TextView) view.findViewById(R.id.main_control_curr_time);
        totalTimeView = (TextView) view.findViewById(R.id.main_control_total_time);
        previousView = (ImageView) view.findViewById(R.id.main_control_previous);
        nextView = (ImageView) view.findViewById(R.id.main_control_next);
        playPauseView.setOnClickListener(this);
        previousView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        view.findViewById(R.id.main_control_back).setOnClickListener(this);
        // Album, title and artist taps reach the final branch of onClick and open the full player
        // screen.
        albumView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        artistView.setOnClickListener(this);
        // Consume touches so they do not reach the views underneath.
        view.setOnTouchListener((v, event) -> true);
        // Runs after all views are bound so subclasses can use them, and before the first state
        // sync.
        setupControls();
        // Sets the play/pause icon right away, since the fragment may be created while music is
        // already playing.
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        // Runs the list-change hook once at start-up instead of waiting for the first event.
        onMusicListChanged();
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object key, View view) {
        if ("itemTextColor".equals(key)) {
            int color = ThemeColors.getItemTextColor(isDarkStyle(skin));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                // Image views are tinted instead of coloured; only clickable ones also get a
                // ripple background built from the highlight colour.
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color));
                if (view.isClickable()) {
                    ViewUtils.setBackground(view, DrawableUtils.createRipple(0, ThemeColors.getHighlightColor(isDarkStyle(skin))));
                }
            }
            return true;
        }
        if ("itemTextExtraColor".equals(key)) {
            // Same handling as itemTextColor, using the secondary item colour.
            int color = ThemeColors.getItemExtraColor(isDarkStyle(skin));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color));
                if (view.isClickable()) {
                    ViewUtils.setBackground(view, DrawableUtils.createRipple(0, ThemeColors.getHighlightColor(isDarkStyle(skin))));
                }
            }
            return true;
        }
        if ("bottomRootLayout".equals(key)) {
            view.setBackgroundColor(getBottomBackgroundColor(skin));
            return true;
        }
        if ("seekBar".equals(key)) {
            // A seekBar key on another view type is still reported as handled without any change.
            if (view instanceof SeekBar) {
                // Track and thumb colours depend on the dark style; the filled part always uses
                // the skin's accent colour, with a size argument of 4.
                int progressColor = this.isDarkStyle(skin) ? 436207616 : 872415231;
                int thumbColor = this.isDarkStyle(skin) ? skin.getAccentColor() : -1;
                SeekBar seekBar = (SeekBar) view;
                seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(progressColor, skin.getAccentColor(), 4));
                seekBar.setThumbColor(thumbColor);
            }
            return true;
        }
        if ("favoriteIcon".equals(key)) {
            int color = ThemeColors.getItemTextColor(isDarkStyle(skin));
            // The tint is a colour state list built from the item colour and a fixed second
            // colour; the cast assumes the view carrying this key is an ImageView.
            ImageViewCompat.setImageTintList(((ImageView) view), StateListUtils.getColorStateList(color, 0xFFFF5A5A));
            if (view.isClickable()) {
                ViewUtils.setBackground(view, DrawableUtils.createRipple(0, ThemeColors.getHighlightColor(isDarkStyle(skin))));
            }
            return true;
        }
        return super.applyTheme(skin, key, view);
    }

    protected abstract void loadAlbumArt(Music music);

    protected abstract void setupControls();

    // Walks up the view hierarchy and closes the first sliding panel found.
    protected void collapsePanel() {
        // Starts at this fragment's root view; the walk ends without action once a parent is not a
        // View, at the top of the window.
        View sup = rootView;
        while (sup != null) {
            if (sup instanceof SlidingUpPanelLayout) {
                ((SlidingUpPanelLayout) sup).collapse();
                return;
            } else if (sup instanceof SlidingBannerLayout) {
                ((SlidingBannerLayout) sup).hide();
                return;
            }
            ViewParent viewParent = sup.getParent();
            if (viewParent instanceof View) {
                sup = (View) viewParent;
            } else {
                return;
            }
        }
    }

    @Override
    public void applyThemeSkin(ThemeSkin skin) {
        ThemeManager.getInstance().applySkinTo(rootView, skin, this);
    }

    /**
     * Hook that subclasses can override; every dark/light choice in applyTheme goes through it.
     */
    protected boolean isDarkStyle(ThemeSkin skin) {
        return skin.isDark();
    }

    /**
     * Returns the same fixed colour whatever the skin; subclasses may override it.
     */
    protected int getBottomBackgroundColor(ThemeSkin theme) {
        return 0x33000000;
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // The selected state picks the play/pause image; MainControlFragment installs a selector
        // drawable for this view.
        playPauseView.setSelected(isPlaying);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.main_control_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.main_control_previous) {
            AudioController.getInstance().playPrevious();
        } else if (id == R.id.main_control_next) {
            AudioController.getInstance().playNext();
        } else if (id == R.id.main_control_back) {
            collapsePanel();
        } else {
            // Any other view with this listener, such as album art, title or artist, opens the
            // full player activity.
            AndroidUtil.start(activity, MusicPlayActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the bar and elapsed time from the player's current position, as updates may
        // have been missed while paused.
        onPlayModeChanged(AudioController.getInstance().getCurrentPosition());
    }

    @Override
    public void onPlayModeChanged(int position) {
        // With no available track the bar resets to 0 of 100 and the elapsed time to zero; the
        // total time text is left as it was.
        if (this.currentMusic == null || !this.currentMusic.isAvailable()) {
            this.progressBar.setProgress(0);
            this.progressBar.setMax(100);
            this.currTimeView.setText(MusicUtil.formatTime(0L));
            return;
        }
        // The bar is not moved while pressed, so a drag in progress is not pulled back, but the
        // time text still follows playback.
        if (!this.progressBar.isPressed()) {
            this.progressBar.setProgress(position);
        }
        this.currTimeView.setText(MusicUtil.formatTime(position));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null track leaves the previous track and its display untouched.
        if (music != null) {
            // The duration becomes the bar's max, so progress values and seek targets share its
            // units.
            this.progressBar.setMax(music.getDuration());
            this.totalTimeView.setText(MusicUtil.formatTime(music.getDuration()));
            // Unavailable tracks still show their metadata, but the bar is disabled and zeroed so
            // it cannot be dragged.
            if (!music.isAvailable()) {
                this.progressBar.setEnabled(false);
                this.progressBar.setProgress(0);
            } else {
                this.progressBar.setEnabled(true);
            }
            this.favoriteView.setSelected(music.isFavorite());
            this.titleView.setText(music.getTitle());
            this.artistView.setText(music.getArtist());
            // currentMusic is set only here, after the views are updated and before the subclass
            // loads the artwork.
            this.currentMusic = music;
            loadAlbumArt(music);
        }
    }
}
