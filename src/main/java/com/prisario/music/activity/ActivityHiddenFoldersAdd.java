/*
 * Lets the user pick entries to hide and then applies the choice. The adapter has two modes: mode
 * 0 loads with the "LOAD_FOLDER" tag, and mode 1 loads with "LOAD_MUSIC" and shows the search box.
 * switchMode flips the mode and reloads. The same tag strings pick the branch in doInBackground
 * and onPostExecute. Typing filters the list through adapter.search, and the selection count
 * decides whether the confirm button shows. confirmSelection splits the selection by item type,
 * writes the hidden state off the main thread, removes those entries from playback and then
 * finishes the activity on the UI thread.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import decoration.ListSpaceDecoration;

import search.FolderListItem;
import search.HiddenFolderItem;
import search.MusicSetItem;

import theme.ThemeColors;
import theme.ThemeManager;
import theme.ThemeSkin;

import app.ui.common.EmptyViewHelper;

import media.music.musicplayer.R;

import ui.adapter.MusicImageAdapter;
import ui.adapter.SelectableMusicAdapter;

import util.StateListUtils;
import util.DensityUtils;
import util.DrawableUtils;
import util.EditTextUtil;
import util.EditableUtil;
import util.KeyboardUtil;
import util.PermissionUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import util.ColorStateUtil;

import data.BackgroundExecutor;
import data.MusicDataManager;

import player.control.AudioController;

import java.util.ArrayList;
import java.util.List;

public class ActivityHiddenFoldersAdd extends BaseActivity implements TextWatcher {
    private MusicRecyclerView recyclerView;
    private SelectableMusicAdapter adapter;
    private EmptyViewHelper emptyHelper;
    private EditText searchEditText;
    private ImageView searchClearView;
    private TextView confirmButton;
    private MenuItem switchMenuItem;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFoldersAdd.class));
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders_add);
        switchMenuItem = toolbar.getMenu().findItem(R.id.menu_switch);
        toolbar.setOnMenuItemClickListener(item ->{
            // Only the switch item is consumed; any other item returns false, so it is left to
            // default handling.
            if (R.id.menu_switch == item.getItemId()) {
                switchMode();
                return true;
            }
            return false;
        });

        confirmButton = view.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(v -> {
            // Without permission the click does nothing at all: there is no toast and no request.
            if (PermissionUtil.hasPermission()) {
                confirmSelection();
            }
        });

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MusicImageAdapter(this);
        // The confirm button is shown only while the reported selection count is above zero.
        adapter.setSelectionListener(count -> ViewUtils.setVisible(confirmButton, count > 0));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ListSpaceDecoration().setBottomSpace(DensityUtils.dpToPx(this, 96f)));
        emptyHelper = new EmptyViewHelper(recyclerView, (ViewStub) findViewById(R.id.layout_list_empty));
        emptyHelper.setShowWhenEmpty(false);
        emptyHelper.setImageResource(R.drawable.folder_empty_image);
        emptyHelper.setMessage(getString(R.string.no_hidden_folders));

        searchClearView = findViewById(R.id.search_edit_clear);
        // Setting empty text fires afterTextChanged, which clears the filter, hides this clear
        // icon and refreshes the empty view.
        searchClearView.setOnClickListener(v -> searchEditText.setText(""));

        // The clear-icon lambda above reads this field when it is clicked, not when it is created,
        // so assigning the field afterwards still works.
        searchEditText = view.findViewById(R.id.search_edit_text);
        // Caps the search query at 120 characters.
        EditTextUtil.setMaxLength(searchEditText, 120);
        searchEditText.addTextChangedListener(this);
        loadData();
    }

    private void switchMode() {
        KeyboardUtil.hideKeyboard(searchEditText, this);
        if (adapter.getMode() == 0) {
            // The current query is kept when entering mode 1 and lowercased to match
            // afterTextChanged, so the music list opens already filtered by it.
            final String value = EditTextUtil.getText(searchEditText, true);
            adapter.setMode(1, EditableUtil.isEmpty(value) ? "" : value.toLowerCase());
            ((View) searchEditText.getParent()).setVisibility(View.VISIBLE);
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
            emptyHelper.setImageResource(R.drawable.folder_empty_image);
            emptyHelper.setMessage(getString(R.string.no_hidden_folders));
        } else {
            // Going back to mode 0 drops the filter and hides the search box; the typed text stays
            // in the field.
            adapter.setMode(0, "");
            ((View) searchEditText.getParent()).setVisibility(View.GONE);
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_music);
            emptyHelper.setImageResource(R.drawable.music_empty_image);
            emptyHelper.setMessage(getString(R.string.music_empty));
        }
        ThemeManager.getInstance().register(contentView, this);
        // Each switch reloads, because loadData picks its tag from the new mode.
        loadData();
    }


    @Override
    public void loadData() {
        if (adapter.getMode() == 0) {
            executeTask("LOAD_FOLDER");
        } else {
            executeTask("LOAD_MUSIC");
        }
    }

    @Override
    protected Object doInBackground(Object tag) {
        if ("LOAD_FOLDER".equals(tag)) {
            return MusicDataManager.getInstance().getHiddenFolders(-6);
        }
        if ("LOAD_MUSIC".equals(tag)) {
            return MusicDataManager.getInstance().getMusicList(-1);
        }
        // An unknown tag falls back to the base implementation.
        return super.doInBackground(tag);
    }

    @Override
    protected void onPostExecute(Object tag, Object data) {
        if ("LOAD_FOLDER".equals(tag)) {
            adapter.setMusicSetData((List) data);
        } else if ("LOAD_MUSIC".equals(tag)) {
            adapter.setMusicData((List) data);
        }
        // Runs after both kinds of load so the empty view matches the data just set.
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (adapter.getItemCount() == 0) {
            // Mode 0 shows folder_is_empty here, a different message from no_hidden_folders, which
            // initView and switchMode set beforehand.
            if (adapter.getMode() == 0) {
                emptyHelper.setImageResource(R.drawable.folder_empty_image);
                emptyHelper.setMessage(getString(R.string.folder_is_empty));
            } else {
                emptyHelper.setImageResource(R.drawable.music_empty_image);
                emptyHelper.setMessage(getString(R.string.music_empty));
            }
            emptyHelper.showEmpty();
        } else {
            emptyHelper.hideEmpty();
        }
    }

    private void confirmSelection() {
        // Copies the selection on the main thread so the background work iterates a stable list,
        // even if the adapter's selection changes later.
        final List<FolderListItem> list = new ArrayList<>(adapter.getSelectedItems());
        // The confirm button only shows when something is selected, but this check still guards
        // the empty case with a toast.
        if (list.isEmpty()) {
            ToastUtil.show(this, R.string.nothing_selected);
            return;
        }
        BackgroundExecutor.execute(() -> {
            List<Music> folders = new ArrayList<>();
            List<MusicSet> musicSets = new ArrayList<>();
            // Items are sorted by type: HiddenFolderItem entries yield Music objects, and every
            // other item is handled as a MusicSetItem.
            for (FolderListItem item : list) {
                if (item instanceof HiddenFolderItem) {
                    folders.add(((HiddenFolderItem) item).getItem());
                } else {
                    musicSets.add(((MusicSetItem) item).getItem());
                }
            }
            if (!musicSets.isEmpty()) {
                MusicDataManager.getInstance().setHiddenMusicSets(musicSets, true);
                // Collects the set paths so the audio controller can drop the loaded songs that
                // live under those folders.
                ArrayList<String> paths = new ArrayList<>(musicSets.size());
                for (MusicSet ms : musicSets) {
                    paths.add(ms.getPath());
                }
                AudioController.getInstance().removeMusicsInFolders(paths);
            }
            if (!folders.isEmpty()) {
                MusicDataManager.getInstance().setHiddenFolders(folders, true);
                // The Music entries are hidden and also removed from the controller, so playback
                // stops offering them.
                AudioController.getInstance().removeMusics(folders);
            }
            // finish must run on the UI thread, so it is posted back from the background executor.
            runOnUiThread(new HideFinishedRunnable());

        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders_add;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Closes the soft keyboard whenever the window loses focus, for example when a dialog or
        // another screen takes over.
        if (!hasFocus) {
            KeyboardUtil.hideKeyboard(searchEditText, this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty input becomes "" and anything else is lowercased before filtering.
        final String value = EditableUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
        adapter.search(value);
        // The clear icon is visible only while the field holds text.
        ViewUtils.setVisible(searchClearView, !TextUtils.isEmpty(s));
        updateEmptyView();
    }

    @Override
    public boolean applyTheme( ThemeSkin skin, Object tag, View view) {
        // Each tag returns true once its view is styled; unknown tags go to the base
        // implementation.
        if ("selectAll".equals(tag)) {
            // When the main and accent colors are equal, the tint uses the background and text
            // colors; otherwise it uses the theme color for the current dark mode together with
            // the accent.
            ColorStateList colors = skin.getMainColor() == skin.getAccentColor() ?
                    StateListUtils.createColorStateList(skin.getBackgroundColor(), skin.getTextColor()) :
                    StateListUtils.createColorStateList(ThemeColors.getThemeColor(skin.isDarkMode()), skin.getAccentColor());
            ImageViewCompat.setImageTintList((ImageView) view, colors);
            return true;
        }
        if ("editTextBackground".equals(tag)) {
            // Gives the search field an 8dp rounded background whose fill color depends on dark
            // mode.
            int color = skin.isDarkMode() ?
                    335544320 : 352321535;
            ViewUtils.setBackground(view, DrawableUtils.createRoundRectDrawable(DensityUtils.dpToPx(view.getContext(), 8f), color));
            return true;
        }

        if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(skin.getTextColor());
                // The hint uses the text color at alpha 128 of 255, so it is about half as opaque
                // as the text.
                textView.setHintTextColor(ColorUtils.setAlphaComponent(skin.getTextColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skin.getTextColor()));
            }
            return true;
        }

        if("selectBox".equals(tag)){
            if (view instanceof ImageView) {
                // The same unselected color is passed for two of the three states, so only the
                // middle state uses the accent.
                int unselectColor = ColorStateUtil.getStateColor(skin.getSelectBoxColor());
                ImageViewCompat.setImageTintList((ImageView) view, StateListUtils.createCheckBoxColors(unselectColor, skin.getAccentColor(), unselectColor));
            }
            return true;
        }


        if ("buttonConfirm".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createButtonDrawable(skin.getAccentColor(), 872415231, 1000f));
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }

    /**
     * Inner class, so run can reach the enclosing activity and finish it.
     */
    private class HideFinishedRunnable implements Runnable {
        HideFinishedRunnable() {
        }

        @Override
        public void run() {
            ActivityHiddenFoldersAdd.this.finish();
        }
    }
}
