/*
 * Shows the songs of one MusicSet in a RecyclerView and keeps the row of the current song
 * highlighted. processTask builds a LoadResult from MusicDataManager, and onTaskResult pushes it
 * into the adapter, the index bar, the optional album banner and the empty view. onViewReady must
 * run first: it resolves the set, then builds the layout helper, layout manager, adapter, drag
 * support and index controller, and then starts the first load. MusicLayoutHelper converts between
 * adapter positions and list indices around header and banner rows. Playback, theme, dark-mode and
 * bus events feed back into reloads, payload rebinds or a layout-manager swap.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.menu.MusicBaseFragment;
import app.ui.common.EmptyViewHelper;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.MusicSetAdBanner;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import event.MessageEvent;
import event.PlayStateEvent;
import artwork.AlbumArtLoader;
import artwork.ArtworkPaths;
import stats.MusicEventLogger;
import theme.ThemeManager;
import theme.ThemeSkin;
import ui.adapter.SectionScrollAdapter;
import util.DimenUtil;
import util.ListUtils;
import util.PermissionUtil;
import player.control.AudioController;
import player.control.MusicUtil;
import util.ColorStateUtil;
import data.MusicDataManager;
import popup.MusicSetMenuPopup;
import ui.dialog.MusicMenuDialog;
import helper.AppSettings;
import common.MusicLayoutHelper;
import helper.MusicSetUtil;
import common.TextStyleHelper;
import executor.ExecutorHolder;
import drag.ItemMoveListener;
import drag.ItemTouchCallback;
import drag.ItemTouchViewHolder;
import recycler.RecyclerRefresher;
import recycler.RecyclerTouchHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.music.musicplayer.R;

public class MusicListFragment extends MusicBaseFragment {

    /**
     * The set is stored under the "set" key, which getMusicSet reads back.
     */
    public static MusicListFragment newInstance(MusicSet set) {
        MusicListFragment fragment = new MusicListFragment();
        Bundle args = new Bundle();
        args.putParcelable("set", set);
        fragment.setArguments(args);
        return fragment;
    }

    private MusicAdapter adapter;
    private MusicRecyclerView recyclerView;
    private MusicSet musicSet;
    private int textColor, textColorSecondary, textColorHint;
    private MusicLayoutHelper layoutHelper;
    private EmptyViewHelper emptyView;
    private IndexBarController indexController;
    private RecyclerLocationView locationView;
    private MusicSetAdBanner nativeAd;
    private boolean pendingRefresh;

    /**
     * Falls back to the default set when there are no arguments or no "set" entry, so musicSet is
     * never null after onViewReady.
     */
    private MusicSet getMusicSet() {
        MusicSet set = null;
        Bundle bundle = getArguments();
        if (bundle != null)
            set = bundle.getParcelable("set");
        if (set == null)
            set = MusicSetUtil.getDefaultSet(activity);
        return set;
    }

    /**
     * Only set id -1 chooses a manager by theme: a two-column grid when dark, a vertical list
     * otherwise. Any other set gets a vertical list only on the first call, when no manager exists
     * yet, so later dark-mode changes leave it untouched. The touch helper saves scroll state
     * before the swap and restores it after. The index controller is reset only when an existing
     * manager was replaced, so the first call from onViewReady never touches indexController,
     * which is still null at that point.
     */
    private void updateLayoutManager(boolean dark) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        boolean updateIndex = manager != null;
        boolean hasManager = false;
        RecyclerTouchHelper helper = new RecyclerTouchHelper();
        helper.saveState(recyclerView);
        if (musicSet.getId() == -1) {
            if (dark) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // header and banner rows take the full width
                        return layoutHelper.isHeaderPosition(position) || layoutHelper.isBannerPosition(position) ? 2 : 1;
                    }
                });
                recyclerView.setLayoutManager(gridLayoutManager);
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            }
            hasManager = true;
        } else if (!updateIndex) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        }
        helper.restoreState(recyclerView);
        if (updateIndex && hasManager)
            indexController.reset();
    }

    /**
     * The long-click edit entry is wired only for sets with negative ids.
     */
    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchViewHolder, View.OnLongClickListener {
        Music music;
        ImageView albumView, menuView;
        TextView titleView, artistView, countView, sizeView;
        PlayStateView playStateView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            playStateView = itemView.findViewById(R.id.music_item_state);
            countView = itemView.findViewById(R.id.music_item_count);
            sizeView = itemView.findViewById(R.id.music_item_size);
            TextStyleHelper.apply(titleView);
            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);
            if (musicSet.getId() < 0)
                itemView.setOnLongClickListener(this);
        }

        /**
         * Runs when a drag ends: it restores full opacity and persists the new order if any move
         * actually happened.
         */
        @Override
        public void onItemClear() {
            itemView.setAlpha(1);
            adapter.saveOrder();
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        /**
         * The secondary label follows the adapter's sort mode: "size", "date" and "duration" each
         * show the matching formatted value, and any other mode hides the label.
         */
        public void bind(Music music, boolean playing) {
            this.music = music;
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            countView.setText(String.valueOf(music.getPlayCount()));
            if ("size".equals(adapter.sortMode)) {
                sizeView.setText(MusicUtil.formatSize(sizeView.getContext(), music.getSize()));
                sizeView.setVisibility(View.VISIBLE);
            } else if ("date".equals(adapter.sortMode)) {
                sizeView.setText(MusicUtil.formatDate(music.getDate()));
                sizeView.setVisibility(View.VISIBLE);
            } else if ("duration".equals(adapter.sortMode)) {
                sizeView.setText(MusicUtil.formatDuration(music.getDuration()));
                sizeView.setVisibility(View.VISIBLE);
            } else {
                sizeView.setVisibility(View.GONE);
            }
            updateSelectState(playing);
            AlbumArtLoader.load(albumView, music, ArtworkPaths.getOptions(-1, false));
        }

        /**
         * A playing row hides the play count and uses the theme color for all three texts. A
         * non-playing row shows the count only in set -11; in other sets the count view keeps
         * whatever visibility it had.
         */
        public void updateSelectState(boolean playing) {
            if (playing) {
                countView.setVisibility(View.GONE);
                playStateView.setVisibility(View.VISIBLE);
                titleView.setTextColor(textColor);
                artistView.setTextColor(textColor);
                sizeView.setTextColor(textColor);

            } else {
                playStateView.setVisibility(View.GONE);
                titleView.setTextColor(textColorSecondary);
                artistView.setTextColor(textColorHint);
                sizeView.setTextColor(textColorHint);
                if (musicSet.getId() == -11)
                    countView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The menu needs the permission check before its dialog opens. A row tap copies the
         * adapter's list, so the player keeps that order even if later drags swap the adapter's
         * list. The mode passed is 1 when the player screen will auto-open and 2 otherwise.
         */
        @Override
        public void onClick(View v) {
            if (v == menuView) {
                if (PermissionUtil.hasPermission())
                    MusicMenuDialog.newInstance(music, musicSet).show(getActivityFragmentManager(), null);
            } else {
                ArrayList<Music> musicList = new ArrayList<>(adapter.musicList);
                if (AppSettings.getInstance().isPlaySingleMusic()) {
                    AudioController.getInstance().playMusicWithMode(music, 1);
                } else {
                    AudioController.getInstance().setMusicSet(musicSet, musicList, music, AppSettings.getInstance().isAutoOpenPlayer() ? 1 : 2);
                }
                if (AppSettings.getInstance().isAutoOpenPlayer())
                    AndroidUtil.start(activity, MusicPlayActivity.class);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The row's top offset goes to the edit screen, and returning true consumes the long
            // press.
            ActivityEdit.start(activity, musicSet, music, v.getTop());
            return true;
        }
    }

    /**
     * Wraps the album banner view that is used as the header row, view type 1.
     */
    private class BannerViewHolder extends RecyclerView.ViewHolder {

        public BannerViewHolder(View view) {
            super(view);
        }
    }

    /**
     * albumList is filled only for set -4. count holds the size of the loaded list.
     */
    private class LoadResult {
        int count;
        List<Music> list;
        ArrayList albumList;
    }

    private class MusicAdapter extends SectionScrollAdapter implements ItemMoveListener {

        private final LayoutInflater inflater;
        /**
         * Holds an adapter position, not a list index; -1 means no row is highlighted.
         */
        int selectedPosition = -1;
        List<Music> musicList;
        String sortMode;
        /**
         * Set by onItemMove and cleared by saveOrder, so a drag that moves nothing saves nothing.
         */
        boolean orderChanged;

        public MusicAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Adapter positions are converted to list indices, and the move is ignored when either
         * side falls outside the list, such as a header row. The highlight follows the playing
         * song: with selectedPosition 4, a move from 3 to 4 swaps the two rows and sets
         * selectedPosition to 3.
         */
        @Override
        public void onItemMove(int from, int to) {
            int fromIndex = layoutHelper.toDataPosition(from);
            int toIndex = layoutHelper.toDataPosition(to);
            if (ListUtils.isInvalidIndex(musicList, fromIndex) || ListUtils.isInvalidIndex(musicList, toIndex))
                return;
            if (selectedPosition == from) {
                selectedPosition = to;
            } else if (selectedPosition == to) {
                selectedPosition = from;
            }
            Collections.swap(musicList, fromIndex, toIndex);
            notifyItemMoved(from, to);
            orderChanged = true;
        }

        @Override
        protected int getSpanSize(int viewType) {
            if (viewType == 1) {
                return DimenUtil.getDimension(activity, R.dimen.album_recycler_height);
            }
            return ColorStateUtil.getItemHeight(activity);
        }

        @Override
        public int getItemCount() {
            return layoutHelper.getItemCount(ListUtils.size(musicList));
        }

        @Override
        public long getItemId(int position) {
            // Stable ids are enabled only for negative set ids, and then the position itself is
            // the id.
            return musicSet.getId() < 0 ? position : super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            // The header check comes before the banner check; 5000 marks a banner and 2 marks a
            // song row.
            if (layoutHelper.isHeaderPosition(position))
                return 1;
            if (layoutHelper.isBannerPosition(position))
                return 5000;
            return 2;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 5000) {
                ((MusicLayoutHelper.BannerHolder) holder).bindTheme(ThemeManager.getInstance().getCurrentTheme());
                return;
            }
            ThemeManager.getInstance().applyTheme(holder.itemView);
            if (holder.getItemViewType() == 1)
                return;
            Music music = musicList.get(layoutHelper.toDataPosition(position));
            ((MusicViewHolder) holder).bind(music, selectedPosition == position);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, List payload) {
            if (payload.contains("updateTheme") && holder.getItemViewType() == 2) {
                ((MusicViewHolder) holder).updateSelectState(selectedPosition == position);
            } else if (payload.contains("updateState") && holder.getItemViewType() == 2) {
                ((MusicViewHolder) holder).updateSelectState(selectedPosition == position);
            } else {
                super.onBindViewHolder(holder, position, payload);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 5000) {
                return new MusicLayoutHelper.BannerHolder(layoutHelper.createBannerView(R.layout.layout_native_banner_item));
            }
            if (viewType == 1) {
                return new BannerViewHolder(nativeAd.getView());
            }
            return new MusicViewHolder(inflater.inflate(R.layout.fragment_music_list_item, parent, false));
        }

        /**
         * The flag is cleared first, and the list and set id are captured before the task is
         * queued. The background save then works on a copy that later drags cannot alter.
         */
        public void saveOrder() {
            if (orderChanged) {
                orderChanged = false;
                List<Music> tmpList = new ArrayList<>(musicList);
                int setId = musicSet.getId();
                MusicEventLogger.logReorder(musicSet.getId());
                ExecutorHolder.getExecutor().execute(() -> MusicDataManager.getInstance().saveMusicOrder(tmpList, setId));
            }
        }

        /**
         * Clears the highlight because old positions no longer apply; onTaskResult restores it
         * through updatePlaying. The sort mode is re-read per set id.
         */
        public void setData(List<Music> musicList) {
            this.musicList = musicList;
            selectedPosition = -1;
            sortMode = AppSettings.getInstance().getSortMode(musicSet.getId());
            notifyDataSetChanged();
        }

        /**
         * Only the old and new rows are notified, with the "updateState" payload, so nothing is
         * fully rebound. Positions outside 0..getItemCount()-1, such as -1, are skipped.
         */
        public void setSelectedPosition(int pos) {
            int lastPos = selectedPosition;
            if (lastPos != pos) {
                this.selectedPosition = pos;
                if (lastPos >= 0 && lastPos < getItemCount()) {
                    notifyItemChanged(lastPos, "updateState");
                }
                if (pos >= 0 && pos < getItemCount()) {
                    notifyItemChanged(pos, "updateState");
                }
            }
        }

        /**
         * Finds the song's list index, which is -1 when the list is empty or the song is absent.
         * layoutHelper turns it into an adapter position that accounts for leading header rows,
         * and the location view gets the same value.
         */
        void updatePlaying(Music music) {
            int pos = ListUtils.size(musicList) == 0 ? -1 : musicList.indexOf(music);
            pos = layoutHelper.toAdapterPosition(pos);
            setSelectedPosition(pos);
            if (locationView != null) {
                locationView.setPosition(pos);
            }
        }
    }

    @Override
    public void onMusicListChanged() {
        runTask();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        musicSet = getMusicSet();
        if (musicSet.getId() == -4) {
            nativeAd = new MusicSetAdBanner((BaseActivity) activity);
        }
        layoutHelper = new MusicLayoutHelper(activity, musicSet.getId() != -1);
        layoutHelper.setAllMusicMode(musicSet.getId() == -1);
        layoutHelper.setHeaderCount(nativeAd != null ? 1 : 0);
        recyclerView = view.findViewById(R.id.recyclerview);
        emptyView = new EmptyViewHelper(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyView.setLoading(true);
        // Only positive ids and the ids -1 and -3 get an empty-view button. For -1 and -3 it
        // starts a rescan; for positive ids it opens the song picker for this set.
        if (musicSet.getId() > 0 || musicSet.getId() == -1 || musicSet.getId() == -3) {
            if (musicSet.getId() == -1 || musicSet.getId() == -3) {
                emptyView.setIconVisible(true);
                emptyView.setButtonText(((BaseActivity) activity).getString(R.string.rescan_library));
                emptyView.setIcon(((BaseActivity) activity).getDrawable(R.drawable.vector_left_menu_scan));
            }
            emptyView.setButtonVisible(true);
            emptyView.setOnButtonClickListener(v -> {
                if (musicSet.getId() == -1 || musicSet.getId() == -3)
                    ScanMusicActivity.start(activity, true);
                else {
                    ActivityMusicSelect.start(activity, musicSet);
                }
            });
        }
        updateLayoutManager(darkMode);
        recyclerView.setHasFixedSize(true);
        adapter = new MusicAdapter(inflater);
        adapter.setHasStableIds(musicSet.getId() < 0);
        recyclerView.setAdapter(adapter);
        // Drag reordering is attached only for positive set ids, and the callback's predicate lets
        // every item be dragged.
        if (musicSet.getId() > 0) {
            ItemTouchCallback callback = new ItemTouchCallback(i -> true);
            new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
        }

        RecyclerIndexBar indexBar = view.findViewById(R.id.recyclerview_index);
        indexController = new IndexBarController(recyclerView, indexBar);
        indexController.setLayoutHelper(layoutHelper);
        // The location view belongs to the activity and may be null, which is why each use checks
        // it.
        locationView = ((BaseActivity) this.activity).findViewById(R.id.recyclerview_location);
        updateLocation();
        onMusicListChanged();
    }

    @Override
    protected void onTaskResult(Object object, Object object1) {
        LoadResult result = (LoadResult) object1;
        if (MusicUtil.isUnchanged(musicSet, ListUtils.size(result.list))) return;
        emptyView.setLoading(false);
        adapter.setData(result.list);
        musicSet.setMusicCount(result.count);
        adapter.updatePlaying(AudioController.getInstance().getCurrentMusic());
        indexController.setData(musicSet, adapter.musicList);
        if (nativeAd != null) {
            nativeAd.setData(result.albumList);
        }
        if (adapter.getItemCount() == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
    }

    @Override
    protected LoadResult processTask(Object object) {
        LoadResult result = new LoadResult();
        List<Music> tmpList = MusicDataManager.getInstance().getMusicList(musicSet);
        result.count = tmpList.size();
        result.list = tmpList;
        if (musicSet.getId() == -4) {
            result.albumList = MusicDataManager.getInstance().getAlbumList(musicSet.getLimit());
        } else if (musicSet.getId() > 1) {
            MusicDataManager.getInstance().refreshMusicSet(musicSet);
        }
        return result;
    }

    public void showOptionsMenu(View view) {
        new MusicSetMenuPopup((BaseActivity) activity, musicSet).show(view);
    }

    @Override
    protected void onDarkModeChanged(boolean dark) {
        super.onDarkModeChanged(dark);
        updateLayoutManager(dark);
    }

    @Override
    public void resetFloatingViews(CustomFloatingActionButton fabMusic, RecyclerLocationView locationView) {
        locationView.setAllowShown(true);
        if (fabMusic != null) {
            // sets that share one floating button setting are mapped to a common id
            int id = musicSet.getId();
            if (id > 0 || id == -3 || id == -2 || id == -11) {
                id = 1;
            } else if (id == -5 && musicSet.getTag() != null) {
                id = -4;
            }
            if (AppSettings.getInstance().isLocateButtonShown(id)) {
                fabMusic.attach(recyclerView, musicSet);
                return;
            }
            fabMusic.attach(null, null);
        }
    }

    @Override
    public void applyThemeSkin(ThemeSkin theme) {
        textColor = theme.getThemeColor();
        textColorSecondary = theme.getPrimaryTextColor();
        textColorHint = theme.getSecondaryTextColor();
        super.applyThemeSkin(theme);
        if (adapter != null)
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateTheme");
    }

    @Override
    public void onMusicChanged(Music music) {
        if (musicSet.getId() == -2 || musicSet.getId() == -11) {
            if (recyclerView != null) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runTask();
                    }
                }, 500);
            }
        }
        if (isResumed()) {
            adapter.updatePlaying(music);
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    public void onEventReceived(Object object) {
        super.onEventReceived(object);
        if (object instanceof MessageEvent) {
            MessageEvent event = (MessageEvent) object;
            if (event.getType() != 1) {
                this.onMusicListChanged();
            }
        } else if (object instanceof PlayStateEvent) {
            int id = ((PlayStateEvent) object).getSetId();
            if (id == musicSet.getId()) {
                adapter.sortMode = AppSettings.getInstance().getSortMode(id);
                indexController.setData(musicSet, adapter.musicList);
                RecyclerRefresher.refresh(recyclerView);
            }
        }
    }

    @Override
    public void onDestroyView() {
        layoutHelper.release();
        indexController.release();
        if (locationView != null) {
            locationView.detachRecyclerView(recyclerView);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // pendingRefresh is never cleared, so once it is set every later resume re-syncs the
        // highlight.
        super.onResume();
        if (pendingRefresh) {
            adapter.updatePlaying(AudioController.getInstance().getCurrentMusic());
        }
    }

    /**
     * Attaches the list to the activity's location view and shows the current highlighted adapter
     * position.
     */
    public void updateLocation() {
        if (locationView != null) {
            locationView.attachRecyclerView(recyclerView);
            locationView.setPosition(adapter.selectedPosition);
        }
    }
}
