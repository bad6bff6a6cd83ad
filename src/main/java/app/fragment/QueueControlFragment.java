/*
 * Runs the bottom playback bar: a looping pager with one page per song, a play/pause button and a
 * progress bar, all kept in step with AudioController callbacks. Pages come either from the audio
 * mode's own music list, when it has one, or from the play list. onMusicListChanged rebuilds the
 * pages in a task that runs while the fragment is resumed, and onMusicChanged scrolls the pager to
 * the current song. A user swipe selects a song through onPageSelected, and PagerLockEvent turns
 * swiping on or off. The "from_class" argument decides whether tapping a page closes
 * MusicPlayActivity or opens it.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AndroidUtil;

import event.PagerLockEvent;
import event.PlayEvent;

import java.util.ArrayList;
import java.util.List;

import task.TaskUtil;

import media.music.musicplayer.R;

import ui.adapter.ControlPagerAdapter;

import helper.AppSettings;

import player.control.AudioController;
import player.control.MusicUtil;

import theme.ThemeSkin;

import util.ListUtils;

import app.dialog.menu.MusicBaseFragment;

public class QueueControlFragment extends MusicBaseFragment implements
        View.OnClickListener, LoopViewPager.OnPageChangeListener {

    private SeekBar progressBar;
    private ImageView playPauseButton;
    private ControlPagerAdapter controlAdapter;
    private LoopViewPager pager;
    /**
     * True when the bar sits inside MusicPlayActivity, so a page tap finishes that activity
     * instead of starting a new one.
     */
    private boolean fromPlayActivity;
    /**
     * True when pages come from the audio mode's own list rather than the play list;
     * onPlaylistChanged updates it.
     */
    private boolean useCurrentList;
    /**
     * Whether swiping the pager changes songs; read from settings and then changed by
     * PagerLockEvent.
     */
    private boolean swipeToChange;

    public static QueueControlFragment newInstance(String fromClass) {
        QueueControlFragment fragment = new QueueControlFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from_class", fromClass);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onMusicListChanged() {
        // The list task below also scrolls to the current song and refreshes the pages, so a
        // pending "updateMusic" task is dropped; onMusicChanged at the end queues a fresh one.
        getTaskQueue().cancel("updateMusic");
        runWhenResumed(new TaskUtil.Task("updateMusicList") {
            @Override
            public void run() {
                List list = new ArrayList();
                if (useCurrentList) {
                    list.addAll(AudioController.getInstance().getAudioMode().getMusicList());
                } else {
                    list.addAll(AudioController.getInstance().getPlayList(true));
                }
                if (list.isEmpty()) {
                    // A placeholder song keeps at least one page in the pager when there is
                    // nothing to play.
                    list.add(Music.createEmpty());
                }
                controlAdapter.setMusics(list);
                controlAdapter.scrollToMusic(pager, AudioController.getInstance().getCurrentMusic());
                controlAdapter.updatePages();
                // Passes the controller's current position to the progress bar.
                onPlayModeChanged(AudioController.getInstance().getCurrentPosition());
            }
        }, true);
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_queue_control;
    }

    @Override
    public void onViewReady(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        if (getArguments() != null) {
            String fromClass = getArguments().getString("from_class");
            // A missing argument, or any other class name, leaves fromPlayActivity false.
            fromPlayActivity = MusicPlayActivity.class.getName().equals(fromClass);
        }
        swipeToChange = AppSettings.getInstance().getBoolean("swipe_change_songs", true);
        // Taken once here; onPlaylistChanged compares against it to decide whether a rebuild is
        // needed.
        useCurrentList = AudioController.getInstance().getAudioMode().hasMusicList();
        progressBar = view.findViewById(R.id.main_music_progress);
        playPauseButton = view.findViewById(R.id.main_control_play_pause);
        pager = view.findViewById(R.id.main_control_pager);
        controlAdapter = new ControlPagerAdapter(layoutInflater);
        controlAdapter.setClickListener(currentView -> {
            if (fromPlayActivity) {
                ((BaseActivity) activity).finish();
            } else {
                AndroidUtil.start(activity, MusicPlayActivity.class);
            }
        });
        // The adapter's shuffle flag follows the swipe setting. onPageSelected clears it after the
        // first user swipe.
        controlAdapter.setShuffleEnabled(swipeToChange);
        pager.setAdapter(controlAdapter);
        pager.addOnPageChangeListener(this);
        pager.setEnabled(swipeToChange);
        playPauseButton.setOnClickListener(this);
        view.findViewById(R.id.main_control_location).setOnClickListener(this);
        // These calls read playPauseButton, progressBar, pager and controlAdapter, so they must
        // come after all of them are assigned above.
        onMusicListChanged();
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        onPlayModeChanged(AudioController.getInstance().getCurrentPosition());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position, boolean fromUser) {
        if (!fromUser) {
            // Page changes made by code, such as scrollToMusic, are ignored so they do not feed a
            // song change back into the controller.
            return;
        }
        if (controlAdapter.isShuffleEnabled()) {
            // The first user swipe turns off the swipe hint in settings and clears the adapter
            // flag, so this runs at most once until the flag is set again.
            AppSettings.getInstance().setShowSwipeHint(false);
            controlAdapter.setShuffleEnabled(false);
        }
        // Maps the selected page to its song, finds that song's index in the play list and hands
        // the index to the controller with a null list.
        int index = MusicUtil.indexOf(AudioController.getInstance().getPlayList(true), controlAdapter.getMusic
                (position));
        AudioController.getInstance().setMusicList(null, index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object object, View view) {
        if ("mainBottomControl".equals(object)) {
            view.setBackgroundColor(0x1a000000);
            // True tells the theme system this tagged view is handled here; other tags go to the
            // base class.
            return true;
        }
        return super.applyTheme(skin, object, view);
    }

    @Override
    public void applyThemeSkin(ThemeSkin skin) {
        super.applyThemeSkin(skin);
        // Pages are redrawn so they pick up the new skin.
        controlAdapter.updatePages();
    }

    @Override
    public void onPlayStateChanged(boolean isPlay) {
        playPauseButton.setSelected(isPlay);
    }

    @Override
    public void onEventReceived(Object music) {
        super.onEventReceived(music);
        if (music instanceof PlayEvent) {
            onMusicListChanged();
        } else if (music instanceof PagerLockEvent) {
            swipeToChange = ((PagerLockEvent) music).isEnabled();
            View v = pager;
            // A lock event can arrive before onViewReady has set the pager; in that case only the
            // flag is stored, and onViewReady reads the setting again.
            if (null != v) {
                v.setEnabled(swipeToChange);
                controlAdapter.setShuffleEnabled(swipeToChange);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_control_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.main_control_location) {
            // Finds a resumed QueueFragment among the controller's listeners. If the queue screen
            // is not showing, the location button does nothing.
            QueueFragment fragment = (QueueFragment) ListUtils.find(AudioController.getInstance().getListeners(),
                    object -> object instanceof QueueFragment && ((QueueFragment) object).isResumed());
            if (null != fragment) {
                fragment.scrollToPlaying();
            }
        }
    }

    @Override
    public void onPlaylistChanged() {
        boolean userCurrent = AudioController.getInstance().getAudioMode().hasMusicList();
        // A rebuild runs only when the page source switches between the mode's list and the play
        // list.
        if (useCurrentList != userCurrent) {
            useCurrentList = userCurrent;
            onMusicListChanged();
        }
    }

    @Override
    public void onPlayModeChanged(int mode) {
        // The value passed in is written straight to the progress bar.
        progressBar.setProgress(mode);
    }

    @Override
    public void onMusicChanged(Music music) {
        // Sets the progress range to the song's duration. The pager scroll is deferred to a
        // resumed-only task named "updateMusic", which onMusicListChanged can cancel.
        progressBar.setMax(music.getDuration());
        runWhenResumed(new TaskUtil.Task("updateMusic") {
            @Override
            public void run() {
                controlAdapter.scrollToMusic(pager, AudioController.getInstance().getCurrentMusic());
                controlAdapter.updatePages();
            }
        }, true);
    }
}
