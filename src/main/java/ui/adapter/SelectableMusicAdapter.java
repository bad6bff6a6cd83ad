/*
 * Lists folders (mode 0) or songs (mode 1) for selection, with a text filter. allItems holds every
 * wrapped entry, filteredItems the ones shown, and selectedItems the ones ticked. setMode clears
 * the first two and sets the filter; setMusicSetData or setMusicData then fills them, but only
 * when its kind matches the mode. search refilters only in mode 1. Row holders choose their
 * binding from each item's class, and taps toggle selection and report the count to the
 * SelectionListener. Subclasses load the artwork.
 */
package ui.adapter;

import android.text.TextUtils;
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
import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.R;

import search.FolderListItem;

import search.HiddenFolderItem;

import search.MusicSetItem;

import helper.MusicSetUtil;

import player.control.MusicUtil;

import theme.ThemeManager;

public abstract class SelectableMusicAdapter extends RecyclerView.Adapter {
    private final List allItems;
    /**
     * Not cleared by setMode, the data setters or filtering. The contains and remove calls on it
     * rely on the items' equals.
     */
    private final List selectedItems;
    private final List filteredItems;
    protected final BaseActivity activity;
    protected LayoutInflater inflater;
    private SelectionListener listener;
    /**
     * 0 shows sets and 1 shows songs; the same value is returned as the view type.
     */
    private int mode = 0;
    private String filterText;
    private int highlightColor;

    public SelectableMusicAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        allItems = new ArrayList<>();
        selectedItems = new ArrayList<>();
        filteredItems = new ArrayList<>();
        // Read once at construction, so a later theme change does not reach this value.
        highlightColor = ThemeManager.getInstance().getTheme().getHighlightColor();
    }

    protected abstract void loadSetImage(ImageView imageView, MusicSet musicSet);

    protected abstract void loadMusicImage(ImageView imageView, Music music);

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    protected SelectableItemViewHolder createViewHolder(View itemView, int viewType) {
        return new SelectableItemViewHolder(itemView);
    }

    /**
     * Returns the live list, so callers also see later taps.
     */
    public List getSelectedItems() {
        return selectedItems;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public int getItemViewType(int position) {
        return mode;
    }

    /**
     * Rebuilds filteredItems from allItems without notifying; the calling methods notify
     * afterwards. A null or empty filter keeps every item; otherwise each item's own matches
     * decides.
     */
    public void applyFilter(String filterText) {
        filteredItems.clear();
        if (TextUtils.isEmpty(filterText)) {
            filteredItems.addAll(allItems);
        } else {
            // Every entry in allItems is a FolderListItem, because both data setters add only
            // MusicSetItem or HiddenFolderItem.
            for (FolderListItem item : (List<FolderListItem>) allItems) {
                if (item.matches(filterText)) {
                    filteredItems.add(item);
                }
            }
        }
    }

    public void search(String text) {
        // Ignored in mode 0, so a folder list is never refiltered here and filterText keeps its
        // value.
        if (mode == 1) {
            filterText = text;
            applyFilter(text);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((SelectableItemViewHolder) holder).bind(((FolderListItem) filteredItems.get(position)));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = createViewHolder(inflater.inflate(
                R.layout.activity_hidden_folders_add_item, parent, false), viewType);
        ThemeManager.getInstance().applyTheme(holder.itemView, activity);
        return holder;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setMusicData(List<Music> musicList) {
        // Ignored unless the mode is 1. A null list leaves the adapter empty, and the new items
        // are filtered with the current filterText.
        if (mode == 1) {
            allItems.clear();
            filteredItems.clear();
            if (musicList != null) {
                for (Music music : musicList) {
                    allItems.add(new HiddenFolderItem(music));
                }
            }
            applyFilter(filterText);
            notifyDataSetChanged();
        }
    }

    public void setMusicSetData(List<MusicSet> setList) {
        // Ignored unless the mode is 0; otherwise it works like setMusicData.
        if (mode == 0) {
            allItems.clear();
            filteredItems.clear();
            if (setList != null) {
                for (MusicSet set : setList) {
                    allItems.add(new MusicSetItem(set));
                }
            }
            applyFilter(filterText);
            notifyDataSetChanged();
        }
    }

    /**
     * The list stays empty until the data setter for the new mode is called. selectedItems is
     * kept.
     */
    public void setMode(int mode, String filterText) {
        this.mode = mode;
        this.filterText = filterText;
        allItems.clear();
        filteredItems.clear();
        notifyDataSetChanged();
    }

    public class SelectableItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView albumView;
        ImageView selectView;
        TextView titleView;
        TextView artistView;
        TextView desView;
        FolderListItem item;

        public SelectableItemViewHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            selectView = itemView.findViewById(R.id.music_item_select);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            desView = itemView.findViewById(R.id.music_item_des);
            itemView.setOnClickListener(this);
        }

        public void bind(FolderListItem item) {
            this.item = item;
            // The binding is chosen by the item's class, not by the mode.
            if (item instanceof MusicSetItem) {
                MusicSet musicSet = ((MusicSetItem) item).getMusicSet();
                loadSetImage(albumView, musicSet);
                titleView.setText(new File(musicSet.getPath()).getName());
                artistView.setText(musicSet.getPath());
                desView.setText(MusicSetUtil.getCountText(musicSet.getCount()));
                // Set visible explicitly, because the song branch sets it to GONE.
                desView.setVisibility(View.VISIBLE);
            } else {
                HiddenFolderItem musicItem = (HiddenFolderItem) item;
                Music music = musicItem.getMusic();
                loadMusicImage(albumView, music);
                titleView.setText(MusicUtil.formatTitle(music.getTitle(),
                        filterText, highlightColor));
                artistView.setText(MusicUtil.formatTitle(item.getDescription(),
                        filterText, highlightColor));
                desView.setVisibility(View.GONE);
            }
            // Restores the tick on every bind, since holders are recycled between items.
            boolean isSelect = selectedItems.contains(item);
            selectView.setSelected(isSelect);
        }

        @Override
        public void onClick(View v) {
            // The view's selected state is flipped first and then read back to decide add or
            // remove, so the list and the tick stay in step.
            selectView.setSelected(!selectView.isSelected());
            if (selectView.isSelected()) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }
            if (listener != null) {
                listener.onSelectionChanged(selectedItems.size());
            }
        }
    }
}
