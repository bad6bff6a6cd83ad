/*
 * Base for dialogs hosted by a BActivity: the subclass supplies the content view and tunes small
 * hook methods, while the base runs window setup and listening in a fixed lifecycle order.
 * onAttach casts the context to the host type and records the orientation; onCreateDialog picks a
 * light or dark AppCompat dialog theme; onViewCreated paints the background, applies night mode
 * and skin, registers with AudioController and replays the current song; onStart and each
 * orientation flip size the window; onDestroyView unregisters.
 */
package com.prisario.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.entity.Music;

import app.dialog.menu.MusicStateListener;
import player.control.AudioController;
import theme.ThemeListener;
import theme.ThemeManager;
import theme.ThemeSkin;

/**
 * A themed DialogFragment hosted by a BActivity. The subclass builds its content in
 * createContentView; this base sizes the window (a share of the screen's
 * smaller side, capped by getMaxWidth), paints the background view with rounded corners, follows
 * the skin, and hears AudioController while its view exists.
 */
public abstract class BaseDialogFragment<T extends BActivity> extends DialogFragment
        implements ThemeListener, MusicStateListener {

    protected T activity;
    /**
     * Whatever createContentView returned; null until onCreateView, and applyThemeSkin does
     * nothing while it is null.
     */
    protected View rootView;
    /**
     * Last known orientation; onConfigurationChanged compares against it so onLayoutModeChanged
     * runs only on an actual flip.
     */
    protected boolean landscape;
    /**
     * Taken from useDarkTheme once per view creation; a later change in useDarkTheme's result is
     * not reflected here.
     */
    protected boolean nightMode;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast to T is unchecked: at runtime only BActivity is verified, so a host of another
        // BActivity subtype fails later, where a T-specific member is used.
        activity = (T) context;
        landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The theme follows useDarkTheme at creation; applyWindow later makes the window
        // background transparent so only the rounded background view shows.
        Dialog dialog = new Dialog(requireContext(), useDarkTheme()
                ? androidx.appcompat.R.style.Theme_AppCompat_Dialog
                : androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Read once here; setTouchLocked recomputes the same flag later.
        dialog.setCanceledOnTouchOutside(shouldCancelOnTouchOutside());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createContentView(inflater, container, savedInstanceState);
        return rootView;
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves the dialog without content; the fragment then skips onViewCreated,
        // so no background, skin or AudioController listening is set up.
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The drawable is set only when both hooks return something, so a subclass can return null
        // from either to keep its layout's own background.
        Drawable background = getBackgroundDrawable();
        View backgroundView = getBackgroundView(view);
        if (background != null && backgroundView != null) {
            backgroundView.setBackground(background);
        }
        nightMode = useDarkTheme();
        applyNightMode(nightMode);
        // Paired with the removal in onDestroyView, so callbacks reach this dialog only while its
        // view exists.
        AudioController.getInstance().addListener(this);
        applyThemeSkin(ThemeManager.getInstance().getCurrentSkin());
        // The current song is pushed once by hand so onMusicChanged sees it at once instead of
        // waiting for the next change.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    public void onStart() {
        super.onStart();
        // DialogFragment shows the dialog in super.onStart, so the window exists by now;
        // applyWindow returns early when it does not.
        applyWindow();
    }

    @Override
    public void onDestroyView() {
        // Removed before super so no callback arrives while the view is torn down.
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean land = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Size, locale or other changes leave the window as it is; only an orientation change
        // resizes it.
        if (land != landscape) {
            landscape = land;
            onLayoutModeChanged(land);
        }
    }

    /**
     * Called when the orientation flips; the window is sized again.
     */
    protected void onLayoutModeChanged(boolean landscape) {
        applyWindow();
    }

    private void applyWindow() {
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        Configuration configuration = getResources().getConfiguration();
        // A transparent window lets the background view's rounded corners show instead of the
        // theme's window fill.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(getWindowWidth(configuration), getWindowHeight(configuration));
        window.setDimAmount(getDimAmount());
        // setWindowAnimations(0) clears the window's animation style, and nothing here puts it
        // back.
        if (!isAnimationEnabled()) {
            window.setWindowAnimations(0);
        }
        if (isFullScreenWindow()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN lets content run under the transparent status bar, LAYOUT_STABLE
            // keeps insets steady as bars change, and the light flag gives dark status icons on a
            // light dialog.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (isLightStatusBar()) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
        }
        if (isNavigationBarTinted()) {
            // Black or white follows useDarkTheme as read at this call.
            window.setNavigationBarColor(useDarkTheme() ? Color.BLACK : Color.WHITE);
        }
    }

    // ---- window size ----

    protected boolean isFullScreenWindow() {
        return false;
    }

    /**
     * getWidthRatio of the screen's smaller side, no wider than getMaxWidth.
     */
    protected int getWindowWidth(Configuration configuration) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: on a 1080x2340 screen the smaller side is 1080, times 0.85 gives 918 px, then
        // capped by getMaxWidth; the same width holds in either orientation.
        int base = Math.min(metrics.widthPixels, metrics.heightPixels);
        return Math.min((int) (base * getWidthRatio()), getMaxWidth(configuration));
    }

    protected float getWidthRatio() {
        return 0.85f;
    }

    protected int getMaxWidth(Configuration configuration) {
        return Integer.MAX_VALUE;
    }

    protected int getWindowHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    protected boolean isAnimationEnabled() {
        return true;
    }

    public boolean isNavigationBarTinted() {
        return false;
    }

    /**
     * Defaults to the opposite of useDarkTheme, so a light dialog gets dark status icons when
     * full-screen.
     */
    public boolean isLightStatusBar() {
        return !useDarkTheme();
    }

    /**
     * The dialog theme, background colour, navigation bar tint and status icons all read this, so
     * one override switches them together.
     */
    public boolean useDarkTheme() {
        return false;
    }

    /**
     * Told of the dark (night) mode once the view exists.
     */
    protected void applyNightMode(boolean night) {
    }

    // ---- background ----

    /**
     * The view that gets the background drawable: the content's root by default.
     */
    protected View getBackgroundView(View view) {
        return view;
    }

    protected Drawable getBackgroundDrawable() {
        return getWindowBackground();
    }

    /**
     * A plain card: white, or dark grey with useDarkTheme, rounded by getCornerRadii on the
     * corners getCornerMask names.
     */
    protected Drawable getWindowBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(useDarkTheme() ? 0xFF303030 : Color.WHITE);
        float[] radii = getCornerRadii();
        if (radii == null) {
            // Default 12 dp in pixels for all eight values, e.g. 36 px at density 3.
            float r = 12 * getResources().getDisplayMetrics().density;
            radii = new float[]{r, r, r, r, r, r, r, r};
        }
        int mask = getCornerMask();
        // The clone keeps the masking below from changing an array a subclass returned.
        float[] masked = radii.clone();
        for (int corner = 0; corner < 4; corner++) {
            // Bit n keeps corner n; a cleared bit zeroes that corner's x and y radii. With mask 3
            // (1|2) only the two top corners stay rounded.
            if ((mask & (1 << corner)) == 0) {
                masked[corner * 2] = 0;
                masked[corner * 2 + 1] = 0;
            }
        }
        drawable.setCornerRadii(masked);
        return drawable;
    }

    /**
     * Eight radii (x, y per corner, clockwise from top-left), or null for the default.
     */
    protected float[] getCornerRadii() {
        return null;
    }

    /**
     * Which corners are rounded: 1 top-left, 2 top-right, 4 bottom-right, 8 bottom-left.
     */
    protected int getCornerMask() {
        return 15;
    }

    // ---- closing and touch ----

    protected void closeDialog() {
        // Closing with state loss allowed works even after the host saved its state, where a plain
        // dismiss would throw IllegalStateException.
        dismissAllowingStateLoss();
    }

    protected boolean shouldCancelOnTouchOutside() {
        return true;
    }

    /**
     * While locked, touches outside do not cancel the dialog.
     */
    public void setTouchLocked(boolean locked) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Unlocking restores shouldCancelOnTouchOutside's value rather than forcing true; with
            // no dialog yet the call does nothing.
            dialog.setCanceledOnTouchOutside(!locked && shouldCancelOnTouchOutside());
        }
    }

    /**
     * The content is being scrolled: the dialog holds still meanwhile.
     */
    public void setContentScrolling(boolean scrolling) {
        // Same effect as a touch lock: while scrolling, a touch ending outside does not close the
        // dialog.
        setTouchLocked(scrolling);
    }

    /**
     * Told when a sheet-style dialog was closed (true) or opened again.
     */
    public void onSheetStateChanged(boolean sheetClose) {
    }

    public boolean isHostReady() {
        // False before onAttach, while activity is still null, and once the host is finishing.
        return activity != null && !activity.isFinishing();
    }

    public FragmentManager getDialogFragmentManager() {
        // Uses the host's manager, not the child manager; called before onAttach, activity is null
        // and this throws a NullPointerException.
        return activity.getSupportFragmentManager();
    }

    // ---- theme ----

    @Override
    public void applyThemeSkin(ThemeSkin skin) {
        if (rootView != null && skin != null) {
            // Skipped until the view exists; onViewCreated calls it once rootView is set, so the
            // current skin is still applied then.
            ThemeManager.getInstance().applySkin(rootView, skin, this);
        }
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

    /**
     * These music callbacks are empty; a subclass overrides those it needs, and they arrive only
     * between onViewCreated and onDestroyView.
     */
    @Override
    public void onMusicListChanged() {
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
    }

    /**
     * Has the public onEventReceived(Object) signature that EventHub looks up by reflection, so it
     * would receive hub events if this dialog were registered there.
     */
    @Override
    public void onEventReceived(Object event) {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onPlayModeChanged(int progress) {
    }
}
