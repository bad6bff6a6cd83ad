/*
 * Shows the songs of a MusicSet created in initData and lets the user restore them or mark their
 * source files as deleted. initView builds the toolbar, select-all control, adapter and empty
 * view, then calls onMusicListChanged. That runs executeTask, whose doInBackground loads the set
 * through MusicDataManager and whose onPostExecute passes the list to the adapter and toggles the
 * empty view. The adapter reports selection counts back through onSelectionChanged. Both the
 * restore and delete actions change each selected song's delete state, save the songs off the main
 * thread, and then call notifyPlayListChanged on AudioController.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import filetask.MusicItem;
import filetask.TaskHelper;

import task.DataNode;
import task.TaskQueue;

import java.util.ArrayList;
import java.util.List;

import app.ui.common.EmptyViewHelper;

import ui.adapter.MusicEditAdapter;
import ui.adapter.SelectionListener;

import app.theme.DialogTags;

import util.StateListUtils;
import util.DebugConfig;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import data.BackgroundExecutor;
import data.MusicDataManager;

import dialog.BaseDialog;
import dialog.TemplateDialog;

import helper.DialogFactory;

import theme.ThemeColors;
import theme.ThemeManager;
import theme.ThemeSkin;

import loading.LoadingDialogs;

import player.control.AudioController;

import media.music.musicplayer.R;

public class ActivityDeletedMusic extends BaseActivity implements SelectionListener, View.OnClickListener {
    /**
     * Created in initData and passed both to the adapter and to loadMusicSet, so the list and the
     * background load refer to the same set.
     */
    private MusicSet musicSet;
    private Toolbar toolbar;
    private ImageView selectAllView;
    private MusicRecyclerView recyclerView;
    private EmptyViewHelper emptyLayout;
    private MusicEditAdapter adapter;




    public static void launch(Context context) {
        context.startActivity(new Intent(context, ActivityDeletedMusic.class));
    }


    /**
     * The state is set on the calling thread and the save runs on BackgroundExecutor. The UI work
     * (hiding the loader, toast, notify, clearing selection) is posted back with runOnUiThread
     * because it touches views. The list is a copy made in onClick, so clearing the adapter
     * selection afterwards does not empty the list being saved.
     */
    private void restoreMusics(List<Music> musicList) {

        showLoading();
        for (Music music : musicList) {
            music.setDeleteState(1);
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MusicDataManager.getInstance().saveMusics(musicList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtil.show(ActivityDeletedMusic.this, R.string.succeed);
                        AudioController.getInstance().notifyPlayListChanged();
                        clearSelection();
                    }
                });
            }
        });
    }

    /**
     * Nothing is deleted unless the positive button is pressed. dismissAll closes this confirm
     * dialog before deleteSourceFiles opens the loading dialog.
     */
    private void confirmDelete(ArrayList<Music> musics) {
        TemplateDialog.TemplateParams params = DialogFactory.create(this);
        params.message = getString(R.string.delete);
        params.title = getString(R.string.delete_musics);
        params.positiveButtonText = getString(R.string.delete);
        params.negativeButtonText = getString(R.string.cancel);
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseDialog.dismissAll();
                deleteSourceFiles(musics);
            }
        };
        TemplateDialog.showDialog(this, params);
    }

    /**
     * Each node handed to the task carries a MusicItem wrapping one Music. Only songs whose delete
     * state is still 0 when the task runs are switched to 2 and saved; any other state is left as
     * is. For example, three selected songs where only one has state 0 give a saved list of one.
     * The callback always hides the loader.
     */
    private void deleteSourceFiles(List<Music> deletedMusics) {
        showLoading();
        TaskHelper.execute(deletedMusics, musicItemDataNode -> {
            List<Music> deleted = new ArrayList<>();
            for (Object item : musicItemDataNode) {
                DataNode node = (DataNode) item;
                Music music = ((MusicItem) node.getData()).getMusic();
                if (music.getDeleteState() == 0) {
                    music.setDeleteState(2);
                    deleted.add(music);
                }
            }
            MusicDataManager.getInstance().saveMusics(deleted);
        }, new TaskQueue.ResultCallback() {
            @Override
            public void onResult(List result, int size) {
                hideLoading();
                // The playlist is only notified when the queue reports a non-zero size. Unlike
                // restoreMusics, this path does not clear the selection.
                if (size > 0) {
                    if (DebugConfig.enabled) {
                        Log.e("ActivityDeletedMusic", "onResult:" + size);
                    }
                    AudioController.getInstance().notifyPlayListChanged();
                }
            }
        });
    }

    private void showLoading() {
        LoadingDialogs.show(this, getString(R.string.common_waiting));
    }

    private void hideLoading() {
        BaseDialog.dismissAll();
    }

    /**
     * The null param reaches doInBackground, which ignores it. So every call reloads the whole
     * set.
     */
    @Override
    public void onMusicListChanged() {
        executeTask(null);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        musicSet = new MusicSet(-15);
        return super.initData(savedInstanceState);
    }

    @Override
    protected Object doInBackground(Object param) {
        return MusicDataManager.getInstance().loadMusicSet(musicSet);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object param, Object result) {
        // The unchecked cast relies on loadMusicSet returning a List of Music.
        List<Music> musics = (List<Music>) result;
        adapter.setSource(musics);
        // The count is read after setSource, so the empty view reflects what the adapter actually
        // holds.
        if (adapter.getItemCount() == 0) {
            emptyLayout.showEmpty();
        } else {
            emptyLayout.hideEmpty();
        }
    }

    @Override
    public void onSelectionChanged(int selectionCount) {
        // The select-all icon shows as selected only for a full, non-empty selection. For example,
        // 5 of 5 selects it, while 4 of 5 and 0 of 0 do not.
        selectAllView.setSelected(selectionCount > 0 && selectionCount == adapter.getItemCount());
        // A count of exactly 1 uses the singular title string, and every other count, including 0,
        // uses the plural one.
        if (selectionCount == 1)
            toolbar.setTitle(getString(R.string.select_music, selectionCount));
        else toolbar.setTitle(getString(R.string.select_musics, selectionCount));
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        // These tags are handled here and return true. Any other tag falls through to the base
        // implementation at the end.
        if ("selectAll".equals(tag)) {
            // Which pair of skin colors tints the select-all icon depends on whether the skin's
            // current color equals its primary color.
            ColorStateList list = skin.getCurrentColor() == skin.getPrimaryColor() ? StateListUtils.createColorStateList(skin.getAccentColor(), skin.getSecondaryColor()) : StateListUtils.createColorStateList(skin.getSecondaryColor(), skin.getPrimaryColor());
            ImageViewCompat.setImageTintList((ImageView) view, list);
            return true;
        } else if ("deleteButton".equals(tag)) {
            if (view instanceof TextView) {

                ((TextView) view).setTextColor(skin.isLightTheme() ? 0xde000000 : 0xccffffff);
                ViewUtils.setBackground(view, DrawableUtils.createRoundDrawable(skin.isLightTheme() ? 0x0d000000 : 0x0dffffff, ThemeColors.getTextColor(skin.isLightTheme()), 1000f));

            }
            return true;
        } else if ("restoreButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(0xffffffff);
                // The restore button always gets white text on the skin's primary color, whatever
                // the theme brightness.
                ViewUtils.setBackground(view, DrawableUtils.createRoundDrawable(skin.getPrimaryColor(), ThemeColors.getTextColor(false), 1000f));

            }
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }

    @Override
    public void applyThemeSkin(ThemeSkin skin) {
        super.applyThemeSkin(skin);
        // Runs after super so the recycler divider is set with the newly applied skin.
        ThemeManager.getInstance().applyRecyclerDivider(recyclerView, DialogTags.DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    /**
     * Resets both the toolbar icon and the adapter. The icon is reset directly because it is a
     * separate view from the adapter's selection.
     */
    public void clearSelection() {
        selectAllView.setSelected(false);
        adapter.clearSelection();
    }




    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.restore_deleted_music) {
            // The selection is copied so later changes to the adapter's selection do not alter the
            // list being restored.
            ArrayList<Music> restoreMusics = new ArrayList<>(adapter.getSelected());
            if (restoreMusics.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
                return;
            } else {
                restoreMusics(restoreMusics);
            }
        } else if (id == R.id.delete_source_file) {
            ArrayList<Music> deletedMusics = new ArrayList<>(adapter.getSelected());
            if (deletedMusics.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
                return;
            } else {
                confirmDelete(deletedMusics);
            }
        } else if (id == R.id.main_info_selectall) {
            // With an empty list the tap is ignored. Otherwise the view's selected flag is flipped
            // first, and that new value tells the adapter whether to select or clear every item.
            if (adapter.getItemCount() != 0) {
                v.setSelected(!v.isSelected());
                adapter.selectAll(v.isSelected());
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses any loading dialog still showing so it does not outlive the activity.
        hideLoading();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deleted_music;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.apply(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Inflated without a parent and then added to the toolbar with end and center-vertical
        // gravity, so the control sits on the toolbar's right side.
        View selectAllContainer = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        ActionBar.LayoutParams params = new Toolbar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllContainer, params);
        selectAllView = selectAllContainer.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);


        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), musicSet,false);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        emptyLayout = new EmptyViewHelper(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyLayout.setEmptyText(getString(R.string.music_empty));

        findViewById(R.id.restore_deleted_music).setOnClickListener(this);
        findViewById(R.id.delete_source_file).setOnClickListener(this);
        // Runs last because onPostExecute needs adapter and emptyLayout to exist.
        onMusicListChanged();
    }

}
