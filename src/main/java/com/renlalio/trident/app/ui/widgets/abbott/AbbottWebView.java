/*
 * Extends WebView so that one screen can follow its page through a single WebViewListener. Each
 * constructor runs init, which installs the view's own WebViewClient, WebChromeClient and download
 * listener. These forward to the listener and fragment given to setListener, and fall back or do
 * nothing while none is set. The host fragment must forward onActivityResult so that a started
 * file chooser can answer the page, and must call release when done. The four switch setters store
 * their flag and push it to WebSettings or CookieManager.
 */
package com.renlalio.trident.app.ui.widgets.abbott;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * WebView that reports page loading, errors, downloads and links to a WebViewListener, holds the
 * cookie, mixed-content and geolocation switches, and lets its fragment pick files for uploads.
 * Written in Java so that callers may use setX(..) and both property forms (isX and x) of each
 * switch.
 */
public class AbbottWebView extends WebView {

    /**
     * What a screen showing this view is told about its page.
     */
    public interface WebViewListener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(WebView webView, String url);

        void onPageError(WebResourceRequest request, WebResourceError error);

        /**
         * This view calls it with a null suggestedFilename.
         */
        void onDownloadRequested(String url, String suggestedFilename, String mimeType,
                                 long contentLength, String contentDisposition, String userAgent);

        /**
         * Returns true when the screen handles the link itself, so the view does not load it.
         */
        boolean onExternalPageRequest(WebResourceRequest request);

        void onSSLError(WebView view, SslErrorHandler handler, SslError error);
    }

    /**
     * Marks the chooser launched by this view, so onActivityResult ignores other results that
     * reach the fragment.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 51426;

    private Fragment fragment;
    private WebViewListener listener;
    /**
     * Upload callback of the open file chooser. It is answered with a result or null and then
     * cleared.
     */
    private ValueCallback<Uri[]> fileCallback;
    private boolean mGeolocationEnabled;
    private boolean mMixedContentAllowed;
    /**
     * The getters report these stored flags, not values read back from WebSettings or
     * CookieManager. Cookies report true until set otherwise.
     */
    private boolean mCookiesEnabled = true;
    private boolean mThirdPartyCookiesEnabled;

    public AbbottWebView(Context context) {
        super(context);
        init();
    }

    public AbbottWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbbottWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor. Replacing these clients later would cut off every listener
     * report.
     */
    private void init() {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (listener != null) listener.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) listener.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (listener != null) listener.onPageError(request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The listener receives the handler and decides whether the load goes on. With no
                // listener, the base WebViewClient handling applies.
                if (listener != null) {
                    listener.onSSLError(view, handler, error);
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // False lets the WebView load the link itself, which is also what happens when
                // there is no listener.
                return listener != null && listener.onExternalPageRequest(request);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Answers from the current switch. Retain is false, so the WebView does not
                // remember the answer and later prompts read the switch again.
                callback.invoke(origin, mGeolocationEnabled, false);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Without a fragment no chooser can be started, and false tells the WebView that
                // this view did not take the callback.
                if (fragment == null) return false;
                // An earlier unanswered request is settled with null before it is replaced.
                if (fileCallback != null) fileCallback.onReceiveValue(null);
                fileCallback = filePathCallback;
                // The result reaches the fragment, which must pass it to onActivityResult here.
                fragment.startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE_FILE_CHOOSER);
                return true;
            }
        });
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (listener != null) {
                listener.onDownloadRequested(url, null, mimeType, contentLength, contentDisposition, userAgent);
            }
        });
    }

    /**
     * Events that arrive before this call go unreported, because every callback checks for a
     * listener first.
     */
    public void setListener(Fragment fragment, WebViewListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public boolean isGeolocationEnabled() {
        return mGeolocationEnabled;
    }

    public boolean getGeolocationEnabled() {
        return mGeolocationEnabled;
    }

    public void setGeolocationEnabled(boolean enabled) {
        mGeolocationEnabled = enabled;
        getSettings().setGeolocationEnabled(enabled);
    }

    public boolean isMixedContentAllowed() {
        return mMixedContentAllowed;
    }

    public boolean getMixedContentAllowed() {
        return mMixedContentAllowed;
    }

    public void setMixedContentAllowed(boolean allowed) {
        mMixedContentAllowed = allowed;
        getSettings().setMixedContentMode(allowed
                ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    public boolean isCookiesEnabled() {
        return mCookiesEnabled;
    }

    public boolean getCookiesEnabled() {
        return mCookiesEnabled;
    }

    public void setCookiesEnabled(boolean enabled) {
        mCookiesEnabled = enabled;
        // CookieManager is shared by the whole app, so this applies to every WebView in the
        // process.
        CookieManager.getInstance().setAcceptCookie(enabled);
    }

    public boolean isThirdPartyCookiesEnabled() {
        return mThirdPartyCookiesEnabled;
    }

    public boolean getThirdPartyCookiesEnabled() {
        return mThirdPartyCookiesEnabled;
    }

    public void setThirdPartyCookiesEnabled(boolean enabled) {
        mThirdPartyCookiesEnabled = enabled;
        // Unlike the cookie switch, this one applies to this view only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled);
    }

    /**
     * Steps back in the page history; returns false when there is nothing to go back to.
     */
    public boolean handleBackPressed() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * Same as handleBackPressed, under a second name.
     */
    public boolean tryGoBack() {
        return handleBackPressed();
    }

    /**
     * Hands the result of the file chooser started by this view back to the page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || fileCallback == null) return;
        // parseResult gives null when the chooser was cancelled, which the page sees as no files
        // chosen.
        fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        fileCallback = null;
    }

    /**
     * Drops the screen's listener and fragment and frees the view.
     */
    public void release() {
        // Order matters: stop loading, drop the screen's references, settle any pending upload,
        // then destroy. The view must not be used afterwards.
        stopLoading();
        listener = null;
        fragment = null;
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
        destroy();
    }
}
