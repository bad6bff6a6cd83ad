package com.prisario.music.activity.base;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.dialog.menu.MusicStateListener;
import dialog.BaseDialog;
import executor.ExecutorHolder;
import loading.LoadingDialogs;
import media.music.musicplayer.R;
import player.control.AudioController;
import theme.ThemeListener;
import theme.ThemeManager;
import task.TaskUtil;
import theme.ThemeSkin;

/**
 * Base of every screen. onCreate runs initData (true ends creation), inflates getLayoutId into
 * rootView, calls initView, then registers with AudioController and paints the current skin.
 */
public abstract class BaseActivity extends BMusicActivity implements MusicStateListener, ThemeListener {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected View rootView;
    protected View contentView;
    protected boolean landscape;
    protected boolean destroyed;
    private boolean resumed;
    private final TaskUtil pendingTasks = new TaskUtil();
    private boolean lightStatusBar;

    // ---- creation ----

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (initData(savedInstanceState)) {
            if (!isFinishing()) {
                finish();
            }
            return;
        }
        initTheme();
        setContentView(createContentView());
        initView(rootView, savedInstanceState);
        onInitData();
        AudioController.getInstance().addListener(this);
        applyThemeSkin(ThemeManager.getInstance().getCurrentSkin());
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onMusicListChanged();
        onShowContent();
    }

    /**
     * Inflates getLayoutId into rootView and returns it; contentView starts as the same view.
     */
    protected View createContentView() {
        rootView = getLayoutInflater().inflate(getLayoutId(), null);
        contentView = rootView;
        return rootView;
    }

    protected int getLayoutId() {
        return 0;
    }

    /**
     * Builds the content again (after a layout change) and paints it with the current skin.
     */
    protected void createContent(Bundle savedInstanceState) {
        setContentView(createContentView());
        initView(rootView, savedInstanceState);
        applyThemeSkin(ThemeManager.getInstance().getCurrentSkin());
    }

    /**
     * The view that gets the skin's background colour.
     */
    protected View getContentView() {
        return contentView;
    }

    /**
     * Runs before any view is set up; returning true ends creation.
     */
    protected boolean initData(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Called once with the inflated rootView.
     */
    protected void initView(View view, Bundle savedInstanceState) {
    }

    /**
     * Runs after the views are set up, before the first skin is applied.
     */
    protected void onInitData() {
    }

    /**
     * Runs last in onCreate, once the content is set up and painted.
     */
    protected void onShowContent() {
    }

    // ---- fragment managers ----

    public FragmentManager getHostFragmentManager() {
        return getSupportFragmentManager();
    }

    public FragmentManager getActivityFragmentManager() {
        return getSupportFragmentManager();
    }

    public FragmentManager getDialogFragmentManager() {
        return getSupportFragmentManager();
    }

    public ActivityResultLauncher getActivityLauncher(int requestCode) {
        return null;
    }

    /**
     * True once the content is set up and until the screen finishes.
     */
    public boolean isReady() {
        return rootView != null && !destroyed && !isFinishing();
    }

    public boolean isLockScreen() {
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    public boolean isLightStatusBarEnabled() {
        return lightStatusBar;
    }

    @Override
    public void onFragmentViewCreated() {
        updateFloatingViews();
    }

    /**
     * Rebinds the floating button to the fragment now shown.
     */
    public void updateFloatingViews() {
    }

    // ---- theme ----

    /**
     * Sets the window theme the skin asks for; called before the content is inflated.
     */
    protected void initTheme() {
        int themeId = getThemeId(ThemeManager.getInstance().getCurrentSkin());
        if (themeId != 0) {
            setTheme(themeId);
        }
    }

    protected int getThemeId(ThemeSkin skin) {
        return skin.getActivityTheme();
    }

    /**
     * Paints the window bars, the window's background (the skin's picture or colour), the content
     * view's getBackgroundColor over it, and every tagged view under rootView with the skin.
     */
    @Override
    public void applyThemeSkin(ThemeSkin skin) {
        if (rootView == null || skin == null) {
            return;
        }
        Window window = getWindow();
        lightStatusBar = getStatusBarTheme(skin) != 0;
        int flags = window.getDecorView().getSystemUiVisibility();
        if (lightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (isStatusBarTranslucent(skin)) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(getThemeColor(skin));
        window.setNavigationBarColor(getNavigationColor(skin));
        window.setBackgroundDrawable(skin.createBackgroundDrawable());
        int background = getBackgroundColor(skin);
        View backgroundView = getContentView();
        if (background != 0 && backgroundView != null) {
            backgroundView.setBackgroundColor(background);
        }
        ThemeManager.getInstance().applySkin(rootView, skin, this);
    }

    /**
     * The status bar colour.
     */
    protected int getThemeColor(ThemeSkin skin) {
        return Color.TRANSPARENT;
    }

    protected int getNavigationColor(ThemeSkin skin) {
        return Color.BLACK;
    }

    protected int getBackgroundColor(ThemeSkin skin) {
        return 0;
    }

    /**
     * Non-zero asks for dark icons on a light status bar.
     */
    protected int getStatusBarTheme(ThemeSkin skin) {
        return isDarkTheme(skin) ? 1 : 0;
    }

    /**
     * True asks for dark status bar icons (a light bar).
     */
    protected boolean isDarkTheme(ThemeSkin skin) {
        return skin.isLightTheme();
    }

    /**
     * True lets the content draw under the status bar.
     */
    protected boolean isStatusBarTranslucent(ThemeSkin skin) {
        return true;
    }

    /**
     * Paints one tagged view; true when the view was painted here.
     */
    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        return false;
    }

    // ---- music state ----

    @Override
    public void onMusicChanged(Music music) {
    }

    @Override
    public void onMusicListChanged() {
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onPlayModeChanged(int progress) {
    }

    @Override
    public void onEventReceived(Object event) {
    }

    /**
     * Sends the event to every registered music state listener.
     */
    public void postEvent(Object event) {
        AudioController.getInstance().notifyListeners(event);
    }

    /**
     * Reloads what the screen shows after its music changed elsewhere.
     */
    public void refresh() {
        onMusicListChanged();
    }

    /**
     * Shuffle settings changed: screens showing them reload.
     */
    public void refreshShuffleState() {
        onPlaylistChanged();
    }

    // ---- orientation ----

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean land = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (land != landscape) {
            landscape = land;
            onConfigChanged(land);
        }
    }

    /**
     * Called when landscape flips.
     */
    protected void onConfigChanged(boolean isLandscape) {
    }

    // ---- permissions ----

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List granted = new ArrayList();
        List denied = new ArrayList();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == 0) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            onPermissionsDenied(requestCode, denied);
        }
    }

    public void onPermissionsGranted(int requestCode, List permissions) {
    }

    public void onPermissionsDenied(int requestCode, List permissions) {
    }

    // ---- background task ----

    /**
     * Runs doInBackground with arg off the main thread, then onPostExecute on the main thread
     * unless the activity was destroyed meanwhile.
     */
    protected void executeTask(final Object arg) {
        ExecutorHolder.getExecutor().execute(() -> {
            final Object result = doInBackground(arg);
            mainHandler.post(() -> {
                if (!destroyed) {
                    onPostExecute(arg, result);
                }
            });
        });
    }

    /**
     * (Re)loads the screen's content, by default through the background task.
     */
    public void loadData() {
        executeTask(null);
    }

    protected Object doInBackground(Object arg) {
        return null;
    }

    protected void onPostExecute(Object arg, Object result) {
    }

    /**
     * Shows the shared loading dialog, or dismisses it when show is false.
     */
    protected void showLoading(boolean show) {
        if (show) {
            LoadingDialogs.show(this, getString(R.string.common_loading));
        } else {
            BaseDialog.dismissAll();
        }
    }

    /**
     * Runs the task now while resumed, otherwise when the activity next resumes; with replace, a
     * queued task of the same name is dropped first.
     */
    public void postTask(TaskUtil.Task task, boolean replace) {
        if (resumed) {
            task.run();
        } else {
            pendingTasks.add(task, replace);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        pendingTasks.runPending();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        AudioController.getInstance().removeListener(this);
        super.onDestroy();
    }
}
