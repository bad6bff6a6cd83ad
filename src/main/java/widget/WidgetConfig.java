package widget;

/**
 * The saved setup of one widget classify: the chosen style, which holds its background and
 * opacity.
 */
public class WidgetConfig {
    private final String classify;
    private WidgetStyle style;

    public WidgetConfig(String classify, WidgetStyle style) {
        this.classify = classify;
        this.style = style;
    }

    public String getClassify() {
        return classify;
    }

    public WidgetStyle getStyle() {
        return style;
    }

    public void setStyle(WidgetStyle style) {
        this.style = style;
    }
}
