package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Locale;

/**
 * A time field in "mm:ss.cc" form (minutes, seconds, hundredths). Typed text is committed when
 * the field loses focus or the IME action is pressed: it is parsed, kept within the min and max
 * time and passed to the listener.
 */
public class TimeEditText extends AppCompatEditText {

    public interface OnInputTimeChangedListener {
        void onInputTimeChanged(TimeEditText timeEdit, String input, int time);
    }

    private int minTime;
    private int maxTime = Integer.MAX_VALUE;
    private OnInputTimeChangedListener listener;
    private String lastText = "";

    public TimeEditText(Context context) {
        this(context, null);
    }

    public TimeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setSingleLine();
        setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                commitInput();
            }
            return false;
        });
    }

    public static String formatTime(int millis) {
        millis = Math.max(0, millis);
        return String.format(Locale.US, "%02d:%02d.%02d", millis / 60000, millis / 1000 % 60, millis / 10 % 100);
    }

    /**
     * Reads "mm:ss.cc", "ss.cc", "mm:ss" or plain seconds; -1 when the text is not a time.
     */
    public static int parseTime(String text) {
        if (text == null || text.trim().isEmpty()) {
            return -1;
        }
        try {
            String[] parts = text.trim().split(":");
            if (parts.length > 2) {
                return -1;
            }
            int minutes = parts.length == 2 ? Integer.parseInt(parts[0].trim()) : 0;
            double seconds = Double.parseDouble(parts[parts.length - 1].trim());
            if (minutes < 0 || seconds < 0) {
                return -1;
            }
            return (int) Math.round(minutes * 60000L + seconds * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Parses the text, clamps it to the range and tells the listener. Text that is not a time is
     * refused: the field goes back to what it held when it was focused.
     */
    public void commitInput() {
        String input = getText() == null ? "" : getText().toString();
        int time = parseTime(input);
        if (time < 0) {
            if (!input.trim().isEmpty()) {
                setText(lastText);
                return;
            }
            time = minTime;
        }
        time = Math.max(minTime, Math.min(maxTime, time));
        if (listener != null) {
            listener.onInputTimeChanged(this, input, time);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            lastText = getText() == null ? "" : getText().toString();
        } else {
            commitInput();
        }
    }

    public void setOnInputTimeChangedListener(OnInputTimeChangedListener listener) {
        this.listener = listener;
    }

    public int getMinTime() {
        return minTime;
    }

    public void setMinTime(int minTime) {
        this.minTime = minTime;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }
}
