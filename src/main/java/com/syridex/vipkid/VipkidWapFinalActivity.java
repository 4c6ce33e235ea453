/*
 * Opens the url from the intent in an in-app WebView with JavaScript on, a progress bar and a back
 * button that closes the screen. Page progress drives the bar through ProgressChromeClient, and
 * every navigation goes through UrlOverrideClient. The hardware back key steps back through the
 * WebView's history before falling through to the normal activity behaviour.
 */
package com.syridex.vipkid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syridex.core.CoreResources;
import com.syridex.core.activity.BaseActivity;

/**
 * 带返回
 */

public class VipkidWapFinalActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(CoreResources.layout.vipkid_final_activity_layout);
        findView(CoreResources.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(CoreResources.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new UrlOverrideClient());
        progressBar = (ProgressBar) findViewById(CoreResources.id.progress_web);
        // Result code 200 is set before loading, so the starter receives it however the screen
        // closes.
        setResult(200);
        loadIntentUrl();
    }

    protected void loadIntentUrl() {
        // The extra is read at load time and passed unchanged to the WebView.
        url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

    @Override
    protected boolean isSlideBackEnabled() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks page history first: after following two links it takes two presses to reach
        // the first page and a third to close the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links to this host are handed to an external app
            if (url.startsWith("http://cdn.app.example/")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                VipkidWapFinalActivity.this.startActivity(i);
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value, e.g. 40, shows it at that value, so a new
            // page load brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
