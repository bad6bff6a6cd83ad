/*
 * Music-themed layer over the bottom sheet. The window background and dark theme come from the
 * current ThemeManager skin, and the content view is skinned once the view exists. While its view
 * exists, the dialog is registered as a listener with the AudioController: it is added in
 * onViewCreated and removed in onDestroyView. Every player callback here is empty, so subclasses
 * override only the ones they need.
 */
package app.dialog.menu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import app.dialog.base.BottomSheetDialogBase;

import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;

import theme.ThemeListener;
import theme.ThemeManager;
import theme.ThemeSkin;

import player.control.AudioController;

public abstract class BaseMusicMenuDialog extends BottomSheetDialogBase<BMusicActivity> implements ThemeListener, MusicStateListener {
    @Override
    protected Drawable getWindowBackground() {
        return ThemeManager.getInstance().getCurrentSkin().getDialogBackground();
    }

    @Override
    public boolean useDarkTheme() {
        return ThemeManager.getInstance().getCurrentSkin().isDarkTheme();
    }

    @Override
    public final boolean isNavigationBarTinted() {
        return true;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    public void applyThemeSkin(ThemeSkin skin) {
        // Skipped until createContentView has produced the view.
        if (contentView != null) {
            ThemeManager.getInstance().applySkin(contentView, skin, this);
        }
    }

    @Override
    public boolean applyTheme(ThemeSkin themeSkin, Object tag, View view) {
        // Handles no tag by default; subclasses return true for the tags they style.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyThemeSkin(ThemeManager.getInstance().getCurrentSkin());
        // Paired with removeListener in onDestroyView, so a destroyed view gets no player
        // callbacks.
        AudioController.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onPlayModeChanged(int playMode) {

    }

    @Override
    public void onMusicChanged(Music music) {

    }

    @Override
    public void onPlayStateChanged(boolean paused) {

    }

    @Override
    public void onEventReceived(Object audioEvent) {

    }

    @Override
    public void onMusicListChanged() {

    }
}
