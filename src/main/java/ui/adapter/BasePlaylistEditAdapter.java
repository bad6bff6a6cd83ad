/*
 * Backs a reorderable, multi-select list of music sets on the playlist edit screen. Rows come from
 * one layout and are bound through bindItem, which applies the theme and then hands the set to a
 * holder; subclasses supply the holder through createHolder and the artwork through bindContent.
 * Dragging starts from a row's handle through the shared ItemTouchHelper. Each move swaps entries
 * in the shared items list, and a delayed task then renumbers and saves the sort order in the
 * background. Tapping a row toggles its set in the shared selectedSets collection and asks the
 * activity to update its selection state.
 */
package ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import data.BackgroundExecutor;
import data.MusicDataManager;
import drag.ItemMoveListener;
import drag.ItemTouchViewHolder;
import event.MusicSetChangeEvent;
import helper.MusicSetUtil;
import player.control.AudioController;
import task.DelayedTask;
import theme.ThemeListener;
import theme.ThemeManager;
import theme.ThemeSkin;
import util.ListUtils;

import media.music.musicplayer.R;

public abstract class BasePlaylistEditAdapter extends RecyclerView.Adapter implements ItemMoveListener, ThemeListener {

    protected final ActivityPlaylistEdit activity;
    protected final MusicRecyclerView recyclerView;
    protected final ItemTouchHelper itemTouchHelper;
    /**
     * Kept by reference, so swaps made here reorder the caller's list as well.
     */
    protected final List<MusicSet> items;
    /**
     * Shared with the activity; holders add and remove entries directly.
     */
    protected final Collection<MusicSet> selectedSets;

    protected LayoutInflater inflater;

    public BasePlaylistEditAdapter(ActivityPlaylistEdit activity, MusicRecyclerView recyclerView, ItemTouchHelper itemTouchHelper, List<MusicSet> items, Collection<MusicSet> selectedSets) {
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.itemTouchHelper = itemTouchHelper;
        this.items = items;
        this.selectedSets = selectedSets;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // An index outside the list ignores the move entirely, so nothing is swapped or notified.
        if (ListUtils.isInvalidIndex(items, fromPosition) || ListUtils.isInvalidIndex(items, toPosition))
            return;
        Collections.swap(items, fromPosition, toPosition);
        // Notifying the move right after the swap keeps the RecyclerView's positions in step with
        // the list.
        notifyItemMoved(fromPosition, toPosition);
        // 更新列表的顺序
        DelayedTask.schedule("updateListSort", new Runnable() {
            @Override
            public void run() {
                // The list is copied before the worker thread gets it, but its elements are the
                // same MusicSet objects, so setSort also changes the sets held in items.
                final List<MusicSet> list = new ArrayList<>(items);
                for (int i = 0; i < list.size(); i++) {
                    // Sort values are one-based: for items [A, B, C], A gets 1, B gets 2 and C
                    // gets 3.
                    list.get(i).setSort(i + 1);
                }
                // The database write runs first and the change event follows, so listeners
                // reacting to the event see the saved order.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDataManager.getInstance().updateMusicSetSort(list);
                        AudioController.getInstance().notifyListeners(new MusicSetChangeEvent());
                    }
                });
            }
        }, 1500);
    }

    @SuppressLint("ClickableViewAccessibility")
    public abstract class BaseItemHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder, View.OnClickListener, View.OnTouchListener {
        public ImageView checkBox;
        public ImageView dragHandle;
        public ImageView albumView;
        public TextView titleView;
        public TextView extraView;
        /**
         * The set last bound to this row; onClick uses it to update the selection.
         */
        public MusicSet musicSet;

        // Refreshes the list, retrying later while the RecyclerView is still computing its layout
        public Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    notifyDataSetChanged();
                } else {
                    // Removing any pending copy first leaves at most one retry queued, checked
                    // again every 100 ms until layout finishes.
                    recyclerView.removeCallbacks(this);
                    recyclerView.postDelayed(this, 100);
                }
            }
        };

        public BaseItemHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.music_item_checkbox);
            // The checkbox ignores taps so that the row's own click listener owns selection
            // toggling.
            checkBox.setClickable(false);
            dragHandle = itemView.findViewById(R.id.music_item_drag);
            albumView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            extraView = itemView.findViewById(R.id.music_item_extra);
            itemView.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
        }

        public void bind(MusicSet musicSet, int position) {
            this.musicSet = musicSet;

            // Subclass content is bound before the shared title, count and checkbox.
            bindContent(musicSet, position);
            titleView.setText(musicSet.getName());
            extraView.setText(MusicSetUtil.formatCount(musicSet.getCount()));
            // The checkbox is recomputed from selectedSets on every bind, so a recycled row never
            // keeps another set's state.
            checkBox.setSelected(selectedSets.contains(musicSet));
        }

        public abstract void bindContent(MusicSet musicSet, int position);

        @Override
        public void onClick(View v) {
            // The view's new state decides whether the set is added to or removed from the
            // collection.
            checkBox.setSelected(!checkBox.isSelected());
            if (checkBox.isSelected())
                selectedSets.add(musicSet);
            else
                selectedSets.remove(musicSet);
            activity.updateSelectionState();

        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN is always consumed, even when no drag starts; every other action returns
            // false.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Start dragging only while no item animation is running
                RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
                // With no item animator the drag never starts.
                if(animator != null) {
                    if (!animator.isRunning())
                        itemTouchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1);
            // Running the task right away rebinds the whole list once the drag is released.
            refreshTask.run();
        }
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object key, View view) {
        // Returns false for every key, so no view gets special handling from this adapter.
        return false;
    }

    public void bindItem(BaseItemHolder holder, int position) {
        ThemeManager.getInstance().applyTheme(holder.itemView, this);
        holder.bind(items.get(position), position);
    }

    @NonNull
    @Override
    public BaseItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(inflater.inflate(R.layout.activity_playlist_edit_item, parent, false));
    }

    protected abstract BaseItemHolder createHolder(View itemView);

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so a row's id changes whenever it is moved.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates BaseItemHolder instances.
        bindItem((BaseItemHolder) holder, position);
    }
}
