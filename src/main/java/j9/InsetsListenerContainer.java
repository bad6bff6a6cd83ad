package j9;

/**
 * A layout that passes the window insets it receives on to registered listeners.
 */
public interface InsetsListenerContainer {
    void addInsetsListener(InsetsListener listener);
}
