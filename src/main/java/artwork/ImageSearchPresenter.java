package artwork;

/**
 * Searches images for a keyword and hands the result to its callback on the main thread.
 */
public abstract class ImageSearchPresenter {

    public interface ImageSearchCallback {
        void onSearchResult(ImageSearchResult result);
    }

    protected ImageSearchCallback callback;

    public void setCallback(ImageSearchCallback callback) {
        this.callback = callback;
    }

    /** The address of the service the pictures come from, shown as a link. */
    public abstract String getSourceUrl();

    public abstract void search();

    /** After this no result reaches the callback. */
    public abstract void cancel();
}
