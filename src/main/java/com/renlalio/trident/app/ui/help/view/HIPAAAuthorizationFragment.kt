/*
 * Shows the HIPAA authorization agreement as a local HTML file in a web view. When the view is
 * created it sets up the toolbar and web view, then looks up the agreement path on an IO thread:
 * first from the agreements manager, and only if that gives null, by fetching and caching the
 * latest agreement. A path that is found is loaded as a file URL. The web view callbacks then show
 * and hide the spinner and set pageLoadSuccess. The system back button and the toolbar arrow share
 * one handler, which steps back through web history before leaving the screen.
 */
package com.renlalio.trident.app.ui.help.view

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import com.renlalio.trident.app.agreements.AgreementsManager
import com.renlalio.trident.app.binding.HipaaAuthorizationBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView
import com.renlalio.trident.app.util.popBackStack
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HIPAAAuthorizationFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener, AbbottWebView.WebViewListener {
    private lateinit var binding: HipaaAuthorizationBinding

    private val TAG = HIPAAAuthorizationFragment::class.java.name

    //to keep track of the status if we have successfully loaded the agreement html or not
    private var pageLoadSuccess = false

    /**
     * Asks the labeling service for the latest "hipaa" agreement for the locale and returns its
     * htmlPath. Any exception is logged and becomes null, so the caller sees a failure the same
     * way as having no agreement.
     */
    private suspend fun getAgreementFromNetwork(locale: String): String? {
        return try {
            val agreement = serviceDirectory.labelingService.getLatestAgreementAndCacheIt(locale, "hipaa")
            agreement.htmlPath
        } catch (ex: Exception) {
            Logger.error(TAG,"Failed to retrieve latest agreement", ex)
            null
        }
    }

    private fun getAgreementService(): AgreementsManager {
        return Bootstrapper.agreementsManager
    }

    private fun dispatchWebBackPressed() {
        // the web view handles the back press itself while it has history
        val wentBack = binding.webview.handleBackPressed()
        // A false result means the web view did not go back, so the fragment itself is popped off
        // the navigation stack.
        if (!wentBack) {
            navController.popBackStack()
        }
    }

    private fun getHipaaAgreement(locale: String) {
        // The coroutine runs in the fragment's lifecycleScope, so it is cancelled when the
        // fragment is destroyed. The binding calls before and after the IO block run on the main
        // thread.
        lifecycleScope.launch {
            binding.loadingProgressBar.show()
            val agreementPath = withContext(Dispatchers.IO) {
                // This is an Elvis chain: a stored path is used as is, and the network is tried
                // only when getHipaaAgreementPath returns null.
                getAgreementService().getHipaaAgreementPath() ?: getAgreementFromNetwork(locale)
            }
            binding.loadingProgressBar.hide()
            if(agreementPath != null) {
                // The page is loaded as a file URL, which needs the allowFileAccess setting from
                // setupWebView.
                binding.webview.loadUrl("file:///$agreementPath")
            } else {
                //mark page load unsuccessful
                pageLoadSuccess = false
            }
        }
    }

    private fun setupWebView() {
        // Hide spinner until page is loaded
        binding.loadingProgressBar.visibility = View.INVISIBLE
        // The spinner stays invisible until onPageStarted shows it.
        val webView = binding.webview
        webView.settings.defaultFontSize = 10
        webView.setListener(this, this)
        webView.isGeolocationEnabled = false
        webView.isMixedContentAllowed = true
        webView.isCookiesEnabled = true
        webView.isThirdPartyCookiesEnabled = true
        // File URLs may load, but the file-URL flags set to false below keep such pages from
        // reading other files or other origins.
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowContentAccess = true
        webView.settings.allowUniversalAccessFromFileURLs = false
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val dispatcher = requireActivity().onBackPressedDispatcher
        // Passing the fragment as lifecycle owner ties the callback to its lifecycle, so it is
        // removed when the fragment is destroyed.
        dispatcher.addCallback(this) {
            dispatchWebBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HipaaAuthorizationBinding.inflate(inflater, container, false)
        return binding.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this,
            R.string.hipaa,
            R.drawable.ic_arrow_back)

        setupWebView()

        // The locale comes from the appLocale string resource, so it follows the resources the app
        // uses.
        val locale = getString(R.string.appLocale)
        getHipaaAgreement(locale)
    }

    override fun onNavigationClick() {
        dispatchWebBackPressed()
    }

    override fun onPageError(request: WebResourceRequest, error: WebResourceError) {
        val msg = "isRedirect: " + request.isRedirect + " onPageError: " + error.description
        binding.loadingProgressBar.hide()
        // A page error and an SSL error both hide the spinner and clear pageLoadSuccess. The
        // message built from them is not used.
        pageLoadSuccess = false
    }

    override fun onPageFinished(webView: WebView, url: String?) {
        binding.loadingProgressBar.hide()
        // pageLoadSuccess is set only here, when the page finishes loading.
        pageLoadSuccess = true
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        binding.loadingProgressBar.show()
    }

    override fun onSSLError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        val msg = "onSSLError: " + error?.primaryError
        binding.loadingProgressBar.hide()
        pageLoadSuccess = false
    }

    // webView callback to let the app know when a new url load request has been initiated,
    // to allow app to handle external URL loads
    override fun onExternalPageRequest(webResourceRequest: WebResourceRequest): Boolean {
        // This returns false for every request and does nothing else here.
        return false
    }

    /**
     * Download requests get no handling, because the body is empty.
     */
    override fun onDownloadRequested(
        url: String?,
        suggestedFilename: String?,
        mimeType: String?,
        contentLength: Long,
        contentDisposition: String?,
        userAgent: String?
    ) {
    }

}
