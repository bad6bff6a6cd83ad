/*
 * Base for activities shown over the lock screen. initData builds the date and time formats, makes
 * the window transparent and asks the system to show it over the keyguard. While the activity is
 * started, a main-thread ticker calls updateTime once at start and then at each wall-clock minute
 * boundary. Lyric scrolling is hidden on pause and shown on resume, the back key does nothing, and
 * a dialog lets the user switch the lock screen feature off. Subclasses supply updateTime,
 * getTimeFormatMode and, optionally, lyricController.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.lb.library.AndroidUtil;

import dialog.BaseDialog;
import dialog.TemplateDialog;

import helper.AppSettings;
import helper.DialogFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import line.LyricLine;
import line.TextLyricLine;

import lyric.LrcState;

import lyric.LyricCallbacks;
import lyric.LyricRequest;
import lyric.LyricScrollController;

import media.music.musicplayer.R;

import player.control.MusicStateNotifier;

import manager.LyricManager;

import util.ActivityHelper;
import util.DebugConfig;

/**
 * 锁屏页面基类
 */
public abstract class BaseLockActivity extends BaseActivity {

    /**
     * Set by subclasses and may stay null. Pause and resume check for null before toggling
     * visibility.
     */
    protected LyricScrollController lyricController;
    /**
     * Bound to the main looper, so updateTime always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private final Runnable minuteTicker = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before formatting, so it keeps firing every 60 s until onStop removes
            // it.
            handler.postDelayed(this, 60000);
            Date date = new Date(System.currentTimeMillis());
            updateTime(dateFormat.format(date), timeFormat.format(date));
        }
    };

    /**
     * 在锁屏界面上显示窗口
     */
    public static void showOverLockScreen(Activity activity) {
        // API 27 and later use setShowWhenLocked, while older versions use the window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                KeyguardManager km = (KeyguardManager) activity.getSystemService(KEYGUARD_SERVICE);
                // From API 26, dismissal is requested only when the keyguard is not secure, and
                // any exception is logged rather than thrown. Older versions add
                // FLAG_DISMISS_KEYGUARD unconditionally.
                if (!km.isKeyguardSecure()) {
                    km.requestDismissKeyguard(activity, null);
                }
            } catch (Exception e) {
                DebugConfig.printException("LockActivity", e);
            }
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    /**
     * 绑定歌词
     */
    protected static void bindLyric(LyricView lyricView, Music music, boolean emptyLrc) {
        // The music's lyric offset is applied before loading starts.
        lyricView.setTimeOffset(music.getLyricOffset());
        LyricRequest request = new LyricRequest(music);
        LyricCallbacks callbacks = new LyricCallbacks(lyricView) {
            @Override
            public LyricLine createFallbackLine(LyricView lyricView, LrcState lrcState) {
                // With emptyLrc, state 5 shows the no_lrc_4 text highlighted and other states show
                // an empty line. Without it, state 5 gets the default line and other states show
                // no_lrc_1.
                if (emptyLrc) {
                    if (lrcState.getState() == 5) {
                        TextLyricLine textLyricLine = new TextLyricLine(lyricView.getContext().getString(R.string.no_lrc_4));
                        textLyricLine.setHighlight(true);
                        return textLyricLine;
                    }
                    return new TextLyricLine("");
                } else {
                    if (lrcState.getState() == 5) {
                        return createDefaultLine(lyricView, lrcState);
                    }
                    return new TextLyricLine(lyricView.getResources().getString(R.string.no_lrc_1));
                }
            }
        };
        LyricManager.getInstance().load(request, 7, callbacks);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        boolean timeFormatMode24 = false;
        int mode = getTimeFormatMode();
        // Mode 2 follows the system 24-hour setting, mode 1 forces 24-hour, and any other value
        // stays 12-hour. The "hh:mm" pattern carries no AM/PM marker.
        if (mode == 2) {
            timeFormatMode24 = android.text.format.DateFormat.is24HourFormat(this);
        } else if (mode == 1) {
            timeFormatMode24 = true;
        }
        dateFormat = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());
        timeFormat = new SimpleDateFormat(timeFormatMode24 ? "HH:mm" : "hh:mm", Locale.getDefault());
        ActivityHelper.setupWindow(this);
        showOverLockScreen(this);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        return super.initData(savedInstanceState);
    }

    @Override
    public final boolean isLockScreen() {
        return true;
    }

    protected abstract void updateTime(String date, String time);

    /**
     * Left empty and final, so the back key does nothing on any lock screen subclass.
     */
    @Override
    public final void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Closes every open dialog before teardown.
        BaseDialog.dismissAll();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reapplies the show-over-lock-screen setup for each new intent.
        showOverLockScreen(this);
    }

    @Override
    protected void onPause() {
        if (lyricController != null) {
            lyricController.setVisible(false);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lyricController != null) {
            lyricController.setVisible(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Finds the time left to the next minute boundary. For example, at 42,300 ms past the
        // minute, nextDelay is 17,700 ms.
        long nextDelay = 60000 - (System.currentTimeMillis() % 60000);
        // Runs the ticker once for an immediate update. That run posts itself 60 s ahead, which
        // removeCallbacks then cancels, together with any post left from before, so the only
        // pending tick is the one aligned to the minute.
        minuteTicker.run();
        handler.removeCallbacks(minuteTicker);
        handler.postDelayed(minuteTicker, nextDelay);
    }

    @Override
    protected void onStop() {
        // Stops the ticker while the activity is not visible. onStart restarts it, aligned to the
        // minute.
        handler.removeCallbacks(minuteTicker);
        super.onStop();
    }

    public void showTurnOffDialog() {
        TemplateDialog.TemplateParams params = DialogFactory.createDialogParams(this);
        params.message = getString(R.string.lock_dialog_title);
        params.title = getString(R.string.lock_dialog_msg);
        // The positive button only cancels. The negative button performs the turn-off.
        params.positiveButtonText = getString(R.string.cancel);
        params.negativeButtonText = getString(R.string.turn_off);
        params.negativeListener = (dialog, which) -> {
            // Disables the lock screen setting and notifies music state listeners. It then calls
            // AndroidUtil.end on this activity before dismissing the dialog.
            AppSettings.getInstance().setLockScreenEnabled(false);
            MusicStateNotifier.getInstance().notifyChanged();
            AndroidUtil.end(BaseLockActivity.this);
            dialog.dismiss();
        };
        params.cancelable = true;
        TemplateDialog.showDialog(BaseLockActivity.this, params);
    }

    protected abstract int getTimeFormatMode();
}
