/*
 * Wraps one WebView created in code and filling the frame, and exposes its load, back, pause,
 * resume and teardown calls. The listener is told canGoBack and canGoForward whenever the WebView
 * records a history entry and after each goBack, so a screen's back button can follow the history.
 */
package com.lb.library.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import webview.OnStackChangedListener;

/**
 * Frame holding a WebView set up for browsing search pages inside the app (JavaScript and DOM
 * storage on, links opened in place). It reports history changes so a screen can show its own
 * back button.
 */
public class SimpleWebView extends FrameLayout {
    private final WebView webView;
    private OnStackChangedListener stackListener;

    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Only doUpdateVisitedHistory is overridden; having a WebViewClient at all keeps link
        // navigation inside this view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                notifyStackChanged();
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void notifyStackChanged() {
        if (stackListener != null) {
            stackListener.onStackChanged(webView.canGoBack(), webView.canGoForward());
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public void setOnStackChangedListener(OnStackChangedListener listener) {
        stackListener = listener;
    }

    public void setOnWebLongClickListener(View.OnLongClickListener listener) {
        webView.setOnLongClickListener(listener);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
        // Reports right away rather than relying only on the history callback.
        notifyStackChanged();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void destroy() {
        // The WebView is detached before destroy; every method here keeps using that same
        // instance, so the frame must not be loaded or resumed afterwards.
        removeView(webView);
        webView.destroy();
    }
}
