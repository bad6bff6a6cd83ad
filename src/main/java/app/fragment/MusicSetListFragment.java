/*
 * Shows a list or grid of music sets chosen by the setId argument, or by artist when one is given.
 * Loading goes through inherited task hooks: onMusicListChanged and two folder events call
 * runTask, processTask builds a LoadResult from MusicDataManager, and onTaskResult hands it to the
 * adapter, the empty view and the index bar. A MusicLayoutHelper decides which adapter positions
 * are banner, footer or data rows, so positions are mapped with toDataIndex before items is read.
 * When a set is opened, the first visible row is saved in TempStore and restored after loading and
 * on resume.
 */
package app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recycler.BaseViewHolder;
import decoration.PaddingItemDecoration;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.dialog.menu.MusicBaseFragment;
import app.ui.common.EmptyViewHelper;
import app.ui.common.FolderFooterHolder;

import event.ShowDirectoryEvent;
import event.ShowHiddenFoldersEvent;

import artwork.AlbumArtLoader;
import artwork.ArtworkPaths;

import java.io.File;
import java.util.List;
import java.util.Objects;

import theme.ThemeManager;

import media.music.musicplayer.R;

import util.DensityUtils;
import util.DimenUtil;
import util.FileUtil;
import util.ListUtils;
import util.PermissionUtil;
import util.ScreenUtils;
import util.TempStore;
import util.ViewUtils;

import player.control.MusicUtil;

import util.ColorStateUtil;

import data.MusicDataManager;

import popup.SongListMenuPopup;
import popup.ViewModePopup;

import ui.adapter.SectionScrollAdapter;
import ui.dialog.MusicSetMenuDialog;

import helper.AppSettings;
import common.MusicLayoutHelper;
import helper.MusicSetUtil;
import common.TextStyleHelper;

public class MusicSetListFragment extends MusicBaseFragment {

    /**
     * Read from the artist argument; when non-null and setId is -5 the sets come from
     * getSetsByArtist, and it also keeps the empty view's header and footer off.
     */
    public String artist;
    private MusicSetAdapter adapter;
    private EmptyViewHelper emptyLayout;
    private MusicRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private IndexBarController indexView;
    /**
     * Falls back to -5 when the argument is absent; -6 forces list mode, uses the folder row
     * layout and adds the directory and hidden-folder entries.
     */
    private int setId;
    /**
     * Position mapper for banner and footer rows, created in onViewReady with banners turned off.
     */
    private MusicLayoutHelper bannerAdapter;

    /**
     * Only setId is stored; onViewReady also reads an artist argument, which this factory never
     * sets.
     */
    public static MusicSetListFragment newInstance(int setId) {
        MusicSetListFragment fragment = new MusicSetListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("setId", setId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Scrolls only when both saved values exist and a layout manager is set; both keys are read
     * with a true flag.
     */
    private void restoreScrollPosition() {
        Object savedPosition = TempStore.get("FragmentAlbum_lastPosition", true);
        Object savedOffset = TempStore.get("FragmentAlbum_lastOffset", true);
        if (savedPosition != null && savedOffset != null) {
            int position = (Integer) savedPosition;
            int offset = (Integer) savedOffset;
            if (Objects.nonNull(this.layoutManager)) {
                this.layoutManager.scrollToPositionWithOffset(position, offset);
            }
        }
    }

    /**
     * Saves the first attached child's adapter position and its top offset, e.g. position 12 with
     * top -40 is later restored as scrollToPositionWithOffset(12, -40). At position 0 with offset
     * 0 nothing is written, so any earlier saved pair stays.
     */
    private void saveScrollPosition() {
        View top = this.layoutManager.getChildAt(0);
        if (top != null) {
            int offset = top.getTop();
            int position = this.layoutManager.getPosition(top);
            if (offset != 0 || position != 0) {
                TempStore.put("FragmentAlbum_lastOffset", offset);
                TempStore.put("FragmentAlbum_lastPosition", position);
            }
        }
    }

    @Override
    public void onMusicListChanged() {
        // Reloads through the inherited task hooks; processTask builds the data and onTaskResult
        // applies it.
        runTask();
    }

    public void showMenu(View view) {
        // Passes the adapter's current item list straight to the popup.
        new SongListMenuPopup((BaseActivity) activity, this.setId, this.adapter.items).show(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected void onTaskResult(Object loader, Object result) {
        // The cast assumes the result came from processTask in this class.
        LoadResult loadResult = (LoadResult) result;
        // When MusicUtil.isSameList returns true for this set id and the new item count, the
        // method returns at once, leaving the loading state and list untouched.
        if (MusicUtil.isSameList(this.setId, ListUtils.size(loadResult.items))) {
            return;
        }
        this.emptyLayout.setLoading(false);
        if (this.adapter != null) {
            this.adapter.setItems(loadResult.items);
            // The empty state follows the adapter's full count, which getCount in the helper
            // derives from the data size.
            if (this.adapter.getItemCount() == 0) {
                this.emptyLayout.showEmpty();
            } else {
                this.emptyLayout.hideEmpty();
            }
            this.indexView.update(this.setId, loadResult.items);
        }
        // Runs after the items are set so the saved position exists in the adapter.
        restoreScrollPosition();
    }

    @Override
    public void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Without arguments setId falls back to -5 and artist keeps its current value.
        if (getArguments() != null) {
            setId = this.getArguments().getInt("setId", -5);
            artist = this.getArguments().getString("artist", null);
        } else {
            setId = -5;
        }
        // The second argument tells the helper whether an artist was given.
        bannerAdapter = new MusicLayoutHelper(activity, artist != null);
        bannerAdapter.setBannerEnabled(false);
        // The -6 set uses layout type 1 in the helper.
        if (setId == -6) {
            bannerAdapter.setLayoutType(1);
        }
        recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        adapter = new MusicSetAdapter(inflater);
        // Stable ids are declared; getItemId returns the position itself.
        adapter.setHasStableIds(true);
        // Needs recyclerView and adapter to be set first, as it assigns a layout manager and the
        // adapter's grid mode.
        updateLayoutManager();
        emptyLayout = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        if (artist == null) {
            emptyLayout.setShowHeader(true);
            emptyLayout.setShowFooter(true);
        }
        emptyLayout.setTitle(((BaseActivity) activity).getString(R.string.rescan_library));
        emptyLayout.setIcon(((BaseActivity) activity).getDrawable(R.drawable.vector_left_menu_scan));
        emptyLayout.setAction(v -> ScanMusicActivity.start(activity, true));
        // Shows loading until the first onTaskResult that gets past the same-list check clears it.
        emptyLayout.setLoading(true);
        recyclerView.setAdapter(adapter);
        RecyclerIndexBar numberBar = (RecyclerIndexBar) view.findViewById(R.id.recyclerview_index);
        // The index bar is built after the adapter is attached and shares the same helper.
        indexView = new IndexBarController(recyclerView, numberBar);
        indexView.setBannerHelper(bannerAdapter);
        // Starts the first load.
        onMusicListChanged();
    }

    @Override
    protected void onDarkModeChanged(boolean changed) {
        super.onDarkModeChanged(changed);
        // Only grid mode depends on darkMode, so padding and span count (3 with darkMode, else 2)
        // are redone; list mode needs no change.
        if (this.adapter != null && this.adapter.gridMode) {
            updateItemDecoration();
            if (this.layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) this.layoutManager).setSpanCount(this.darkMode ? 3 : 2);
            }
        }
    }

    @Override
    public void resetFloatingViews(CustomFloatingActionButton floatingActionButton, RecyclerLocationView indexBar) {
        // The index bar is always hidden; the floating button follows this list only when the
        // setting for this setId allows it, and is detached otherwise.
        indexBar.setAllowShown(false);
        if (floatingActionButton == null) {
            return;
        }
        if (AppSettings.getInstance().isShowFloatingButton(setId)) {
            floatingActionButton.attachTo(recyclerView, null);
        } else {
            floatingActionButton.attachTo(null, null);
        }
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof ViewModePopup.ViewModeEvent) {
            int id = ((ViewModePopup.ViewModeEvent) event).getSetId();
            // View mode changes for other sets are ignored.
            if (id == this.setId) {
                updateLayoutManager();
            }
        } else if (event instanceof ShowHiddenFoldersEvent || event instanceof ShowDirectoryEvent) {
            // Reloads so processTask reads the show_directory and show_hidden_folders settings
            // again.
            runTask();
        }
    }

    private void updateItemDecoration() {
        // The current decoration is kept as a tag on the RecyclerView so it can be removed before
        // another is added; otherwise repeated calls would stack spacing.
        RecyclerView.ItemDecoration divider = (RecyclerView.ItemDecoration) recyclerView.getTag(R.id.id_recycler_divider);
        if (divider != null) {
            recyclerView.removeItemDecoration(divider);
        }
        if (layoutManager instanceof GridLayoutManager) {
            // Padding and spacing are equal: 16dp with darkMode, 2dp otherwise, e.g. 6px on each
            // side at density 3.
            int padding = darkMode ? DensityUtils.dpToPx(activity, 16.0F) : DensityUtils.dpToPx(activity, 2.0F);
            int gridLinePadding = darkMode ? DensityUtils.dpToPx(activity, 16.0F) : DensityUtils.dpToPx(activity, 2.0F);
            divider = new PaddingItemDecoration(padding, gridLinePadding);
            recyclerView.setPadding(padding, gridLinePadding, padding, gridLinePadding);
            recyclerView.addItemDecoration(divider);
        } else {
            recyclerView.setPadding(0, 0, 0, 0);
        }
        recyclerView.setTag(R.id.id_recycler_divider, divider);
    }

    @Override
    public void onDestroyView() {
        // The helper and the index bar are released before the view is torn down.
        bannerAdapter.release();
        indexView.release();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores again on resume, e.g. after coming back from a set screen opened when
        // saveScrollPosition ran.
        restoreScrollPosition();
    }

    @Override
    protected LoadResult processTask(Object loader) {
        LoadResult result = new LoadResult();
        // Filtering by artist applies only while setId is still -5; otherwise the sets for setId
        // are loaded.
        if (setId == -5 && artist != null) {
            result.items = MusicDataManager.getInstance().getSetsByArtist(artist);
        } else {
            result.items = MusicDataManager.getInstance().getSets(setId);
            // For -6 the directory entry goes first and the hidden-folders entry last, each only
            // when its setting (default true) is on; the list from getSets must accept add.
            if (setId == -6) {
                if (AppSettings.getInstance().getBoolean("show_directory", true)) {
                    result.items.add(0, MusicSetUtil.getDirectoryMusicSet(activity));
                }
                if (AppSettings.getInstance().getBoolean("show_hidden_folders", true)) {
                    result.items.add(MusicSetUtil.getHiddenFoldersMusicSet(activity));
                }
            }
        }
        result.selectedPosition = MusicDataManager.getInstance().getSelectedPosition(-1);
        return result;
    }

    /**
     * Rebuilds the layout manager from the saved view mode, forced to 0 for setId -6: mode 1 gives
     * a grid, any other value a vertical list. The old first visible position is carried over so
     * switching modes keeps the place.
     */
    public void updateLayoutManager() {
        if (this.recyclerView != null) {
            int position;
            int viewModeSing = this.setId == -6 ? 0 : AppSettings.getInstance().getViewMode(this.setId);
            if (this.layoutManager != null) {
                position = this.layoutManager.findFirstVisibleItemPosition();
            } else {
                position = -1;
            }
            if (viewModeSing == 1) {
                GridLayoutManager gridManager = new GridLayoutManager(activity, darkMode ? 3 : 2);
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Banner rows span the full width, e.g. with 3 spans a banner returns 3
                        // and every other row returns 1.
                        return bannerAdapter.isBannerPosition(position) ? gridManager.getSpanCount() : 1;
                    }
                });
                layoutManager = gridManager;
                adapter.setGridMode(true);
            } else {
                // Orientation 1 is vertical, not reversed.
                layoutManager = new LinearLayoutManager(activity, 1, false);
                adapter.setGridMode(false);
            }
            recyclerView.setLayoutManager(this.layoutManager);
            if (position != -1) {
                this.layoutManager.scrollToPosition(position);
            }
            // Padding and decoration depend on the manager type, so they are redone after the
            // switch.
            updateItemDecoration();
            if (this.indexView != null) {
                this.indexView.refresh();
            }
        }
    }

    /**
     * Carries the loaded sets from processTask to onTaskResult.
     */
    private class LoadResult {
        int selectedPosition;
        List items;
    }

    /**
     * Adapter positions include rows managed by the helper; getItemCount asks it for the total
     * given the data size, and toDataIndex maps back to items.
     */
    private class MusicSetAdapter extends SectionScrollAdapter {

        private List items;
        private LayoutInflater inflater;
        private boolean gridMode;

        public MusicSetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * For grid rows (type 2) a pixel size is computed from the screen width; e.g. width
         * 1080px, density 3, darkMode off, 2 spans: margin and padding are 12, (1080 - 12 - 12) /
         * 2 = 528, plus the banner height dimen and 12.
         */
        @Override
        protected int getSpanSize(int type) {
            if (type == 2) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    int margin = DensityUtils.dpToPx(activity, darkMode ? 16.0F : 2.0F) * 2;
                    int padding = DensityUtils.dpToPx(activity, darkMode ? 16.0F : 2.0F) * 2;
                    int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                    return (ScreenUtils.getScreenWidth(activity) - padding - padding * (spanCount - 1)) / spanCount
                            + DimenUtil.getDimen(activity, R.dimen.music_grid_banner_height) + margin;
                }
            }
            // List rows and non-grid cases use the shared item height.
            return ColorStateUtil.getItemHeight(activity);
        }

        @Override
        public int getItemCount() {
            return bannerAdapter.getCount(ListUtils.size(items));
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public int getItemViewType(int position) {
            // Order matters: banner positions are checked first, then the footer, then data rows
            // by grid mode.
            if (bannerAdapter.isBannerPosition(position)) {
                return 5000;
            }
            if (bannerAdapter.isFooterPosition(position, ListUtils.size(items))) {
                return 12;
            }
            return this.gridMode ? 2 : 1;
        }

        public void setItems(List items) {
            this.items = items;
            // Replaces the whole list and refreshes every row.
            notifyDataSetChanged();
        }

        public void setGridMode(boolean grid) {
            // Sends no notify; onCreateViewHolder reads this flag when choosing the row layout.
            this.gridMode = grid;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 5000) {
                return new MusicLayoutHelper.BannerHolder(bannerAdapter.inflateView(R.layout.layout_native_banner_item));
            }
            if (viewType == 12) {
                return new FolderFooterHolder(inflater.inflate(R.layout.fragment_folder_footer, parent, false));
            }
            // Grid mode uses the grid item; in list mode the -6 set uses the folder row and all
            // others the album row.
            return new MusicSetHolder(inflater.inflate(this.gridMode ? R.layout.fragment_album_grid_item : setId == -6 ? R.layout.fragment_folder_list_item : R.layout.fragment_album_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 5000) {
                ((MusicLayoutHelper.BannerHolder) holder).bindSkin(ThemeManager.getInstance().getSkin());
            } else if (holder.getItemViewType() == 12) {
                ((FolderFooterHolder) holder).bindSkin(ThemeManager.getInstance().getSkin());
            } else {
                // Data rows get the default skin on every bind, as holders are reused.
                ThemeManager.getInstance().applyDefaultSkin(holder.itemView);
                MusicSetHolder musicHolder = (MusicSetHolder) holder;
                // The helper converts the adapter position to an index into items.
                musicHolder.bind((MusicSet) items.get(bannerAdapter.toDataIndex(position)), gridMode);
            }
        }
    }

    private class MusicSetHolder extends BaseViewHolder.Holder implements View.OnClickListener, View.OnLongClickListener {
        ImageView albumView;
        ImageView menuView;
        TextView titleView;
        TextView artistView;
        TextView descriptionView;
        MusicSet musicSet;

        public MusicSetHolder(View view) {
            super(view);
            albumView = (ImageView) view.findViewById(R.id.music_item_album);
            menuView = (ImageView) view.findViewById(R.id.music_item_menu);
            titleView = (TextView) view.findViewById(R.id.music_item_title);
            artistView = (TextView) view.findViewById(R.id.music_item_artist);
            // descriptionView is null when the inflated row has no such id, so bind checks it
            // before use.
            descriptionView = (TextView) view.findViewById(R.id.music_item_des);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            menuView.setOnClickListener(this);
            TextStyleHelper.apply(titleView, artistView);
            // Rows of the -6 set show a path on the artist line, cut at the end when too long.
            if (setId == -6) {
                artistView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        public void bind(MusicSet musicSet, boolean grid) {
            this.musicSet = musicSet;
            int defaultArt;
            // For a set with id -6 the name is treated as a path: e.g. "/music/rock/live" shows
            // "live" as title and the full path on the artist line, with artwork picked from its
            // parent path.
            if (musicSet.getId() == -6) {
                defaultArt = ArtworkPaths.getFolderArtwork(FileUtil.getParentPath(musicSet.getName()));
                titleView.setText(new File(musicSet.getName()).getName());
            } else {
                defaultArt = ArtworkPaths.getDefaultArt(musicSet.getId(), grid);
                titleView.setText(musicSet.getName());
            }
            AlbumArtLoader.loadMusicSet(albumView, musicSet, defaultArt);
            // Sets with id -14 or -16 hide artist, menu and description, and clicks open their own
            // screens instead of the set's songs.
            boolean specialSet = musicSet.getId() == -14 || musicSet.getId() == -16;
            ViewUtils.setHidden(artistView, specialSet);
            ViewUtils.setHidden(menuView, specialSet);
            if (descriptionView != null) {
                ViewUtils.setHidden(descriptionView, specialSet);
            }
            if (musicSet.getId() == -6) {
                artistView.setText(musicSet.getName());
                if (descriptionView != null) {
                    descriptionView.setText(MusicSetUtil.getFolderDesc(musicSet.getSongCount()));
                }
            } else {
                artistView.setText(MusicSetUtil.getMusicSetDesc(musicSet));
            }
        }

        @Override
        public void onClick(View view) {
            if (view == this.menuView) {
                // The menu opens only with storage permission; otherwise the tap does nothing.
                if (PermissionUtil.hasStoragePermission()) {
                    MusicSetMenuDialog.newInstance(this.musicSet).show(MusicSetListFragment.this.getActivityFragmentManager(), null);
                }
            } else if (this.musicSet.getId() == -14) {
                ActivityHiddenFolders.start(MusicSetListFragment.this.activity);
            } else if (this.musicSet.getId() == -16) {
                ActivityMusicDirectory.start(MusicSetListFragment.this.activity);
            } else {
                // The scroll position is saved before leaving so it can be restored on reload or
                // resume.
                MusicSetListFragment.this.saveScrollPosition();
                ActivityAlbumMusic.start(MusicSetListFragment.this.activity, this.musicSet);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returns false for the two special sets, so the long press stays unhandled.
            if (this.musicSet.getId() == -14 || this.musicSet.getId() == -16) {
                return false;
            }
            // The editor gets the set id, the full current item list, the pressed set and the
            // row's top offset.
            ActivityMusicSetEdit.startEdit(activity, setId, adapter.items, musicSet, view.getTop());
            return true;
        }
    }
}
