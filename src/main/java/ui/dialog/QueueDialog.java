/*
 * Shows AudioController's current play queue in a list with drag-to-reorder, remove, favourite and
 * tap-to-play on each row. Header buttons change the play mode, save the queue to a playlist,
 * clear it, or close the dialog. A drag swaps entries in both the adapter's list and the
 * controller as the row moves. When the drag ends, onItemClear tells listeners and rebinds every
 * row so the stored positions match again. Controller callbacks (onMusicListChanged,
 * onPlaylistChanged, onMusicChanged) reload the items, refresh the title and mode icon, or move
 * the highlight.
 */
package ui.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.dialog.menu.BaseDialog;

import drag.ItemMoveListener;
import drag.ItemTouchCallback;
import drag.ItemTouchViewHolder;

import event.PlayEvent;

import java.util.Collections;
import java.util.List;

import theme.ThemeManager;
import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.DimenUtil;
import util.PermissionUtil;
import util.ScreenUtils;
import util.ToastUtil;

import playmode.PlayModeUtil;
import playmode.PlayQueueState;

import music.dialog.action.ActionData;

import player.control.AudioController;

public class QueueDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView;
    /**
     * The three row colours are read from the skin when the content is created, not on each bind.
     */
    private int titleColor;
    private int artistColor;
    private int highlightColor;
    private RecyclerView recyclerView;
    private ImageView modeIcon;
    private QueueAdapter queueAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Reset when a drag starts and set by any accepted move; checked when the drag ends to decide
     * whether to notify and refresh.
     */
    private boolean orderChanged;
    private ItemTouchHelper dragTouchHelper;

    public static QueueDialog newInstance() {
        return new QueueDialog();
    }

    @Override
    public void onMusicListChanged() {
        if (queueAdapter != null) {
            // The adapter is null until createContentView runs, so the list reload is skipped
            // before then.
            queueAdapter.setItems(AudioController.getInstance().getPlayList(false));
        }
        onPlaylistChanged();
    }

    private class QueueViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder, View.OnClickListener, View.OnTouchListener {

        private TextView titleView;
        private TextView artistView;
        private View removeView;
        private View favoriteView;
        private View dragView;

        /**
         * The adapter index at bind time; the click handlers use it as the index into the
         * controller's list.
         */
        private int position;
        private Music music;

        public QueueViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.current_list_music_title);
            this.artistView = itemView.findViewById(R.id.current_list_music_artist);
            this.removeView = itemView.findViewById(R.id.current_list_remove);
            this.favoriteView = itemView.findViewById(R.id.current_list_favorite);
            this.dragView = itemView.findViewById(R.id.music_item_drag);
            this.removeView.setOnClickListener(this);
            this.favoriteView.setOnClickListener(this);
            itemView.setOnClickListener(this);
            dragView.setOnTouchListener(this);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
            // During a drag, rows swap without being rebound, so each holder's position is stale.
            // A full refresh after a move puts them back in line with the list.
            if (orderChanged) {
                AudioController.getInstance().notifyListeners(new PlayEvent(0));
                refreshRunnable.run();
            }
        }

        @Override
        public void onItemSelected() {
            orderChanged = false;
            itemView.setAlpha(0.8f);
        }

        // Waits until the RecyclerView has finished its layout pass before refreshing
        private Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    queueAdapter.notifyDataSetChanged();
                } else {
                    // The callback is removed before it is posted again, so at most one retry is
                    // pending; it retries every 100 ms until layout is done.
                    recyclerView.removeCallbacks(this);
                    recyclerView.postDelayed(this, 100);
                }
            }
        };

        public void bind(int position, Music music) {
            this.position = position;
            this.music = music;
            titleView.setText(music.getTitle());
            // In right-to-left layouts the separator goes after the artist name instead of before
            // it.
            if (DimenUtil.isRtl(activity)) {
                artistView.setText(music.getArtist() + " - ");
            } else {
                artistView.setText(" - " + music.getArtist());
            }
            favoriteView.setSelected(music.isFavorite());
        }

        public void updateColors(int currentIndex) {
            // Only the row whose bound position equals the controller's current index gets the
            // accent colour.
            if (position == currentIndex) {
                titleView.setTextColor(highlightColor);
                artistView.setTextColor(highlightColor);
            } else {
                titleView.setTextColor(titleColor);
                artistView.setTextColor(artistColor);
            }
        }

        @Override
        public void onClick(View v) {
            if (removeView == v) {
                // These actions use the position from the last bind, which is why a completed
                // reorder forces a rebind.
                AudioController.getInstance().removeMusicAt(position);
            } else if (favoriteView == v) {
                AudioController.getInstance().toggleFavorite(music);
            } else if (itemView == v) {
                AudioController.getInstance().setMusicList(null, position);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A drag starts from the handle only when no item animation is running.
                // ACTION_DOWN is consumed either way, so the row's click does not fire from the
                // handle.
                if (!recyclerView.getItemAnimator().isRunning()) {
                    dragTouchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }
    }

    private class QueueAdapter extends RecyclerView.Adapter implements ItemMoveListener {

        private List<Music> items;
        private LayoutInflater inflater;

        QueueAdapter() {
            this.inflater = LayoutInflater.from(activity);
        }

        private boolean isValidPosition(int position) {
            // Valid positions are 0 to getItemCount() − 1; any move with an index outside that
            // range is ignored.
            return position < getItemCount() && position > -1;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (items != null && isValidPosition(fromPosition) && isValidPosition(toPosition)) {
                orderChanged = true;
                // The local list and the controller are swapped with the same indices so they stay
                // in step. Playback history is cleared after every swap.
                Collections.swap(items, fromPosition, toPosition);
                AudioController.getInstance().swapMusic(fromPosition, toPosition);
                AudioController.getInstance().clearHistory();
            }
        }

        @Override
        public int getItemCount() {
            // Before setItems is called, the list is null and reported as empty.
            return items != null ? items.size() : 0;
        }

        @NonNull
        @Override
        public QueueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new QueueViewHolder(inflater.inflate(R.layout.dialog_queue_list_item, parent, false));
        }

        void setItems(List<Music> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindQueueItem((QueueViewHolder) holder, position);
        }

        public void bindQueueItem(QueueViewHolder holder, int position) {
            holder.bind(position, items.get(position));
            holder.updateColors(AudioController.getInstance().getCurrentIndex());
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ThemeSkin skin = ThemeManager.getInstance().getSkin();
        titleColor = skin.getTextColor();
        artistColor = skin.getSubTextColor();
        highlightColor = skin.getAccentColor();

        View view = inflater.inflate(R.layout.dialog_queue_list, container, false);
        modeIcon = view.findViewById(R.id.current_list_mode);
        titleView = view.findViewById(R.id.current_list_title);
        recyclerView = view.findViewById(R.id.current_list_recycler);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        view.findViewById(R.id.current_list_save).setOnClickListener(this);
        view.findViewById(R.id.current_list_delete).setOnClickListener(this);
        view.findViewById(R.id.current_list_close).setOnClickListener(this);
        modeIcon.setOnClickListener(this);
        queueAdapter = new QueueAdapter();
        recyclerView.setAdapter(queueAdapter);
        // Dragging is switched on here; it starts only from each row's handle touch listener.
        ItemTouchCallback callback = new ItemTouchCallback(null);
        callback.setDragEnabled(true);
        dragTouchHelper = new ItemTouchHelper(callback);
        dragTouchHelper.attachToRecyclerView(recyclerView);
        // Fills the adapter and the header from the controller before the first layout.
        onMusicListChanged();
        onPlaylistChanged();
        // Opens the list scrolled to the track that is currently playing.
        layoutManager.scrollToPosition(AudioController.getInstance().getCurrentIndex());
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.current_list_mode) {
            // Moves to the next play mode; the header is expected to update through
            // onPlaylistChanged.
            AudioController.getInstance().setAudioMode(PlayModeUtil.getNextMode());
        } else if (v.getId() == R.id.current_list_save) {
            if (queueAdapter.getItemCount() > 0) {
                // Passes the adapter's own list to the playlist picker; an empty queue shows a
                // toast instead.
                ActivityPlaylistSelect.startForMusics(activity, queueAdapter.items, 0);
            } else {
                ToastUtil.show(activity, R.string.list_is_empty);
            }
        } else if (v.getId() == R.id.current_list_delete) {
            if (queueAdapter.getItemCount() > 0) {
                // Without the permission, the tap on delete does nothing.
                if (PermissionUtil.hasPermission()) {
                    ActionData actionData = new ActionData().setMusicSet(new MusicSet(-9));
                    CommonDialog.newInstanceWithData(4, actionData).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
                }
            } else {
                ToastUtil.show(activity, R.string.list_is_empty);
            }
        } else if (v.getId() == R.id.current_list_close) {
            dismiss();
        }
    }

    @Override
    public void onPlaylistChanged() {
        PlayQueueState state = AudioController.getInstance().getAudioMode();
        modeIcon.setImageResource(PlayModeUtil.getModeIcon(state));
        titleView.setText(PlayModeUtil.getModeTitle(null, state));
        // For any mode type other than 0, the queue size is added to the mode title.
        if (state.getType() != 0) {
            titleView.append(" " + getString(R.string.music_queue, AudioController.getInstance().getQueueSize()));
        }
    }

    @Override
    public void onMusicChanged(Music playMusic) {
        if (queueAdapter != null) {
            // Rebinds every row so the highlight follows the new current index.
            queueAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // The skin's dialog card, which its text colours are meant for.
        return ThemeManager.getInstance().getCurrentSkin().getDialogBackground();
    }

    @Override
    protected int getWindowHeight(Configuration configuration) {
        // Landscape uses 72% of the screen width as the height, portrait 60% of the screen height,
        // e.g. 2400px tall gives 1440px.
        return (int) (ScreenUtils.isLandscape(configuration) ? 0.72f * ScreenUtils.getScreenWidth(activity) : 0.6f * ScreenUtils.getScreenHeight(activity));
    }
}
