/*
 * Drives the mini player bar: a looping pager of songs, a play/pause button, next and queue
 * buttons, and a progress bar that only displays. onMusicListChanged builds the pager's list from
 * the shuffle list or the plain play list, depending on the cached shuffle flag. Refreshes that
 * arrive while the fragment is not resumed only set pendingRefresh, and onResume replays them. A
 * user swipe in the pager is sent back to AudioController as the new position in the play list.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopViewPager;

import event.PagerLockEvent;
import event.PlayEvent;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.R;

import theme.ThemeSkin;

import util.PermissionUtil;

import app.dialog.menu.MusicBaseFragment;

import ui.dialog.QueueDialog;

import ui.adapter.ControlPagerAdapter;

import helper.AppSettings;

import player.control.AudioController;
import player.control.MusicUtil;

public class BottomControlFragment extends MusicBaseFragment implements LoopViewPager.OnPageChangeListener, View.OnClickListener {
    private ImageView playPauseView;
    private LoopViewPager viewPager;
    private SeekBar progressBar;
    private ControlPagerAdapter adapter;
    /**
     * Starts true so the first onResume fills the pager even if no list change arrived before the
     * view existed.
     */
    private boolean pendingRefresh = true;
    /**
     * Cached shuffle flag; onPlaylistChanged compares against it so the pager is rebuilt only when
     * shuffle actually flips.
     */
    private boolean useAudioMode;

    public static BottomControlFragment newInstance() {
        return new BottomControlFragment();
    }

    @Override
    public void onMusicListChanged() {
        if (isResumed()) {
            List<Music> musicList = new ArrayList<>();
            if (useAudioMode) {
                musicList.addAll(AudioController.getInstance().getAudioMode().getShuffleList());
            } else {
                musicList.addAll(AudioController.getInstance().getPlayList(true));
            }
            // The pager always gets at least one page: an empty queue shows a single placeholder
            // from Music.createEmpty.
            if (musicList.isEmpty()) {
                musicList.add(Music.createEmpty());
            }
            adapter.setMusics(musicList);
            adapter.scrollToMusic(viewPager, AudioController.getInstance().getCurrentMusic());
            onPlayModeChanged(AudioController.getInstance().getCurrentPosition());
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_bottom_control_panel;
    }

    @Override
    public void onViewReady(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        // The single swipe setting controls both whether the pager accepts touches and whether the
        // adapter loops.
        boolean enableSwipe = AppSettings.getInstance().getBoolean("swipe_change_songs", true);
        useAudioMode = AudioController.getInstance().getAudioMode().isShuffle();
        progressBar = (SeekBar) view.findViewById(R.id.main_music_progress);
        // The bar only shows progress here; seeking is not possible from the mini player.
        progressBar.setEnabled(false);
        playPauseView = (ImageView) view.findViewById(R.id.main_control_play_pause);
        viewPager = view.findViewById(R.id.main_control_pager);
        adapter = new ControlPagerAdapter(layoutInflater);
        adapter.setLoopEnabled(enableSwipe);
        viewPager.setAdapter(adapter);
        viewPager.addPageChangeListener(this);
        viewPager.setEnabled(enableSwipe);
        playPauseView.setOnClickListener(this);
        view.findViewById(R.id.main_control_next).setOnClickListener(this);
        view.findViewById(R.id.main_control_list).setOnClickListener(this);
        // Sets the initial play/pause icon, since no state change may arrive until playback
        // changes.
        onPlayStateChanged(AudioController.getInstance().isPlaying());
    }

    @Override
    public void onPageSelected(int position, boolean fromSwipe) {
        // Only user swipes change playback; other page changes are ignored here.
        if (fromSwipe) {
            // Swiping turns shuffle off in both the saved settings and the adapter, then plays
            // from the position of the swiped song in the ordered play list.
            if (adapter.isShuffleEnabled()) {
                AppSettings.getInstance().setShuffleEnabled(false);
                adapter.setShuffleEnabled(false);
            }
            List<Music> musicList = AudioController.getInstance().getPlayList(true);
            int index = MusicUtil.indexOf(musicList, adapter.getMusic(position));
            AudioController.getInstance().setMusicList(null, index);
        }
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        // Returns true to claim this tagged view; every other tag falls through to the base
        // theming.
        if ("bottomControlBackground".equals(tag)) {
            view.setBackgroundColor(skin.isDark() ? 0x0d000000 : 0x1A000000);
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }

    @Override
    public void applyThemeSkin(ThemeSkin skin) {
        super.applyThemeSkin(skin);
        // The adapter is null until onViewReady runs, so an early skin change skips it.
        if (adapter != null) {
            adapter.updatePlayState(skin);
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        playPauseView.setSelected(isPlaying);
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof PlayEvent) {
            onMusicListChanged();
        } else if (event instanceof PagerLockEvent) {
            // The view may not exist yet, so a lock event that arrives early is dropped.
            if (viewPager != null) {
                boolean enabled = ((PagerLockEvent) event).isEnabled();
                this.viewPager.setEnabled(enabled);
                this.adapter.setLoopEnabled(enabled);
            }
        }
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.main_control_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.main_control_next) {
            AudioController.getInstance().playNext();
        } else if (id == R.id.main_control_list && PermissionUtil.isAllowed()) {
            QueueDialog.newInstance().show(((BaseActivity) activity).getActivityFragmentManager(), null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag before refreshing matters, because onMusicListChanged would set it
        // again if isResumed were still false.
        if (pendingRefresh) {
            pendingRefresh = false;
            onMusicListChanged();
            onPlayModeChanged(AudioController.getInstance().getCurrentPosition());
            adapter.updatePages();
        }
    }

    @Override
    public void onPlaylistChanged() {
        boolean audioMode = AudioController.getInstance().getAudioMode().isShuffle();
        // A playlist change rebuilds the pager only when shuffle mode has flipped since the last
        // build.
        if (useAudioMode != audioMode) {
            useAudioMode = audioMode;
            onMusicListChanged();
        }
    }

    @Override
    public void onPlayModeChanged(int position) {
        progressBar.setProgress(position);
    }

    @Override
    public void onMusicChanged(Music music) {
        if (music != null) {
            progressBar.setMax(music.getDuration());
            // The id -1 track has its progress forced to zero.
            if (music.getId() == -1) {
                progressBar.setProgress(0);
            }
            if (isResumed()) {
                adapter.scrollToMusic(viewPager, AudioController.getInstance().getCurrentMusic());
                adapter.updatePages();
            } else {
                pendingRefresh = true;
            }
        }
    }
}
