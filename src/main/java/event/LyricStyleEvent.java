/*
 * Carries five independent flags telling subscribers which lyric display settings changed, so each
 * can refresh only the affected part; all fields are final, so the flags cannot change after
 * construction.
 */
package event;

/**
 * Says which lyric display settings changed; each flag names one setting.
 */
public class LyricStyleEvent {

    private final boolean textSizeChanged;
    private final boolean textColorChanged;
    private final boolean autoScrollChanged;
    private final boolean alignChanged;
    private final boolean typefaceChanged;

    /**
     * The arguments follow field order (size, color, auto-scroll, alignment, typeface), and
     * several may be true at once.
     */
    public LyricStyleEvent(boolean textSizeChanged, boolean textColorChanged, boolean autoScrollChanged,
                           boolean alignChanged, boolean typefaceChanged) {
        this.textSizeChanged = textSizeChanged;
        this.textColorChanged = textColorChanged;
        this.autoScrollChanged = autoScrollChanged;
        this.alignChanged = alignChanged;
        this.typefaceChanged = typefaceChanged;
    }

    public boolean isTextSizeChanged() {
        return textSizeChanged;
    }

    public boolean isTextColorChanged() {
        return textColorChanged;
    }

    public boolean isAutoScrollChanged() {
        return autoScrollChanged;
    }

    public boolean isAlignChanged() {
        return alignChanged;
    }

    public boolean isTypefaceChanged() {
        return typefaceChanged;
    }
}
