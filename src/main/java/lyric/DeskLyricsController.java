package lyric;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.DeskLrcListener;
import com.prisario.music.model.lrc.DeskLrcView;

import desklyric.DeskLyricManager;
import helper.AppSettings;
import permission.ConfirmDialogHelper;
import player.control.AudioController;
import util.ActivityStackManager;

/**
 * The floating desk lyric bar: a DeskLrcView in its own window, following the playing song and
 * its progress. It can be dragged up and down; its position is kept in "desk_lrc_y".
 */
public class DeskLyricsController implements DeskLrcListener {
    private static final DeskLyricsController INSTANCE = new DeskLyricsController();

    private DeskLrcView lrcView;
    private WindowManager.LayoutParams params;
    private Music shownMusic;

    public static DeskLyricsController getInstance() {
        return INSTANCE;
    }

    /**
     * Stores whether the playing lyric line is also sent to Bluetooth devices.
     */
    public void setBluetoothLyricEnabled(boolean enabled) {
        AppSettings.getInstance().putBoolean("bluetooth_lyric", enabled);
    }

    public boolean isBluetoothLyricEnabled() {
        return AppSettings.getInstance().getBoolean("bluetooth_lyric", false);
    }

    /**
     * Adds the bar when missing; false when the overlay permission is not granted.
     */
    public boolean show() {
        if (lrcView != null) {
            return true;
        }
        Context context = ActivityStackManager.getInstance().getContext().getApplicationContext();
        if (!ConfirmDialogHelper.hasPermission(context)) {
            return false;
        }
        lrcView = new DeskLrcView(context);
        lrcView.setTextSize(AppSettings.getInstance().getLyricSize());
        lrcView.setCurrentTextColor(AppSettings.getInstance().getLyricColor());
        lrcView.setOnDeskLrcListener(this);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = AppSettings.getInstance().getInt("desk_lrc_y", 0);
        getWindowManager().addView(lrcView, params);
        shownMusic = null;
        updateProgress(AudioController.getInstance().getCurrentPosition());
        return true;
    }

    /**
     * Removes the bar; always false, as nothing is shown afterwards.
     */
    public boolean hide() {
        if (lrcView != null) {
            getWindowManager().removeView(lrcView);
            lrcView = null;
            shownMusic = null;
        }
        return false;
    }

    public boolean isShowing() {
        return lrcView != null;
    }

    /**
     * Moves the bar to the playing time, loading the song's lyric first when the song changed.
     * Shows the bar when the setting is on but the bar is not there yet.
     */
    public void updateProgress(int position) {
        if (lrcView == null) {
            if (!AppSettings.getInstance().isDeskLyricAvailable() || !show()) {
                return;
            }
        }
        Music music = AudioController.getInstance().getCurrentMusic();
        if (music != null && (shownMusic == null || !shownMusic.equals(music)
                || !android.text.TextUtils.equals(shownMusic.getLyricPath(), music.getLyricPath()))) {
            shownMusic = music;
            lrcView.setTimeOffset(music.getLyricOffset());
            LyricLoader.loadLyric(lrcView, music);
        }
        lrcView.setCurrentTime(position);
    }

    private WindowManager getWindowManager() {
        Context context = ActivityStackManager.getInstance().getContext().getApplicationContext();
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onDeskLrcMove(int dx, int dy) {
        if (lrcView != null) {
            params.y = Math.max(0, params.y + dy);
            getWindowManager().updateViewLayout(lrcView, params);
        }
    }

    @Override
    public void onDeskLrcMoveEnd() {
        if (params != null) {
            AppSettings.getInstance().putInt("desk_lrc_y", params.y);
        }
    }

    @Override
    public void onDeskLrcClose() {
        DeskLyricManager.getInstance().setEnabled(false);
    }
}
