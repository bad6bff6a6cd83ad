/*
 * Shows the play queue as a draggable list under a collapsing toolbar, with a banner showing
 * "current/total". AudioController is the source of truth: onMusicListChanged reloads the rows and
 * toggles the empty state and toolbar height, onMusicChanged redraws rows to move the highlight,
 * and onPlaylistChanged updates the play-mode icon. Dragging goes through ItemTouchHelper.
 * QueueAdapter.onItemMove swaps the local list and the controller's queue at each step, and
 * QueueViewHolder.onItemClear sends a PlayEvent once a drag that moved something ends. Toolbar
 * actions cycle the play mode and add the queue to a playlist, and the clear button opens a
 * confirmation dialog.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import drag.ItemMoveListener;
import drag.ItemTouchCallback;
import drag.ItemTouchViewHolder;
import recycler.RecyclerRefresher;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import java.util.Collections;
import java.util.List;

import app.dialog.menu.MusicBaseFragment;
import app.ui.common.EmptyViewHelper;
import event.PlayEvent;
import theme.ThemeListener;
import theme.ThemeManager;
import theme.ThemeSkin;
import playmode.PlayModeUtil;
import music.dialog.action.ActionData;
import player.control.AudioController;
import player.control.MusicUtil;
import util.StateListUtils;
import util.DensityUtils;
import util.DimenUtil;
import util.PermissionUtil;
import util.ScreenUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;
import ui.dialog.CommonDialog;
import ui.dialog.MusicMoreDialog;
import anim.AnimUtil;

import media.music.musicplayer.R;

public class QueueFragment extends MusicBaseFragment {
    private LinearLayoutManager layoutManager;
    /**
     * Only the first non-null onMusicChanged jumps the list to the playing row; later song changes
     * leave the scroll position alone.
     */
    private boolean firstLoad = true;
    private MusicRecyclerView recyclerView;
    private QueueAdapter adapter;
    private View bannerLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private CoordinatorLayout coordinatorLayout;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Must be set before onPlaylistChanged runs, which is why onViewReady looks it up before
     * calling that method.
     */
    private MenuItem modeMenuItem;
    private TextView infoText;
    private EmptyViewHelper emptyHelper;

    public static QueueFragment newInstance() {
        return new QueueFragment();
    }

    private void updateQueueInfo() {
        int size = AudioController.getInstance().getQueueSize();
        // Example: index 4 in a queue of 10 shows "5/10". In an empty queue with index 0, min(1,
        // 0) gives "0/0" instead of "1/0".
        String info = Math.min(AudioController.getInstance().getCurrentIndex() + 1, size) + "/" + size;
        infoText.setText(info);
    }

    @Override
    public void onMusicListChanged() {
        // The adapter keeps the list object passed in, not a copy. After this the new list's size
        // decides whether the empty view shows.
        adapter.setItems(AudioController.getInstance().getPlayList(false));
        updateQueueInfo();
        boolean empty = adapter.getItemCount() == 0;
        if (empty) {
            emptyHelper.showEmpty();
        } else {
            emptyHelper.hideEmpty();
        }
        // The expanded toolbar leaves room for the banner only when the queue has items
        int height = DimenUtil.getDimension(activity, R.dimen.common_title_height);
        if (!empty) {
            // Example: at a density of 3 the banner adds 216 px to the title height.
            height += DensityUtils.dp2px(activity, 72.0f);
        }
        ViewGroup.LayoutParams lp = collapsingToolbar.getLayoutParams();
        // Layout params are reassigned only when the height really changes, which avoids an extra
        // layout request on each reload.
        if (lp.height != height) {
            lp.height = height;
            collapsingToolbar.setLayoutParams(lp);
        }
        collapsingToolbar.setTitleEnabled(!empty);
        ViewUtils.setHidden(bannerLayout, empty);
        // With an empty queue the toolbar title, banner and collapsing behaviour are all switched
        // off together.
        AnimUtil.setCollapseEnabled(coordinatorLayout, !empty);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_queue;
    }

    @Override
    public void onViewReady(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> ((BaseActivity) activity).onBackPressed());
        toolbar.inflateMenu(R.menu.menu_fragment_queue);
        modeMenuItem = toolbar.getMenu().findItem(R.id.menu_mode);
        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.menu_mode) {
                AudioController.getInstance().setAudioMode(PlayModeUtil.nextMode());
            } else if (menuItem.getItemId() == R.id.menu_add_to) {
                // Adding to a playlist is refused for an unsupported current song and for an empty
                // queue; otherwise the whole queue is passed on.
                if (AudioController.getInstance().isCurrentUnsupported()) {
                    ToastUtil.show(activity, R.string.music_unsupported);
                } else if (0 != AudioController.getInstance().getQueueSize()) {
                    ActivityPlaylistSelect.startForMusics(activity, AudioController.getInstance().getPlayList(false), 0);
                } else {
                    ToastUtil.show(activity, R.string.list_is_empty);
                }
            }
            return true;
        });
        view.findViewById(R.id.queue_clear).setOnClickListener(v -> {
            // Clearing opens a confirmation dialog only for a non-empty queue, and only when
            // PermissionUtil allows it.
            if (0 != AudioController.getInstance().getQueueSize()) {
                if (PermissionUtil.isAllowed()) {
                    CommonDialog.newInstanceWithData(4, new ActionData().setMusicSet(new MusicSet(-9))).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                }
            } else {
                ToastUtil.show(activity, R.string.list_is_empty);
            }
        });
        infoText = view.findViewById(R.id.queue_info);
        bannerLayout = view.findViewById(R.id.queue_banner_layout);
        recyclerView = view.findViewById(R.id.recyclerview);
        adapter = new QueueAdapter(layoutInflater);
        layoutManager = new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        emptyHelper = new EmptyViewHelper(recyclerView, view.findViewById(R.id.layout_list_empty));
        // Drags are not started by long press here; onTouch on a row's drag handle starts them
        // through itemTouchHelper.
        ItemTouchCallback callback = new ItemTouchCallback(null);
        callback.setDragEnabled(true);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Both calls need the views assigned above: modeMenuItem for the first; infoText,
        // emptyHelper and collapsingToolbar for the second.
        onPlaylistChanged();
        onMusicListChanged();
    }

    public void scrollToPlaying() {
        // With an empty queue there is no row to scroll to, so a toast is shown instead.
        if (0 == AudioController.getInstance().getQueueSize()) {
            ToastUtil.show(activity, R.string.no_music_enqueue);
            return;
        }
        RecyclerLocationView.locate(recyclerView, AudioController.getInstance().getCurrentIndex(), false);
    }


    @Override
    public void onPlaylistChanged() {
        modeMenuItem.setIcon(PlayModeUtil.getModeIcon(AudioController.getInstance().getAudioMode()));
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null song is ignored, which also leaves firstLoad set for the next real song.
        if (music == null) {
            return;
        }
        // Every row is rebound because bindItem picks the highlight by comparing the row's
        // position with the current index.
        adapter.notifyDataSetChanged();
        int index = AudioController.getInstance().getCurrentIndex();
        if (firstLoad) {
            firstLoad = false;
            // Jumps straight to the playing row without animation.
            layoutManager.scrollToPosition(index);
        }
        updateQueueInfo();
    }

    /**
     * Row view holder that handles taps, drag-handle touches, drag start and end, and theming of
     * the favourite button.
     */
    private class QueueViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder, View.OnClickListener, View.OnTouchListener, ThemeListener {
        ImageView dragHandle;
        ImageView menuButton;
        ImageView favoriteButton;
        TextView titleText;
        TextView extraText;
        TextView timeText;
        /**
         * The song bound by bindItem, used by the menu and favourite clicks.
         */
        Music music;

        public QueueViewHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.music_item_drag);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            favoriteButton = itemView.findViewById(R.id.music_item_favorite);
            titleText = itemView.findViewById(R.id.music_item_title);
            extraText = itemView.findViewById(R.id.music_item_extra);
            timeText = itemView.findViewById(R.id.music_item_time);
            itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
            ThemeManager.getInstance().bindView(itemView, this);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0f);
            if (adapter.moved) {
                // Only a drag that actually moved rows sends a PlayEvent. QueueControlFragment
                // reacts to that event by rebuilding its pages, and the list is refreshed to match
                // the new order.
                AudioController.getInstance().notifyListeners(new PlayEvent(0));
                RecyclerRefresher.refresh(recyclerView);
            }
        }

        @Override
        public void onItemSelected() {
            // Resets the flag at drag start so each drag decides on its own whether a PlayEvent is
            // needed.
            adapter.moved = false;
            itemView.setAlpha(0.8f);
        }

        @Override
        public boolean applyTheme(ThemeSkin skin, Object object, View view) {
            if ("itemFavorite".equals(object)) {
                // Gives the favourite icon one tint when selected and the skin's secondary text
                // colour otherwise.
                ImageViewCompat.setImageTintList((ImageView) view, StateListUtils.createSelectedStateList(skin.getSecondaryTextColor(), -42406));
                return true;
            }
            // Returning false leaves other tagged views to the default theme handling.
            return false;
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                if (MusicUtil.isUnsupported(music)) {
                    ToastUtil.show(activity, R.string.music_unsupported);
                } else if (PermissionUtil.isAllowed()) {
                    MusicMoreDialog.newInstance(music).show(getActivityFragmentManager(), null);
                }
                return;
            }
            if (v == favoriteButton) {
                AudioController.getInstance().toggleFavorite(music);
                return;
            }
            // A tap anywhere else on the row starts playback from this row's adapter position.
            AudioController.getInstance().setMusicListWithMode(null, getAdapterPosition(), 2);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Drag starts on the handle's touch-down, but not while an item animation is
                // running. The down event is consumed either way so the row does not also see a
                // click.
                if (!recyclerView.getItemAnimator().isRunning()) {
                    itemTouchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }

    }

    /**
     * Holds the queue rows and applies drag moves to both the local list and the controller.
     */
    private class QueueAdapter extends RecyclerView.Adapter<QueueViewHolder> implements ItemMoveListener {
        private final int normalViewType;
        private final LayoutInflater inflater;
        private final int playingColor;
        private final int titleColor;
        private final int extraColor;
        private List items;
        /**
         * Set by onItemMove and read by QueueViewHolder.onItemClear when the drag ends.
         */
        private boolean moved;

        public QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // The view type depends only on orientation; onCreateViewHolder ignores it and always
            // inflates the same layout.
            this.normalViewType = ScreenUtils.isLandscape(activity) ? 1 : 2;
            ThemeSkin skin = ThemeManager.getInstance().getCurrentSkin();
            // Colours are read from the skin once, when the adapter is built.
            this.playingColor = skin.getAccentColor();
            this.titleColor = skin.getPrimaryTextColor();
            this.extraColor = skin.getSecondaryTextColor();
        }

        private boolean isValidPosition(int position) {
            // Example: with 5 rows, positions 0 to 4 are valid, and -1 or 5 are rejected.
            return position < getItemCount() && position > -1;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (this.items != null && isValidPosition(fromPosition) && isValidPosition(toPosition)) {
                moved = true;
                // The same swap is applied to the controller's queue so that adapter positions
                // keep matching queue indexes. History is cleared, and the "current/total" text is
                // updated because the playing index may have moved.
                Collections.swap(items, fromPosition, toPosition);
                AudioController.getInstance().swapMusic(fromPosition, toPosition);
                AudioController.getInstance().clearHistory();
                updateQueueInfo();
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return normalViewType;
        }

        @Override
        public void onBindViewHolder(QueueViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(QueueViewHolder holder, int position) {
            Music music = (Music) items.get(position);
            holder.music = music;
            holder.titleText.setText(music.getTitle());
            holder.extraText.setText(music.getArtist());
            holder.timeText.setText(MusicUtil.formatDuration(music.getDuration()));
            holder.favoriteButton.setSelected(music.isFavorite());
            // The row at the controller's current index gets the accent colour and a visible
            // favourite button; all other rows hide the button.
            if (position == AudioController.getInstance().getCurrentIndex()) {
                holder.titleText.setTextColor(playingColor);
                holder.extraText.setTextColor(playingColor);
                holder.favoriteButton.setVisibility(View.VISIBLE);
            } else {
                holder.titleText.setTextColor(titleColor);
                holder.extraText.setTextColor(extraColor);
                holder.favoriteButton.setVisibility(View.GONE);
            }
            // Restores full opacity, because a recycled holder may still have the 0.8 alpha set
            // during a drag.
            holder.itemView.setAlpha(1.0f);
        }

        @Override
        public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.music_play_fragment_list_item, parent, false);
            return new QueueViewHolder(itemView);
        }

        public void setItems(List items) {
            // The previous list is emptied before the new one is stored and every row is rebound.
            if (this.items != null) {
                this.items.clear();
            }
            this.items = items;
            notifyDataSetChanged();
        }
    }
}
