/*
 * A frame that shows a loading indicator, then swaps in a WebView once the first page has
 * finished. Each loadData or loadUrl call destroys the previous WebView and builds a freshly
 * configured one, whose client callbacks forward titles, page start and finish, and file-chooser
 * requests to an optional IXWebViewHandler. The WebView is attached as a child only in
 * onPageFinished, and only if onReceivedError has not set mError first. After an error, an error
 * layout covers the frame instead. The loading layout is built in the constructors and removed by
 * the first finished page; later loads show it again only if renderLoading is called.
 */
package com.renbetor.apps.xlibrary.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renbetor.apps.xlibrary.R;
import com.renbetor.apps.xlibrary.misc.X.Helper;
import com.renbetor.apps.xlibrary.misc.X.XRegx;

public class XWebView extends FrameLayout {

    /**
     * Null until the first load and replaced on every load, so callers of getWebView must not keep
     * the old instance.
     */
    private WebView mWeb;
    /**
     * Optional; every use is null-checked, so all callbacks are simply dropped when it is unset.
     */
    private IXWebViewHandler mWebViewHandler;
    /**
     * Per-load flag set by onReceivedError; while it is true, onPageFinished leaves the WebView
     * detached.
     */
    private boolean mError = false;

    public interface IXWebViewHandler {
        void onReceivedTitle(WebView view, String title);

        /**
         * Return true to stop the WebView loading the URL. It is consulted only for URLs that
         * XRegx.isFileUrl rejects; with no handler set, the WebView loads them itself.
         */
        boolean shouldOverrideUrlLoading(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void shareUrl(String url);

        /**
         * Both WebChromeClient overloads pass an empty acceptType here, dropping any type or
         * capture value the page supplied.
         */
        void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType);
    }

    /**
     * Used to build the loading and error views and to start activities for file URLs.
     */
    private final Context mContext;

    public XWebView(Context context) {
        super(context);
        this.mContext = context;
        // Building the loading view here means it shows before any page has been requested.
        renderLoading();
    }

    public XWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        renderLoading();
    }

    /**
     * @Description set web view handler
     * @param webViewHandler
     */
    public void setWebViewHandler(IXWebViewHandler webViewHandler) {
        this.mWebViewHandler = webViewHandler;
    }

    /**
     * @Description get web view
     * @return WebView
     */
    public WebView getWebView() {
        return mWeb;
    }

    /**
     * @Description is can go back
     * @return boolean
     */
    public boolean canGoBack() {
        // Reports false before the first load instead of failing.
        return mWeb == null ? false : mWeb.canGoBack();
    }

    /**
     * @Description go back
     */
    public void goBack() {
        if (mWeb != null) {
            mWeb.goBack();
        }
    }

    /**
     * @Description reload
     */
    public void reload() {
        // mWeb is created by loadData or loadUrl, so this requires one of them to have run first.
        mWeb.reload();
    }

    /**
     * @Description clear
     */
    public void clear() {
        mWeb.removeAllViews();
        // The destroyed instance stays in mWeb until the next load replaces it, so it must not be
        // used meanwhile.
        mWeb.destroy();
    }

    /**
     * @Description load html data.
     * @param data
     * @param activity
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
    public void loadData(String data, final Activity activity) {
        // Resetting the flag first keeps an error from the previous load from hiding this page.
        mError = false;
        if (mWeb != null) {
            removeView(mWeb);
            mWeb.destroy();
        }
        // Built from the frame's own context, whereas loadUrl uses the context passed in.
        mWeb = new WebView(this.getContext());

        mWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWeb.getSettings().setJavaScriptEnabled(true);

        // Network images stay blocked until onPageFinished unblocks them, so the text shows before
        // images load.
        mWeb.getSettings().setBlockNetworkImage(true);
        mWeb.getSettings().setUseWideViewPort(true);
        // A wide viewport with overview mode fits the page to the screen width; zoom is switched
        // off for HTML data.
        mWeb.getSettings().setLoadWithOverviewMode(true);
        mWeb.getSettings().setBuiltInZoomControls(false);
        mWeb.getSettings().setSupportZoom(false);
        mWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mWeb.getSettings().setDomStorageEnabled(true);
        mWeb.removeJavascriptInterface("searchBoxJavaBredge_");
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The parent check makes attaching, focusing and the handler's onPageFinished
                // happen only for the first finished page; later navigations only remove the
                // loading view again.
                if (mWeb.getParent() == null && !mError) {
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    addView(mWeb, flp);
                    mWeb.getSettings().setBlockNetworkImage(false);

                    mWeb.setFocusable(true);
                    mWeb.setFocusableInTouchMode(true);
                    mWeb.requestFocus(View.FOCUS_DOWN);
                    if (mWebViewHandler != null) {
                        mWebViewHandler.onPageFinished(view, url);
                    }
                }
                // This runs even after an error, so the error layout is left on screen.
                removeView(mLoadingView);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mWebViewHandler != null) {
                    mWebViewHandler.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mError = true;

                // The error layout is added on top of the existing children. Since the WebView
                // stays detached while mError is set, this layout is what the user sees.
                LinearLayout llError = new LinearLayout(mContext);
                llError.setOrientation(LinearLayout.VERTICAL);
                llError.setGravity(Gravity.CENTER);
                llError.setBackgroundColor(Color.parseColor("#F5F1F0"));

                ImageView iv = new ImageView(mContext);
                iv.setImageResource(R.drawable.net_error);

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llError.addView(iv, llp);
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                addView(llError, flp);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs that XRegx.isFileUrl accepts are handed to another app through
                // ACTION_VIEW. Returning true stops the WebView from loading them. Starting an
                // activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws, so
                // mContext should be an Activity.
                if (XRegx.isFileUrl(url)) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    return true;
                } else {
                    // When no handler is set, false lets the WebView load the URL itself.
                    return mWebViewHandler == null ? false : mWebViewHandler.shouldOverrideUrlLoading(view, url);
                }
            }

        });
        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mWebViewHandler != null) {
                    mWebViewHandler.onReceivedTitle(view, title);
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                if (mWebViewHandler != null) {
                    mWebViewHandler.openFileChooser(uploadMsg, "");
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
                if (mWebViewHandler != null) {
                    mWebViewHandler.openFileChooser(uploadMsg, "");
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }
        });
        mWeb.getSettings().setDefaultTextEncodingName("utf-8");
        // A null base URL gives the document about:blank as its base, so relative links in the
        // data do not resolve to any site.
        mWeb.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }


    private LinearLayout mLoadingView;

    /**
     * Builds a centered column with a 22 dp spinning WebViewLoading above the loading_bg image,
     * filling the frame. mLoadingView keeps only the latest layout, and onPageFinished removes
     * only that one.
     */
    public void renderLoading() {
        mLoadingView = new LinearLayout(this.mContext);
        mLoadingView.setOrientation(LinearLayout.VERTICAL);
        mLoadingView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mLoadingView, lp);

        WebViewLoading progress = new WebViewLoading(this.mContext);
        // onMeasure of WebViewLoading ignores these 22 dp specs and reports the bitmap's size.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(Helper.DP2PX(22, this.mContext), Helper.DP2PX(22, this.mContext));
        mLoadingView.addView(progress, llp);

        ImageView iv = new ImageView(this.mContext);
        iv.setImageResource(R.drawable.loading_bg);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLoadingView.addView(iv, llp);

        this.setBackgroundColor(Color.WHITE);
    }

    /**
     * @Description load url
     * @param url
     * @param context
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadUrl(final String url, final Context context) {
        mError = false;
        if (mWeb != null) {
            removeView(mWeb);
            mWeb.destroy();
        }
        // The caller's context is used here, which is also the context the WebView's dialogs and
        // pages run in.
        mWeb = new WebView(context);

        mWeb.getSettings().setDefaultTextEncodingName("utf-8");
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWeb.getSettings().setDomStorageEnabled(true);
        mWeb.getSettings().setSupportZoom(true);
        mWeb.getSettings().setBuiltInZoomControls(true);
        mWeb.getSettings().setUseWideViewPort(true);

        mWeb.getSettings().setDisplayZoomControls(false);
        mWeb.getSettings().setPluginState(WebSettings.PluginState.ON);
        // File access and automatic window opening are on here, along with zoom gestures without
        // on-screen buttons.
        mWeb.getSettings().setAllowFileAccess(true);
        mWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWeb.getSettings().setAppCacheEnabled(true);
        mWeb.getSettings().setUseWideViewPort(true);
        mWeb.getSettings().setLoadWithOverviewMode(true);
        mWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // From API 19 images load from the start. On older platforms they start off and
        // onPageStarted turns them on for the first page.
        if (Build.VERSION.SDK_INT >= 19) {
            mWeb.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWeb.getSettings().setLoadsImagesAutomatically(false);
        }

        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // After this first page the setting stays true, so it has no effect on later
                // navigations.
                if (!mWeb.getSettings().getLoadsImagesAutomatically()) {
                    mWeb.getSettings().setLoadsImagesAutomatically(true);
                }

                if (mWebViewHandler != null) {
                    mWebViewHandler.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // As in loadData, the WebView is attached and the handler told only for the first
                // page that finishes without an error.
                if (mWeb.getParent() == null && !mError) {
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    addView(mWeb, flp);
                    mWeb.setFocusable(true);
                    mWeb.setFocusableInTouchMode(true);
                    mWeb.requestFocus(View.FOCUS_DOWN);
                    if (mWebViewHandler != null) {
                        mWebViewHandler.onPageFinished(view, url);
                    }
                }

                removeView(mLoadingView);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mError = true;

                LinearLayout llError = new LinearLayout(mContext);
                llError.setOrientation(LinearLayout.VERTICAL);
                llError.setGravity(Gravity.CENTER);
                llError.setBackgroundColor(Color.parseColor("#F5F1F0"));

                ImageView iv = new ImageView(mContext);
                iv.setImageResource(R.drawable.net_error);

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llError.addView(iv, llp);

                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                addView(llError, flp);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same routing as in loadData: file URLs go to an ACTION_VIEW activity and are
                // never loaded in place.
                if (XRegx.isFileUrl(url)) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    return true;
                } else {
                    return mWebViewHandler == null ? false : mWebViewHandler.shouldOverrideUrlLoading(view, url);
                }
            }

        });
        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mWebViewHandler != null) {
                    mWebViewHandler.onReceivedTitle(view, title);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                if (mWebViewHandler != null) {
                    mWebViewHandler.openFileChooser(uploadMsg, "");
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
                if (mWebViewHandler != null) {
                    mWebViewHandler.openFileChooser(uploadMsg, "");
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);


            }
        });

        mWeb.loadUrl(url);
    }

    /**
     * A view that draws the progress_image bitmap through a matrix that keeps rotating, giving a
     * spinner.
     */
    private class WebViewLoading extends View {
        private Matrix mMatrix;
        private Bitmap mBitmap;

        public WebViewLoading(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(R.drawable.progress_image);
        }

        public WebViewLoading(Context context) {
            super(context);
            init(R.drawable.progress_image);
        }

        private void init(int res) {
            mMatrix = new Matrix();
            mBitmap = BitmapFactory.decodeResource(getResources(), res);
            // onMeasure ignores the specs passed here and always reports the bitmap's width and
            // height.
            measure(mBitmap.getWidth(), mBitmap.getHeight());
            // Starts the frame loop 20 ms after creation.
            postDelayed(mUpdateProgress, 20);
        }

        Runnable mUpdateProgress = new Runnable() {
            @Override
            public void run() {
                // postRotate adds to the matrix each time, turning 10 degrees about the bitmap
                // centre every 20 ms. That is 500 degrees per second, one full turn every 720 ms.
                mMatrix.postRotate(10, mBitmap.getWidth() / 2, mBitmap.getHeight() / 2);
                invalidate();
                // The runnable reschedules itself, so the spinner keeps turning while the view's
                // message queue runs it.
                postDelayed(mUpdateProgress, 20);
            }
        };

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Drawing at the matrix places the rotated bitmap at the view origin, using the view's
            // measured size, which equals the bitmap size.
            canvas.drawBitmap(mBitmap, mMatrix, null);
        }
    }
}
