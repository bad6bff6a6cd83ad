/*
 * Shifts the lyric timing of the song now playing, in steps of 100 ms. The back and forward
 * buttons call onFastForward through FastForwardTouchListener, and the undo button resets the
 * offset to zero through onClick. All three paths go through adjustOffset, which changes the
 * current Music in place, refreshes the title, notifies AudioController listeners and schedules a
 * delayed save. The title shows the offset in seconds and is also refreshed from onMusicChanged.
 * titleView and both labels are set in createContentView, so title updates have no effect before
 * it runs.
 */
package ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;

import app.dialog.menu.BaseDialog;

import theme.ThemeSkin;

import touch.FastForwardTouchListener;

import media.music.musicplayer.R;

import util.DrawableUtils;
import common.ResultCallback;
import util.ToastUtil;
import util.ViewUtils;

import lyric.MusicWrapper;

import player.control.AudioController;

import data.MusicDataManager;

import task.DelayedTask;

public class LyricAdjustDialog extends BaseDialog implements View.OnClickListener, FastForwardTouchListener.FastForwardListener {
    /**
     * Stays null until createContentView runs; updateTitle returns early while it is null.
     */
    private TextView titleView;
    private String progressLabel;
    private String normalLabel;

    public static LyricAdjustDialog newInstance() {
        return new LyricAdjustDialog();
    }

    /**
     * Formats a millisecond offset as seconds. For example, 0 shows the normal label, -300 shows
     * "-0.3s" and 1500 shows "+1.5s". Negative floats print their own minus sign, so only positive
     * values get a "+" added.
     */
    private void updateTitle(int adjust) {
        if (titleView == null)
            return;
        if (adjust == 0) {
            titleView.setText(progressLabel + " : " + normalLabel);
        } else if (adjust < 0) {
            titleView.setText(progressLabel + " : " + (adjust / 1000f) + "s");
        } else {
            titleView.setText(progressLabel + " : +" + adjust / 1000f + "s");
        }
    }

    /**
     * The callback changes the song and returns true only if it did change something. On false,
     * the title, listeners and saved value are left alone. With no valid current song the callback
     * is never called and a toast is shown instead.
     */
    private void adjustOffset(ResultCallback callback) {
        Music music = AudioController.getInstance().getCurrentMusic();
        if (!music.isValid()) {
            ToastUtil.show(activity, R.string.no_music_playing);
            return;
        }
        if (callback.onResult(music)) {
            updateTitle(music.getLyricOffset());
            AudioController.getInstance().notifyListeners(new MusicWrapper(music));
            // These locals are copies captured by the delayed lambda, so the save writes the
            // offset from this step, not a later value read from the Music object.
            int musicId = music.getId();
            int offset = music.getLyricOffset();
            // The new offset is stored after a delay, keyed by song id.
            DelayedTask.schedule("lyric_offset_" + musicId,
                    () -> MusicDataManager.getInstance().updateLyricOffset(musicId, offset), 1500L);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_adjust, null);
        // Both labels are read once here and reused by every later title update. The activity is
        // cast to BMusicActivity for this.
        progressLabel = ((BMusicActivity) activity).getString(R.string.lrc_progress);
        normalLabel = ((BMusicActivity) activity).getString(R.string.lrc_time_normal);
        titleView = view.findViewById(R.id.lyric_adjust_title);
        view.findViewById(R.id.lrc_time_undo).setOnClickListener(this);
        view.findViewById(R.id.lyric_adjust_close).setOnClickListener(this);
        // Each time button gets its own FastForwardTouchListener that reports back to this dialog.
        // onFastForward tells the two apart by view id.
        view.findViewById(R.id.lrc_time_back).setOnTouchListener(new FastForwardTouchListener(100L, this));
        view.findViewById(R.id.lrc_time_forward).setOnTouchListener(new FastForwardTouchListener(100L, this));
        // Sets the first title from the current song's offset; titleView was assigned just above,
        // so the update takes effect.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        return view;
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object key, View v) {
        // Index 1 of getCompoundDrawables is the top drawable, so this key expects an
        // AppCompatTextView with an icon above its text. Returning true marks the key as handled;
        // unknown keys fall through to the base class.
        if ("dialogLyricButton".equals(key)) {
            AppCompatTextView view = (AppCompatTextView) v;
            DrawableCompat.setTint(view.getCompoundDrawables()[1], skin.getDialogTextColor());
            view.setTextColor(skin.getDialogTextColor());
            ViewUtils.setBackground(view, DrawableUtils.createButtonBackground(0, skin.getDialogPressedColor()));
            return true;
        } else if ("dialogButton".equals(key)) {
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(skin.getDialogTextColor());
                ViewUtils.setBackground(v, DrawableUtils.createButtonBackground(0, skin.getDialogPressedColor()));
            }
            return true;
        } else {
            return super.applyTheme(skin, key, v);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lrc_time_undo) {
            // Returns false when the offset is already 0, so undo on an unshifted song skips the
            // refresh, the notification and the save.
            adjustOffset(given -> {
                Music m = (Music) given;
                if (m.getLyricOffset() != 0) {
                    m.setLyricOffset(0);
                    return true;
                } else {
                    return false;
                }
            });
        } else if (v.getId() == R.id.lyric_adjust_close) {
            dismiss();
        }
    }

    @Override
    public void onFastForward(View v) {
        if (v.getId() == R.id.lrc_time_back) {
            // Each call subtracts 100 ms. An offset of 200 becomes -100 after three back steps,
            // and the title reads "-0.1s".
            adjustOffset(given -> {
                Music m = (Music) given;
                m.setLyricOffset(m.getLyricOffset() - 100);
                return true;
            });
        } else if (v.getId() == R.id.lrc_time_forward) {
            adjustOffset(given -> {
                Music m = (Music) given;
                m.setLyricOffset(m.getLyricOffset() + 100);
                return true;
            });
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        updateTitle(music.getLyricOffset());
    }
}
