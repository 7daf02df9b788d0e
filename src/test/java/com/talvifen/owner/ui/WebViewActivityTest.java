/*
 * Checks that the web page screen loads the back-end URL built from the extra_prefix path and
 * copies the page title into its title bar. systemWebView searches the view tree, because the view
 * with id webView may only wrap the platform WebView.
 */
package com.talvifen.owner.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An H5 page of the back-end opens in the app, and its title shows in the title bar. */
public class WebViewActivityTest extends AppTest {

    /**
     * Returns the first WebView found depth-first, or null when the subtree has none.
     */
    private static WebView systemWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = systemWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void showsPageAndItsTitle() {
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("extra_prefix", "page/ebei/notice.html")).setup().get();
        WebView web = systemWebView(a.findViewById(R.id.webView));
        // The loaded URL is the service base address followed by the given path.
        assertEquals("http://service.example/qpi/page/ebei/notice.html", shadowOf(web).getLastLoadedUrl());
        View page = a.findViewById(R.id.webView);
        await(() -> page.getHeight() > 0); // the page fills the screen below the title bar
        // No page really loads under Robolectric, so the title callback is called by hand through
        // the client the activity installed.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "社区公告");
        assertEquals("社区公告", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
    }
}
