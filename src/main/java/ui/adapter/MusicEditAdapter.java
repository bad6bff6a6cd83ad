/*
 * Shows a play list's songs for multi-selection, with optional drag reordering and a search
 * filter. `source` holds the full list given to setSource, `displayed` holds the rows that pass
 * the filter, and `selected` holds the chosen songs in insertion order, which can include songs
 * hidden by the filter. Each selection change reports the new count to a SelectionListener.
 * Dragging works only while the filter is empty. It swaps rows in both lists and, after a delay,
 * saves the new order through a background executor.
 */
package ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import media.music.musicplayer.R;

import helper.AppSettings;
import common.TextStyleHelper;
import data.BackgroundExecutor;
import data.MusicDataManager;
import display.ItemSizeUtil;
import drag.ItemMoveListener;
import drag.ItemTouchCallback;
import drag.ItemTouchViewHolder;
import event.MessageEvent;
import artwork.AlbumArtLoader;
import player.control.AudioController;
import player.control.MusicUtil;
import stats.MusicEventLogger;
import task.DelayedTask;
import theme.ThemeManager;
import theme.ThemeSkin;
import util.ListUtils;

/**
 * 编辑播放列表的歌曲适配器
 */
public class MusicEditAdapter extends SectionScrollAdapter implements ItemMoveListener {
    // 是否可以拖拽
    private final boolean editable;
    // 搜索关键字
    private String filterText;
    // 当前显示的歌曲列表
    private final List displayed;
    // 当前播放列表的信息
    private MusicSet musicSet;
    // 与音乐列表相关的RecyclerView
    private final RecyclerView recyclerView;
    private LayoutInflater inflater;
    // 拖拽相关
    private ItemTouchHelper touchHelper;
    // 完整的播放列表
    private List source;
    // 已选择的歌曲列表
    private final Set selected;
    // 列表选择监听器
    private SelectionListener listener;
    /**
     * Skin colours are read once; they are used for search highlights and for the text of the
     * current song.
     */
    private final int primaryColor;
    private final int normalColor;
    private final int secondaryColor;
    // 列表排序字段
    private final String sortKey;

    public MusicEditAdapter(RecyclerView recyclerView, LayoutInflater inflater, MusicSet musicSet, boolean editable) {
        this.recyclerView = recyclerView;
        this.inflater = inflater;
        this.musicSet = musicSet;
        this.editable = editable;
        // A LinkedHashSet keeps the order in which songs were selected and ignores adding the same
        // song twice.
        this.selected = new LinkedHashSet();
        this.displayed = new ArrayList();
        ThemeSkin skin = ThemeManager.getInstance().getSkin();
        this.primaryColor = skin.getPrimaryColor();
        this.normalColor = skin.getNormalColor();
        this.secondaryColor = skin.getSecondaryColor();
        // Only editable adapters get a touch helper; drag handles, the only place a drag starts,
        // are shown and wired only in that case.
        if (editable) {
            ItemTouchCallback touchCallback = new ItemTouchCallback(null);
            // Long-press dragging is off, so a drag can start only from the handle's touch
            // listener.
            touchCallback.setLongPressDragEnabled(false);
            touchHelper = new ItemTouchHelper(touchCallback);
            touchHelper.attachToRecyclerView(recyclerView);
        }
        // Read once here; bind uses this stored value to choose the extra column.
        this.sortKey = AppSettings.getInstance().getMusicSetSort(musicSet.getId());
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selected.size());
        }
    }

    public List getDisplayedList() {
        return displayed;
    }

    public Set getSelected() {
        return selected;
    }

    /**
     * An empty displayed list counts as not all selected; for example, a filter that matches
     * nothing makes this return false.
     */
    public boolean isAllSelected() {
        if (!displayed.isEmpty()) {
            for (Iterator it = displayed.iterator(); it.hasNext(); ) {
                if (!selected.contains(it.next())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void setFilter(String filter) {
        filterText = filter;
        applyFilter(filterText);
        notifyDataSetChanged();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * 全选/取消全选
     *
     * @param z 全选/取消全选
     */
    public void selectAll(boolean z) {
        // When nothing is displayed, the call changes nothing and does not call the listener.
        if (!displayed.isEmpty()) {
            if (z) {
                selected.addAll(displayed);
            } else if (TextUtils.isEmpty(filterText)) {
                selected.clear();
            } else {
                selected.removeAll(new HashSet(displayed));
            }
            notifyDataSetChanged();
            if (listener != null) {
                listener.onSelectionChanged(selected.size());
            }
        }
    }

    public void setSource(List list) {
        source = list;
        // Drops selected songs that are missing from the new list; for example, if 2 of 5 selected
        // songs are gone, 3 remain and the listener is told 3.
        int removed = ListUtils.removeIf(selected, music -> !source.contains(music));
        // The current filter is applied again so `displayed` is rebuilt from the new source.
        applyFilter(filterText);
        notifyDataSetChanged();
        if (removed > 0 && listener != null) {
            listener.onSelectionChanged(selected.size());
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Positions are checked against source only, because both lists line up while a drag is
        // possible.
        if (!ListUtils.isOutOfRange(source, fromPosition) && !ListUtils.isOutOfRange(source, toPosition)) {
            Collections.swap(source, fromPosition, toPosition);
            // Dragging needs no filter, so the shown rows are the source's.
            Collections.swap(displayed, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            MusicEventLogger.logEvent(musicSet.getId());
            // The save is posted under a key unique to this adapter with a 1.5 second delay. The
            // list is copied when the task runs, so it holds every swap made up to then.
            DelayedTask.post("updateMusicSort" + hashCode(), () -> {
                final List list = new ArrayList(source);
                // The order update and the listener notification are handed to BackgroundExecutor
                // and do not run inside the posted task itself.
                BackgroundExecutor.execute(() -> {
                    MusicDataManager.getInstance().updateMusicSetOrder(list, musicSet.getId());
                    AudioController.getInstance().notifyListeners(new MessageEvent(0));
                });
            }, 1500L);
        }
    }

    @Override
    protected int getSpanSize(int viewType) {
        // Every row reports the same size, taken from ItemSizeUtil for the list's context,
        // whatever its view type.
        return ItemSizeUtil.getItemHeight(recyclerView.getContext());
    }

    @Override
    public int getItemCount() {
        return displayed.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Selection is read from the set on every bind, so notifyDataSetChanged keeps the check
        // marks in step with `selected`.
        Music music = (Music) displayed.get(i);
        ((MusicViewHolder) viewHolder).bind(music, selected.contains(music));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MusicViewHolder(inflater.inflate(R.layout.activity_music_edit_list_item, viewGroup, false));
    }

    public void select(Music music) {
        selected.add(music);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selected.size());
        }
    }

    /**
     * Rebuilds `displayed` from `source` without notifying; setFilter and setSource notify after
     * calling it. A null source leaves the list empty.
     */
    public void applyFilter(String str) {
        displayed.clear();
        if (source != null) {
            // An empty or null query shows the whole source in its own order.
            if (TextUtils.isEmpty(str)) {
                displayed.addAll(source);
                return;
            }
            for (Music music : (List<Music>) source) {
                // The title is lowercased before the test while the query is used as passed; songs
                // with a null title never match a non-empty query.
                if (music.getTitle() != null && music.getTitle().toLowerCase().contains(str)) {
                    displayed.add(music);
                }
            }
        }
    }

    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchViewHolder, View.OnTouchListener {
        Music music;
        ImageView dragHandle;
        ImageView albumView;
        ImageView menuView;
        TextView titleView;
        TextView durationView;
        TextView artistView;
        TextView sizeView;

        MusicViewHolder(View itemView) {
            super(itemView);
            dragHandle = (ImageView) itemView.findViewById(R.id.music_item_drag);
            albumView = (ImageView) itemView.findViewById(R.id.music_item_album);
            menuView = (ImageView) itemView.findViewById(R.id.music_item_menu);
            titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            durationView = (TextView) itemView.findViewById(R.id.music_item_duration);
            artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            sizeView = (TextView) itemView.findViewById(R.id.music_item_size);
            TextStyleHelper.applyStyle(titleView, artistView);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().bindView(itemView);
            if (editable) {
                dragHandle.setVisibility(View.VISIBLE);
                dragHandle.setOnTouchListener(this);
            } else {
                dragHandle.setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0f);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        public void bind(Music music, boolean selected) {
            this.music = music;
            AlbumArtLoader.loadMusic(albumView, music, 2);
            // Parts that match the filter text are highlighted in the primary colour.
            titleView.setText(MusicUtil.highlight(music.getTitle(), filterText, primaryColor));
            artistView.setText(MusicUtil.highlight(music.getArtist(), filterText, primaryColor));
            if (editable) {
                // The handle is disabled while a filter is set, matching the filter check in
                // onTouch.
                dragHandle.setEnabled(TextUtils.isEmpty(filterText));
            }
            menuView.setSelected(selected);
            // The alpha is reset because a recycled view may still have the 0.8 set by
            // onItemSelected during a drag.
            itemView.setAlpha(1.0f);
            // The size view can be absent from the layout, so every use below checks it for null.
            TextView textView = sizeView;
            if (textView != null) {
                // The extra column follows the sort key: "size" shows the file size, "date" shows
                // the modification date, and any other key hides it.
                if ("size".equals(sortKey)) {
                    textView.setText(MusicUtil.formatSize(textView.getContext(), music.getSize()));
                    textView.setVisibility(View.VISIBLE);
                } else if ("date".equals(sortKey)) {
                    textView.setText(MusicUtil.formatDate(music.getDateModified()));
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
            updateTextColors(textView);
        }

        public void updateTextColors(TextView extraView) {
            // The song now playing gets the primary colour on all its text; other songs use the
            // normal colour for the title and the secondary colour for the rest.
            if (music.equals(AudioController.getInstance().getCurrentMusic())) {
                titleView.setTextColor(primaryColor);
                artistView.setTextColor(primaryColor);
                if (extraView != null) {
                    extraView.setTextColor(primaryColor);
                }
            } else {
                titleView.setTextColor(normalColor);
                artistView.setTextColor(secondaryColor);
                if (extraView != null) {
                    extraView.setTextColor(secondaryColor);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The view state is flipped directly rather than rebinding the row, and the selection
            // set is updated to match.
            menuView.setSelected(!menuView.isSelected());
            if (menuView.isSelected()) {
                selected.add(music);
            } else {
                selected.remove(music);
            }
            if (listener != null) {
                listener.onSelectionChanged(selected.size());
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // A drag starts only on the first press and only when no filter is set.
            if (event.getAction() == MotionEvent.ACTION_DOWN && TextUtils.isEmpty(filterText)) {
                RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
                // While the item animator is running, the press is consumed but no drag starts.
                if (animator != null && animator.isRunning()) {
                    return true;
                }
                touchHelper.startDrag(this);
                return true;
            }
            // Other events are not consumed, so the handle passes them on.
            return false;
        }
    }
}
