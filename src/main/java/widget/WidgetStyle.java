package widget;

import android.graphics.Color;

import java.util.Objects;

import media.music.musicplayer.R;

/**
 * One look of a widget size: the layout the widget uses, its preview picture and its default
 * background. The background is the style's own copy, changed by the configure screen.
 */
public class WidgetStyle {
    private final String id;
    private final String sizeType;
    private final int layoutId;
    private final int preview;
    private final WidgetBackground defaultBackground;
    private final WidgetBackground background;

    public WidgetStyle(String id, String sizeType, int layoutId, int preview, WidgetBackground defaultBackground) {
        this.id = id;
        this.sizeType = sizeType;
        this.layoutId = layoutId;
        this.preview = preview;
        this.defaultBackground = defaultBackground;
        this.background = defaultBackground.copy();
    }

    public String getId() {
        return id;
    }

    /** The widget classify it belongs to, such as "4*1" or "List". */
    public String getSizeType() {
        return sizeType;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getPreview() {
        return preview;
    }

    public WidgetBackground getBackground() {
        return background;
    }

    public WidgetBackground getDefaultBackground() {
        return defaultBackground;
    }

    /** Text and icon colour of a widget view: white on dark backgrounds, black otherwise; the artist line is dimmer. */
    public int getColor(int viewId, boolean dark) {
        int color = dark ? Color.WHITE : Color.BLACK;
        if (viewId == R.id.widget_artist || viewId == R.id.widget_queue_info) {
            return (color & 0x00FFFFFF) | 0xB3000000;
        }
        return color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WidgetStyle)) {
            return false;
        }
        return id.equals(((WidgetStyle) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return "WidgetStyle{" + id + ", alpha=" + background.getAlpha() + "}";
    }
}
