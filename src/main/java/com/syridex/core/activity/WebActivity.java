/*
 * onCreate sets up the WebView, back presses go through its history, and the WebView is destroyed
 * when the screen ends.
 */
package com.syridex.core.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syridex.core.R;

/**
 * A web page (the "url" extra) in a WebView, links opening in place; back walks its history first.
 */
public class WebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_web);
        webView = findView(R.id.webview);
        // Pages that rely on JavaScript will not work without this setting.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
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
        // The WebView is destroyed before super.onDestroy, and BaseActivity's teardown then stops
        // its audio player and disposes its subscriptions.
        webView.destroy();
        super.onDestroy();
    }
}
