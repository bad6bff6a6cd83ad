/*
 * Provides the concrete playlist edit adapter, whose rows are SetItemHolders. The only
 * row-specific binding is loading each set's artwork through AlbumArtLoader; the text, selection
 * toggling and drag handling all come from BasePlaylistEditAdapter.
 */
package ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.List;

import artwork.AlbumArtLoader;
import artwork.ArtworkPaths;

public class PlaylistEditListAdapter extends BasePlaylistEditAdapter {

    /**
     * The selection is taken as a List here, though the base class only needs a Collection.
     */
    public PlaylistEditListAdapter(ActivityPlaylistEdit activity, MusicRecyclerView recyclerView, ItemTouchHelper itemTouchHelper, List<MusicSet> items, List<MusicSet> selectedSets) {
        super(activity, recyclerView, itemTouchHelper, items, selectedSets);
    }

    @Override
    protected SetItemHolder createHolder(View itemView) {
        return new SetItemHolder(itemView);
    }

    public class SetItemHolder extends BaseItemHolder {

        public SetItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindContent(MusicSet musicSet, int position) {
            // Runs before the base holder sets the title, count and checkbox.
            AlbumArtLoader.loadMusicSet(this.albumView, musicSet, ArtworkPaths.forType(2, false));
        }
    }
}
