package event;

/**
 * The sort or play state of one music set changed.
 */
public class PlayStateEvent {

    private final int setId;

    public PlayStateEvent(int setId) {
        this.setId = setId;
    }

    public int getSetId() {
        return setId;
    }
}
