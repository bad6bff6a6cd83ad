package event;

/**
 * The play queue's content or order changed, so views showing it reload.
 */
public class PlayEvent {

    private final int type;

    public PlayEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
