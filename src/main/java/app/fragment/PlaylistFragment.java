/*
 * Lists the user's music sets in a vertical list that can be reordered by dragging, with a toolbar
 * for search and a menu popup. processTask reads the sets from MusicDataManager into a
 * PlaylistData and onTaskResult gives them to the adapter, then restores the scroll spot saved
 * when a row was opened. A drag swaps rows at once, renumbers sort orders and stores them after a
 * delay, then announces a ListChangeEvent marked with this class. onEventReceived ignores events
 * with that mark and reloads on any other list change.
 */
package app.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recycler.ItemAdapter;
import drag.ItemMoveListener;
import drag.ItemTouchCallback;
import drag.ItemTouchViewHolder;
import recycler.ListDivider;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import events.ListChangeEvent;

import artwork.AlbumArtLoader;
import artwork.ArtworkPaths;

import app.dialog.menu.MusicBaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import theme.ThemeManager;

import media.music.musicplayer.R;

import util.DensityUtils;
import util.PermissionUtil;
import util.StatusBarUtil;
import util.TempStore;

import player.control.AudioController;

import data.BackgroundExecutor;
import data.MusicDataManager;

import popup.PlaylistMenuPopup;

import ui.dialog.MusicSetMenuDialog;
import ui.dialog.PlaylistDialog;

import helper.AppSettings;
import helper.MusicSetUtil;

import task.DelayedTask;

import dialog.BaseDialog;

@SuppressWarnings("unchecked")
public class PlaylistFragment extends MusicBaseFragment implements Toolbar.OnMenuItemClickListener {

    private Toolbar toolbar;
    private LinearLayoutManager layoutManager;
    private MusicRecyclerView recyclerView;
    /**
     * Holds the current list; its items field is read directly by the overflow menu.
     */
    private PlaylistAdapter adapter;

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    @Override
    public void onMusicListChanged() {
        runTask();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist;
    }

    @Override
    public void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Layout setup: the status bar spacer is applied before the toolbar is configured.
        StatusBarUtil.applyStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(((BaseActivity) activity).getString(R.string.playlist).toUpperCase());
        toolbar.setNavigationOnClickListener(v -> handleBackPressed());
        toolbar.inflateMenu(R.menu.menu_fragment_playlist);
        toolbar.setOnMenuItemClickListener(this);
        recyclerView = view.findViewById(R.id.recyclerview);
        adapter = new PlaylistAdapter(inflater);
        layoutManager = new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        // Auto-measure is turned off and the view is set to a fixed size, so item changes do not
        // force the list to remeasure itself.
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // One-pixel dividers start 72 dp from the edge.
        recyclerView.addItemDecoration(new ListDivider().setOrientation(RecyclerView.VERTICAL).setHeight(1)
                .setMarginStart(DensityUtils.dp2px(activity, 72))
                .setDrawable(new ColorDrawable(((BaseActivity) activity).getResources().getColor(R.color.list_divider_color))));
        // Every view type may be dragged; ItemTouchCallback turns drags into onItemMove calls on
        // the adapter.
        new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.DragPolicy() {
            @Override
            public boolean isDragEnabled(int viewType) {
                return true;
            }
        })).attachToRecyclerView(recyclerView);
        onMusicListChanged();
        // Once the guide check passes it is marked shown first, so the guide is added over the
        // content only once, with a back stack entry so back removes it.
        if (AppSettings.getInstance().shouldShowGuide(1)) {
            AppSettings.getInstance().setGuideShown(1, false);
            FragmentTransaction transaction = ((BaseActivity) activity).getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, GuideFragment.newInstance(2), GuideFragment.class.getSimpleName());
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onTaskResult(Object item, Object taskResult) {
        // The task result is always a PlaylistData from processTask.
        PlaylistData playlistData = (PlaylistData) taskResult;
        if (adapter != null) {
            adapter.setItems(playlistData.musicSets);
        }
        // Runs on each reload, not only the first, so a position saved before opening a set is
        // applied when the list is filled again.
        restoreScrollPosition();
    }

    @Override
    public void resetFloatingViews(CustomFloatingActionButton fab, RecyclerLocationView locationView) {
        if (fab != null) {
            // The button opens a new playlist dialog, gated by the permission check.
            fab.attachRecyclerView(recyclerView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PermissionUtil.isPermissionGranted()) {
                        PlaylistDialog.newInstance(0).show(getActivityFragmentManager(), null);
                    }
                }
            });
            fab.setImageResource(R.drawable.ic_add);
        }
    }

    @Override
    protected PlaylistData processTask(Object item) {
        PlaylistData data = new PlaylistData();
        // Reads the sets fresh on each call, so any reload reflects the stored order.
        data.musicSets = MusicDataManager.getInstance().getMusicSets(false);
        return data;
    }

    protected void restoreScrollPosition() {
        // Both values must be present; if either is missing the list keeps its current scroll.
        Object lastPosition = TempStore.getObject("FragmentPlaylist_lastPosition", true);
        Object lastOffset = TempStore.getObject("FragmentPlaylist_lastOffset", true);
        if (lastPosition != null && lastOffset != null) {
            int position = (int) lastPosition;
            int offset = (int) lastOffset;
            // A top row partly scrolled away has a negative top, e.g. position 3 with offset -40
            // shows row 3 shifted 40 px up.
            layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    private void saveScrollPosition() {
        // The first attached child is the topmost visible row; with no rows nothing is saved.
        View topView = layoutManager.getChildAt(0);
        if (topView != null) {
            int y = topView.getTop();
            int position = layoutManager.getPosition(topView);
            // A list at the very top, position 0 and offset 0, is not stored.
            if (y != 0 || position != 0) {
                TempStore.putInt("FragmentPlaylist_lastOffset", y);
                TempStore.putInt("FragmentPlaylist_lastPosition", position);
            }
        }
    }

    @Override
    public void onEventReceived(Object item) {
        super.onEventReceived(item);
        if (item instanceof ListChangeEvent) {
            Class target = ((ListChangeEvent) item).getTargetClass();
            // Events this fragment sent after a reorder are skipped, since its rows already show
            // that order; any other list change reloads.
            if (target != PlaylistFragment.class) {
                runTask();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Closes open dialogs before the view goes, as their actions refer to this list.
        BaseDialog.dismissAll();
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search: {
                ActivitySearch.launch(activity);
                break;
            }
            case R.id.menu_more: {
                // The menu popup gets the adapter's current list and is shown only when both the
                // list and an anchor view exist.
                List sets = adapter.items;
                View anchorView = ((BaseActivity) activity).findViewById(item.getItemId());
                if (null != anchorView && null != sets) {
                    PlaylistMenuPopup popup = new PlaylistMenuPopup((BaseActivity) activity, sets);
                    popup.show(anchorView);
                }
                break;
            }
        }
        // Every menu click counts as handled, including ids not matched above.
        return true;
    }

    private final static class PlaylistData {
        /**
         * Filled by processTask and read once by onTaskResult.
         */
        ArrayList musicSets;
    }

    private class PlaylistAdapter extends ItemAdapter implements ItemMoveListener {

        private LayoutInflater inflater;
        private List items;

        PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Both positions must be below the item count; otherwise the move is ignored and
            // nothing is stored.
            if (null != items && fromPosition < getItemCount() && toPosition < getItemCount()) {
                Collections.swap(items, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
                // Sort orders start at 1 and follow the new row order, e.g. after moving row 0 to
                // 1 in A, B, C the list is B, A, C with orders 1, 2, 3. The copy fixes the list
                // order used for saving.
                List<MusicSet> copy = new ArrayList<>(items);
                for (int i = 0; i < copy.size(); i++) {
                    copy.get(i).setSortOrder(i + 1);
                }
                // Each move posts under the same key with a 1500 ms delay; the save and the notice
                // then run on the background executor, tagged with this class.
                DelayedTask.post("updateListSort", new Runnable() {
                    @Override
                    public void run() {
                        BackgroundExecutor.execute(() -> {
                            MusicDataManager.getInstance().updateMusicSetOrder(copy);
                            AudioController.getInstance().notifyListeners(new ListChangeEvent(PlaylistFragment.class));
                        });
                    }
                }, 1500);
            }
        }

        @Override
        public int getItemCount() {
            // Before setItems runs the list is empty, not failing.
            return null != items ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // The theme is applied on every bind, since recycled rows may come from another state.
            ThemeManager.getInstance().applyTheme(viewHolder.itemView);
            SongViewHolder holder = (SongViewHolder) viewHolder;
            MusicSet musicSet = (MusicSet) items.get(position);
            holder.musicSet = musicSet;
            AlbumArtLoader.load(holder.albumImage, musicSet, ArtworkPaths.getPath(2, false));
            holder.titleText.setText(musicSet.getName());
            holder.artistText.setText(MusicSetUtil.getDisplayText(musicSet.getInfo()));
            // Clears the dimmed alpha a row may keep from a drag when its view is reused.
            holder.itemView.setAlpha(1.0F);
        }

        @Override
        public SongViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View itemView = inflater.inflate(R.layout.fragment_album_list_item, parent, false);
            return new SongViewHolder(itemView);
        }

        public void setItems(List list) {
            items = list;
            notifyDataSetChanged();
        }
    }

    private class SongViewHolder extends ItemAdapter.ViewHolder implements ItemTouchViewHolder, View.OnClickListener {
        ImageView albumImage;
        ImageView menuButton;
        TextView titleText;
        TextView artistText;
        MusicSet musicSet;

        public SongViewHolder(View itemView) {
            super(itemView);
            albumImage = itemView.findViewById(R.id.music_item_album);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleText = itemView.findViewById(R.id.music_item_title);
            artistText = itemView.findViewById(R.id.music_item_artist);
            menuButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemSelected() {
            // Dims the row while it is being dragged; onItemClear restores it.
            itemView.setAlpha(0.8F);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0F);
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                if (PermissionUtil.isPermissionGranted()) {
                    // The menu button opens the set's menu dialog; a click elsewhere on the row
                    // saves the scroll spot and then opens the set, so returning lands at the same
                    // row.
                    MusicSetMenuDialog.newInstance(musicSet).show(getActivityFragmentManager(), null);
                }
            } else {
                saveScrollPosition();
                ActivityAlbumMusic.start(activity, musicSet);
            }
        }
    }
}
