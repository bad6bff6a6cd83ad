/*
 * Shows an image search for a keyword in a web view so the user can pick artwork from the results.
 * startArtworkSearch passes the keyword and a request code, and initData reads the keyword.
 * initView loads the search page, ties the toolbar back item to the web history and attaches a
 * long-press handler that opens ArtworkDownloadDialog for the pressed image. saveArtwork writes a
 * bitmap to a cache file on a background thread, then opens a square crop of it from the main
 * thread. showToast and the tip view are overlays whose visibility this class manages.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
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

import com.prisario.crop.ImageCropper;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.web.SimpleWebView;

import image.ActivityUtil;

import bitmap.BitmapUtil;

import ui.dialog.ArtworkDownloadDialog;

import executor.ExecutorHolder;

import java.io.File;

import media.music.musicplayer.R;

import theme.ThemeManager;
import theme.ThemeSkin;

import util.DensityUtils;
import util.DrawableUtils;
import util.FileUtil;
import util.PermissionUtil;
import util.ScreenUtils;
import util.StatusBarUtil;

import web.ImageLongClickHandler;

import shape.CornerUtils;

public class ActivityArtworkSearch extends BaseActivity {

    private static final String KEY_SEARCH_KEYWORD = "KEY_SEARCH_KEYWORD";

    private SimpleWebView webView;
    private String keyword;
    private MenuItem backMenuItem;
    private View toastView;
    private View tipView;

    /**
     * Posted by showToast to hide the toast view again.
     */
    private final Runnable hideToastRunnable = () -> toastView.setVisibility(View.GONE);

    /**
     * Does nothing unless PermissionUtil reports the permission as granted. Otherwise it hides the
     * tip and opens the download dialog for the long-pressed image URL.
     */
    private final ImageLongClickHandler.OnImageLongClickListener longClickListener = imgUrl -> {
        if (!PermissionUtil.isGranted()) {
            return;
        }
        hideTipView();
        ArtworkDownloadDialog.newInstance(imgUrl).show(getSupportFragmentManager(), null);
    };

    private void hideTipView() {
        if (tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.GONE);
        }
    }

    public static void startArtworkSearch(Activity activity, String keyword, int requestCode) {
        Intent intent = new Intent(activity, ActivityArtworkSearch.class);
        intent.putExtra(KEY_SEARCH_KEYWORD, keyword);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // When the extra is missing, this returns true without reaching the base implementation.
        // With a keyword, the base class decides.
        keyword = getIntent().getStringExtra(KEY_SEARCH_KEYWORD);
        if (keyword == null) {
            return true;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected int getThemeColor(ThemeSkin theme) {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarTranslucent(ThemeSkin theme) {
        return true;
    }

    @Override
    protected boolean isDarkTheme(ThemeSkin theme) {
        return theme.isLightTheme();
    }

    @Override
    public boolean applyTheme(ThemeSkin theme, Object tag, View view) {
        // Restyles the page progress bar with a translucent black track, an orange fill and 20 dp
        // side margins.
        if ("simpleWebProgressBar".equals(tag)) {
            Drawable progressDrawable = DrawableUtils.createProgressDrawable(0x1A000000, 0xFFEE980D, 16);
            ((ProgressBar) view).setProgressDrawable(progressDrawable);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.leftMargin = layoutParams.rightMargin = DensityUtils.dp2px(this, 20);
                view.setLayoutParams(layoutParams);
            }
            return true;
        }
        // Clearing these backgrounds lets the activity background show around the web page.
        if ("simpleWebView".equals(tag) || "simpleWebViewContainer".equals(tag) || "simpleWebErrorContainer".equals(tag)) {
            view.setBackgroundColor(Color.TRANSPARENT);
            return true;
        } else if ("artworkToast".equals(tag)) {
            view.setBackground(DrawableUtils.createRoundDrawable(1000f, 0xFFEE980D));
            return true;
        } else if ("artworkTipView".equals(tag)) {
            view.setBackground(DrawableUtils.createRoundDrawable(DensityUtils.dp2px(this, 12), 0xFFEE980D));
            return true;
        } else if ("titleBackgroundColor".equals(tag) && !theme.isLightTheme() && !theme.isDarkTheme()) {
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void finish() {
        super.finish();
        // No animation plays when the screen closes.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves only once the web view has nothing
        // to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // webView is assigned only in initView, so it is checked before being destroyed.
        if (webView != null)
            webView.destroy();
        super.onDestroy();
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

    public void saveArtwork(Bitmap bitmap) {
        ExecutorHolder.getExecutor().execute(() -> {
            // Each save gets a new file under the root cache folder, named with the current time
            // in milliseconds.
            String dest = FileUtil.getRootPath() + "cache/Artwork_" + System.currentTimeMillis();
            BitmapUtil.saveBitmap(bitmap, dest);
            // The cropper starts back on the main thread once the bitmap is written. It asks for a
            // 1:1 crop no larger than the screen width on each side, e.g. 1080 x 1080 on a 1080 px
            // wide screen, and uses request code 12.
            runOnUiThread(() -> {
                int size = ScreenUtils.getScreenWidth(ActivityArtworkSearch.this);
                ImageCropper.CropOptions options = new ImageCropper.CropOptions();
                options.setLandscape(ScreenUtils.isLandscape(ActivityArtworkSearch.this));
                ImageCropper.of(Uri.fromFile(new File(dest)), Uri.fromFile(ActivityUtil.getCropOutputFile(false)))
                        .withAspectRatio(1, 1)
                        .withMaxResultSize(size, size)
                        .withOptions(options)
                        .start(ActivityArtworkSearch.this, 12);
            });
        });
    }

    public void showToast() {
        toastView.setVisibility(View.VISIBLE);
        // Removing the pending hide first means repeated calls keep the toast up for 2000 ms after
        // the latest call rather than hiding it early.
        toastView.removeCallbacks(hideToastRunnable);
        toastView.postDelayed(hideToastRunnable, 2000);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_artwork_close);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.inflateMenu(R.menu.menu_activity_artwork_search);
        // The back menu item steps back through the web history. Returning false leaves the click
        // unconsumed.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_artwork_back) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
            return false;
        });
        backMenuItem = toolbar.getMenu().findItem(R.id.menu_artwork_back);
        int textColor = ThemeManager.getInstance().getCurrentSkin().getTextColor();
        MenuItemCompat.setIconTintList(backMenuItem, ColorStateList.valueOf(textColor));

        toastView = view.findViewById(R.id.artwork_toast);
        toastView.setVisibility(View.GONE);
        tipView = view.findViewById(R.id.album_tip_layout);
        View tipButton = view.findViewById(R.id.album_tip_button);
        tipButton.setOnClickListener(v -> hideTipView());

        webView = view.findViewById(R.id.album_web_view);
        CornerUtils.clipCorners(webView, DensityUtils.dp2px(this, 16));
        // The back menu item is shown only while the web view has history to go back to.
        webView.setOnStackChangedListener((canGoBack, canGoForward) -> {
            if (backMenuItem != null) {
                backMenuItem.setVisible(canGoBack);
            }
        });
        // Uri.encode escapes the keyword for the query, e.g. "a b" becomes "a%20b".
        webView.loadUrl(String.format("https://www.google.com/search?&source=lnms&tbm=isch&q=%s",
                Uri.encode(keyword)));
        webView.setOnWebLongClickListener(new ImageLongClickHandler(webView.getWebView(), longClickListener));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_artwork_search;
    }
}
