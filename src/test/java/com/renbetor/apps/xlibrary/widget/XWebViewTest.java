/*
 * Checks that XWebView keeps exactly one child, swapped according to how a page ends. After a page
 * loads, that child is the WebView itself. After a failure, it is a layout whose first child is a
 * visible image of the net_error drawable. render is called after each load so the view's
 * WebViewClient gets the callbacks a real engine would give.
 */
package com.renbetor.apps.xlibrary.widget;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renbetor.apps.xlibrary.R;
import com.talvifen.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class XWebViewTest extends AppTest {
    /** Robolectric's WebView renders nothing: this plays the engine, fetching the URL and calling the client. */
    private static void render(WebView web) {
        ShadowWebView sw = shadowOf(web);
        WebViewClient client = sw.getWebViewClient();
        String url = sw.getLastLoadedUrl();
        // With no URL recorded, no fetch is tried and the page is reported finished as
        // about:blank.
        if (url != null) {
            try {
                // Opening the stream only tests that the URL can be reached; any exception is
                // reported as a host-lookup error.
                new URL(url).openStream().close();
            } catch (Exception e) {
                client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, e.toString(), url);
            }
        }
        // Called after an error as well, so the view's finish handling runs on both paths.
        client.onPageFinished(web, url == null ? "about:blank" : url);
    }

    @Test
    public void pageIsShownInPlaceOfLoading() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XWebView xw = new XWebView(activity);
        activity.setContentView(xw);
        xw.loadData("<html><body>停水通知</body></html>", activity);
        render(xw.getWebView());
        assertEquals(1, xw.getChildCount());
        assertSame(xw.getWebView(), xw.getChildAt(0));
    }

    @Test
    public void failingPageShowsErrorView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XWebView xw = new XWebView(activity);
        activity.setContentView(xw);
        // The .invalid top-level domain is reserved and never resolves, so the fetch in render
        // always fails.
        xw.loadUrl("http://no-such-host.invalid/notice.html", activity);
        render(xw.getWebView());
        // The WebView is detached from XWebView rather than hidden.
        assertNull(xw.getWebView().getParent());
        assertEquals(1, xw.getChildCount());
        ImageView error = (ImageView) ((LinearLayout) xw.getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.net_error, shadowOf(error.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
