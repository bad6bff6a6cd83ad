package lyric;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.lrc.view.LyricView;

import event.LyricStyleEvent;

import ui.dialog.LyricSettingDialog;

import helper.AppSettings;

/**
 * Turns the lyric view's auto-scroll on only while four flags are all true: active, visible,
 * playing, and the "lyric_auto_scroll" setting, which defaults to false. Each setter stores its
 * flag and recomputes the combined value, and onSettingChanged re-reads the setting only when the
 * event reports an auto-scroll change. The first three flags start false, so nothing scrolls until
 * each setter has been called with true. hasLyric is replaced on every lyric text change with what
 * LyricSettingDialog.syncTimestampError returns for the new state.
 */
public class LyricScrollController {

    private final LyricView lyricView;
    private final BaseActivity activity;

    private boolean active;
    private boolean visible;
    private boolean playing;
    private boolean autoScrollEnabled;

    private boolean hasLyric;

    public LyricScrollController(BaseActivity activity, LyricView lyricView) {
        this.activity = activity;
        this.lyricView = lyricView;
        this.lyricView.setOnLyricTextChangeListener(state -> hasLyric = LyricSettingDialog.syncTimestampError(this.activity, state));
        autoScrollEnabled = AppSettings.getInstance().getBoolean("lyric_auto_scroll", false);
    }

    private void updateAutoScroll() {
        lyricView.setAutoScroll(active && visible && autoScrollEnabled && playing);
    }

    public boolean isLyricAvailable() {
        return hasLyric;
    }

    public void onSettingChanged(LyricStyleEvent event) {
        if (event.isAutoScrollChanged()) {
            autoScrollEnabled = AppSettings.getInstance().getBoolean("lyric_auto_scroll", false);
            updateAutoScroll();
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        updateAutoScroll();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        updateAutoScroll();
    }

    public void setActive(boolean active) {
        this.active = active;
        updateAutoScroll();
    }
}
