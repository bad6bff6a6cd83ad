package artwork;

import java.util.List;

/**
 * The image urls a search found. The error code is 0 when the server answered (the list may be
 * empty) and non-zero when the request itself failed.
 */
public class ImageSearchResult {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NETWORK = 1;

    private final List<String> urls;
    private final int errorCode;

    public ImageSearchResult(List<String> urls, int errorCode) {
        this.urls = urls;
        this.errorCode = errorCode;
    }

    public List<String> getUrls() {
        return urls;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
