/*
 * Base screen that hosts an embedded web view: it inflates the binding, forwards lifecycle events
 * and activity results to the web view, and shows or hides the loading bar from page callbacks.
 * Subclasses supply setupToolbar, which runs in onViewCreated before the web view is configured. A
 * back press first goes to the web view's own history and only then pops the navigation stack. The
 * binding must exist before any callback touches it, so it is created in onCreateView and released
 * in onDestroy.
 */
package com.renlalio.trident.app.frameworks.ui.fragments

import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.addCallback
import com.renlalio.trident.app.binding.WebViewBinding
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView

abstract class WebViewFragment : AbbottBaseFragment(),
    AppToolbar.NavigationClickListener,
    AbbottWebView.WebViewListener {

    /**
     * Replaced on each onCreateView, and subclasses may also reassign it.
     */
    lateinit var binding: WebViewBinding
        protected set

    protected abstract fun setupToolbar()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        binding.abbottWebView.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with the fragment as lifecycle owner, so the callback only intercepts back
        // presses while the fragment is started.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            dispatchWebBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When the view is recreated for the same fragment instance, the previous web view is
        // released before its binding is replaced.
        if (::binding.isInitialized) binding.abbottWebView.release()
        binding = WebViewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        binding.abbottWebView.release()
        super.onDestroy()
    }

    override fun onNavigationClick() {
        // Goes straight to the base class's back handling, so unlike the system back press it does
        // not walk the web view's history.
        super.onBackPressed()
    }

    override fun onPageError(request: WebResourceRequest, error: WebResourceError) {
        binding.loadingProgressBar.hide()
        "isRedirect: ${request.isRedirect} onPageError: ${error.description}"
    }

    override fun onPageFinished(webView: WebView, url: String?) {
        binding.loadingProgressBar.hide()
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        binding.loadingProgressBar.show()
    }

    override fun onPause() {
        super.onPause()
        binding.abbottWebView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.abbottWebView.onResume()
    }

    override fun onSSLError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        "onSSLError: ${error?.primaryError}"
        binding.loadingProgressBar.hide()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupView()
    }

    override fun onActionClick() = Unit

    override fun onDownloadRequested(
        url: String?,
        suggestedFilename: String?,
        mimeType: String?,
        contentLength: Long,
        contentDisposition: String?,
        userAgent: String?
    ) = Unit

    override fun onExternalPageRequest(webResourceRequest: WebResourceRequest): Boolean {
        return false
    }

    /**
     * The bar only covers the synchronous call, so work that block starts asynchronously may still
     * run after the bar is hidden.
     */
    protected fun <T> showLoadingWhile(block: () -> T): T {
        binding.loadingProgressBar.show()
        val result = block()
        binding.loadingProgressBar.hide()
        return result
    }

    private fun dispatchWebBackPressed() {
        // A false result from handleBackPressed means the page had nothing to go back to, so the
        // fragment leaves the screen instead.
        if (!binding.abbottWebView.handleBackPressed()) navController.popBackStack()
    }

    fun hideProgressBar() {
        binding.loadingProgressBar.hide()
    }

    private fun setupView() {
        // INVISIBLE keeps the bar's layout space, so showing it later does not shift the web view.
        binding.loadingProgressBar.setVisibility(View.INVISIBLE)
        with(binding.abbottWebView) {
            val webSettings: WebSettings = this.getSettings()
            webFontSize(webSettings)
            // The fragment passes itself as both arguments.
            this.setListener(this@WebViewFragment, this@WebViewFragment)
            isGeolocationEnabled = false
            isMixedContentAllowed = false
            isCookiesEnabled = true
            isThirdPartyCookiesEnabled = true
            settings.apply {
                // Enable access to the file system.
                allowFileAccess = true
                allowFileAccessFromFileURLs = false
                allowContentAccess = true
                allowUniversalAccessFromFileURLs = false
                // Pinch zoom works, but the on-screen zoom buttons stay hidden.
                builtInZoomControls = true
                displayZoomControls = false
            }
        }
    }
}
