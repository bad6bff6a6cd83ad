/*
 * Concrete mini player control: it fills the base class's image views with its own drawables,
 * turns the left slot into a favourite toggle and the right slot into a queue opener, and loads
 * album art whenever the track changes.
 */
package app.fragment;

import android.os.Bundle;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import artwork.AlbumArtLoader;

import media.music.musicplayer.R;

import player.control.AudioController;

import ui.dialog.QueueDialog;

import helper.FavouriteAnimator;

public class MainControlFragment extends BaseControlFragment {

    /**
     * An empty arguments bundle is attached even though nothing is stored in it.
     */
    public static MainControlFragment newInstance() {
        MainControlFragment fragment = new MainControlFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void loadAlbumArt(Music music) {
        // Sets the favourite state once more before the artwork loader starts.
        this.favoriteView.setSelected(music.isFavorite());
        AlbumArtLoader.load(this.albumView, music, 0);
    }

    @Override
    protected void setupControls() {
        this.previousView.setImageResource(R.drawable.vector_main_play_previous);
        this.nextView.setImageResource(R.drawable.vector_main_play_next);
        this.playPauseView.setImageResource(R.drawable.vector_main_play_pause_selector);
        // The tag matches the favoriteIcon key handled in BaseControlFragment.applyTheme.
        this.favoriteView.setTag("favoriteIcon");
        this.favoriteView.setImageResource(R.drawable.vector_bottom_favorite_selector);
        this.favoriteView.setOnClickListener(v -> {
            // The animation plays only when toggleFavorite returns true.
            if (AudioController.getInstance().toggleFavorite(MainControlFragment.this.currentMusic)) {
                FavouriteAnimator.getInstance().animate(v);
            }
        });
        this.queueView.setImageResource(R.drawable.vector_play_queue_menu);
        // The cast requires the host activity to be a BaseActivity.
        this.queueView.setOnClickListener(v ->
                QueueDialog.newInstance().show(((BaseActivity) MainControlFragment.this.activity).getDialogFragmentManager(), null));
    }
}
