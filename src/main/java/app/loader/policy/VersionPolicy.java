package app.loader.policy;

/**
 * Decides whether a config must be fetched again: only when the server's version is newer than
 * the version bundled with the app.
 */
public class VersionPolicy {
    private final int bundledVersion;

    public VersionPolicy(int bundledVersion) {
        this.bundledVersion = bundledVersion;
    }

    public boolean shouldUpdate(int remoteVersion) {
        return remoteVersion > bundledVersion;
    }
}
