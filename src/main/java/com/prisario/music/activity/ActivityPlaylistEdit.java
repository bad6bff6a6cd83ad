/*
 * Shows an editable list of the user's playlists, where several can be selected and then deleted,
 * shared, played, queued or added to other lists. The playlists arrive through TempStore under a
 * fixed key, written by launch or by onSaveInstanceState, and initView reads them back into two
 * lists: all shown sets and the selected ones. The adapter is built on those same two lists, so
 * every change to them is followed by notifyDataSetChanged and updateSelectionState. A background
 * task refreshes each set's album from the data manager. Work that touches storage or music lookup
 * runs off the main thread and returns to it before changing the lists or views.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.common.EmptyViewHelper;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import event.MusicSetUpdatedEvent;
import event.PlaylistChangedEvent;

import dialog.BaseDialog;
import dialog.TemplateDialog;

import loading.LoadingDialogs;

import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.ClickUtil;
import util.StateListUtils;
import util.DrawableUtils;
import util.MainThreadExecutor;
import util.StatusBarUtil;
import util.TempStore;
import util.ToastUtil;
import util.ViewUtils;

import player.control.AudioController;
import player.control.MusicUtil;

import util.ColorStateUtil;

import data.BackgroundExecutor;
import data.MusicDataManager;

import popup.MusicSetShareMenuPopup;

import ui.adapter.PlaylistEditListAdapter;

import helper.DialogFactory;

import executor.ExecutorHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import drag.ItemTouchCallback;

public class ActivityPlaylistEdit extends BaseActivity implements View.OnClickListener {

    private MusicRecyclerView recyclerView;
    private PlaylistEditListAdapter adapter;
    /**
     * Every set shown on screen; initView fills it and the adapter reads it directly, so removals
     * here only appear after notifyDataSetChanged.
     */
    private final ArrayList musicSets = new ArrayList<>();
    /**
     * The currently checked subset of musicSets, also shared with the adapter; the delete, share,
     * play, queue and add actions work on copies of it.
     */
    private final ArrayList selectedSets = new ArrayList<>();
    private Toolbar toolbar;
    private ImageView selectAllView;
    private ItemTouchHelper touchHelper;
    private EmptyViewHelper emptyView;

    /**
     * Copies only sets whose id is above 1, so a list holding only sets with ids 0 or 1 shows a
     * toast and the screen is not opened.
     */
    public static void launch(Context activity, List list) {
        ArrayList arrayList = new ArrayList<>();
        for (MusicSet musicSet : (List<MusicSet>) list)
            if (musicSet.getId() > 1)
                arrayList.add(musicSet);
        if (arrayList.isEmpty()) {
            ToastUtil.showToast(activity, R.string.playlist_is_empty);
            return;
        }
        TempStore.get("ActivityPlaylistEdit_SetList_Selected", true);
        // The filtered list is handed over through TempStore rather than the Intent; initView
        // reads it back under the same key.
        TempStore.put("ActivityPlaylistEdit_SetList", arrayList);
        activity.startActivity(new Intent(activity, ActivityPlaylistEdit.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_edit;
    }

    private void showLoading() {
        LoadingDialogs.show(this, getString(R.string.common_loading));
    }

    private void hideLoading() {
        BaseDialog.dismissAll();
    }

    /**
     * Builds an id-to-set map from a fresh query, so onPostExecute can match sets by id instead of
     * searching the list for each one.
     */
    @Override
    protected Object doInBackground(Object input) {
        List<MusicSet> lastSets = MusicDataManager.getInstance().getMusicSets(false);
        HashMap<Integer, MusicSet> map = new HashMap<>();
        for (MusicSet set : lastSets) map.put(set.getId(), set);
        return map;
    }

    @Override
    protected void onPostExecute(Object input, Object output) {
        HashMap<Integer, MusicSet> result = (HashMap<Integer, MusicSet>) output;
        for (MusicSet set : (List<MusicSet>) musicSets) {
            MusicSet lastSet = result.get(set.getId());
            if (lastSet != null) set.setAlbum(lastSet.getAlbum());
        }
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    protected int getThemeColor(ThemeSkin themeSkin) {
        return ColorStateUtil.resolveColor(this, themeSkin);
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        // Returns true for the four tags handled here and leaves every other tag to the base
        // class.
        if ("selectAll".equals(tag)) {
            // The select-all tint takes its colors from background and text when the highlight
            // color equals the normal color, and from text and normal color otherwise.
            ColorStateList colorStateList = skin.getHighlightColor() == skin.getNormalColor()
                    ? StateListUtils.stateList(skin.getBackgroundColor(), skin.getTextColor())
                    : StateListUtils.stateList(skin.getTextColor(), skin.getNormalColor());
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
            return true;
        }
        if ("bottomDivider".equals(tag)) {
            // The divider is only tinted when the skin is dark and shows dividers; otherwise the
            // view keeps its current background, yet the tag still counts as handled.
            if (skin.isDarkStyle()) if (skin.showDivider())
                view.setBackgroundColor(0x1A000000);
            return true;
        }
        if ("bottomMenuItem".equals(tag)) {
            ViewUtils.setBackgroundDrawable(view, DrawableUtils.createBackground(Color.TRANSPARENT, skin.getButtonColor()));
            return true;
        }
        if ("bottomMenuText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(
                        StateListUtils.blendColor(skin.getTextColor(), skin.getTextColor(), skin.getBackgroundColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        StateListUtils.blendColor(skin.getTextColor(), skin.getTextColor(), skin.getBackgroundColor()));
            }
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof MusicSetUpdatedEvent) {
            MusicSet musicSet = ((MusicSetUpdatedEvent) event).getMusicSet();
            for (MusicSet set : (List<MusicSet>) musicSets) {
                if (set.getId() == musicSet.getId()) {
                    set.setName(musicSet.getName());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1 || resultCode != RESULT_OK) return;
        clearSelection();
        executeTask(null);
    }

    /**
     * Needs at least one selected set. The title names the set when exactly one is selected and
     * gives the count otherwise, for example "3" for three sets.
     */
    private void showDeleteConfirm() {
        if (selectedSets.isEmpty()) {
            ToastUtil.showToast(this, R.string.playlist_is_empty);
            return;
        }
        TemplateDialog.TemplateParams params = DialogFactory.createTemplateParams(this);
        params.message = getString(R.string.delete_playlist);
        if (selectedSets.size() == 1) {
            params.title = getString(R.string.delete_playlist_x, ((MusicSet) selectedSets.get(0)).getName());
        } else {
            params.title = getString(R.string.delete_x_playlists, selectedSets.size());
        }
        params.positiveButtonText = getString(R.string.ok);
        params.negativeButtonText = getString(R.string.cancel);
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoading();
                // Takes a snapshot of the selection so that the background delete and the later
                // removeAll both use the same sets, even if selectedSets changes while the delete
                // is running.
                List selected = new ArrayList(selectedSets);
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDataManager.getInstance().deleteMusicSets(selected);
                        MainThreadExecutor.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // Clearing the selection before updateSelectionState makes the
                                // toolbar show a count of 0. removeAll drops the deleted sets from
                                // the shown list by equality, and the empty state is then
                                // rechecked, because deleting every set leaves the list empty.
                                selectedSets.clear();
                                musicSets.removeAll(selected);
                                adapter.notifyDataSetChanged();
                                updateSelectionState();
                                updateEmptyState();
                                AudioController.getInstance().notifyListeners(new PlaylistChangedEvent());
                            }
                        });
                    }
                });
            }
        };
        TemplateDialog.showDialog(this, params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_info_delete:
                if (ClickUtil.canClick()) {
                    showDeleteConfirm();
                }
                break;
            case R.id.main_info_selectall:
                // Select-all toggles its own view state and then replaces the selection with
                // either every shown set or none.
                view.setSelected(!view.isSelected());
                selectedSets.clear();
                if (view.isSelected()) selectedSets.addAll(musicSets);
                adapter.notifyDataSetChanged();
                updateSelectionState();
                break;
            case R.id.main_info_more:
                // Sharing needs a selection; the popup gets a copy, so later selection changes do
                // not alter what it works on.
                if (selectedSets.isEmpty()) {
                    ToastUtil.showToast(this, R.string.playlist_is_empty);
                    return;
                }
                MusicSetShareMenuPopup menuPopup = new MusicSetShareMenuPopup(this, new ArrayList<>(selectedSets));
                menuPopup.show(view);
                break;
            case R.id.main_info_play:
            // Play and queue load songs with forAdd false, while adding to another list passes
            // true; handleMenuAction later tells the three actions apart by view id.
            case R.id.main_info_enqueue:
                loadSelectedMusics(view, false);
                break;
            case R.id.main_info_add:
                loadSelectedMusics(view, true);
                break;
        }
    }

    /**
     * Song lookup runs on the shared executor using a snapshot of the selection. If no songs are
     * found it only shows a toast; otherwise it returns to the UI thread with the songs and the id
     * of the tapped view.
     */
    private void loadSelectedMusics(final View view, final boolean forAdd) {
        final List selected = new ArrayList(selectedSets);
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List musics = MusicUtil.getMusicsOfSets(selected, forAdd);
                if (musics.isEmpty()) {
                    ToastUtil.showToast(ActivityPlaylistEdit.this, R.string.select_musics_empty);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleMenuAction(view.getId(), musics);
                    }
                });
            }
        });
    }

    /**
     * Adding opens the playlist picker with request code 1, so onActivityResult runs when it
     * returns. Queue and play both show the song count, pass the songs to the audio controller and
     * clear the selection.
     */
    final void handleMenuAction(int actionId, List musics) {
        switch (actionId) {
            case R.id.main_info_add:
                ActivityPlaylistSelect.startForMusics(this, musics, 1);
                break;
            case R.id.main_info_enqueue:
                ToastUtil.showMessage(this, getString(R.string.enqueue_msg_count, musics.size()));
                AudioController.getInstance().appendMusics(musics);
                clearSelection();
                break;
            case R.id.main_info_play:
                ToastUtil.showMessage(this, getString(R.string.edit_play_tips, musics.size()));
                AudioController.getInstance().setMusicListWithMode(
                        musics,
                        0,
                        5);
                clearSelection();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TempStore.put("ActivityPlaylistEdit_SetList", musicSets);
        TempStore.put("ActivityPlaylistEdit_SetList_Selected", selectedSets);
    }

    /**
     * Select-all is checked only when something is selected and every shown item is selected: 4 of
     * 4 checks it, 3 of 4 does not, and 0 of 0 does not. The title is singular only for a count of
     * exactly 1.
     */
    public void updateSelectionState() {
        int count = selectedSets.size();
        selectAllView.setSelected(!selectedSets.isEmpty() && count == adapter.getItemCount());
        if (count == 1) {
            toolbar.setTitle(getString(R.string.playlist_selected, count));
        } else {
            toolbar.setTitle(getString(R.string.playlists_selected, count));
        }
    }

    public void clearSelection() {
        selectAllView.setSelected(false);
        selectedSets.clear();
        updateSelectionState();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        // Both lists are cleared first so that refilling them from TempStore cannot leave
        // duplicate entries. The local variable musicSets hides the field, so the field is reached
        // through this.musicSets.
        musicSets.clear();
        selectedSets.clear();
        List musicSets = (List) TempStore.get("ActivityPlaylistEdit_SetList", true);
        if (musicSets != null) this.musicSets.addAll(musicSets);
        List selected = (List) TempStore.get("ActivityPlaylistEdit_SetList_Selected", true);
        if (selected != null) selectedSets.addAll(selected);
        StatusBarUtil.setupStatusBarSpace(contentView.findViewById(R.id.status_bar_space));
        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The select-all control is inflated separately and placed at the end of the toolbar,
        // vertically centred, with this activity as its click handler.
        View layout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        ActionBar.LayoutParams params = new Toolbar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(layout, params);
        selectAllView = layout.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);
        recyclerView = contentView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Long-press dragging is turned off; the touch helper is attached to the list and passed
        // to the adapter along with the two shared lists.
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(null);
        itemTouchCallback.setLongPressDragEnabled(false);
        touchHelper = new ItemTouchHelper(itemTouchCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        adapter = new PlaylistEditListAdapter(
                this, recyclerView, touchHelper, this.musicSets, selectedSets);
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        emptyView.setText(getString(R.string.playlist_is_empty));
        updateEmptyState();
        View controlView = findViewById(R.id.main_info_play);
        controlView.setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        // Run once at the end, when the adapter and select-all view both exist, so a restored
        // selection shows in the title right away.
        updateSelectionState();

    }

    /**
     * Checks the adapter's count, which reads the shared musicSets list, so it must be called
     * after every change to that list.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            emptyView.show();
        } else {
            emptyView.hide();
        }
    }

}
