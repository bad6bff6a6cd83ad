package event;

/**
 * Swiping the play pager to change songs was switched on or off.
 */
public class PagerLockEvent {

    private final boolean enabled;

    public PagerLockEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
