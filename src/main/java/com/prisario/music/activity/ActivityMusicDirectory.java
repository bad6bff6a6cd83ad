/*
 * Browses the song library by folder. getDirectoryMap groups songs by parent path into a cached
 * map that background tasks share. A folder change stores the requested folder as pending and runs
 * a task; doInBackground loads that folder, and onPostExecute shows it only if it is still the
 * pending one. After a folder is shown, it is queued as a task of its own, which loads it
 * asynchronously and refreshes descriptions while it is still on screen. Song taps play, open a
 * menu, or open an action dialog for hidden songs and songs whose type is not 1.
 */
package com.prisario.music.activity;

import ui.adapter.DirectoryAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.panel.PanelHelper;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import data.MusicDataManager;

import ui.dialog.DirectoryActionDialog;

import directory.DirectoryCallback;
import directory.DirectoryFolder;
import directory.DirectoryItem;
import directory.DirectoryLoader;
import directory.DirectoryMusicItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import player.control.AudioController;

import helper.AppSettings;

import app.theme.DialogTags;

import com.lb.library.translucent.DirectoryLayout;

import theme.ThemeManager;
import theme.ThemeSkin;

import util.ColorStateUtil;

import util.FileUtil;
import util.ListUtils;
import util.PermissionUtil;
import util.StatusBarUtil;

import app.ui.common.EmptyViewHelper;

/**
 * Receives folder and song taps from DirectoryAdapter through DirectoryCallback.
 */
public class ActivityMusicDirectory extends BaseActivity implements DirectoryCallback {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DirectoryAdapter adapter;
    private Toolbar toolbar;
    private EmptyViewHelper emptyView;

    /**
     * currentFolder is the folder on screen and is assigned only on the UI thread; pendingFolder
     * is the folder most recently requested, guarded by currentFolderLock because doInBackground
     * reads it through getCurrentFolder.
     */
    private DirectoryFolder currentFolder;
    private DirectoryFolder pendingFolder;
    private final Object currentFolderLock = new Object();

    /**
     * Maps a folder path to its list of songs; built lazily by getDirectoryMap and volatile so
     * that the unlocked null check there sees a map published by another thread.
     */
    private volatile Map directoryMap;
    private final Object directoryMapLock = new Object();

    private SlidingUpPanelLayout slidingPanel;
    private PanelHelper panelHelper;

    /**
     * Uses double-checked building. The first test skips the lock when a map exists and no requery
     * is asked for; the second keeps two threads that both saw null from building it twice. Each
     * song's hidden flag is set from the hidden-folder list on the way, and the new map is
     * assigned whole, so readers never see one half built.
     */
    private Map getDirectoryMap(boolean requery) {
        if (directoryMap == null || requery) {
            synchronized (directoryMapLock) {
                if (directoryMap == null || requery) {
                    List musicList = MusicDataManager.getInstance().getMusicList(-16);
                    Set hiddenFolders = new HashSet<>(MusicDataManager.getInstance().getHiddenFolders());
                    Map dirMap = new HashMap<>();
                    for (Music music : (List<Music>) musicList) {
                        String parent = FileUtil.getParent(music.getPath());
                        // A song is hidden when its direct parent folder is in the hidden set;
                        // deeper subfolders of a hidden folder are not matched.
                        music.setHidden(hiddenFolders.contains(parent));
                        // Because && binds tighter than ||, a song is kept when it is visible and
                        // of type 1, or whenever FileUtil.isHiddenPath accepts its path, whatever
                        // the other two tests give.
                        if (!music.isHidden() && music.getType() == 1 || FileUtil.isHiddenPath(music.getPath())) {
                            List directoryMusics = (List) dirMap.get(parent);
                            if (directoryMusics == null) {
                                directoryMusics = new ArrayList<>();
                                dirMap.put(parent, directoryMusics);
                            }
                            directoryMusics.add(music);
                        }
                    }
                    directoryMap = dirMap;
                }
            }
        }
        return directoryMap;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityMusicDirectory.class));
    }

    /**
     * Restores the scroll state stored on currentFolder, so a folder reopens where it was left.
     */
    private void scrollToCurrentPosition() {
        layoutManager.scrollToPositionWithOffset(currentFolder.getScrollPosition(), currentFolder.getScrollOffset());
    }

    /**
     * Records the first visible child's adapter position and its top edge on currentFolder; with
     * no children both are stored as 0.
     */
    private void saveScrollPosition() {
        int position = 0;
        int offset = 0;
        View view = layoutManager.getChildAt(0);
        if (view != null) {
            position = layoutManager.getPosition(view);
            offset = view.getTop();
        }
        currentFolder.setScrollPosition(position);
        currentFolder.setScrollOffset(offset);
    }

    /**
     * A changed library calls for new groups, so the reload task rebuilds the folder map with
     * requery set.
     */
    @Override
    public void onMusicListChanged() {
        super.onMusicListChanged();
        executeTask("PARAMS_RELOAD_LOCAL");
    }

    @Override
    public void onFolderItemClick(DirectoryItem directoryItem, View v) {
        if (directoryItem.isFolder()) {
            // The check compares against both the folder on screen and the pending one, so
            // repeated taps on a folder that is still loading queue no second load.
            if (directoryItem != currentFolder && directoryItem != getCurrentFolder()) {
                this.setCurrentFolder((DirectoryFolder) directoryItem);
                executeTask("PARAMS_LOCAL_MULTIPLEX");
            }
            return;
        }
        final Music musicClick = ((DirectoryMusicItem) directoryItem).getMusic();
        // Hidden songs and songs whose type is not 1 are never played here; they open
        // DirectoryActionDialog, and only when PermissionUtil reports the permission as granted.
        if (musicClick.isHidden() || musicClick.getType() != 1) {
            if (PermissionUtil.isGranted()) {
                DirectoryActionDialog.newInstance(musicClick).show(getSupportFragmentManager(), null);
            }
            return;
        }
        List<Music> foMusics = directoryItem.getParent().getMusicsInFolder(musicClick);
        // The queue taken from the song's folder drops the same unplayable songs, so playback
        // never steps onto them.
        ListUtils.removeIf(foMusics, new ListUtils.Condition<Music>() {
            @Override
            public boolean test(Music t) {
                return t.isHidden() || t.getType() != 1;
            }
        });
        // The item's menu view opens the song menu with that queue and returns before the player
        // screen could open.
        if (v.getId() == media.music.musicplayer.R.id.music_item_menu) {
            ColorStateUtil.showMusicMenu(this, foMusics, musicClick, v);
            return;
        } else if (AppSettings.getInstance().isSingleClickPlay()) {
            AudioController.getInstance().playMusicWithMode(musicClick, 1);
        } else {
            // Without single-click play, the whole filtered folder becomes the queue under a
            // MusicSet with id -1, starting at the tapped song; the mode is 1 when the player
            // screen opens on play and 2 otherwise.
            int mode = AppSettings.getInstance().isOpenPlayerOnPlay() ? 1 : 2;
            AudioController.getInstance().setMusicSet(new MusicSet(-1), foMusics, musicClick, mode);
        }
        if (AppSettings.getInstance().isOpenPlayerOnPlay()) {
            AndroidUtil.start(this, MusicPlayActivity.class);
        }
    }

    /**
     * Reload and folder-change tasks hide the empty view while they run; onPostExecute decides
     * whether to show it again.
     */
    @Override
    protected void executeTask(Object obj) {
        if ("PARAMS_RELOAD_LOCAL".equals(obj) || "PARAMS_LOCAL_MULTIPLEX".equals(obj)) {
            emptyView.hideEmpty();
        }
        super.executeTask(obj);
    }

    @Override
    protected Object doInBackground(Object obj) {
        // A DirectoryFolder argument is the follow-up task queued by onPostExecute. The folder
        // loads asynchronously from the cached map, and descriptions refresh on the UI thread only
        // if that folder is still on screen; onPostExecute ignores this case because its first
        // argument is a folder.
        if (obj instanceof DirectoryFolder) {
            DirectoryLoader.loadFolderAsync((DirectoryFolder) obj, getDirectoryMap(false), directoryFolder -> {
                DirectoryFolder folder = (DirectoryFolder) directoryFolder;
                runOnUiThread(() -> {
                    if (folder == currentFolder) {
                        adapter.refreshDescriptions();
                    }
                });
                return true;
            });
            return null;
        }
        // Other tasks load the pending folder synchronously; only "PARAMS_RELOAD_LOCAL" rebuilds
        // the folder map first, while "PARAMS_LOCAL_MULTIPLEX" reuses the cached one.
        DirectoryFolder entryDirectory = getCurrentFolder();
        DirectoryLoader.loadFolder(entryDirectory, getDirectoryMap("PARAMS_RELOAD_LOCAL".equals(obj)));
        return entryDirectory;
    }

    @Override
    protected void onPostExecute(Object obj, Object obj2) {
        // The identity check drops a result for a folder already navigated away from: tapping
        // folder A, then folder B before A finishes, shows only B. Scroll state is saved on the
        // old folder before currentFolder changes and restored from the new one after its items
        // are set.
        if (!(obj instanceof DirectoryFolder)) {
            DirectoryFolder entryDirectory = (DirectoryFolder) obj2;
            if (getCurrentFolder() == entryDirectory) {
                saveScrollPosition();
                currentFolder = entryDirectory;
                adapter.setFiles(entryDirectory.getItems());
                scrollToCurrentPosition();
                toolbar.setTitle(currentFolder.getTitle());
                if (currentFolder.getParent() != null) {
                    toolbar.setSubtitle(currentFolder.getSubtitle());
                } else {
                    toolbar.setSubtitle(null);
                }
                if (adapter.getItemCount() > 0) {
                    emptyView.hideEmpty();
                } else {
                    emptyView.showEmpty();
                }
                // Queues the folder just shown as a task, so doInBackground's asynchronous branch
                // loads it and refreshes its descriptions.
                executeTask(entryDirectory);
            }
        }
    }

    @Override
    protected int getNavigationColor(ThemeSkin themeSkin) {
        // The navigation bar color follows the sliding panel's offset, which counts as 0 before
        // the panel helper exists.
        return ColorStateUtil.getBlendColor(panelHelper != null ? panelHelper.getSlideOffset() : 0.0f);
    }

    @Override
    public void applyThemeSkin(ThemeSkin skin) {
        super.applyThemeSkin(skin);
        emptyView.applySkin(skin);
        ThemeManager.getInstance().applySkinTag(recyclerView, DialogTags.DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected int getLayoutId() {
        return media.music.musicplayer.R.layout.activity_music_directory;
    }

    /**
     * Returns the requested folder, which can differ from currentFolder while a load is still
     * running.
     */
    public DirectoryFolder getCurrentFolder() {
        synchronized (currentFolderLock) {
            return pendingFolder;
        }
    }


    @Override
    public void onBackPressed() {
        // Going up shows the parent at once by calling onPostExecute directly with a null task,
        // which skips the background load. currentFolder has not changed yet, so both getParent
        // calls return the same folder. At the root, a back press first collapses an expanded
        // sliding panel and leaves the activity only when there was nothing to collapse.
        if (currentFolder.getParent() != null) {
            setCurrentFolder(currentFolder.getParent());
            onPostExecute(null, currentFolder.getParent());
        } else if (!slidingPanel.collapseIfExpanded()) {
            super.onBackPressed();
        }
    }

    public void setCurrentFolder(DirectoryFolder directoryFolder) {
        synchronized (currentFolderLock) {
            pendingFolder = directoryFolder;
        }
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        View statusBarSpace = findViewById(media.music.musicplayer.R.id.status_bar_space);
        StatusBarUtil.setStatusBarSpace(statusBarSpace);
        toolbar = (Toolbar) findViewById(media.music.musicplayer.R.id.toolbar);
        toolbar.setNavigationIcon(media.music.musicplayer.R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        slidingPanel = (SlidingUpPanelLayout) findViewById(media.music.musicplayer.R.id.main_sliding_up_panel);
        panelHelper = new PanelHelper((DirectoryLayout) contentView.findViewById(media.music.musicplayer.R.id.music_directory_layout), slidingPanel);
        slidingPanel.addPanelListener(panelHelper);

        recyclerView = (RecyclerView) findViewById(media.music.musicplayer.R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DirectoryAdapter(this, getLayoutInflater());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) contentView.findViewById(media.music.musicplayer.R.id.layout_list_empty));
        emptyView.setEmptyText(getString(media.music.musicplayer.R.string.music_empty));
        // The root folder is shown at once with the items it already has, made the pending folder,
        // and then reloaded in the background with a rebuilt folder map.
        DirectoryFolder folder = DirectoryLoader.getRootFolder(this);
        currentFolder = folder;
        adapter.setFiles(folder.getItems());
        setCurrentFolder(currentFolder);
        executeTask("PARAMS_RELOAD_LOCAL");
        // showBanner runs only on first creation, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null)
            ColorStateUtil.showBanner(this, media.music.musicplayer.R.id.main_fragment_banner, media.music.musicplayer.R.id.main_fragment_banner_2);
    }

    /**
     * Tells the adapter the new current song and rebuilds the folder map, as on a library change.
     */
    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        if (adapter != null)
            adapter.setCurrentMusic(music);
        executeTask("PARAMS_RELOAD_LOCAL");
    }
}
