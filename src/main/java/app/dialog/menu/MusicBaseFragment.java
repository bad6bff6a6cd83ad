/*
 * Base fragment that combines a playback-state listener and a theme listener, with every music
 * callback left as an empty hook for subclasses to override. When the view is created, it
 * registers with AudioController, delivers the current track through onMusicChanged and applies
 * the current skin to rootView. It unregisters before the view is torn down, so playback callbacks
 * arrive only while this fragment has a view.
 */
package app.dialog.menu;

import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import app.dialog.base.BaseFragment;

import theme.ThemeListener;
import theme.ThemeManager;
import theme.ThemeSkin;

import player.control.AudioController;

public abstract class MusicBaseFragment extends BaseFragment<BaseActivity> implements MusicStateListener, ThemeListener {

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onEventReceived(Object object) {

    }

    @Override
    public void onPlayModeChanged(int progress) {

    }

    @Override
    public void onMusicListChanged() {

    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        // Returning false claims no tag, which leaves every tagged view to ThemeManager's own
        // handling; subclasses override this to style their own tags.
        return false;
    }

    @Override
    public void applyThemeSkin(ThemeSkin skin) {
        // Passing this fragment as the listener lets its applyTheme intercept tags while the skin
        // is applied across rootView.
        ThemeManager.getInstance().applySkin(rootView, skin,  this);
    }

    @Override
    public void onMusicChanged(Music music) {

    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {

    }

    @Override
    public void onDestroyView() {
        // Removal happens before super.onDestroyView so that no playback callback reaches a view
        // that is being torn down.
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AudioController.getInstance().addListener(this);
        // The listener is registered first, and then the current track is pushed directly, so a
        // subclass starts in sync without waiting for the next change event.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        applyThemeSkin(ThemeManager.getInstance().getCurrentSkin());
        // Posting to rootView defers the activity callback to a later pass of the main thread's
        // queue, after the theme and the initial track above are already applied.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                activity.onFragmentViewCreated();
            }
        });
    }

    /**
     * Attaches the floating button to nothing by passing two nulls, and stops the location view
     * from being shown.
     */
    public void resetFloatingViews(CustomFloatingActionButton floatingActionButton, RecyclerLocationView recyclerLocationView) {
        floatingActionButton.attachTo(null, null);
        recyclerLocationView.setAllowShown(false);
    }
}
