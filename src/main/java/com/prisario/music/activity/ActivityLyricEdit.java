/*
 * Lets the user view, type, paste, clear and save the lyric text of one track. initView takes the
 * track from the intent, sets up the toolbar and text watcher, then posts a step that grabs
 * clipboard text and asks LyricManager to load lyrics with this activity as callback. onLoadFinish
 * reads the lyric text on a background executor and hands it to setLyricText on the UI thread.
 * That call fills the field and moves editMode out of 0. The text watcher and onBackPressed use
 * editMode and the save item's visibility to show the delete, paste and save controls and to
 * confirm leaving. saveLyric writes the text on a worker thread and finishes only if the write
 * succeeds.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.lb.library.AndroidUtil;

import data.BackgroundExecutor;

import app.clipboard.ClipboardWatcher;

import dialog.BaseDialog;
import dialog.TemplateDialog;

import executor.ExecutorHolder;

import lyric.LrcState;

import lyric.LyricLoadCallback;
import lyric.LyricLoader;
import lyric.LyricRequest;
import lyric.LyricResults;

import manager.LyricManager;

import media.music.musicplayer.R;

import player.control.MusicUtil;

import theme.ThemeManager;
import theme.ThemeSkin;

import helper.DialogFactory;
import helper.ToolbarUtil;

import util.DensityUtils;
import util.DrawableUtils;
import util.EditTextUtil;
import util.FileUtil;
import util.MainThreadExecutor;
import util.PermissionUtil;
import util.ToastUtil;
import util.ViewUtils;

public class ActivityLyricEdit extends BaseActivity implements LyricLoadCallback {
    /**
     * Runs on every edit, including setText from loading, pasting and deleting. The delete item
     * follows whether the field has text. The save item is left alone while editMode is 0; in mode
     * 1 it needs non-empty text, and in mode 2 it stays visible even when empty, so cleared lyrics
     * can be saved. Example: mode 2, user clears the field, so save is shown and delete is hidden.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            boolean isTextEmpty = TextUtils.isEmpty(editable);
            // Shown only while the field is empty and clipboard text is still pending.
            ViewUtils.setVisible(pasteButton, isTextEmpty && pastedText != null);
            deleteMenuItem.setVisible(!isTextEmpty);
            if (editMode != 0) {
                saveMenuItem.setVisible(!isTextEmpty || editMode == 2);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }
    };
    /**
     * Last load result that passed the state check in onLoadFinish; a later result failing the
     * check leaves it in place.
     */
    private LrcState lyricInfo;
    private EditText lyricEditText;
    private Music music;
    // 0: not loaded yet, 1: no existing lyrics, 2: existing lyrics loaded
    private int editMode = 0;
    private MenuItem saveMenuItem;
    private MenuItem deleteMenuItem;
    private View pasteButton;
    /**
     * Clipboard text captured once when the screen is first created; it is cleared after being
     * pasted, which hides the paste button for good.
     */
    private String pastedText;

    public static void launch(Context context, Music music) {
        // Unsupported tracks get a toast and no activity is started.
        if (MusicUtil.isUnsupported(music)) {
            ToastUtil.showToast(context, R.string.music_unsupported);
            return;
        }
        Intent intent = new Intent(context, ActivityLyricEdit.class);
        intent.putExtra("music", music);
        context.startActivity(intent);
    }

    private void showBackConfirm() {
        TemplateDialog.TemplateParams createParams = DialogFactory.createParams(this);
        createParams.message = getString(R.string.lyric_edit_back_title);
        createParams.title = getString(R.string.lyric_edit_back_msg);
        createParams.positiveButtonText = getString(R.string.lyric_edit_back_title);
        createParams.negativeButtonText = getString(R.string.cancel);
        // The positive button dismisses the dialog and closes the editor without saving.
        createParams.positiveListener = (dialog, i) -> {
            BaseDialog.dismiss(this, createParams);
            AndroidUtil.end(this);
        };
        TemplateDialog.showDialog(this, createParams);
    }

    private void showDeleteConfirm() {
        TemplateDialog.TemplateParams createParams = DialogFactory.createParams(this);
        createParams.message = getString(R.string.delete);
        createParams.title = getString(R.string.lyric_edit_delete_msg);
        createParams.positiveButtonText = getString(R.string.delete);
        createParams.negativeButtonText = getString(R.string.cancel);
        // Confirming clears the field; the text watcher then hides delete and, in mode 2, keeps
        // save visible so the deletion can be written.
        createParams.positiveListener = (dialog, i) -> {
            BaseDialog.dismiss(this, createParams);
            lyricEditText.setText("");
        };
        TemplateDialog.showDialog(this, createParams);
    }

    private void saveLyric() {
        String text = EditTextUtil.getText(lyricEditText, true);
        // A null result is treated as empty text.
        if (text == null) {
            text = "";
        }
        // Empty text is refused only when no lyrics existed (mode 1). In mode 2 an empty string is
        // written, replacing the old lyrics.
        if (TextUtils.isEmpty(text) && 1 == editMode) {
            ToastUtil.showToastWithDuration(this, R.string.equalizer_edit_input_error, 0);
            return;
        }
        // Copied into a local so the background lambda captures it.
        String lyricText = text;
        ExecutorHolder.getExecutor().execute(() -> {
            Music music = this.music;
            // The path is generated from the track and its file name without extension, unlike
            // LyricSaveTask, which uses the title.
            String lyricPath = LyricLoader.generatePath(music, FileUtil.getFileNameWithoutExt(music.getPath()));
            boolean saveLyric = LyricLoader.saveLyric(lyricText, lyricPath);
            // The result goes back to the UI thread. Only a successful write records the path and
            // closes the editor; a failure shows a toast and keeps the text for another try.
            MainThreadExecutor.getInstance().runOnUiThread(() -> {
                if (saveLyric) {
                    ToastUtil.showToast(this, R.string.audio_editor_succeed);
                    LyricLoader.setLyricPath(this.music, lyricPath);
                    finish();
                } else {
                    ToastUtil.showToast(this, R.string.save_lyric_failed);
                }
            });
        });
    }

    private void loadLyric(LrcState lrcState, int i) {
        // Reading the lyric text runs off the UI thread; the result is posted back to
        // setLyricText.
        BackgroundExecutor.execute(() -> {
            CharSequence readHighlightedText = LyricResults.readHighlightedText(lrcState, i);
            MainThreadExecutor.getInstance().runOnUiThread(() -> setLyricText(readHighlightedText));
        });
    }

    private void setLyricText(CharSequence charSequence) {
        // A late load must not overwrite text the user already typed or pasted; it then only
        // sets editMode.
        if (isDestroyed()) {
            // The async load may finish after the activity is gone, so the views are not touched
            // then.
            return;
        }
        if (!TextUtils.isEmpty(lyricEditText.getText())) {
            this.editMode = TextUtils.isEmpty(charSequence) ? 1 : 2;
            // The field already holds user input, so save is offered regardless of editMode.
            saveMenuItem.setVisible(true);
            return;
        }
        lyricEditText.setText(charSequence);
        String string = getString(R.string.add_lyric_hint);
        lyricEditText.setHint(string + "\n\nExample:\n\n[04:18.14]Michael Jackson - Beat It \n[00:38.36]They told him\n[00:39.38]Don't you ever come around here\n[00:41.38]Don't wanna see your face\n[00:42.87]You better disappear\n[00:44.88]The fire's in their eyes\n[00:46.37]And their words are really clear\n[00:48.12]So beat it, just beat it\n\n\n\n\n");
        boolean isTextEmpty = TextUtils.isEmpty(charSequence);
        // editMode leaves 0 only in this method, which switches on save-button updates in the
        // text watcher.
        this.editMode = isTextEmpty ? 1 : 2;
        if (isTextEmpty) {
            return;
        }
        // Posted so the cursor moves to the start after the EditText has processed the new text,
        // leaving the top of the lyrics in view.
        lyricEditText.post(() -> lyricEditText.setSelection(0));
    }
    @Override
    public boolean canSearch(Context context) {
        return true;
    }

    @Override
    public boolean isLoaded(LyricRequest lyricRequest) {
        return true;
    }

    @Override
    protected boolean isDarkTheme(ThemeSkin skin) {
        return skin.isDarkText();
    }

    @Override
    public void onLoadStart(LyricRequest lyricRequest) {
    }

    @Override
    public void onLoadFinish(LyricRequest lyricRequest, LrcState result) {
        // Only results with state 0 or 5 are kept. Otherwise an earlier kept result is reused if
        // there is one, and with none setLyricText(null) puts the editor in mode 1.
        if (result.getState() == 0 || result.getState() == 5) {
            lyricInfo = result;
        }
        if (lyricInfo != null) {
            loadLyric(lyricInfo, ThemeManager.getInstance().getCurrentSkin().getHighlightColor());
        } else {
            setLyricText(null);
        }
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        if ("toolbar".equals(tag)) {
            ToolbarUtil.applyToolbarSkin((Toolbar) view, skin, false, null);
            ToolbarUtil.setToolbarTint((Toolbar) view, skin.getTextColor());
            return true;
        }
        if ("dialogEditText".equals(tag)) {
            TextView textView = (EditText) view;
            textView.setTextColor(skin.getTextColor());
            textView.setHintTextColor(skin.getHintColor());
            // This second call overrides the skin hint colour just set, giving a translucent black
            // or white hint depending on whether the skin uses dark text.
            textView.setHintTextColor(skin.isDarkText() ? 0x4D000000 : 0x4DFFFFFF);
            ViewUtils.setBackground(view, new ColorDrawable(0));
            return true;
        } else if ("pasteBackground".equals(tag)) {
            view.setBackground(DrawableUtils.createStrokeDrawable(skin.isDarkText() ? 0x1a000000 : 0x1affffff, skin.getThemeColor(), DensityUtils.dp2px(this, 50.0F)));
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }

    @Override
    public void onBackPressed() {
        // A visible save item means unsaved input: with permission back asks for confirmation,
        // without it back leaves directly.
        if (saveMenuItem != null && saveMenuItem.isVisible()) {
            if (PermissionUtil.hasPermission()) {
                showBackConfirm();
                return;
            }
            super.onBackPressed();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume so the field is ready for typing.
        lyricEditText.requestFocus();
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        Intent intent = getIntent();
        if (intent != null) {
            this.music = intent.getParcelableExtra("music");
        }
        // Without a track there is nothing to edit or save, so the activity closes before any view
        // setup.
        if (this.music == null) {
            finish();
            return;
        }
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
        toolbar.inflateMenu(R.menu.menu_activity_lyric_edit);
        toolbar.setOnMenuItemClickListener(item2 -> {
            if (item2.getItemId() == R.id.menu_lyric_delete) {
                if (PermissionUtil.hasPermission()) {
                    showDeleteConfirm();
                }
            } else if (item2.getItemId() == R.id.menu_lyric_save) {
                saveLyric();
            }
            return true;
        });
        deleteMenuItem = toolbar.getMenu().findItem(R.id.menu_lyric_delete);
        saveMenuItem = toolbar.getMenu().findItem(R.id.menu_lyric_save);
        // Both start hidden; the text watcher and setLyricText reveal them once there is text or a
        // known edit state.
        deleteMenuItem.setVisible(false);
        saveMenuItem.setVisible(false);
        this.lyricEditText = view.findViewById(R.id.lrc_edit_input);
        lyricEditText.addTextChangedListener(textWatcher);
        pasteButton = findViewById(R.id.btn_paste);
        // Pasting replaces the whole field with the captured text and puts the cursor at its end;
        // the text watcher hides the button because the field is no longer empty.
        pasteButton.setOnClickListener(view1 -> {
            if (pastedText != null) {
                lyricEditText.setText(pastedText);
                lyricEditText.setSelection(pastedText.length());
                pastedText = null;
            }
        });
        // Deferred until the view has been posted to. Clipboard text is read only on a fresh start
        // (no saved state), so a recreated screen does not offer the paste again; the lyric load
        // is requested every time.
        lyricEditText.post(() -> {
            if (bundle == null) {
                pastedText = new ClipboardWatcher(this).getClipText();
            }
            LyricManager.getInstance().load(new LyricRequest(this.music), 3, this);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lryic_edit;
    }
}
