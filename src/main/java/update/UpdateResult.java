package update;

/**
 * The answer of an update check: the newest version the server offers and where to get it, or
 * the failure (no server set, no answer, a bad reply).
 */
public class UpdateResult {
    private final boolean success;
    private final int latestVersionCode;
    private final String latestVersionName;
    private final String url;
    private final boolean hasUpdate;

    private UpdateResult(boolean success, int latestVersionCode, String latestVersionName, String url, boolean hasUpdate) {
        this.success = success;
        this.latestVersionCode = latestVersionCode;
        this.latestVersionName = latestVersionName;
        this.url = url;
        this.hasUpdate = hasUpdate;
    }

    public static UpdateResult of(int currentVersionCode, int latestVersionCode, String latestVersionName, String url) {
        return new UpdateResult(true, latestVersionCode, latestVersionName, url, latestVersionCode > currentVersionCode);
    }

    public static UpdateResult failed() {
        return new UpdateResult(false, 0, null, null, false);
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    public String getLatestVersionName() {
        return latestVersionName;
    }

    /** Where the new version is offered; null when the server named none. */
    public String getUrl() {
        return url;
    }
}
