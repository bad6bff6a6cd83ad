/*
 * Lets the user choose playlists, with a header row at position 0 that opens a PlaylistDialog,
 * followed by one row per MusicSet, so item i sits at position i + 1. The selection is a set of
 * MusicSets kept in the adapter. Row taps toggle it, while addSelected and setSelected change it
 * from outside. Every change reports the new count to the SelectionListener when one is set.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import artwork.AlbumArtLoader;
import artwork.ArtworkPaths;
import helper.MusicSetUtil;
import theme.ThemeManager;
import ui.dialog.PlaylistDialog;
import util.ListUtils;
import util.PermissionUtil;
import util.ViewUtils;

import media.music.musicplayer.R;

public class PlaylistAddAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private List items;
    /**
     * The live set returned by getSelected and shown by each row's check view.
     */
    private final Set selectedSets;
    private PlaylistAddAdapter.SelectionListener selectionListener;

    public PlaylistAddAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        selectedSets = new HashSet<>();
    }

    public void addSelected(MusicSet musicSet) {
        // Adding a set that is already selected leaves the count unchanged, but the rows still
        // refresh and the listener is still called.
        selectedSets.add(musicSet);
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedSets.size());
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the list size, to make room for the header row.
        return ListUtils.size(items) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 is the header and type 2 is a set row.
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    public Set getSelected() {
        // Returns the adapter's own set, so changes made by the caller show up on the next bind.
        return selectedSets;
    }

    public void setItems(List items) {
        // Stored by reference; later changes to the list are only shown after a notify.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectionListener(PlaylistAddAdapter.SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setSelected(Set musicSets) {
        selectedSets.clear();
        // Replaces the whole selection with the given sets.
        selectedSets.addAll(musicSets);
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedSets.size());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            // The header has no data to bind.
            return;
        }
        SongHolder songHolder = (SongHolder) holder;
        // The position minus one skips the header: position 1 binds items[0].
        songHolder.bind((MusicSet) items.get(position - 1));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new HeaderHolder(inflater.inflate(R.layout.fragment_playlist_add_header, parent, false));
        }

        View view = inflater.inflate(R.layout.fragment_playlist_add_item, parent, false);
        return new SongHolder(view);
    }

    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ImageView imageView = itemView.findViewById(R.id.music_item_album);
            // The background color comes from the skin that is current when the header is created.
            imageView.setBackgroundColor(ThemeManager.getInstance().getCurrentSkin().getPrimaryColor());
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            // Without permission the tap does nothing. The cast requires the row's context to be a
            // BaseActivity.
            if (PermissionUtil.hasPermission()) {
                BaseActivity activity = (BaseActivity) v.getContext();
                PlaylistDialog dialog = PlaylistDialog.newInstance(0);
                dialog.show(activity.getSupportFragmentManager(), null);
            }
        }
    }

    private class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView albumView;
        ImageView menuView;
        TextView titleView;
        TextView artistView;
        MusicSet music;

        public SongHolder(View view) {
            super(view);
            albumView = view.findViewById(R.id.music_item_album);
            menuView = view.findViewById(R.id.music_item_menu);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(view);
        }

        public void bind(MusicSet folder) {
            this.music = folder;
            // A set with id 1 gets default artwork; every other set loads its own artwork.
            if (this.music.getId() == 1) {
                AlbumArtLoader.loadDefault(albumView, ArtworkPaths.forType(1, false));
            } else {
                AlbumArtLoader.loadMusicSet(albumView, this.music, ArtworkPaths.forType(2, false));
            }
            titleView.setText(this.music.getName());
            artistView.setText(MusicSetUtil.formatCount(this.music.getCount()));
            menuView.setSelected(selectedSets.contains(music));

            // A set whose state is "disabled" is shown disabled; any other state enables the row
            // again after recycling.
            if ("disabled".equals(music.getState())) {
                ViewUtils.setEnabled(itemView, false);
            } else {
                ViewUtils.setEnabled(itemView, true);
            }
        }

        @Override
        public void onClick(View v) {
            // remove reports whether the set was present, which lets one call decide the toggle.
            // Only this row's check changes, with no adapter notify.
            if (selectedSets.remove(music)) {
                menuView.setSelected(false);
            } else {
                selectedSets.add(music);
                menuView.setSelected(true);
            }
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selectedSets.size());
            }
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }
}
