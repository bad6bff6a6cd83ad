/*
 * Lets the user multi-select music sets and play, enqueue, add to a playlist, share or delete the
 * music they contain, starting from a set list handed over through TempStore. startEdit copies and
 * filters the list, stores it under a TempStore key and launches the activity; initView reads it
 * back together with any saved selection, builds the toolbar, the list or grid RecyclerView and
 * its adapter, then scrolls to the set that was tapped. setList and selectedList are shared by
 * reference with MusicSetGridAdapter, so every change to them is followed by a notify call and a
 * title refresh. A bottom-bar action snapshots the selection, turns it into music on the shared
 * executor and returns to the UI thread to run onMenuAction.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import decoration.PaddingItemDecoration;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeSkin;

import app.ui.common.EmptyViewHelper;

import media.music.musicplayer.R;

import ui.adapter.MusicSetGridAdapter;

import util.ColorUtils;
import util.StateListUtils;
import util.DensityUtils;
import util.DrawableUtils;
import util.ListUtils;
import util.PermissionUtil;
import util.StatusBarUtil;
import util.TempStore;
import util.ToastUtil;
import util.ViewUtils;

import ui.dialog.CommonDialog;

import music.dialog.action.ActionData;

import util.ColorStateUtil;

import helper.AppSettings;
import helper.MusicSetHelper;

import executor.ExecutorHolder;

import player.control.AudioController;
import player.control.MusicUtil;

public class ActivityMusicSetEdit extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    /**
     * Starts at -5, the same default initView uses when the intent carries no set id.
     */
    private int setId = -5;
    private MusicRecyclerView recyclerView;
    private MusicSetGridAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Passed by reference to the adapter and the index bar; it is emptied and refilled in place,
     * never replaced, so both keep seeing the current data.
     */
    private final ArrayList<MusicSet> setList = new ArrayList<>();
    /**
     * Holds the chosen MusicSet objects; it is typed as Object because MusicUtil.toMusicList takes
     * it as is.
     */
    private final ArrayList<Object> selectedList = new ArrayList<>();
    private EmptyViewHelper emptyView;
    private IndexBarController indexBarHelper;
    /**
     * Pixel offset from the top used for the first scroll to the tapped set; it is only read from
     * the intent when a set was passed.
     */
    private int topOffset;
    private ImageView selectAllView;
    /**
     * Does not launch when the list is empty after filtering; the caller's list is copied, so the
     * removals below never touch it.
     */
    public static void startEdit(Context context, int typeId,
                                 List<MusicSet> musicSetList,
                                 MusicSet selectSet, int topOffset) {
        if (ListUtils.size(musicSetList) == 0) {
            ToastUtil.showMessage(context, R.string.playlist_is_empty);
            return;
        }
        ArrayList<MusicSet> newSetList = new ArrayList<>(musicSetList);
        if (typeId == -6) {
            // ArrayList.remove(Object) drops the first element equal to a new MusicSet with that
            // id, so the filtering rests on MusicSet.equals.
            newSetList.remove(new MusicSet(-14));
            newSetList.remove(new MusicSet(-16));
            if (ListUtils.size(newSetList) == 0) {
                ToastUtil.showMessage(context, R.string.playlist_is_empty);
                return;
            }
        }
        // The returned value is discarded; initView later reads both keys with the same flag and
        // then adds selectSet to whatever selection that read yields.
        TempStore.get("ActivityMusicSetEdit_SetList_Selected", true);
        TempStore.put("ActivityMusicSetEdit_SetList", newSetList);
        Intent intent = new Intent(context, ActivityMusicSetEdit.class);
        intent.putExtra("ActivityMusicSetEdit_SetId", typeId);
        intent.putExtra("ActivityMusicSetEdit_Set", selectSet);
        intent.putExtra("ActivityMusicSetEdit_TopOffset", topOffset);
        context.startActivity(intent);
    }

    /**
     * Receives music already loaded off the UI thread. Request code 1 for the playlist picker is
     * the one onActivityResult waits for before clearing the selection.
     */
    private void onMenuAction(int actionId, List<Music> mList) {
        switch (actionId) {
            case R.id.main_info_play:
                ToastUtil.showText(this, getString(R.string.edit_play_tips, mList.size()));
                AudioController.getInstance().setMusicListWithMode(mList, 0, 5);
                break;
            case R.id.main_info_add:
                ActivityPlaylistSelect.startForMusics(this, mList, 1);
                break;
            case R.id.main_info_enqueue:
                ToastUtil.showText(this, getString(R.string.enqueue_msg_count, mList.size()));
                AudioController.getInstance().appendMusics(mList);
                break;
            case R.id.main_info_share:
                // The list is never empty here, since dispatchSelectedAction returns early on an
                // empty result, so get(0) always has an element.
                if (mList.size() > 1) {
                    MusicSetHelper.shareMusics(this, mList);
                } else {
                    MusicSetHelper.shareMusic(this, mList.get(0));
                }
                break;
            case R.id.main_info_delete:
                CommonDialog.newInstanceWithData(1, new ActionData().setMusicList(mList)).show(getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_info_add:
            case R.id.main_info_delete:
            case R.id.main_info_share:
                // Add, delete and share pass needLoad true to MusicUtil.toMusicList, while enqueue
                // and play pass false.
                dispatchSelectedAction(v, true);
                break;
            case R.id.main_info_enqueue:
            case R.id.main_info_play:
                dispatchSelectedAction(v, false);
                break;
            case R.id.main_info_selectall:
                // Toggling first means the new state decides the selection: selected fills
                // selectedList with every set, unselected leaves it empty.
                v.setSelected(!v.isSelected());
                selectedList.clear();
                if (v.isSelected()) selectedList.addAll(setList);
                adapter.notifyDataSetChanged();
                updateSelectedCount();
                break;
        }
    }

    /**
     * Copies the selection before handing it to the executor, so a tap that changes selectedList
     * while loading cannot alter the list being converted.
     */
    private void dispatchSelectedAction(View v, boolean needLoad) {
        if (!PermissionUtil.isGranted()) return;
        // 1. 拿到屏幕上选中的数据
        List<Object> selected = new ArrayList<>(selectedList);
        if (selected.isEmpty()) {
            ToastUtil.showMessage(this, R.string.select_musics_empty);
            return;
        }
        showLoading(true); // 显示加载动画
        // 2. 丢入线程池加载
        ExecutorHolder.getExecutor().execute(() -> {
            List<Music> musicList = MusicUtil.toMusicList(selected, needLoad);
            runOnUiThread(() -> {
                // The activity may be gone by the time loading ends; returning here skips both
                // hiding the loading view and touching any views.
                if (isDestroyed()) {
                    return;
                }
                showLoading(false); // 隐藏加载动画
                if (musicList.isEmpty()) {
                    ToastUtil.showMessage(ActivityMusicSetEdit.this, R.string.select_musics_empty);
                    return;
                }
                // The tapped view is captured by the lambda, and its id selects the action once
                // the music is ready.
                onMenuAction(v.getId(), musicList);
            });
        });
    }

    /**
     * Returns true for the four tags handled here, so the base class does not style those views
     * again; any other tag goes to super.
     */
    @Override
    public boolean applyTheme(ThemeSkin themeSkin, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            ColorStateList list;
            // When primary and secondary colors are equal, the selected state of the select-all
            // icon is tinted with the accent color instead of the secondary color.
            if (themeSkin.getPrimaryColor() == themeSkin.getSecondaryColor()) {
                list = StateListUtils.createSelectedList(themeSkin.getTextColor(), themeSkin.getAccentColor());
            } else {
                list = StateListUtils.createSelectedList(themeSkin.getTextColor(), themeSkin.getSecondaryColor());
            }
            ImageViewCompat.setImageTintList((ImageView) view, list);
            return true;
        } else if ("bottomDivider".equals(tag)) {
            if (themeSkin.isLightTheme() && themeSkin.isSolidColor()) {
                // Sets a translucent black line only for a light, solid-color skin; other skins
                // keep the layout's own background.
                view.setBackgroundColor(0x1a000000);
            }
            return true;
        } else if ("bottomMenuItem".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createRipple(Color.TRANSPARENT, themeSkin.getRippleColor()));
            return true;
        } else if ("bottomMenuText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(StateListUtils.createStateList(themeSkin.getTextColor(), themeSkin.getTextColor(), themeSkin.getAccentColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, StateListUtils.createStateList(themeSkin.getTextColor(), themeSkin.getTextColor(), themeSkin.getAccentColor()));
            }
            return true;
        }
        return super.applyTheme(themeSkin, tag, view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_set_edit;
    }

    @Override
    protected int getThemeColor(ThemeSkin themeSkin) {
        return ColorStateUtil.resolveThemeColor(this, themeSkin);
    }

    @Override
    protected boolean isDarkTheme(ThemeSkin skin) {
        int color = getThemeColor(skin);
        // Below an alpha of 204 out of 255 the color is too translucent to judge, so the skin's
        // light flag decides; otherwise the answer is whether the resolved color itself is light.
        if (Color.alpha(color) < 204) {
            return skin.isLightTheme();
        } else {
            return ColorUtils.isLightColor(color);
        }
    }


    @Override
    protected void onConfigChanged(boolean isLandscape) {
        super.onConfigChanged(isLandscape);

        // Only grid mode depends on orientation: the decoration's spacing and the span count (3 in
        // landscape, 2 in portrait) are rebuilt, while list mode stays as it is.
        if (adapter != null && adapter.gridMode) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            applyItemDecoration();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(landscape ? 3 : 2);
            }
            adapter.setSelectable(landscape);
            if (indexBarHelper != null) {
                indexBarHelper.refresh();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the playlist picker opened from onMenuAction; the selection is
        // cleared only when that screen reports success.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            resetSelection();
        }
    }

    public void removeSelectedItems() {
        // removeAll matches by MusicSet.equals. The adapter is notified inside resetSelection
        // before updateListState reads its item count, so the empty view reflects the shorter
        // list.
        setList.removeAll(selectedList);
        resetSelection();
        updateListState();
    }

    /**
     * Needs emptyView and indexBarHelper to exist, so initView calls it only after creating both.
     */
    private void updateListState() {
        if (adapter.getItemCount() == 0) {
            emptyView.show();
        } else {
            emptyView.hide();
        }
        indexBarHelper.setData(setId, setList);
    }

    public void resetSelection() {
        selectAllView.setSelected(false);
        selectedList.clear();
        updateSelectedCount();
        adapter.notifyDataSetChanged();
    }

    public void updateSelectedCount() {
        int size = selectedList.size();
        // The select-all icon shows as selected only when every item is chosen: 3 of 3 selects it,
        // 2 of 3 does not, and 0 of 0 does not, because of the empty check.
        selectAllView.setSelected(!selectedList.isEmpty() && size == adapter.getItemCount());
        if (size == 1) {
            toolbar.setTitle(getString(R.string.item_selected, size));
        } else {
            toolbar.setTitle(getString(R.string.items_selected, size));
        }
    }

    public void updateLayoutManager() {
        if (recyclerView != null) {
            // Type id -6 always uses the list layout; any other id reads its saved display type.
            int displayType = setId == -6 ? 0 : AppSettings.getInstance().getDisplayType(setId);
            // The field is nulled after removal so that onConfigChanged has no stale decoration to
            // remove in list mode.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration = null;
            }
            // 显示类型 1 为网格
            if (displayType == 1) {
                applyItemDecoration();
                layoutManager = new GridLayoutManager(this, landscape ? 3 : 2);
                adapter.setGridMode(true);
            } else {
                // Undoes the padding that applyItemDecoration sets for grid mode.
                recyclerView.setPadding(0, 0, 0, 0);
                layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                adapter.setGridMode(false);
            }
            adapter.setSelectable(landscape);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * The same values serve as the padding on each grid item and as the RecyclerView's own
     * padding: 16dp sides and 8dp top in landscape, 2dp for both in portrait.
     */
    private void applyItemDecoration() {
        int space, top;
        if (landscape) {
            space = DensityUtils.dp2px(this, 16f);
            top = DensityUtils.dp2px(this, 8f);
        } else {
            space = DensityUtils.dp2px(this, 2f);
            top = DensityUtils.dp2px(this, 2f);
        }
        itemDecoration = new PaddingItemDecoration(space, top);
        recyclerView.setPadding(space, top, space, top);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Both lists are cleared before refilling, since they are final and shared with the
        // adapter; restoring into stale content would duplicate entries.
        setList.clear();
        selectedList.clear();
        // Reads what startEdit or onSaveInstanceState stored; a null value leaves the list empty,
        // which updateListState then shows as the empty view.
        List<MusicSet> oldSetList = (List<MusicSet>) TempStore.get("ActivityMusicSetEdit_SetList", true);
        if (oldSetList != null) {
            setList.addAll(oldSetList);
        }
        List<Object> oldSelectedList = (List<Object>) TempStore.get("ActivityMusicSetEdit_SetList_Selected", true);
        if (oldSelectedList != null) {
            selectedList.addAll(oldSelectedList);
        }
        Intent intent = getIntent();
        int position = -1;
        if (intent != null) {
            MusicSet musicSet = intent.getParcelableExtra("ActivityMusicSetEdit_Set");
            if (musicSet != null) {
                // The tapped set is always selected, even when the restored selection lacks it;
                // the contains check keeps it from being added twice.
                if (!selectedList.contains(musicSet)) {
                    selectedList.add(musicSet);
                }
                position = setList.indexOf(musicSet);
                topOffset = intent.getIntExtra("ActivityMusicSetEdit_TopOffset", 0);
                // Removing the extra means a later recreation of the activity neither re-adds the
                // set nor scrolls back to it.
                intent.removeExtra("ActivityMusicSetEdit_Set");
            }
            setId = intent.getIntExtra("ActivityMusicSetEdit_SetId", -5);
        }
        StatusBarUtil.fitStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(view1 -> onBackPressed());
        View customView = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(customView, params);
        selectAllView = customView.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recyclerview);
        adapter = new MusicSetGridAdapter(this, recyclerView, setList, selectedList);
        updateLayoutManager();
        recyclerView.setAdapter(adapter);
        if (position != -1) {
            // The first scroll applies the offset right away; the posted scroll runs after layout
            // and uses the index alone.
            layoutManager.scrollToPositionWithOffset(position, topOffset);
            int finalPosition = position;
            recyclerView.post(() -> layoutManager.scrollToPosition(finalPosition));
        }
        indexBarHelper = new IndexBarController(recyclerView, view.findViewById(R.id.recyclerview_index));
        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyView.setMessage(getString(R.string.music_empty));
        // Must run after indexBarHelper and emptyView are created, as it uses both.
        updateListState();
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_share).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        // Sets the title and select-all state for the selection restored above; toolbar and
        // selectAllView are ready by this point.
        updateSelectedCount();
    }

    @Override
    protected void onDestroy() {
        // Hides any loading view still shown, since a pending background load returns without
        // hiding it once the activity is destroyed.
        showLoading(false);
        if (indexBarHelper != null) {
            indexBarHelper.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores both lists under the keys initView reads, so a recreated activity gets back the
        // same sets and selection.
        TempStore.put("ActivityMusicSetEdit_SetList", setList);
        TempStore.put("ActivityMusicSetEdit_SetList_Selected", selectedList);
    }
}
