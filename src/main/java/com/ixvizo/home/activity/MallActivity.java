/*
 * Shows one web page full screen. A WebView made in code, with JavaScript on, becomes the content
 * view before the intent's address is loaded into it, and saved state is not used.
 */
package com.ixvizo.home.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The page of a mall item: a web view of the "url" extra; the links followed on it open in the
 * same view.
 */
public class MallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        setContentView(web);
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
