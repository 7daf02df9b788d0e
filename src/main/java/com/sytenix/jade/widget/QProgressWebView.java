/*
 * Adds a horizontal progress bar as a child of the web view and moves it as the chrome client
 * reports loading progress.
 */
package com.sytenix.jade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/** A WebView with a thin loading bar along its top. */
public class QProgressWebView extends WebView {
    private final ProgressBar progress;

    public QProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // WebView's layout params take width, height, x and y, so the bar spans the full width, is
        // 8 px high, and sits at the top-left edge.
        addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, 8, 0, 0));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                // Hidden once progress reaches 100, and shown again when a new load reports a
                // lower value.
                progress.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
            }
        });
    }

    /** Loads a page whose links and scripts stay in this view. */
    public void loadUrl2(String url) {
        // Set before loading so that scripts run on the very first page.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        loadUrl(url);
    }
}
