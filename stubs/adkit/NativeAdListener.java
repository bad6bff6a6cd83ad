// Stand-in: no ad service is built in; this is only the callback type a native ad page reports to.
package adkit;

/** Told when the full-screen native ad page opens and when it closes. */
public interface NativeAdListener {

    void onAdOpened();

    void onAdClosed();
}
