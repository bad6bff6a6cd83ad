package com.lb.library.translucent;

/**
 * A layout that passes the window insets it receives on to registered listeners.
 */
public interface InsetsListenerContainer {
    void addInsetsListener(InsetsListener listener);
}
