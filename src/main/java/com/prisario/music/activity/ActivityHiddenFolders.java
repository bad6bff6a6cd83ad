/*
 * Shows the list of hidden folders and lets the user open the screen that adds more. initView
 * builds the toolbar, list and empty view and then calls loadData, which runs a background task
 * through executeTask. doInBackground puts hidden folders and a music list into one
 * HiddenFolderData object. onPostExecute passes that object to the adapter and uses the item count
 * to switch between the list and the empty view. A music-list change notice reruns the same load.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.ui.common.EmptyViewHelper;

import media.music.musicplayer.R;

import ui.adapter.FolderListAdapter;
import ui.adapter.MusicCoverLoader;

import util.StatusBarUtil;

import hidden.HiddenFolderData;

import data.MusicDataManager;

public class ActivityHiddenFolders extends BaseActivity {
    private MusicRecyclerView recyclerView;
    private FolderListAdapter adapter;
    private EmptyViewHelper emptyHelper;
    private MenuItem addMenuItem;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFolders.class));
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders);
        // The add item is kept so that onPostExecute can hide it while the list is empty, since
        // the empty view's action button then offers the same add screen.
        addMenuItem = toolbar.getMenu().findItem(R.id.menu_add);
        toolbar.setOnMenuItemClickListener(item ->{
            if (item.getItemId() == R.id.menu_add) {
                ActivityHiddenFoldersAdd.start(this);
            }
            // Returns true for every item, so all toolbar menu clicks count as handled, not only
            // the add item.
            return true;
        });
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MusicCoverLoader(this);
        recyclerView.setAdapter((MusicCoverLoader) adapter);
        emptyHelper = new EmptyViewHelper(recyclerView, (ViewStub) findViewById(R.id.layout_list_empty));
        emptyHelper.setShowWhenEmpty(true);
        emptyHelper.setActionText(getString(R.string.add_files));
        emptyHelper.setActionClickListener(v -> ActivityHiddenFoldersAdd.start(ActivityHiddenFolders.this));
        emptyHelper.setImageResource(R.drawable.folder_empty_image);
        emptyHelper.setMessage(getString(R.string.no_hidden_folders));
        loadData();
    }

    /** Hiding or unhiding elsewhere announces a changed list: the screen reloads. */
    @Override
    public void onMusicListChanged() {
        // The adapter is only assigned in initView, so a change notice that arrives earlier is
        // ignored instead of loading into a null adapter.
        if (adapter != null) {
            loadData();
        }
    }

    @Override
    public void loadData() {
        // The tag is null because this screen has only one kind of load, and doInBackground
        // ignores the tag.
        executeTask(null);
    }

    @Override
    protected Object doInBackground(Object tag) {
        HiddenFolderData data = new HiddenFolderData();
        data.setFolders(MusicDataManager.getInstance().getHiddenFolders(-14));
        data.setMusics(MusicDataManager.getInstance().getMusicList(-18));
        return data;
    }

    @Override
    protected void onPostExecute(Object tag, Object data) {
        HiddenFolderData folderData = (HiddenFolderData) data;
        adapter.setData(folderData);
        // The add menu item and the empty view are toggled together, so only one of them offers
        // adding at a time.
        if (adapter.getItemCount() == 0) {
            addMenuItem.setVisible(false);
            emptyHelper.showEmpty();
        } else {
            addMenuItem.setVisible(true);
            emptyHelper.hideEmpty();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders;
    }
}
