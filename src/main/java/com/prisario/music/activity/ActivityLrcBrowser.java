/*
 * Lets the user browse storage for .lrc files and attach one to a song. start refuses unsupported
 * songs and otherwise passes the Music in the intent, and initData reads it back. A
 * FolderNavigator, built with LrcItemFactory, walks folders and reports each one to
 * onDirectoryChanged, which updates the toolbar, the adapter and the empty view. Tapping a folder
 * saves the scroll position and navigates into it. Tapping a file stores its path as the song's
 * lyric and closes the lyric screens. A long press on a file opens it in a LyricDialog.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.view.recycle.MusicRecyclerView;

import browser.FolderFilter;
import browser.FolderItem;
import browser.FolderNavigator;
import browser.FolderScanListener;
import browser.LrcFileEntry;
import browser.LrcFileItem;

import app.dialog.menu.MusicStateListener;

import app.theme.DialogTags;

import theme.ThemeManager;
import theme.ThemeSkin;

import app.ui.common.EmptyViewHelper;

import media.music.musicplayer.R;

import artwork.AlbumArtLoader;
import artwork.ArtworkPaths;

import lyric.LyricLoader;

import ui.dialog.LyricDialog;

import util.StatusBarUtil;
import util.ToastUtil;

import player.control.AudioController;
import player.control.MusicUtil;

import java.io.File;
import java.util.List;

public class ActivityLrcBrowser extends BaseActivity implements FolderScanListener {

    private MusicRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Toolbar toolbar;
    private LrcBrowserAdapter adapter;
    private EmptyViewHelper emptyHelper;
    private FolderNavigator browser;

    private Music music;

    public static void start(Context context, Music music) {
        // Unsupported songs never open the browser; the user sees a toast instead.
        if (MusicUtil.isUnsupported(music)) {
            ToastUtil.show(context, R.string.music_unsupported);
            return;
        }
        Intent intent = new Intent(context, ActivityLrcBrowser.class);
        intent.putExtra("KEY_MUSIC", music);
        context.startActivity(intent);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // Reads the song under "KEY_MUSIC", the same key that start writes.
            music = getIntent().getParcelableExtra("KEY_MUSIC");
        }
        return music == null || super.initData(savedInstanceState);
    }

    @Override
    public void applyThemeSkin(ThemeSkin skin) {
        super.applyThemeSkin(skin);
        // The divider and the subtitle color are reapplied on every skin change; the subtitle
        // holds the current folder path.
        ThemeManager.getInstance().applyDivider(recyclerView,DialogTags.DIVIDER,"TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(skin.getSubtitleColor());
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.file_choose);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LrcBrowserAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        emptyHelper = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyHelper.setMessage(getString(R.string.no_lrc_1));
        browser = new FolderNavigator(new LrcItemFactory());
        // This activity is registered both as the directory listener and as the scan listener.
        browser.setDirectoryListener(this);
        browser.setScanListener(this);
        // start is called only after both listeners are attached, so any callback it triggers
        // reaches this activity.
        browser.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_browser;
    }


    public void reloadCurrentDirectory() {
        // Passing false means the scroll position is not restored on reload.
        browser.navigateTo(browser.getCurrentFolder(), false);
    }

    @Override
    public void onBackPressed() {
        // When canGoUp reports true, the back press is consumed and the activity stays open; it
        // only closes when canGoUp is false.
        if (browser.canGoUp()) return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // browser is only created in initView, so it can still be null here.
        if (browser != null) {
            browser.release();
        }
        super.onDestroy();
    }

    @Override
    public void onDirectoryChanged(FolderItem directory, boolean isFromHistory) {
        // The root shows a fixed title with no subtitle; other folders show their name as title
        // and their full path as subtitle.
        if (directory.isRoot()) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(directory.getName());
            toolbar.setSubtitle(directory.getPath());
        }
        adapter.setItems(directory.getChildren());
        if (adapter.getItemCount() > 0) {
            emptyHelper.hideEmpty();
        } else {
            emptyHelper.showEmpty();
        }
        // Only history navigation restores the saved scroll position; folders opened fresh start
        // at the top.
        if (isFromHistory) {
            browser.restoreScrollPosition(layoutManager);
        }
    }

    private static final class LrcItemFactory extends FolderFilter {

        @Override
        public LrcFileItem createItem(FolderItem parent, File file) {
            // Returning null leaves the file out of the listing: hidden entries, and files that
            // are not .lrc files, are dropped.
            if (file.isHidden()) return null;
            if (file.isDirectory()) {
                FolderItem item = new FolderItem(parent);
                item.setName(file.getName());
                item.setPath(file.getAbsolutePath());
                return item;
            }
            // The extension check runs on a lowercased copy, so "Song.LRC" matches, while the item
            // keeps the original name for display.
            String fileName = file.getName().toLowerCase();
            if (fileName.endsWith(".lrc")) {
                LrcFileEntry lrc = new LrcFileEntry(parent);
                lrc.setName(file.getName());
                lrc.setPath(file.getAbsolutePath());
                return lrc;
            }
            return null;
        }


    }

    private class LrcBrowserAdapter extends RecyclerView.Adapter {
        /**
         * Holds the raw child list from the directory; it is null until the first setItems, and
         * getItemCount treats that as 0.
         */
        private List items;
        private LayoutInflater inflater;

        LrcBrowserAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public LrcViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LrcViewHolder(inflater.inflate(R.layout.activity_lrc_browser_list_item, parent, false));
        }

        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
            // The theme is applied on every bind, so recycled rows take the current skin.
            ThemeManager.getInstance().applyView(holder.itemView);
            LrcViewHolder mHolder = (LrcViewHolder) holder;
            mHolder.bind((LrcFileItem) items.get(position));
        }
    }

    private class LrcViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView titleView;
        ImageView imageView;
        LrcFileItem item;

        LrcViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.lrc_browser_item_image);
            titleView = view.findViewById(R.id.lrc_browser_item_title);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(LrcFileItem item) {
            this.item = item;
            // Folders can supply their own artwork id. Files always get 0, and any 0 falls back to
            // the default artwork for that kind of entry.
            int resId = item.isDirectory() ? ((FolderItem) item).getArtworkId() : 0;
            if(resId == 0)
                resId = ArtworkPaths.getDefaultArtwork(item.isDirectory());
            AlbumArtLoader.loadImage(imageView, resId);
            titleView.setText(item.getName());
        }

        @Override
        public void onClick(View v) {
            if (item.isDirectory()) {
                // The scroll position is saved before going deeper, so a later history navigation
                // can restore it.
                browser.saveScrollPosition(layoutManager);
                browser.navigateTo((FolderItem) item,false);
            } else {
                // After the lyric path is stored, every registered listener that is an
                // ActivityLrcBrowser or an ActivityLyricList is finished, so the user leaves both
                // screens together.
                LyricLoader.setLyricPath(music, item.getPath());
                for (MusicStateListener listener : (List<MusicStateListener>) AudioController.getInstance().getListeners()) {
                    if (listener instanceof ActivityLrcBrowser) {
                        ((ActivityLrcBrowser) listener).finish();
                    } else if (listener instanceof ActivityLyricList) {
                        ((ActivityLyricList) listener).finish();
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Only files open a preview dialog; on folders this returns false, so the long press
            // is not consumed.
            if (!item.isDirectory()) {
                LyricFile lyric = new LyricFile();
                lyric.setTitle(item.getName());
                lyric.setPath(item.getPath());
                LyricDialog.newInstance(lyric).show(getSupportFragmentManager(), null);
                return true;
            }
            return false;
        }
    }

}
