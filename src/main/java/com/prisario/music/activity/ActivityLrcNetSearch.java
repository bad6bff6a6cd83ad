/*
 * Opens a web search for the lyrics of one track inside an embedded web view, and watches the
 * clipboard so that text the user copies there can be saved as that track's lyrics. launch packs
 * the track and a display name into the intent. initData unpacks them, falling back to the track
 * title or "unknown" for the name. initView then builds the toolbar, starts the clipboard watcher
 * and loads the search page. Copied text raises LyricNetSaveDialog, and searchLyric hands text to
 * LyricSaveTask on a background executor. The back key and the toolbar back item step through the
 * web view history before leaving the screen.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.lb.library.web.SimpleWebView;

import app.clipboard.ClipboardWatcher;

import executor.ExecutorHolder;

import ui.dialog.LyricNetSaveDialog;

import media.music.musicplayer.R;

import player.control.MusicUtil;

import util.ColorStateUtil;

import shape.CornerUtils;

import theme.ThemeManager;
import theme.ThemeSkin;

import helper.ToolbarUtil;

import util.DensityUtils;
import util.DimenUtil;
import util.DrawableUtils;
import util.PermissionUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import webview.OnStackChangedListener;

public class ActivityLrcNetSearch extends BaseActivity implements ClipboardWatcher.ClipListener {


    private String musicName;
    /**
     * Package-visible so LyricSaveTask can read the track to save against.
     */
    Music music;
    /**
     * Read from the "KEY_RESULT" extra, which launch never sets, so it stays false unless another
     * caller adds it; LyricSaveTask only sets RESULT_OK when it is true.
     */
    boolean returnResult;
    private SimpleWebView webView;
    private View tipLayout;
    private MenuItem backMenuItem;
    private ClipboardWatcher clipboardHelper;

    public static void launch(Context context, Music music, String musicName) {
        // Unsupported tracks get a toast and no activity is started.
        if (MusicUtil.isUnsupported(music)) {
            ToastUtil.showToast(context, R.string.music_unsupported);
            return;
        }
        Intent intent = new Intent(context, ActivityLrcNetSearch.class);
        intent.putExtra("KEY_MUSIC", music);
        intent.putExtra("KEY_MUSIC_NAME", musicName);
        DimenUtil.startActivityAnim(context, intent);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            musicName = getIntent().getStringExtra("KEY_MUSIC_NAME");
            music = getIntent().getParcelableExtra("KEY_MUSIC");
            returnResult = getIntent().getBooleanExtra("KEY_RESULT", false);
        }
        // An empty or absent name extra falls back to the track title, or to "unknown" when no
        // track was passed either, so the search text is never built from an empty name.
        if (TextUtils.isEmpty(musicName)) {
            if (music != null) musicName = music.getTitle();
            else musicName = "unknown";
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected int getThemeColor(ThemeSkin skin) {
        return -1;
    }

    @Override
    protected boolean isStatusBarTranslucent(ThemeSkin skin) {
        return true;
    }

    @Override
    protected boolean isDarkTheme(ThemeSkin skin) {
        return skin.isDarkText();
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        if ("simpleWebProgressBar".equals(tag)) {
            Drawable drawable = DrawableUtils.createGradientDrawable(0x1A000000, 0xFFEE980D, 16);
            ((ProgressBar) view).setProgressDrawable(drawable);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (marginLayoutParams != null) {
                marginLayoutParams.leftMargin = marginLayoutParams.rightMargin = DensityUtils.dp2px(this, 20.0F);
                view.setLayoutParams(marginLayoutParams);
            }
            return true;
        } else if ("simpleWebView".equals(tag) || "simpleWebViewContainer".equals(tag) || "simpleWebErrorContainer".equals(tag)) {
            view.setBackgroundColor(0);
            return true;
        } else if ("lyricTipView".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createCornerDrawable(DensityUtils.dp2px(this, 12.0F), 0xFFEE980D));
            return true;
        } else if ("titleBackgroundColor".equals(tag) && !skin.isDarkText() && !skin.isCustomBackground()) {
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after every finish, including the one from LyricSaveTask, so the screen closes
        // without a transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClipText(String clipText) {
        // Without permission the copied text is dropped and no dialog appears.
        if (PermissionUtil.hasPermission())
            LyricNetSaveDialog.newInstance(clipText).show(getSupportFragmentManager(), null);
    }

    public void searchLyric(String clipText) {
        ExecutorHolder.getExecutor().execute(new LyricSaveTask(this, clipText));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view history and only closes the activity once there is no page
        // to return to.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null checks cover an activity destroyed before initView assigned these fields; stopping
        // the watcher ends the onClipText callbacks.
        if (clipboardHelper != null) clipboardHelper.stopWatching();
        if (webView != null) webView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search_lyrics);
        toolbar.setNavigationIcon(R.drawable.vector_lyric_net_close);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });
        ToolbarUtil.init(toolbar);
        toolbar.inflateMenu(R.menu.menu_activity_lyric_net_search);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_lyric_back) {
                    if (ActivityLrcNetSearch.this.webView.canGoBack()) {
                        ActivityLrcNetSearch.this.webView.goBack();
                    }
                }
                // Returning false leaves the click unconsumed even after the web view went back.
                return false;
            }
        });
        backMenuItem = toolbar.getMenu().findItem(R.id.menu_lyric_back);

        int highlightColor = ThemeManager.getInstance().getCurrentSkin().getAccentColor();
        // The back icon is tinted with the current skin's accent colour at creation time and does
        // not follow later skin changes.
        MenuItemCompat.setIconTintList(backMenuItem, ColorStateList.valueOf(highlightColor));
        // From here until onDestroy, clipboard changes arrive in onClipText.
        clipboardHelper = new ClipboardWatcher(this);
        clipboardHelper.setListener(this);
        clipboardHelper.startWatching();
        webView = (SimpleWebView) view.findViewById(R.id.lrc_web_view);
        CornerUtils.clipRoundCorner(webView, DensityUtils.dp2px(this, 16.0F));
        // The stack listener keeps the toolbar back item visible only while the web view can go
        // back, so on the first page it is hidden.
        webView.setOnStackChangedListener(new OnStackChangedListener() {
            @Override
            public void onStackChanged(boolean canGoBack, boolean canGoForward) {
                if (ActivityLrcNetSearch.this.backMenuItem != null) {
                    ActivityLrcNetSearch.this.backMenuItem.setVisible(canGoBack);
                }
            }
        });
        // Query text combines the resolved name and the track's artist and is URI-encoded before
        // being appended to the fixed search URL.
        String content = ColorStateUtil.buildSearchText(musicName, music.getArtist());
        webView.loadUrl("https://www.google.com/search?q=lyrics " + Uri.encode(content));
        tipLayout = view.findViewById(R.id.lrc_tip_layout);
        // The OK button in the tip only hides the tip layout; it is not shown again by this class.
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> tipLayout.setVisibility(View.GONE));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_net_search;
    }
}
