package lyric;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.music.model.lrc.view.LyricView;

import java.util.Collections;
import java.util.List;

import line.LyricLine;
import line.TextLyricLine;
import media.music.musicplayer.R;

/**
 * Puts a load's result into a LyricView: timed lines as they are, anything else as the single
 * line createFallbackLine makes. Results for a request the view no longer shows are dropped.
 */
public class LyricCallbacks implements LyricLoadCallback {

    /**
     * Hears the state of each result shown.
     */
    public interface LyricCallback {
        void onStateChanged(int state);
    }

    private final LyricView lyricView;
    private LyricCallback customCallback;

    public LyricCallbacks(LyricView lyricView) {
        this.lyricView = lyricView;
    }

    public void setCustomCallback(LyricCallback customCallback) {
        this.customCallback = customCallback;
    }

    @Override
    public boolean isLoaded(LyricRequest request) {
        return request.equals(lyricView.getLyricKey());
    }

    @Override
    public void onLoadStart(LyricRequest request) {
        lyricView.setLyricCallback(this);
        if (!request.equals(lyricView.getLyricKey())) {
            lyricView.setLyricKey(request);
            lyricView.setLyric(null, null);
        }
    }

    @Override
    public void onLoadFinish(LyricRequest request, LrcState result) {
        List<LyricLine> lines;
        if (result.getState() == 0 && result.getLyric() != null && !result.getLyric().isEmpty()) {
            lines = result.getLyric();
        } else {
            lines = Collections.singletonList(createFallbackLine(lyricView, result));
        }
        lyricView.setLyric(result, lines);
        if (customCallback != null) {
            customCallback.onStateChanged(result.getState());
        }
    }

    @Override
    public boolean canSearch(Context context) {
        return true;
    }

    /**
     * The line shown when there are no timed lyrics.
     */
    public LyricLine createFallbackLine(LyricView lyricView, LrcState result) {
        return createDefaultLine(lyricView, result);
    }

    /**
     * The untimed text of the result (state 5), or the "no lyrics" message when there is none.
     */
    public LyricLine createDefaultLine(LyricView lyricView, LrcState result) {
        StringBuilder builder = new StringBuilder();
        if (result.getLyric() != null) {
            for (Object line : result.getLyric()) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(((LyricLine) line).getText());
            }
        }
        String text = builder.toString().trim();
        if (TextUtils.isEmpty(text)) {
            text = lyricView.getContext().getString(R.string.no_lrc_1);
        }
        return new TextLyricLine(text);
    }
}
