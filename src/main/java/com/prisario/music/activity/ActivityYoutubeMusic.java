/*
 * Shows YouTube mobile search results for a keyword inside a SimpleWebView, under a toolbar with a
 * close icon and a back menu item. The back item is visible only while the page history allows
 * going back. The system back key also walks the page history before leaving the screen. Theme
 * hooks give the screen a fixed white background, a translucent status bar and a fixed orange
 * progress bar, and clear the web containers' backgrounds.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.web.SimpleWebView;

import shape.CornerUtils;

import helper.ToolbarUtil;

import media.music.musicplayer.R;

import theme.ThemeManager;
import theme.ThemeSkin;

import util.DensityUtils;
import util.DimenUtil;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ViewUtils;

public class ActivityYoutubeMusic extends BaseActivity {
    private SimpleWebView webView;
    private MenuItem backMenuItem;
    private String keyword;

    /**
     * Stores the search text under "KEY_TEXT". A null text later becomes "Unknown" in initData.
     */
    public static void launch(Context context, String text) {
        Intent intent = new Intent(context, ActivityYoutubeMusic.class);
        intent.putExtra("KEY_TEXT", text);
        DimenUtil.startActivity(context, intent);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            keyword = getIntent().getStringExtra("KEY_TEXT");
        }
        // A missing extra still produces a search, using the literal "Unknown".
        if (keyword == null) {
            keyword = "Unknown";
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected int getBackgroundColor(ThemeSkin skin) {
        return Color.WHITE;
    }

    /**
     * The white goes behind the page only, so the title bar shows the skin its text is painted for.
     */
    @Override
    protected View getContentView() {
        return webView.getWebView();
    }

    @Override
    protected boolean isStatusBarTranslucent(ThemeSkin skin) {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_youtube_music;
    }

    @Override
    protected boolean isDarkTheme(ThemeSkin skin) {
        // Returns the skin's light flag unchanged, so a light skin answers true here.
        return skin.isLightTheme();
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        if ("simpleWebProgressBar".equals(tag)) {
            // The progress colors are fixed and do not follow the skin. The bar is inset 20 dp on
            // each side.
            Drawable drawable = DrawableUtils.createProgressDrawable(0x1a000000, 0xFFEE980D, 16);
            ProgressBar progressBar = (ProgressBar) view;
            progressBar.setProgressDrawable(drawable);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (params != null) {
                params.leftMargin = params.rightMargin = DensityUtils.dp2px(this, 20f);
                view.setLayoutParams(params);
            }
            return true;

        } else if ("simpleWebView".equals(tag) || "simpleWebViewContainer".equals(tag) || "simpleWebErrorContainer".equals(tag)) {
            // These web containers are made transparent so whatever lies behind them shows
            // through.
            view.setBackgroundColor(Color.TRANSPARENT);
            return true;

        } else if ("lyricTipView".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createRoundDrawable(DensityUtils.dp2px(this, 12f), 0xFFEE980D));
            return true;

        } else if ("titleBackgroundColor".equals(tag)) {
            // For skins that are neither light nor color themes, returning true skips the base
            // class styling for this view. Other skins fall through to super.
            if (!skin.isLightTheme() && !skin.isColorTheme()) {
                return true;
            }
        }
        return super.applyTheme(skin, tag, view);
    }

    @Override
    public void finish() {
        super.finish();
        // Cancels the exit animation for every finish, including the toolbar close button.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first, and leaves the screen only when there is
        // nothing to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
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
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search_from_youtube);
        toolbar.setNavigationIcon(R.drawable.vector_lyric_net_close);
        toolbar.setNavigationOnClickListener(v -> finish());
        ToolbarUtil.applyToolbarStyle(toolbar);
        toolbar.inflateMenu(R.menu.menu_activity_lyric_net_search);
        // The back menu item goes back one page when possible. Returning false reports the click
        // as not consumed.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_lyric_back) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
            return false;
        });

        backMenuItem = toolbar.getMenu().findItem(R.id.menu_lyric_back);
        int accentColor = ThemeManager.getInstance().getCurrentSkin().getAccentColor();
        MenuItemCompat.setIconTintList(backMenuItem, ColorStateList.valueOf(accentColor));
        webView = rootView.findViewById(R.id.lrc_web_view);
        CornerUtils.clipRoundCorner(webView, DensityUtils.dp2px(this, 16f));
        // Shows the back menu item exactly when the web view reports back history.
        webView.setOnStackChangedListener((back, forward) -> {
            if (backMenuItem != null) {
                backMenuItem.setVisible(back);
            }
        });
        // The keyword is URL-encoded with Uri.encode, so "a b" becomes "a%20b" in the query.
        webView.loadUrl("https://m.youtube.com/results?search_query=" + Uri.encode(keyword));
    }
}
