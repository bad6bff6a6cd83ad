package event;

/**
 * A change to stored music lists. Listeners reload on every type but 1.
 */
public class MessageEvent {

    private final int type;

    public MessageEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
