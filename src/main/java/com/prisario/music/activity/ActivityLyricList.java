/*
 * Shows the lyric files that can be picked for one song, lets the user filter them by title and
 * assigns the chosen file as the song's lyric path. The song arrives as a Parcelable extra from
 * start. initView builds the toolbar, list, search box and spinner, then calls loadData, which
 * scans on a background executor and hands the result to the adapter on the UI thread. The adapter
 * keeps the full list and a filtered copy, and each filter pass refreshes the empty view and the
 * index bar. The spinner position decides whether only this song's lyrics or all lyrics are
 * scanned.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import artwork.AlbumArtLoader;
import artwork.ArtworkPaths;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import data.BackgroundExecutor;

import ui.dialog.LyricDialog;

import java.util.ArrayList;
import java.util.List;

import loading.LoadingDialogs;

import lyric.LyricLoader;
import lyric.LyricScanner;

import media.music.musicplayer.R;

import player.control.MusicUtil;

import dialog.BaseDialog;

import app.theme.DialogTags;

import theme.ThemeManager;
import theme.ThemeSkin;

import util.DensityUtils;
import util.DimenUtil;
import util.DrawableUtils;
import util.EditTextUtil;
import util.EditableUtil;
import util.KeyboardUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import app.ui.common.EmptyViewHelper;

/**
 * Acts as its own text watcher for the search field, item listener for the spinner and click
 * listener for the search clear button.
 */
public class ActivityLyricList extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Song whose lyrics are listed; read from the intent in initData and changed by
     * updateLyricPath when its lyric file gets a new path.
     */
    private Music music;

    private CustomSpinner spinner;
    private MusicRecyclerView recyclerView;
    private LyricAdapter adapter;
    private EmptyViewHelper emptyView;
    private EditText searchEdit;
    private ImageView searchCloseButton;
    private IndexBarController indexBarHelper;

    /**
     * Closes every open BaseDialog, not only the loading dialog shown by showLoading.
     */
    private void dismissLoading() {
        BaseDialog.dismissAll();
    }

    /**
     * Refuses to open for songs that MusicUtil reports as unsupported and shows a toast instead;
     * otherwise passes the song under the "KEY_MUSIC" extra that initData reads back.
     */
    public static void start(Context context, Music music) {
        if (MusicUtil.isUnsupported(music)) {
            ToastUtil.show(context, R.string.music_unsupported);
            return;
        }
        Intent intent = new Intent(context, ActivityLyricList.class);
        intent.putExtra("KEY_MUSIC", music);
        DimenUtil.startActivity(context, intent);
    }

    private void showLoading() {
        LoadingDialogs.show(ActivityLyricList.this, getString(R.string.common_waiting));
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            music = getIntent().getParcelableExtra("KEY_MUSIC");
        }
        // When no song came in the intent this returns true without calling the base class; only
        // when a song is present does the base initData decide.
        return music == null || super.initData(savedInstanceState);
    }

    @Override
    public void loadData() {
        // The spinner position is read here on the UI thread so that the background task never
        // touches the view.
        int selection = spinner.getSelection();
        showLoading();
        final Context context = getApplicationContext();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Position 0 limits the scan to lyrics of this song; any other position uses
                // getAllLyrics with the application context.
                final List<LyricFile> list = selection == 0 ? LyricScanner.getLyricsOfMusic(music) :
                        LyricScanner.getAllLyrics(context);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The scan can outlive the activity, so its result is dropped once the
                        // activity is destroyed; in that case onDestroy has already dismissed the
                        // loading dialog.
                        if (!isDestroyed()) {
                            dismissLoading();
                            adapter.setLyrics(list);
                        }
                    }
                });
            }
        });
    }


    @Override
    public void afterTextChanged(Editable s) {
        String filter;
        // Both this filter and the titles compared in LyricAdapter.filter are lowercased, which
        // makes matching case-insensitive; an empty query matches every title that is not null.
        if (EditableUtil.isEmpty(s)) {
            filter = "";
        } else {
            filter = s.toString().toLowerCase();
        }
        // The clear button is visible only while there is query text.
        searchCloseButton.setVisibility(TextUtils.isEmpty(filter) ? View.GONE : View.VISIBLE);
        adapter.filter(filter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public boolean applyTheme(ThemeSkin skinConfig, Object viewTag, View view) {
        // Tagged views take their look from the skin. The search field background is rounded with
        // an 8 dp radius and gets one of two fills chosen by whether the skin is dark, and the
        // edit text takes the skin's text and highlight colors. Returning true marks the view as
        // handled; other tags fall through to the base class.
        if ("editTextBackground".equals(viewTag)) {
            ViewUtils.setBackground(view,
                    DrawableUtils.createRoundBackground(DensityUtils.dpToPx(view.getContext(), 8f),
                            skinConfig.isDark() ? 0x14000000 : 0x14ffffff));
            return true;
        } else if ("editText".equals(viewTag)) {
            EditTextUtil.setColors((EditText) view, skinConfig.getTextColor(), skinConfig.getHighlightColor());
            return true;
        }
        return super.applyTheme(skinConfig, viewTag, view);
    }

    @Override
    public void applyThemeSkin(ThemeSkin skinConfig) {
        super.applyThemeSkin(skinConfig);
        ThemeManager.getInstance().applySkinTag(recyclerView, DialogTags.DIVIDER, "TAG_RECYCLER_DIVIDER");
    }


    /**
     * The song's own lyric path is rewritten only when it pointed at the old file; the list is
     * then rescanned so the entry shows the new path.
     */
    public void updateLyricPath(String oldLrcPath, String newLrcPath) {
        if (music.getLyricPath() != null && music.getLyricPath().equals(oldLrcPath)) {
            music.setLyricPath(newLrcPath);
        }
        loadData();
    }

    /**
     * Any spinner selection triggers a fresh scan that uses the newly selected position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        loadData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_close_btn) {
            // Clearing the text fires afterTextChanged, which hides this button and resets the
            // filter.
            searchEdit.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the index bar controller and closes open dialogs before the base teardown.
        indexBarHelper.release();
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the soft keyboard from the search field whenever the window loses focus.
        if (!hasFocus) {
            KeyboardUtil.hide(searchEdit, this);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_lyric_list;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        View statusBarSpace = contentView.findViewById(R.id.status_bar_space);
        StatusBarUtil.setStatusBarSpace(statusBarSpace);
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.lyrics_selection);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.inflateMenu(R.menu.menu_activity_lyric_list);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem itemMenu) {
                ActivityLrcBrowser.start(ActivityLyricList.this, music);
                return true;
            }
        });
        // Tints the first menu item with the skin's text color; a click on any menu item starts
        // ActivityLrcBrowser for this song.
        MenuItem item = toolbar.getMenu().getItem(0);
        if (item != null)
            MenuItemCompat.setIconTintList(item, ColorStateList.valueOf(ThemeManager.getInstance().getSkin().getTextColor()));

        recyclerView = contentView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new LyricAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyViewHelper(recyclerView, contentView.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.no_lrc_1));
        searchEdit = contentView.findViewById(R.id.search_edit_text);
        searchEdit.addTextChangedListener(this);
        searchCloseButton = contentView.findViewById(R.id.search_close_btn);
        searchCloseButton.setOnClickListener(this);

        spinner = contentView.findViewById(R.id.main_info_spinner);
        spinner.setEntriesResourceId(R.array.search_lyric_array);
        spinner.setOnItemClickListener(this);
        RecyclerIndexBar indexBar = contentView.findViewById(R.id.recyclerview_index);

        indexBarHelper = new IndexBarController(recyclerView, indexBar);
        // Runs last because loadData reads the spinner and hands its result to the adapter, and
        // both are created above.
        loadData();
    }

    /**
     * Holds the unfiltered scan result in lyrics and the rows actually shown in filteredLyrics;
     * binding positions index into the filtered list.
     */
    private class LyricAdapter extends RecyclerView.Adapter {
        private List<LyricFile> lyrics;
        private String filterText = "";
        private LayoutInflater inflater;
        /**
         * Created once, then cleared and refilled in place on each filter pass, so it is never
         * null.
         */
        private final List<LyricFile> filteredLyrics;
        private ThemeSkin skinConfig;

        public LyricAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            filteredLyrics = new ArrayList<>();
            skinConfig = ThemeManager.getInstance().getSkin();
        }

        /**
         * Reapplies the skin to the recycled row, highlights the filter text inside the title, and
         * stores the file on the holder so its click handlers act on the row's current file.
         */
        public void bindItem(LyricViewHolder holder, int iPos) {
            ThemeManager.getInstance().applySkin(holder.itemView);
            final LyricFile lyricFile = filteredLyrics.get(iPos);

            // Every row loads the same artwork path; no path is taken from the lyric file.
            AlbumArtLoader.load(holder.albumImage, ArtworkPaths.getPath(false));
            holder.titleView.setText(MusicUtil.highlightText(lyricFile.getTitle(), filterText, skinConfig.getHighlightColor()));
            holder.artistView.setText(lyricFile.getArtist());
            holder.lyricFile = lyricFile;
        }

        @Override
        public LyricViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LyricViewHolder(inflater.inflate(R.layout.activity_lyric_list_item, parent, false));
        }

        /**
         * Replacing the data reruns the current filter, so a query typed before the scan finished
         * still applies to the new list.
         */
        public void setLyrics(List<LyricFile> files) {
            this.lyrics = files;
            filter(filterText);
        }

        @Override
        public int getItemCount() {
            return filteredLyrics != null ? filteredLyrics.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rebuilds filteredLyrics from lyrics with a substring test on the lowercased title. For
         * example, the query "love" keeps "Lovely Day" but not "Hello". Entries without a title
         * are always left out, and before the first scan lyrics is null, so the result is empty.
         */
        public void filter(String filter) {
            this.filterText = filter;
            filteredLyrics.clear();
            if (lyrics != null) {
                for (LyricFile lyricFile : lyrics) {
                    if (lyricFile.getTitle() != null && lyricFile.getTitle().toLowerCase().contains(filter)) {
                        filteredLyrics.add(lyricFile);
                    }
                }
            }
            notifyDataSetChanged();
            // Shows the empty view whenever nothing matches, including before the first scan and
            // when the query excludes every title.
            if (getItemCount() == 0) {
                emptyView.showEmpty();
            } else {
                emptyView.hideEmpty();
            }
            // The index bar gets the same filtered list, so its sections match the visible rows.
            indexBarHelper.setData(filteredLyrics);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((LyricViewHolder) holder, position);
        }
    }

    private class LyricViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView albumImage;
        TextView titleView;
        TextView artistView;
        LyricFile lyricFile;

        public LyricViewHolder(View itemView) {
            super(itemView);
            albumImage = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * A tap finishes the activity and assigns the tapped file's path to the song through
         * LyricLoader.
         */
        @Override
        public void onClick(View v) {
            AndroidUtil.end(ActivityLyricList.this);
            LyricLoader.setLyricPath(music, lyricFile.getPath());
        }

        /**
         * A long press opens a LyricDialog for the file instead of selecting it.
         */
        @Override
        public boolean onLongClick(View v) {
            LyricDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
            return true;
        }

    }
}
