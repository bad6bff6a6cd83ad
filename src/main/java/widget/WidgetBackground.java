package widget;

import java.util.Objects;

/**
 * A widget's background: a drawable (source type 0, a colour shape) or a picture (type 1), both
 * given as a drawable resource, with an opacity from 0 to 1 and whether it is dark, which picks
 * light text and icons.
 */
public class WidgetBackground {
    private int sourceType;
    private int source;
    private boolean dark;
    private float alpha;

    public WidgetBackground(int sourceType, int source, boolean dark, float alpha) {
        this.sourceType = sourceType;
        this.source = source;
        this.dark = dark;
        this.alpha = alpha;
    }

    public WidgetBackground copy() {
        return new WidgetBackground(sourceType, source, dark, alpha);
    }

    public void copyFrom(WidgetBackground other) {
        sourceType = other.sourceType;
        source = other.source;
        dark = other.dark;
        alpha = other.alpha;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getSource() {
        return source;
    }

    public int getImageRes() {
        return source;
    }

    public boolean isDark() {
        return dark;
    }

    public boolean isLight() {
        return !dark;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** Same picture; the opacity is not compared, so an item stays selected when it changes. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WidgetBackground)) {
            return false;
        }
        WidgetBackground that = (WidgetBackground) o;
        return sourceType == that.sourceType && source == that.source;
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceType, source);
    }
}
