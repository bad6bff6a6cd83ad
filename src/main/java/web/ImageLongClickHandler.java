package web;

import android.view.View;
import android.webkit.WebView;

/**
 * Long-click listener for a WebView that reports the url of a long-pressed image. Presses on
 * anything else are left to the WebView.
 */
public class ImageLongClickHandler implements View.OnLongClickListener {

    public interface OnImageLongClickListener {
        void onImageLongClick(String imgUrl);
    }

    private final WebView webView;
    private final OnImageLongClickListener listener;

    public ImageLongClickHandler(WebView webView, OnImageLongClickListener listener) {
        this.webView = webView;
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result == null || result.getExtra() == null) {
            return false;
        }
        int type = result.getType();
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            listener.onImageLongClick(result.getExtra());
            return true;
        }
        return false;
    }
}
