/*
 * Holds a row view and finds its web view on the first call to getWebView, then returns that
 * cached instance.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.webkit.WebView;

import com.ldf.clubcara.view.R;

public class ArticleWrapper {

    private View baseView = null;
    private WebView webView = null;

    public ArticleWrapper(View base) {
        baseView = base;
    }

    public WebView getWebView() {
        if (webView == null) {
            webView = (WebView) baseView.findViewById(R.id.article_webview);
        }

        return webView;
    }
}
