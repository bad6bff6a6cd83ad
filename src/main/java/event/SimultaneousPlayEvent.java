/*
 * Carries the new on or off state of the simultaneous-play setting to its listeners.
 */
package event;

/**
 * The simultaneous-play setting changed.
 */
public class SimultaneousPlayEvent {

    private final boolean enabled;

    public SimultaneousPlayEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
