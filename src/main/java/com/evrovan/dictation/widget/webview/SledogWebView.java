/*
 * Opens a web page in its own screen. start puts the title, URL and cache mode into the intent
 * extras, and onCreate reads them back to build a JavaScript-enabled WebView that fills the
 * screen. Back walks the page history before leaving, and the WebView is destroyed with the
 * screen.
 */
package com.evrovan.dictation.widget.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrovan.dictation.widget.SledogBaseActivity;

/**
 * 网页页面: shows a web page under a title; links open in the same page, Back goes back through
 * them.
 */
public class SledogWebView extends SledogBaseActivity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_CACHE_MODE = "cache_mode";

    private WebView webView;

    public static void start(Context context, String title, String url) {
        // LOAD_DEFAULT uses the cache as the page's headers allow.
        start(context, title, url, WebSettings.LOAD_DEFAULT);
    }

    /**
     * cacheMode is a {@link WebSettings} cache mode, e.g. 2 (LOAD_NO_CACHE) for a page that must
     * be fetched fresh.
     */
    public static void start(Context context, String title, String url, int cacheMode) {
        Intent intent = new Intent(context, SledogWebView.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_CACHE_MODE, cacheMode);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Falls back to LOAD_DEFAULT when the intent carries no cache-mode extra.
        settings.setCacheMode(getIntent().getIntExtra(EXTRA_CACHE_MODE, WebSettings.LOAD_DEFAULT));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // links to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
