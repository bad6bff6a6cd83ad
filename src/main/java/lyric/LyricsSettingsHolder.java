/*
 * A singleton that keeps one LyricConfig, read from AppSettings when it is built; each setter
 * changes one field and then save writes every key and refreshes the bar. The player feeds it
 * state through updatePlayState, updateProgress and updateMusic. updateMusic asks LyricManager for
 * the song's timed lines, and updateBar adds, moves or removes a TextView overlay window according
 * to the config, that state and the overlay permission. Progress changes only rewrite the text and
 * never touch the layout.
 */
package lyric;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import java.util.List;

import helper.AppSettings;
import line.LyricLine;
import manager.LyricManager;
import permission.ConfirmDialogHelper;
import util.ActivityStackManager;

/**
 * Keeps the status-bar lyric options (stored under "sbar_lyric_*") and shows the floating lyric
 * bar they describe: the playing line or the song title, over other apps.
 */
public class LyricsSettingsHolder {
    /**
     * Built eagerly, and the constructor reads AppSettings, so AppSettings must be usable when
     * this class is first touched.
     */
    private static final LyricsSettingsHolder INSTANCE = new LyricsSettingsHolder();

    private final LyricConfig config = new LyricConfig();
    /**
     * Null whenever no overlay is attached; updateBar keeps this true so that it knows whether to
     * add the view or update it.
     */
    private TextView barView;
    private Music music;
    /**
     * Timed lines of the current song, or null while loading or when it has none; getText then
     * falls back to the title.
     */
    private List<LyricLine> lines;
    private boolean playing;
    /**
     * Last playing position, compared with line times after the song's lyric offset is added.
     */
    private long progress;

    private LyricsSettingsHolder() {
        load();
    }

    public static LyricsSettingsHolder getInstance() {
        return INSTANCE;
    }

    /**
     * The one shared config; setters below change this same instance.
     */
    public LyricConfig getConfig() {
        return config;
    }

    public void setEnabled(boolean enabled) {
        config.enabled = enabled;
        save();
    }

    public void setShowWhenPaused(boolean showWhenPaused) {
        config.showWhenPaused = showWhenPaused;
        save();
    }

    public void setClickable(boolean clickable) {
        config.clickable = clickable;
        save();
    }

    public void setGravity(int gravity) {
        config.gravity = gravity;
        save();
    }

    public void setContent(int content) {
        config.content = content;
        save();
    }

    public void setPositionX(float value) {
        config.positionX = value;
        save();
    }

    public void setPositionY(float value) {
        config.positionY = value;
        save();
    }

    public void setWidth(float value) {
        config.width = value;
        save();
    }

    public void setFontSize(float value) {
        config.fontSize = value;
        save();
    }

    public void setAlpha(float value) {
        config.alpha = value;
        save();
    }

    public void setColor(int color) {
        config.color = color;
        save();
    }

    /**
     * Back to the defaults, keeping the bar switched on or off as it was.
     */
    public void reset() {
        // Example: with the bar on and the color changed, reset restores the default color but
        // leaves the bar on.
        LyricConfig defaults = new LyricConfig();
        defaults.enabled = config.enabled;
        // Copied field by field into the existing object, because getConfig hands out this same
        // instance and callers may still hold it.
        copy(defaults, config);
        save();
    }

    public void updatePlayState(boolean playing) {
        this.playing = playing;
        updateBar();
    }

    public void updateProgress(long position) {
        this.progress = position;
        // Only lyric-line content changes with time; the title text does not, so nothing is
        // rewritten for content 1.
        if (barView != null && config.content == 0) {
            barView.setText(getText());
        }
    }

    public void updateMusic(Music music) {
        this.music = music;
        // Cleared at once, so the previous song's lines are never matched against the new song's
        // times while loading.
        this.lines = null;
        if (music != null && config.enabled) {
            LyricRequest request = new LyricRequest(music);
            // Flags 3 read only the stored path and a file beside the song; without flag 4 a
            // missing lyric is never reported as offline.
            LyricManager.getInstance().load(request, 3, new LyricLoadCallback() {
                @Override
                public boolean isLoaded(LyricRequest r) {
                    // Compares against a request built from whatever song is current now, so a
                    // result for a song already replaced is dropped.
                    return LyricsSettingsHolder.this.music != null
                            && r.equals(new LyricRequest(LyricsSettingsHolder.this.music));
                }

                @Override
                public void onLoadStart(LyricRequest r) {
                }

                @Override
                public void onLoadFinish(LyricRequest r, LrcState result) {
                    // Anything but timed lyrics, such as untimed text (state 5), leaves lines
                    // null, so the bar shows the title.
                    lines = result.getState() == 0 ? result.getLyric() : null;
                    updateBar();
                }

                @Override
                public boolean canSearch(Context context) {
                    return false;
                }
            });
        }
        // Runs before the load finishes, so the bar shows the title until the lines arrive.
        updateBar();
    }

    private String getText() {
        if (music == null) {
            return "";
        }
        if (config.content == 0 && lines != null) {
            // Example: progress 10000 and offset 500 give time 10500; for lines at 9000, 10400 and
            // 11000 the loop stops at 11000 and shows the 10400 line. The early break assumes the
            // lines are sorted by time.
            long time = progress + music.getLyricOffset();
            String text = "";
            for (LyricLine line : lines) {
                if (line.getTime() > time) {
                    break;
                }
                text = line.getText();
            }
            // Empty text, before the first line or on a blank line, falls back to the title.
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        // For example "Song - Artist", or just the title when the artist is empty.
        return TextUtils.isEmpty(music.getArtist()) ? music.getTitle() : music.getTitle() + " - " + music.getArtist();
    }

    private void updateBar() {
        Context context = ActivityStackManager.getInstance().getContext().getApplicationContext();
        // The permission is checked on each call, so a revoked overlay permission removes the bar
        // on the next update.
        boolean show = config.enabled && music != null && (playing || config.showWhenPaused)
                && ConfirmDialogHelper.hasPermission(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (!show) {
            if (barView != null) {
                windowManager.removeView(barView);
                barView = null;
            }
            return;
        }
        boolean added = barView != null;
        if (!added) {
            barView = new TextView(context);
            barView.setSingleLine(true);
            barView.setEllipsize(TextUtils.TruncateAt.END);
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so keys and focus stay with the app underneath; laid out in screen
        // coordinates, so x and y are measured from the screen's corner.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (!config.clickable) {
            // When not clickable, touches pass through the bar to whatever is below it.
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        // Width is at least a tenth of the screen. Example: on a 1080 px screen, 0.5 gives 540 and
        // 0 gives 108.
        int width = Math.max(1, (int) (screenWidth * Math.max(0.1f, config.width)));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width,
                WindowManager.LayoutParams.WRAP_CONTENT, type, flags, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        // X spans only the free space, so positionX 1 puts the right edge at the screen edge:
        // (1080 - 540) * 1 = 540.
        params.x = (int) ((screenWidth - width) * config.positionX);
        // Y is a fraction of the full height with no room kept for the bar itself, so positionY 1
        // places the bar's top at the bottom edge.
        params.y = (int) (screenHeight * config.positionY);
        barView.setGravity(config.gravity);
        barView.setTextColor(config.color);
        // The 0.1 floor keeps the bar from becoming fully invisible.
        barView.setAlpha(Math.max(0.1f, config.alpha));
        // Font size fraction maps onto 8 to 24 sp.
        barView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8 + 16 * config.fontSize);
        barView.setText(getText());
        barView.setOnClickListener(config.clickable ? v -> {
            // Opens the app's launcher activity; NEW_TASK is needed because the view's context is
            // the application context, not an activity.
            Intent intent = v.getContext().getPackageManager().getLaunchIntentForPackage(v.getContext().getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            }
        } : null);
        // An attached view only gets new layout parameters; adding it a second time would fail.
        if (added) {
            windowManager.updateViewLayout(barView, params);
        } else {
            windowManager.addView(barView, params);
        }
    }

    private void load() {
        AppSettings s = AppSettings.getInstance();
        // Each stored value defaults to the field's current value, which at this point is the
        // LyricConfig default.
        config.enabled = s.getBoolean("sbar_lyric_enabled", config.enabled);
        config.showWhenPaused = s.getBoolean("sbar_lyric_show_paused", config.showWhenPaused);
        config.clickable = s.getBoolean("sbar_lyric_clickable", config.clickable);
        config.gravity = s.getInt("sbar_lyric_gravity", config.gravity);
        config.content = s.getInt("sbar_lyric_content", config.content);
        config.positionX = s.getFloat("sbar_lyric_x", config.positionX);
        config.positionY = s.getFloat("sbar_lyric_y", config.positionY);
        config.width = s.getFloat("sbar_lyric_width", config.width);
        config.fontSize = s.getFloat("sbar_lyric_font_size", config.fontSize);
        config.alpha = s.getFloat("sbar_lyric_alpha", config.alpha);
        config.color = s.getInt("sbar_lyric_color", config.color);
    }

    private void save() {
        AppSettings s = AppSettings.getInstance();
        s.putBoolean("sbar_lyric_enabled", config.enabled);
        s.putBoolean("sbar_lyric_show_paused", config.showWhenPaused);
        s.putBoolean("sbar_lyric_clickable", config.clickable);
        s.putInt("sbar_lyric_gravity", config.gravity);
        s.putInt("sbar_lyric_content", config.content);
        s.putFloat("sbar_lyric_x", config.positionX);
        s.putFloat("sbar_lyric_y", config.positionY);
        s.putFloat("sbar_lyric_width", config.width);
        s.putFloat("sbar_lyric_font_size", config.fontSize);
        s.putFloat("sbar_lyric_alpha", config.alpha);
        s.putInt("sbar_lyric_color", config.color);
        // A switched-on bar needs the song's lines, which updateMusic loads.
        if (config.enabled && lines == null && music != null) {
            updateMusic(music);
        } else {
            updateBar();
        }
    }

    /**
     * Copies every field, enabled included; reset sets enabled on the source first to keep it.
     */
    private static void copy(LyricConfig from, LyricConfig to) {
        to.enabled = from.enabled;
        to.showWhenPaused = from.showWhenPaused;
        to.clickable = from.clickable;
        to.gravity = from.gravity;
        to.content = from.content;
        to.positionX = from.positionX;
        to.positionY = from.positionY;
        to.width = from.width;
        to.fontSize = from.fontSize;
        to.alpha = from.alpha;
        to.color = from.color;
    }
}
