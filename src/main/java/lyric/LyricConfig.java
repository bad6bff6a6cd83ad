package lyric;

import android.view.Gravity;

/**
 * The status-bar lyric options. Position, width, font size and alpha are fractions (0 to 1) of
 * their ranges; content 0 shows the lyric line and 1 the song title.
 */
public class LyricConfig {
    boolean enabled;
    boolean showWhenPaused;
    boolean clickable;
    int gravity = Gravity.START | Gravity.CENTER_VERTICAL;
    int content;
    float positionX;
    float positionY;
    float width = 0.5f;
    float fontSize = 0.3f;
    float alpha = 1f;
    int color = -16726731;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isShowWhenPaused() {
        return showWhenPaused;
    }

    public boolean isClickable() {
        return clickable;
    }

    public int getGravity() {
        return gravity;
    }

    public int getContent() {
        return content;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getWidth() {
        return width;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getColor() {
        return color;
    }
}
