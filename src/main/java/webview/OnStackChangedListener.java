package webview;

/**
 * Told whenever a web view's history changes, with whether it can now go back or forward.
 */
public interface OnStackChangedListener {
    void onStackChanged(boolean canGoBack, boolean canGoForward);
}
