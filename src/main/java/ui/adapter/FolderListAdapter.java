/*
 * Lists hidden folders and hidden songs as two sections, each under a header row that shows its
 * count, and lets a tap on a row's menu icon unhide that entry. setData works out setCount and
 * musicCount, the row count of each section including its header. getItemViewType maps positions
 * to four view types from those counts. onCreateViewHolder inflates one layout per type, and
 * onBindViewHolder turns a position back into an index into the set or music list. Subclasses
 * supply artwork through loadSetImage and loadMusicImage. Unhiding runs on BackgroundExecutor and
 * then tells AudioController that the playlist changed.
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
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;

import media.music.musicplayer.R;

import util.ListUtils;

import hidden.HiddenFolderData;

import data.BackgroundExecutor;

import data.MusicDataManager;

import player.control.AudioController;

import theme.ThemeManager;

public abstract class FolderListAdapter extends RecyclerView.Adapter {
    protected final BaseActivity activity;
    protected LayoutInflater inflater;
    protected HiddenFolderData data;
    /**
     * Number of folder rows, plus one for the set header when both headers are shown; musicCount
     * is the same count for songs.
     */
    protected int setCount;
    protected int musicCount;
    protected boolean hasMusicHeader;
    protected boolean hasSetHeader;

    public FolderListAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }


    protected abstract void loadSetImage(ImageView imageView, MusicSet musicSet);

    protected abstract void loadMusicImage(ImageView imageView, Music music);

    @Override
    public int getItemCount() {
        return setCount + musicCount;
    }

    @Override
    public int getItemViewType(int position) {
        // View types: 0 is the set header, 1 a folder row, 2 the song header, 3 a song row.
        // Example: 2 folders and 3 songs give setCount 3 and musicCount 4, so position 0 is type
        // 0, positions 1 and 2 are type 1, position 3 is type 2, and positions 4 to 6 are type 3.
        // With songs only, setCount is 0 and every position is type 3.
        if (position < setCount) {
            if (position == 0 && hasSetHeader && hasMusicHeader) {
                return 0;
            }
            return 1;
        }
        if (position == setCount && hasSetHeader && hasMusicHeader) {
            return 2;
        }
        return 3;
    }

    protected FolderSetViewHolder createSetViewHolder(View itemView) {
        return new FolderSetViewHolder(itemView);
    }

    protected FolderMusicViewHolder createMusicViewHolder(View itemView) {
        return new FolderMusicViewHolder(itemView);
    }

    public void setData(HiddenFolderData data) {
        this.data = data;
        // data must be non-null, since getSets is called on it directly.
        setCount = ListUtils.size(data.getSets());
        hasSetHeader = setCount > 0;

        musicCount = ListUtils.size(data.getMusics());
        hasMusicHeader = musicCount > 0;

        // Headers are shown only when both sections have entries
        if (hasSetHeader && hasMusicHeader) {
            // Each count grows by one for its own header row, so getItemCount includes both
            // headers.
            setCount++;
            musicCount++;
        }
        // Every position and view type may have shifted, so all rows are rebound.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        // Skip the leading set header row
        if (hasSetHeader && hasMusicHeader) {
            position -= 1;
        }
        // Example with 2 folders and 3 songs: position 1 becomes 0 and reads the first folder;
        // position 4 becomes 3, and 3 minus setCount 3 gives index 0, the first song. Without
        // headers nothing is subtracted, and songs start right after the folders.
        if (viewType == 1) {
            ((FolderSetViewHolder) holder).bind(data.getSets().get(position));
        } else if (viewType == 3) {
            ((FolderMusicViewHolder) holder).bind(data.getMusics().get(position - setCount));
        } else if (viewType == 0) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // setCount and musicCount include their header row, so one is taken off to show the
            // number of entries; for example, 2 folders show "(2)".
            headerViewHolder.setCount(setCount - 1);
        } else if (viewType == 2) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.setCount(musicCount - 1);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemHolder;
        if (viewType == 0) {
            itemHolder = new HeaderViewHolder(inflater.inflate(
                    R.layout.activity_hidden_folders_set_header, parent, false));
        } else if (viewType == 1) {
            itemHolder = createSetViewHolder(inflater.inflate(
                    R.layout.activity_hidden_folders_item, parent, false));
        } else if (viewType == 2) {
            itemHolder = new HeaderViewHolder(inflater.inflate(
                    R.layout.activity_hidden_folders_music_header, parent, false));
        } else {
            itemHolder = createMusicViewHolder(inflater.inflate(
                    R.layout.activity_hidden_folders_music_item, parent, false));
        }
        // The theme is applied once when the holder is created, not on each bind.
        ThemeManager.getInstance().applyTheme(itemHolder.itemView, activity);
        return itemHolder;
    }

    public class FolderMusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Music music;
        ImageView albumView;
        ImageView menuView;
        TextView titleView;
        TextView artistView;
        TextView desView;

        public FolderMusicViewHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            desView = itemView.findViewById(R.id.music_item_des);
            // Only the menu icon gets a listener; taps elsewhere on the row do nothing here.
            menuView.setOnClickListener(this);
        }

        public void bind(Music itemData) {
            music = itemData;
            titleView.setText(itemData.getTitle());
            artistView.setText(itemData.getArtist());
            loadMusicImage(albumView, itemData);
        }

        @Override
        public void onClick(View v) {
            if (v == menuView) {
                // The unhide and the playlist notice run off the main thread. Nothing here updates
                // the adapter's own rows; they change on the next setData.
                BackgroundExecutor.execute(() -> {
                    MusicDataManager.getInstance().setHidden(music, false);
                    AudioController.getInstance().notifyPlayListChanged();
                });
            }
        }
    }

    public class FolderSetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MusicSet set;
        ImageView albumView;
        ImageView menuView;
        TextView titleView;
        TextView artistView;

        public FolderSetViewHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            menuView.setOnClickListener(this);
        }

        public void bind(MusicSet itemData) {
            set = itemData;
            // The title is the last segment of the folder path, and the subtitle is the full path.
            titleView.setText(new File(set.getPath()).getName());
            artistView.setText(set.getPath());
            loadSetImage(albumView, itemData);
        }

        @Override
        public void onClick(View v) {
            if (v == menuView) {
                BackgroundExecutor.execute(() -> {
                    MusicDataManager.getInstance().setHidden(set, false);
                    AudioController.getInstance().notifyPlayListChanged();
                });
            }
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView countView;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.music_item_count);
        }

        public void setCount(int count) {
            // The count is shown in parentheses, for example "(3)".
            countView.setText("(" + count + ")");
        }
    }
}
