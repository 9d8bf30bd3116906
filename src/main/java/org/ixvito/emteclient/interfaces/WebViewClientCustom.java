/*
 * Once set on a WebView, this client keeps link loads inside that WebView, while the start and
 * finish hooks add no work.
 */
package org.ixvito.emteclient.interfaces;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient whose page load callbacks do nothing.
 */
public class WebViewClientCustom extends WebViewClient {

    @Override
    public void onPageStarted(WebView webView,
                              String url, Bitmap bitmap) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }
}
