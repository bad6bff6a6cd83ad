package line;

import android.view.View;

/**
 * A message shown in place of lyrics, such as "no lyrics"; it may be highlighted and may react
 * to a tap.
 */
public class TextLyricLine extends LyricLine {
    private final View.OnClickListener clickListener;
    private boolean highlight;

    public TextLyricLine(String text) {
        this(text, null);
    }

    public TextLyricLine(String text, View.OnClickListener clickListener) {
        super(0, text);
        this.clickListener = clickListener;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }
}
