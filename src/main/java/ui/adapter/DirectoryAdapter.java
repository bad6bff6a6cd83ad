/*
 * Lists a directory's contents in a RecyclerView, with folders and music files as two view types
 * chosen by DirectoryItem.isFolder. A full bind fills the title, cover and subtitle of a row. Two
 * payload strings drive partial rebinds: "updateState" from setCurrentMusic toggles the playing
 * indicator on music rows, and "updateDes" from refreshDescriptions rewrites folder subtitles. The
 * current track is read from AudioController once at construction and after that changes only
 * through setCurrentMusic. Taps on rows, and on a music row's menu icon, go to the
 * DirectoryCallback when one is set.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.view.PlayStateView;

import java.util.List;

import artwork.AlbumArtLoader;
import artwork.ArtworkPaths;
import theme.ThemeManager;
import util.EditableUtil;
import util.ListUtils;
import util.ViewUtils;
import player.control.AudioController;
import player.control.MusicUtil;
import directory.DirectoryCallback;
import directory.DirectoryFolder;
import directory.DirectoryItem;
import directory.DirectoryMusicItem;
import helper.MusicSetUtil;

import media.music.musicplayer.R;

public class DirectoryAdapter extends RecyclerView.Adapter {


    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Each music row is compared with this track to decide whether its play-state view is visible.
     */
    private Music currentMusic;

    private DirectoryCallback listener;
    private List files;

    public DirectoryAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
        currentMusic = AudioController.getInstance().getCurrentMusic();
    }

    public void refreshDescriptions() {
        // A payload-only change over all rows, so folders redraw just their subtitle and covers
        // are not reloaded.
        notifyItemRangeChanged(0, getItemCount(), "updateDes");
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(files);
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is a folder and 1 is a music file. onCreateViewHolder and both payload branches rely
        // on these same numbers.
        return ((DirectoryItem) files.get(position)).isFolder() ? 0 : 1;
    }

    public void setCurrentMusic(Music music) {
        this.currentMusic = music;
        // The whole range is notified because the previously playing row is not remembered. Music
        // rows then redraw only their indicator.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setFiles(List files) {
        this.files = files;
        // Full redraw, since the new list may differ in size and order.
        notifyDataSetChanged();
    }

    public void setListener(DirectoryCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DirectoryItem item = (DirectoryItem) files.get(position);
        if (item.isFolder()) {
            ((FolderHolder) holder).bind((DirectoryFolder) item);
        } else {
            ((MusicHolder) holder).bind((DirectoryMusicItem) item);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.contains("updateState")) {
            // The range notify also reaches folder rows, so the view type check skips them.
            if (holder.getItemViewType() == 1) {
                ((MusicHolder) holder).updateState();
            }
        } else if (payloads.contains("updateDes")) {
            if (holder.getItemViewType() == 0) {
                ((FolderHolder) holder).updateArtist();
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Inflated against the parent but not attached, so the RecyclerView's layout params
            // apply.
            return new FolderHolder(inflater.inflate(R.layout.activity_directory_set_item, parent, false));
        }
        return new MusicHolder(inflater.inflate(R.layout.activity_directory_music_item, parent, false));
    }

    private class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView artist;
        private final ImageView cover;
        private final TextView title;
        private DirectoryFolder item;

        public FolderHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.music_item_album);
            title = view.findViewById(R.id.music_item_title);
            artist = view.findViewById(R.id.music_item_artist);
            view.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(view);
        }

        void bind(DirectoryFolder item) {
            this.item = item;
            title.setText(item.getTitle());
            updateArtist();
            int albumId = item.getAlbumId();
            // An album id of 0 counts as none and is replaced by the default art id.
            if (albumId == 0) {
                albumId = ArtworkPaths.getDefaultAlbumArt();
            }
            AlbumArtLoader.loadAlbumId(cover, albumId);
        }

        public void updateArtist() {
            // Text is cleared rather than left alone, because holders are reused between folders.
            if (item.hasArtist()) {
                artist.setText(item.getArtist());
            } else {
                artist.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(item, v);
            }
        }
    }

    private class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView cover;
        private final ImageView menu;
        private final TextView title;
        private final TextView artist;
        private final PlayStateView stateView;
        private DirectoryMusicItem item;

        public MusicHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.music_item_album);
            menu = view.findViewById(R.id.music_item_menu);
            title = view.findViewById(R.id.music_item_title);
            artist = view.findViewById(R.id.music_item_artist);
            stateView = view.findViewById(R.id.music_item_state);
            view.setOnClickListener(this);
            // The menu icon shares the row's handler, so the callback receives the tapped view and
            // can tell the two apart by it.
            menu.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(view);
        }

        void bind(DirectoryMusicItem item) {
            this.item = item;
            title.setText(item.getTitle());
            // A music row's subtitle shows the formatted duration instead of the artist.
            artist.setText(MusicUtil.formatDuration(artist.getContext(), item.getMusic().getDuration()));
            updateState();
            AlbumArtLoader.loadMusic(cover, item.getMusic(), 3);
        }

        void updateState() {
            // The indicator is visible only when EditableUtil.isSame matches this row's track with
            // currentMusic.
            ViewUtils.setVisible(stateView, EditableUtil.isSame(currentMusic, item.getMusic()));
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(item, v);
            }
        }
    }
}
