package event;

/**
 * The setting to show the hidden-folders entry changed.
 */
public class ShowHiddenFoldersEvent {

    private final boolean show;

    public ShowHiddenFoldersEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
