/*
 * Lets the user browse device folders and tick which ones to scan, then returns the ticked paths
 * to the caller. The caller's current selection comes in through the selectPaths extra and is kept
 * in an insertion-ordered set while FolderNavigator walks the directory tree. When the scan button
 * is pressed, the selection goes back under the same extra with RESULT_OK. Music sets loaded on a
 * background thread give each listed folder a count of the songs below it. The navigator reports
 * directory changes to onDirectoryChanged, which swaps the adapter's items, and the back key
 * climbs the tree before leaving.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SelectBox;

import browser.FolderFilter;
import browser.FolderItem;
import browser.FolderNavigator;
import browser.FolderScanListener;
import browser.LrcFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.theme.DialogTags;

import artwork.AlbumArtLoader;
import artwork.ArtworkPaths;

import media.music.musicplayer.R;

import theme.ThemeManager;
import theme.ThemeSkin;

import util.DrawableUtils;
import util.DensityUtils;
import util.ListUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import data.BackgroundExecutor;
import data.MusicDataManager;

import helper.MusicSetUtil;

public class ScanSettingActivity extends BaseActivity implements FolderScanListener {

    private ScanItemAdapter adapter;
    private FolderNavigator navigator;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Music sets from MusicDataManager, with paths normalized to end in '/'. The list is replaced
     * only on the UI thread and is read by countMusicUnder during binds.
     */
    private final List scannedFolders = new ArrayList<>();
    /**
     * Paths the user has ticked. The LinkedHashSet drops duplicates and keeps tick order, which
     * the result list preserves.
     */
    private final Set selectedPaths = new LinkedHashSet<>();

    /**
     * Opens the picker for a result. The list is the current selection, and it comes back, edited,
     * under the same key.
     */
    public static void start(Activity activity, ArrayList list, int requestCode) {
        Intent intent = new Intent(activity, ScanSettingActivity.class);
        intent.putExtra("selectPaths", list);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void loadFolders() {
        // Loads music sets off the UI thread, then swaps them into scannedFolders on the UI thread
        // and rebinds all rows so their song counts update.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList musicSets = MusicDataManager.getInstance().getMusicSets(-6);
                for (MusicSet musicSet : (ArrayList<MusicSet>) musicSets) {
                    // A trailing slash is appended so that countMusicUnder counts a set as inside
                    // its own folder. For example, '/sdcard/Music' becomes '/sdcard/Music/', which
                    // starts with the prefix '/sdcard/Music/' built for that folder.
                    if (musicSet.getPath() != null && !musicSet.getPath().endsWith("/")) {
                        musicSet.setPath(musicSet.getPath() + "/");
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (musicSets != null) {
                            scannedFolders.clear();
                            scannedFolders.addAll(musicSets);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // Seeds the selection from the launch extra before the base setup runs. A missing
            // extra leaves the selection empty.
            ArrayList paths = intent.getStringArrayListExtra("selectPaths");
            if (paths != null) {
                selectedPaths.addAll(paths);
            }
        }
        return super.initData(savedInstanceState);
    }

    @Override
    public boolean applyTheme(ThemeSkin themeSkin, Object tag, View view) {
        // The scan button gets a ripple background built from the skin's primary and accent
        // colors, and text in the skin's text color. Returning true skips the default theming for
        // it.
        if ("scanButton".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createRipple(1000,
                    DensityUtils.dp2px(view.getContext(), 1.5F), themeSkin.getPrimaryColor(),
                    themeSkin.getAccentColor()));
            ((TextView) view).setTextColor(themeSkin.getTextColor());
            return true;
        }
        return super.applyTheme(themeSkin, tag, view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_setting;
    }

    @Override
    public void applyThemeSkin(ThemeSkin themeSkin) {
        super.applyThemeSkin(themeSkin);
        ThemeManager.getInstance().addRecyclerDivider(recyclerView, DialogTags.RECYCLER_DIVIDER,
                "TAG_RECYCLER_DIVIDER");
        // The skin can be applied before initView assigns the toolbar, so the subtitle color is
        // set only once the toolbar exists.
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(themeSkin.getSubtitleColor());
        }
    }

    @Override
    public void onBackPressed() {
        // navigateUp returning true means the navigator moved up a level and consumed the key.
        // Only when it returns false does back close the screen, and then no result is set.
        if (navigator.navigateUp()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // navigator is created in initView, so the null check covers a destroy that comes before
        // it.
        if (navigator != null) {
            navigator.release();
        }
        super.onDestroy();
    }

    @Override
    public void onDirectoryChanged(FolderItem directory, boolean animate) {
        // A specified directory shows the fixed scan-folder title with no subtitle; any other
        // directory shows its own title with its path as subtitle.
        if (directory.isSpecified()) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(directory.getTitle());
            toolbar.setSubtitle(directory.getPath());
        }
        adapter.setItems(directory.getChildren());
        // Only changes reported as animated scroll the list back to the top.
        if (animate) {
            navigator.scrollToTop(layoutManager);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.setPadding(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_specified_folder);
        // The toolbar's back arrow goes through onBackPressed, so it also climbs the tree before
        // leaving.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ScanItemAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        final Context context = this;
        findViewById(R.id.scan_setting_path_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the ticked paths as a fresh ArrayList in tick order and closes the
                // screen.
                Intent data = new Intent();
                data.putExtra("selectPaths", new ArrayList(selectedPaths));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        navigator = new FolderNavigator(new FolderItemFactory());
        // An entry with no children raises the no-subfolders toast and makes the filter return
        // true; other entries return false.
        navigator.setFilter((item, file) -> {
            if (file.getChildCount() == 0) {
                ToastUtil.show(context, R.string.no_subfolders);
                return true;
            }
            return false;
        });
        // Listeners are registered before enterRoot so that any callback it makes reaches the
        // activity. loadFolders then fetches song counts separately.
        navigator.setScanListener(this);
        navigator.setDirectoryListener(this);
        navigator.enterRoot();
        loadFolders();
    }

    /**
     * Holds the current directory's children as handed over by onDirectoryChanged. setItems
     * replaces the list reference and rebinds every row.
     */
    private class ScanItemAdapter extends RecyclerView.Adapter {
        private List items;
        private LayoutInflater inflater;

        ScanItemAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setItems(List list) {
            this.items = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // Each row is re-themed on every bind, before its item is bound.
            ThemeManager.getInstance().applyViewTheme(viewHolder.itemView);
            ((ScanItemHolder) viewHolder).bind((LrcFileItem) items.get(i));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ScanItemHolder(inflater.inflate(R.layout.activity_scan_setting_list_item,
                    viewGroup, false));
        }
    }

    private class ScanItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            SelectBox.OnSelectChangedListener {
        private SelectBox checkBox;
        private ImageView iconView;
        private TextView titleView, extraView;
        private LrcFileItem currentItem;

        ScanItemHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.scan_setting_item_checkbox);
            iconView = itemView.findViewById(R.id.scan_setting_item_image);
            titleView = itemView.findViewById(R.id.scan_setting_item_title);
            extraView = itemView.findViewById(R.id.scan_setting_item_extra);
            checkBox.setOnSelectChangedListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Sums the song counts of every scanned set whose path lies under the given path, walking
         * the whole list on each bind. With sets '/sdcard/Music/' (12), '/sdcard/Music/Rock/' (5)
         * and '/sdcard/MusicOld/' (3), the path '/sdcard/Music' gives the prefix '/sdcard/Music/'
         * and a total of 17. The slash keeps MusicOld out.
         */
        private int countMusicUnder(String path) {
            String prefix = path.endsWith("/") ? path : path + "/";
            int count = 0;
            for (Object obj : scannedFolders) {
                MusicSet musicSet = (MusicSet) obj;
                if (musicSet.getPath() != null && musicSet.getPath().startsWith(prefix)) {
                    count += musicSet.getCount();
                }
            }
            return count;
        }

        public void bind(LrcFileItem item) {
            currentItem = item;
            // Only folders get an icon: their own resource when it is nonzero, otherwise the
            // default artwork.
            if (item.isFolder()) {
                FolderItem folderItem = (FolderItem) item;
                if (folderItem.getIcon() != 0) {
                    AlbumArtLoader.loadResource(iconView, folderItem.getIcon());
                } else {
                    AlbumArtLoader.loadResource(iconView, ArtworkPaths.getDefault());
                }
            }
            // The tick is recomputed from selectedPaths on every bind, so a recycled holder never
            // keeps another row's tick.
            checkBox.setSelected(selectedPaths.contains(item.getPath()));
            titleView.setText(item.getTitle());
            extraView.setText(MusicSetUtil.formatCount(countMusicUnder(item.getPath())));
        }

        @Override
        public void onClick(View v) {
            // Records the current scroll position before descending into the folder. Taps on
            // non-folder items do nothing.
            if (currentItem.isFolder()) {
                navigator.saveScroll(layoutManager);
                navigator.open((FolderItem) currentItem, false);
            }
        }

        @Override
        public void onSelectChanged(SelectBox box, boolean fromUser, boolean selected) {
            // Only changes flagged fromUser edit the selection; all other change notifications are
            // ignored.
            if (fromUser) {
                if (selected) {
                    selectedPaths.add(currentItem.getPath());
                } else {
                    selectedPaths.remove(currentItem.getPath());
                }
            }
        }
    }

    /**
     * Turns directory entries into tree nodes. Each visible subdirectory becomes a FolderItem
     * under parent, with its name and absolute path; files and hidden directories yield null.
     */
    private static final class FolderItemFactory extends FolderFilter {
        @Override
        public LrcFileItem createItem(FolderItem parent, File file) {
            if (file.isDirectory() && !file.isHidden()) {
                FolderItem subFolder = new FolderItem(parent);
                subFolder.setName(file.getName());
                subFolder.setPath(file.getAbsolutePath());
                return subFolder;
            }
            return null;
        }
    }
}
