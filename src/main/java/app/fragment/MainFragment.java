/*
 * Builds the main home screen: a grid of six counts and a horizontal, drag-sortable row of
 * playlists that ends in a "new playlist" tile. onViewReady wires the toolbar, grid and playlist
 * list, then runTask loads all counts and playlists through processTask, and onTaskResult pushes
 * the resulting MainData into both adapters. A full reload runs again on music list changes and on
 * RefreshEvents from other senders. Music changes after the first one trigger a debounced partial
 * reload through ReloadRunnable. Dragging a playlist reorders the list at once and writes the new
 * sort order in the background after a delay.
 */
package app.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbum;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;
import com.prisario.music.view.square.FixedSquare;
import com.prisario.music.view.square.SquareColors;
import com.prisario.music.view.square.SquareRelativeLayout;
import com.lb.library.configuration.ConfigurationLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.music.musicplayer.R;

import drag.ItemMoveListener;
import drag.ItemTouchCallback;
import drag.ItemTouchViewHolder;

import event.RefreshEvent;

import artwork.AlbumArtLoader;
import image.ArtPlaceholder;

import image.ActivityUtil;

import shape.CornerUtils;

import theme.ThemeSkin;

import util.ActivityStackManager;
import util.DensityUtils;
import util.DimenUtil;
import util.DrawableUtils;
import util.MainHandler;
import util.PermissionUtil;
import util.ScreenUtils;
import util.StatusBarUtil;
import util.ViewUtils;

import ui.adapter.MainGridAdapter;

import ui.dialog.PlaylistDialog;
import ui.dialog.ShuffleSettingDialog;

import listener.ConfigurationChangeListener;

import data.BackgroundExecutor;
import data.MusicDataManager;

import helper.ActivityLauncher;
import helper.AppSettings;
import helper.MusicSetUtil;

import task.DelayedTask;

import player.control.AudioController;

import app.dialog.menu.MusicBaseFragment;

public class MainFragment extends MusicBaseFragment implements View.OnClickListener, ConfigurationChangeListener {
    private Toolbar toolbar;
    private TextView playlistCountView;
    private RecyclerView playlistView;
    private PlaylistAdapter playlistAdapter;
    GridView gridView;
    /**
     * Cleared by the first onMusicChanged call. While it is false, every later call schedules
     * refreshRunnable.
     */
    private boolean ready = true;
    MainGridAdapter infoAdapter;
    /**
     * Kept as one instance so that onMusicChanged and onDestroyView can remove pending posts of
     * this same runnable from the main handler.
     */
    private final Runnable refreshRunnable = new ReloadRunnable(this);

    /**
     * Notifies ActivityLauncher only when the host is MainActivity and the fragment is both shown
     * and resumed. onHiddenChanged can fire while the fragment is paused, and onResume can fire
     * while it is hidden, so both callers rely on this check.
     */
    private void refreshWhenVisible() {
        if (activity instanceof MainActivity && !isHidden() && isResumed()) {
            ActivityLauncher.onMainPageVisible(activity);
        }
    }

    public static Fragment newInstance() {
        return new MainFragment();
    }

    /**
     * Uses six columns in landscape and three otherwise, then asks the adapter to even out item
     * heights for the new layout. The null check covers calls that arrive before onViewReady has
     * found the grid.
     */
    private void updateColumns(Configuration configuration) {
        if (gridView != null) {
            gridView.setNumColumns(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 3);
            infoAdapter.equalizeItemHeights(gridView);
        }
    }

    @Override
    public void onMusicListChanged() {
        runTask();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    /**
     * Reads the six grid counts in a fixed order and also loads the playlists. updateAllCounts
     * receives the counts as this same array, so the indices must stay in step with the grid
     * adapter when a count is added or moved.
     */
    @Override
    protected Object processTask(Object object) {
        MainData data = new MainData();
        data.counts[0] = MusicDataManager.getInstance().getMusicCount(-1);
        data.counts[1] = MusicDataManager.getInstance().getMusicCount(-6);
        data.counts[2] = MusicDataManager.getInstance().getMusicCount(1);
        data.counts[3] = MusicDataManager.getInstance().getMusicCount(-2);
        data.counts[4] = MusicDataManager.getInstance().getMusicCount(-3);
        data.counts[5] = MusicDataManager.getInstance().getMusicCount(-11);
        data.playlists = MusicDataManager.getInstance().getPlaylists(false);
        return data;
    }

    @Override
    public void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Resets the skip flag for onMusicChanged on every new view.
        ready = true;
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        // The navigation button casts the host to MainActivity, so any other host fails the cast
        // on click.
        toolbar.setNavigationOnClickListener(view1 -> ((MainActivity) activity).openDrawer());
        toolbar.inflateMenu(R.menu.menu_fragment_main);
        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.menu_search) {
                ActivitySearch.launch(activity);
                return true;
            }
            return false;
        });

        ConfigurationLinearLayout infoParent = view.findViewById(R.id.main_info_parent);
        // The layout reports configuration changes through onConfigChanged, which recomputes the
        // grid columns.
        infoParent.setOnConfigurationChangeListener(this);
        gridView = view.findViewById(R.id.main_info_grid);
        infoAdapter = new MainGridAdapter((BaseActivity) activity);
        // Columns are set from the activity's current configuration before the adapter is
        // attached.
        updateColumns(((BaseActivity) activity).getResources().getConfiguration());
        gridView.setAdapter(infoAdapter);
        View playlistLabelView = view.findViewById(R.id.main_info_playlist);
        playlistLabelView.setOnClickListener(this);
        playlistCountView = playlistLabelView.findViewById(R.id.main_info_playlist_count);
        view.findViewById(R.id.main_info_playlist_add).setOnClickListener(this);
        playlistView = view.findViewById(R.id.main_info_playlist_container);
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        playlistView.setLayoutManager(wrapContentLinearLayoutManager);
        // playlistAdapter is assigned here, before any view holder exists. PlaylistViewHolder
        // relies on this because it reads the adapter's squareSpec in its constructor.
        playlistView.setAdapter(playlistAdapter = new PlaylistAdapter(inflater));
        // Leaves an 8 dp gap after each playlist item; ItemSpacingDecoration chooses the side for
        // RTL layouts.
        ItemSpacingDecoration decoration = new ItemSpacingDecoration(DensityUtils.dp2px(activity, 8f));
        playlistView.addItemDecoration(decoration);
        // the trailing "new playlist" item cannot be dragged
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(position -> position != playlistAdapter.getItemCount() - 1);
        itemTouchCallback.setDragFlags(12);
        itemTouchCallback.setDragEnabled(true);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(playlistView);
        // Starts the first full load through runTask.
        onMusicListChanged();
    }

    @Override
    protected void onTaskResult(Object object, Object result) {
        MainData data = (MainData) result;
        infoAdapter.updateAllCounts(gridView, data.counts);
        playlistCountView.setText("(" + data.playlists.size() + ")");
        playlistAdapter.setPlaylists(data.playlists);
    }

    @Override
    public void resetFloatingViews(CustomFloatingActionButton navMenuFab, RecyclerLocationView recyclerLocationView) {
        if (navMenuFab != null) {
            AppSettings setting = AppSettings.getInstance();
            boolean keepService = setting.isFloatingButtonShown(0);
            if (keepService) {
                navMenuFab.attach(playlistView, MusicSetUtil.getMusicSet(ActivityStackManager.getInstance().getTopActivity()));
            } else {
                navMenuFab.attach(null, null);
            }
        }
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        if ("contentBackground".equals(tag)) {
            int color = skin.isLightTheme() ? Color.TRANSPARENT : 0x10000000;
            if (view.isClickable()) {
                ViewUtils.setBackground(view, DrawableUtils.createPressedDrawable(color, skin.getThemeColor()));
            } else {
                view.setBackgroundColor(color);
            }
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof RefreshEvent) {
            // RefreshEvents sent with this class as source come from a playlist reorder, and the
            // adapter already shows that order, so they are ignored. Any other source triggers a
            // full reload.
            if (((RefreshEvent) event).getSource() != MainFragment.class) {
                runTask();
            }
        } else if (event instanceof ShuffleSettingDialog.ShuffleChangedEvent) {
            ((BaseActivity) activity).refreshShuffleState();
        }
    }

    @Override
    public void onClick(View v) {
        // The playlist header opens the album screen with argument 1 through ActivityLauncher. The
        // add button opens the new-playlist dialog only if PermissionUtil.check passes, which is
        // the same path as tapping the trailing tile.
        switch (v.getId()) {
            case R.id.main_info_playlist:
                ActivityLauncher.launch(activity, true, () -> ActivityAlbum.start(activity, 1));
                break;
            case R.id.main_info_playlist_add:
                if (PermissionUtil.check()) {
                    PlaylistDialog.newInstance(0).show(getChildFragmentManager(), null);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Both this method and onConfigChanged recompute the columns, so rotation is handled
        // whichever callback arrives.
        super.onConfigurationChanged(newConfig);
        updateColumns(newConfig);
    }

    @Override
    public void onDestroyView() {
        // Drops a pending delayed reload so that it does not run after the view is gone.
        MainHandler.getInstance().removeCallbacks(refreshRunnable);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshWhenVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWhenVisible();
    }

    @Override
    public void onMusicChanged(Music music) {
        // the first change after the view is created is skipped
        if (!ready) {
            // Debounces the reload: each change cancels the pending reload and reschedules it 500
            // ms later. Three changes 200 ms apart therefore lead to one reload, 500 ms after the
            // last change.
            MainHandler.getInstance().removeCallbacks(refreshRunnable);
            MainHandler.getInstance().postDelayed(refreshRunnable, 500L);
        }
        ready = false;
    }

    @Override
    public void onConfigChanged(Configuration configuration) {
        updateColumns(configuration);
    }

    /**
     * Carries the loaded data from processTask to onTaskResult. counts holds the six values in
     * processTask's order.
     */
    private static class MainData {
        final int[] counts = new int[6];
        List playlists;
    }

    /**
     * Adds the spacing after each item in reading order: on the right in left-to-right layouts and
     * on the left in right-to-left ones.
     */
    private final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (ViewUtils.isLayoutRtl(parent)) {
                outRect.set(spacing, 0, 0, 0);
            } else {
                outRect.set(0, 0, spacing, 0);
            }
        }
    }

    /**
     * Shows every playlist followed by one extra tile for creating a playlist. The item count is
     * therefore size + 1, the last position has view type 2 and playlist positions use type 3. It
     * implements ItemMoveListener so that drags reorder the list.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter implements ItemMoveListener {
        private List playlists;
        private LayoutInflater inflater;
        private SquareColors.Square squareSpec;

        public PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            int numColumns = ScreenUtils.isLandscape(activity) ? 6 : 3;
            // The tile width fills the screen with numColumns columns and 8 dp gaps on both outer
            // edges and between tiles. For example, a 1080 px screen with 8 dp = 21 px and 3
            // columns gives (1080 - 21*4) / 3 = 332 px square tiles. The orientation is read only
            // once, when the adapter is created.
            int width = (ScreenUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 8f) * (numColumns + 1)) / numColumns;
            squareSpec = new FixedSquare(width, width);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == getItemCount() - 1) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Ignores moves while no playlists are loaded, and any move from or to the trailing
            // tile, so the tile stays last.
            if (playlists == null || fromPosition >= getItemCount() - 1 || toPosition >= getItemCount() - 1) {
                return;
            }
            // Swaps the two entries and reports the move so the drag animates immediately.
            Collections.swap(playlists, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            // Sort values are written in the list's new order, starting at 0, and the copy made
            // here is the list that gets persisted.
            List playlistList = new ArrayList<>(playlists);
            for (int index = 0; index < playlistList.size(); index++) {
                ((MusicSet) playlistList.get(index)).setSort(index);
            }
            // The database write is deferred 1500 ms under the key updateListSort and then runs on
            // the background executor. Afterwards it sends a RefreshEvent tagged with this class,
            // so other listeners reload while this fragment skips the event.
            DelayedTask.schedule("updateListSort",
                    () -> BackgroundExecutor.execute(() -> {
                        MusicDataManager.getInstance().updatePlaylistSort(playlistList);
                        AudioController.getInstance().notifyListeners(new RefreshEvent(MainFragment.class));
                    }), 1500L);
        }

        @Override
        public int getItemCount() {
            // Never returns zero: even with no playlists, the new-playlist tile is shown.
            return 1 + (playlists != null ? playlists.size() : 0);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((PlaylistViewHolder) holder, position);
        }

        @Override
        public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlaylistViewHolder(inflater.inflate(R.layout.fragment_main_playlist_item, parent, false));
        }

        public void bindItem(PlaylistViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            // The tile path shows a placeholder image and hides the name banner without setting
            // boundSet. RecyclerView pools holders by view type, so type-2 holders keep boundSet
            // null, and onClick uses that to recognise the tile.
            if (viewType == 2) {
                ActivityUtil.loadPlaceholder(holder.image, new ArtPlaceholder(activity, R.drawable.main_new_list, -1719943190));
                holder.banner.setVisibility(View.GONE);
                return;
            }
            // For a playlist, the art loads with a placeholder, the banner shows the name and song
            // count, and boundSet remembers the set for clicks.
            MusicSet item = (MusicSet) playlists.get(position);
            if (viewType == 3) {
                AlbumArtLoader.loadMusicSetArt(holder.image, item, new ArtPlaceholder(activity, R.drawable.main_list, -863451412));
            }
            holder.nameView.setText(item.getName());
            holder.extraView.setText(String.valueOf(item.getMusicCount()));
            holder.banner.setVisibility(View.VISIBLE);
            holder.boundSet = item;
        }

        /**
         * Keeps the given list by reference and rebinds everything, so onItemMove later swaps
         * entries in that same list.
         */
        public void setPlaylists(List playlists) {
            this.playlists = playlists;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the views of one tile. It takes its square size from the adapter's squareSpec, rounds
     * its corners, and fades to 0.8 alpha while dragged, returning to full alpha when released.
     */
    private class PlaylistViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder, View.OnClickListener {
        ImageView image;
        TextView nameView;
        TextView extraView;
        View banner;
        MusicSet boundSet;

        PlaylistViewHolder(View view) {
            super(view);
            banner = view.findViewById(R.id.main_item_banner);
            image = view.findViewById(R.id.main_item_image);
            nameView = view.findViewById(R.id.main_item_name);
            extraView = view.findViewById(R.id.main_item_extra);
            itemView.setOnClickListener(this);
            SquareRelativeLayout layout = (SquareRelativeLayout) view;
            layout.setSquare(playlistAdapter.squareSpec);
            CornerUtils.setCornerRadius(view, DimenUtil.getDimension(activity, R.dimen.item_image_corner_radius));
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0f);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onClick(View v) {
            // A null boundSet marks the new-playlist tile, which opens the creation dialog if
            // PermissionUtil.check passes. A playlist tile opens its song list through
            // ActivityLauncher.
            if (boundSet == null) {
                if (PermissionUtil.check()) {
                    PlaylistDialog.newInstance(0).show(getChildFragmentManager(), null);
                }
                return;
            }
            ActivityLauncher.launch(activity, true, () -> {
                ActivityAlbumMusic.start(activity, boundSet);
            });
        }
    }
}
