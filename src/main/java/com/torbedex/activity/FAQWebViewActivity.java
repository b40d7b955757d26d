package com.torbedex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the FAQ page in a WebView: the address in the "url" extra, or the app's FAQ page when the
 * caller passes none.
 */
public class FAQWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        setTitle(R.string.title_activity_faq);
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = getString(R.string.faq_url);
        }
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
