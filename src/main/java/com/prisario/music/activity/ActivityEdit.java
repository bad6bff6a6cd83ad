/*
 * Batch-edit screen that lists the songs of one music set, or of the play queue. The user can
 * filter the list with a search box and select any number of songs for the bottom edit menu.
 * initView reads the launch extras, builds the toolbar, adapter, index bar, empty view and menu,
 * and then calls loadData. The list comes either straight from the play queue or from executeTask,
 * whose doInBackground result is passed to onPostExecute. The adapter owns the selection and the
 * filter, and reports selection changes through onSelectionChanged, which keeps the title count
 * and the select-all toggle in step.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.DuplicateMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import theme.ThemeManager;
import theme.ThemeSkin;

import app.ui.common.EmptyViewHelper;
import app.ui.common.MusicEditMenu;

import media.music.musicplayer.R;

import ui.adapter.MusicEditAdapter;
import ui.adapter.SelectionListener;

import util.ColorUtils;
import util.StateListUtils;
import util.DensityUtils;
import util.DrawableUtils;
import util.EditTextUtil;
import util.EditableUtil;
import util.StatusBarUtil;
import util.TempStore;
import util.ViewUtils;

import util.ColorStateUtil;

import data.MusicDataManager;

import dialog.BaseDialog;

import player.control.AudioController;

public class ActivityEdit extends BaseActivity implements SelectionListener, TextWatcher {

    /**
     * Songs handed over through TempStore by the opening screen. When present, the first load
     * re-reads these instead of querying the set. onPostExecute clears it, so any later load goes
     * to the set.
     */
    private List musicList;
    private MusicSet musicSet;
    private Music currentMusic;
    /**
     * Set to false after the first result, so the scroll to currentMusic happens only once, not on
     * every reload.
     */
    private boolean firstLoad = true;
    private EmptyViewHelper emptyViewHelper;
    private MusicEditAdapter musicAdapter;
    private MusicRecyclerView recyclerView;
    private IndexBarController indexBarHelper;
    private ImageView clearSearchView, selectAllView;
    private EditText searchEdit;
    private Toolbar toolbar;
    /**
     * Vertical offset used to place currentMusic's row when the list first scrolls to it.
     */
    private int topOffset;

    /**
     * The extra keys "set", "music" and "topOffset" must match the ones read back in initView.
     */
    public static void start(Context context, MusicSet musicSet, Music music, int offset) {
        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtra("set", musicSet);
        intent.putExtra("music", music);
        intent.putExtra("topOffset", offset);
        context.startActivity(intent);
    }

    @Override
    public void loadData() {
        // the current play queue is listed directly instead of being loaded in the background
        if (musicSet.getId() == -9) {
            List list = AudioController.getInstance().getPlayList(true);
            List<DuplicateMusic> list1 = new ArrayList<>(list.size());
            for (Object aList : list) {
                list1.add(new DuplicateMusic((Music) aList));
            }
            onPostExecute(null, list1);
            return;
        }
        // Any other set is loaded off the main thread; the result arrives in onPostExecute.
        executeTask(null);
    }

    @Override
    protected Object doInBackground(Object arg) {
        if (musicList != null) {
            // Reloads a copy of the handed-over list rather than passing the shared list itself.
            List<Music> list = new ArrayList<>(musicList);
            return MusicDataManager.getInstance().reloadMusicList(list);
        }
        // Without a handed-over list, the songs are fetched for the set; initView substitutes a
        // set with id -1 when none was passed.
        return MusicDataManager.getInstance().getMusicList(musicSet);
    }

    @Override
    protected void onPostExecute(Object arg, Object result) {
        // Drops the handed-over list so that a later loadData queries musicSet instead.
        if (musicList != null) {
            musicList = null;
        }
        emptyViewHelper.setLoading(false);
        List list = (List) result;
        musicAdapter.setSource(list);
        // Recomputes the title and select-all state, because a selection made before loading now
        // meets the real item count.
        onSelectionChanged(musicAdapter.getSelected().size());
        if (firstLoad) {
            firstLoad = false;
            if (currentMusic != null) {
                final int pos = list.indexOf(currentMusic);
                // indexOf gives -1 when the song is absent and 0 when it is already the first row,
                // so only a positive position needs scrolling.
                if (pos > 0) {
                    final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        // Places the row topOffset pixels from the top. The posted call asks for
                        // the same position again once the pending layout has run, so the row ends
                        // up in view.
                        layoutManager.scrollToPositionWithOffset(pos, topOffset);
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                layoutManager.scrollToPosition(pos);
                            }
                        });
                    }
                }
            }
        }
        if (musicAdapter.getItemCount() == 0) {
            emptyViewHelper.showEmpty();
        } else {
            emptyViewHelper.hideEmpty();
        }
        // The index bar is rebuilt from the displayed, possibly filtered, list and not from the
        // full source.
        indexBarHelper.setData(musicSet, musicAdapter.getDisplayedList());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_edit;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        musicSet = getIntent().getParcelableExtra("set");
        topOffset = getIntent().getIntExtra("topOffset", 0);
        // A missing extra falls back to a set with id -1, which also makes the adapter's last
        // constructor flag false.
        if (musicSet == null) {
            musicSet = new MusicSet(-1);
        }
        // The key must match the one the opening screen stores the list under; null means no list
        // was handed over.
        musicList = (List) TempStore.get("EditMusicList", true);
        currentMusic = getIntent().getParcelableExtra("music");
        StatusBarUtil.fitStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        View selectAllLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllLayout, layoutParams);
        selectAllView = selectAllLayout.findViewById(R.id.main_info_selectall);
        // An empty list ignores the tap, so the toggle cannot show as selected with nothing in it.
        // Otherwise it flips and applies the new state to every row.
        selectAllView.setOnClickListener(v -> {
            if (musicAdapter.getItemCount() == 0) {
                return;
            }
            v.setSelected(!v.isSelected());
            musicAdapter.selectAll(v.isSelected());
        });
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The last argument is true only for sets with a positive id.
        musicAdapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), musicSet, musicSet.getId() > 0);
        musicAdapter.setListener(this);
        if (currentMusic != null) {
            // Pre-selects the song the screen was opened from, before any data has loaded.
            musicAdapter.select(currentMusic);
        }
        recyclerView.setAdapter(musicAdapter);
        RecyclerIndexBar recyclerIndexBar = rootView.findViewById(R.id.recyclerview_index);
        indexBarHelper = new IndexBarController(recyclerView, recyclerIndexBar);
        emptyViewHelper = new EmptyViewHelper(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setEmptyText(getString(R.string.music_empty));
        emptyViewHelper.setLoading(true);

        clearSearchView = findViewById(R.id.search_edit_clear);
        clearSearchView.setOnClickListener(v -> searchEdit.setText(""));
        searchEdit = rootView.findViewById(R.id.search_edit_text);
        // Search input is capped at 120 characters.
        EditTextUtil.setMaxLength(searchEdit, 120);
        searchEdit.addTextChangedListener(this);

        // The menu is built against this set and its layout; no reference to it is kept here.
        new MusicEditMenu(this, musicSet, findViewById(R.id.music_edit_layout)).refreshMenuViews();
        loadData();
        // Sets the title from the initial selection right away, since the data may still be
        // loading in the background.
        onSelectionChanged(musicAdapter.getSelected().size());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The filter is lowercased; empty or null text becomes "", which shows every row.
        String filterText = EditableUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
        musicAdapter.setFilter(filterText);
        ViewUtils.setHidden(clearSearchView, TextUtils.isEmpty(s));
        // Changing the filter changes which rows are displayed, so the all-selected state, index
        // bar and empty view are all recomputed.
        selectAllView.setSelected(musicAdapter.isAllSelected());
        indexBarHelper.setData(musicSet, musicAdapter.getDisplayedList());
        if (musicAdapter.getItemCount() == 0) {
            emptyViewHelper.showEmpty();
        } else {
            emptyViewHelper.hideEmpty();
        }
    }

    @Override
    protected int getThemeColor(ThemeSkin skin) {
        return ColorStateUtil.getToolbarColor(this, skin);
    }

    @Override
    protected boolean isDarkTheme(ThemeSkin skin) {
        // When the toolbar color has an alpha below 204 out of 255, the skin's background decides;
        // an opaque enough toolbar decides by its own lightness.
        int color = getThemeColor(skin);
        if (Color.alpha(color) < 204) {
            return skin.isLightBackground();
        }
        return ColorUtils.isLightColor(color);
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            // When primary and accent colors are equal, selection is shown by switching between
            // secondary and primary text color instead of switching to the accent.
            ColorStateList list = skin.getPrimaryColor() == skin.getAccentColor() ? StateListUtils.createSelectedColorList(skin.getSecondaryTextColor(), skin.getTextColor()) : StateListUtils
                    .createSelectedColorList(skin.getTextColor(), skin.getAccentColor());
            ImageViewCompat.setImageTintList((ImageView) view, list);
            return true;
        }
        if ("bottomDivider".equals(tag)) {
            // The divider is recolored only for light skins on a light background; other skins
            // keep their color, but the tag is still reported as handled.
            if (skin.isLightBackground() && skin.isLight()) {
                view.setBackgroundColor(436207616);
            }
            return true;
        }
        if ("bottomMenuItem".equals(tag)) {
            // Rows get a pressed-state background using the skin's pressed color; pressed-state
            // rendering depends on the drawable helper.
            ViewUtils.setBackground(view, DrawableUtils.createPressedDrawable(0, skin.getPressedColor()));
            return true;
        }
        if ("bottomMenuText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(StateListUtils.createColorList(skin.getTextColor(), skin.getTextColor(), skin.getSecondaryTextColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, StateListUtils.createColorList(skin.getTextColor(), skin.getTextColor(), skin.getSecondaryTextColor()));
            }
            return true;
        }
        if ("editTextBackground".equals(tag)) {
            // 8dp rounded field background: translucent black on light skins, translucent white on
            // dark ones.
            ViewUtils.setBackground(view, DrawableUtils.createRoundRect(DensityUtils.dp2px(view.getContext(), 8), skin.isLight() ? 0x14000000 : 0x14ffffff));
            return true;
        }
        if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skin.getTextColor());
                ((TextView) view).setHintTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(skin.getTextColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skin.getTextColor()));
            }
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }

    @Override
    public void applyThemeSkin(ThemeSkin skin) {
        super.applyThemeSkin(skin);
        // After the base skin is applied, the list's dividers are re-skinned through the theme
        // manager.
        ThemeManager.getInstance().applyViewSkin(recyclerView, app.theme.DialogTags.RECYCLER_DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void onSelectionChanged(int selectCount) {
        selectAllView.setSelected(musicAdapter.isAllSelected());
        // Exactly one selected song uses the singular string; 0 or 3 use the plural one.
        if (selectCount == 1) {
            toolbar.setTitle(getString(R.string.select_music, selectCount));
        } else {
            toolbar.setTitle(getString(R.string.select_musics, selectCount));
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // Rebinds every row so any row showing the changed song updates.
        musicAdapter.notifyItemRangeChanged(0, musicAdapter.getItemCount());
    }

    public Set getSelectedMusics() {
        return musicAdapter.getSelected();
    }

    /**
     * Resets the toggle first, then clears the adapter's selection.
     */
    public void clearSelection() {
        selectAllView.setSelected(false);
        musicAdapter.clearSelection();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK clears the selection; cancelled results keep it.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            clearSelection();
        }
    }

    @Override
    protected void onDestroy() {
        // The index bar is created in initView, so the null check guards against a destroy before
        // that point.
        if (indexBarHelper != null) {
            indexBarHelper.release();
        }
        // Closes any open dialogs before the activity goes away.
        BaseDialog.dismissAll();
        super.onDestroy();
    }
}
