package widget;

/**
 * An entry of the widget list: its title, size label ("4*1"), preview and the provider class
 * the launcher pins.
 */
public class WidgetItem {
    private final int title;
    private final String size;
    private final int imageRes;
    private final String provider;

    public WidgetItem(int title, String size, int imageRes, String provider) {
        this.title = title;
        this.size = size;
        this.imageRes = imageRes;
        this.provider = provider;
    }

    public int getTitle() {
        return title;
    }

    public String getSize() {
        return size;
    }

    public int getImageRes() {
        return imageRes;
    }

    /** Full class name of the AppWidgetProvider. */
    public String getProvider() {
        return provider;
    }
}
