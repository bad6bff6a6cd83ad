package event;

/**
 * The setting to show the directory view changed.
 */
public class ShowDirectoryEvent {

    private final boolean show;

    public ShowDirectoryEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
