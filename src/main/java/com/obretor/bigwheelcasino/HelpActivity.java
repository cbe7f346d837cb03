/*
 * Shows one of three pages chosen by intent extras. With a "url" extra, the text scroll is hidden
 * and the WebView loads that address inside the app through a plain WebViewClient, and the url
 * takes precedence over everything else. Without it, the WebView is hidden and the "about" flag
 * picks between the about and the help strings.
 */
package com.obretor.bigwheelcasino;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Help page, the about page (extra "about") or a web page (extra "url", e.g. privacy and terms).
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        String url = getIntent().getStringExtra("url");
        WebView webView = findViewById(R.id.web_view);
        if (url != null) {
            findViewById(R.id.scroll_text).setVisibility(View.GONE);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
            return;
        }
        webView.setVisibility(View.GONE);
        boolean about = getIntent().getBooleanExtra("about", false);
        ((TextView) findViewById(R.id.tv_title)).setText(about ? R.string.title_about : R.string.title_help);
        ((TextView) findViewById(R.id.tv_description)).setText(about ? R.string.text_about : R.string.text_help);
    }
}
