/*
 * Shows the HIPAA agreement in a WebView and asks the user to answer it with a yes/no radio group
 * before onboarding continues. When the view is created, the fragment builds the UI, observes the
 * agreements view model's HIPAA events and calls acceptHipaa(). A HipaaInfoReceivedEvent restores
 * any earlier answer, then fetches the agreement HTML on the IO dispatcher and loads it as a file
 * URL. The WebView listener callbacks set pageLoadSuccess. The accept button is enabled only while
 * that flag is true and a radio button is checked. Accepting records analytics and consent and
 * then submits the answer; later view model events drive navigation.
 */
package com.renlalio.trident.app.ui.agreements.view

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.binding.HipaaAcceptanceBinding
import com.renlalio.trident.app.agreements.HipaaConsent
import com.renlalio.trident.app.agreements.viewmodel.AgreementsViewModel
import com.renlalio.trident.app.libreaccount.login.LibreUpdateConsentViewModel
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.navigateWithDirections
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HIPAAAcceptanceFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener, AbbottWebView.WebViewListener {
    private val TAG = HIPAAAcceptanceFragment::class.java.name

    private lateinit var binding: HipaaAcceptanceBinding
    /**
     * Scoped to the agreements navigation graph, so this state is shared with other fragments in
     * that graph and outlives this fragment's view.
     */
    private val agreementsViewModel: AgreementsViewModel by navGraphViewModels(R.id.agreements_graph)
    /**
     * Scoped to the wider nav_graph rather than the agreements graph.
     */
    private val updateConsentViewModel: LibreUpdateConsentViewModel by navGraphViewModels(R.id.nav_graph)
    /**
     * Set true only by onPageFinished, and set false on a page error, an SSL error or a failed
     * fetch. Together with the radio selection it gates the accept button.
     */
    private var pageLoadSuccess = false

    /**
     * Two events route into the agreements graph by fragment name. The info event repopulates the
     * screen and loads the document. ClearedEvent moves forward to the phone warnings screen.
     */
    private fun handleAgreementEvent(event: AgreementsViewModel.HipaaEvent) {
        when (event) {
            AgreementsViewModel.HipaaEvent.AgreementsEvent -> {
                NavigationUtil.navigateToAgreementsGraph(navController, "privacyNoticeAcceptanceFragment")
            }

            AgreementsViewModel.HipaaEvent.ResearchNoticeEvent -> {
                NavigationUtil.navigateToAgreementsGraph(navController, "researchAcceptanceFragment")
            }

            is AgreementsViewModel.HipaaEvent.HipaaInfoReceivedEvent -> {
                // The selection is restored before the load starts, so the button stays disabled
                // until onPageFinished sets the flag.
                restoreRadioSelection(event.hipaaInfo)
                getHipaaAgreement(getString(R.string.appLocale), binding.webview)
            }

            AgreementsViewModel.HipaaEvent.ClearedEvent -> {
                navController.navigateWithDirections(HipaaAcceptanceFragmentDirections.toPhoneWarningsAcceptanceFragment())
            }
        }
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
                titleResId = R.string.hipaa,
                navigationIconResId = R.drawable.ic_arrow_start_black,
                listener = this
        )
        binding.loadingProgressBar.setVisibility(View.INVISIBLE)

        binding.webview.settings.useWideViewPort = true
        // The value is a percentage, so 250 renders text at two and a half times its normal size.
        binding.webview.settings.textZoom = 250

        setupWebView()

        // Stays off until updateAcceptButton sees both a loaded page and a checked answer.
        binding.btnAccept.isEnabled = false

        binding.btnAccept.setOnClickListener {
            submitHipaaAnswer()
        }

        binding.radioGroupHipaa.setOnCheckedChangeListener { _, _ ->
            updateAcceptButton()
        }
    }

    /**
     * Only a stored true answer is restored; false or null leaves the group unchanged, so an
     * earlier decline is not pre-selected.
     */
    private fun restoreRadioSelection(hipaaConsent: HipaaConsent) {
        if (hipaaConsent.hipaaAccepted == true) {
            binding.radioGroupHipaa.check(R.id.radioButtonHipaaYes)
        }

        updateAcceptButton()
    }

    /**
     * Both branches log the same analytics event, with user_type set to "returning" or "new".
     * Returning users (hasAccount) get their account status set and an update-consent request for
     * "hipaa"; new users only get setHipaaConsent.
     */
    private fun recordConsent(accepted: Boolean) {
        if (agreementsViewModel.hasAccount) {
            val extras = Bundle()
            extras.putString("user_type", "returning")
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.ConsentOnboarding.key, extras)
            agreementsViewModel.setAccountUserHipaaStatus(accepted)

            updateConsentViewModel.updateConsentRequest("hipaa")
        } else {
            val extras = Bundle()
            extras.putString("user_type", "new")
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.ConsentOnboarding.key, extras)
            agreementsViewModel.setHipaaConsent(accepted)
        }
    }

    /**
     * Any checked state other than the Yes button counts as a decline. The button can only be
     * pressed once some choice exists.
     */
    private fun submitHipaaAnswer() {
        val accepted: Boolean

        if (binding.radioGroupHipaa.checkedRadioButtonId == R.id.radioButtonHipaaYes) {
            accepted = true
            recordConsent(accepted)
        } else {
            accepted = false
            recordConsent(accepted)
        }
        // Runs after recordConsent for either answer, so the consent is recorded before the answer
        // is submitted.
        agreementsViewModel.submitHipaaInfo(HipaaConsent(accepted))
    }

    /**
     * Kept as a field so one observer instance is registered for the view's lifecycle.
     */
    private val hipaAcceptanceObserver = Observer<AgreementsViewModel.HipaaEvent> { event: AgreementsViewModel.HipaaEvent -> handleAgreementEvent(event) }

    private fun updateAcceptButton() {
        // RadioGroup reports -1 when no button is checked.
        val hasResearchConsentAnswer = binding.radioGroupHipaa.checkedRadioButtonId != -1
        val buttonEnabled = pageLoadSuccess && hasResearchConsentAnswer
        binding.btnAccept.isEnabled = buttonEnabled
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = HipaaAcceptanceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // The observer is registered before acceptHipaa() is called. It uses viewLifecycleOwner,
        // so delivery stops when the view is destroyed.
        agreementsViewModel.hipaaAcceptanceEvents.observe(viewLifecycleOwner, hipaAcceptanceObserver)
        agreementsViewModel.acceptHipaa()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with the fragment as lifecycle owner, so while it is active the system back
        // press calls onHipaaContinue() instead of the default back handling. The toolbar icon
        // takes the same path.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    private fun processBackPressed() {
        agreementsViewModel.onHipaaContinue()
    }

    private fun setupWebView() {
        binding.webview.setListener(this, this)
        binding.webview.setGeolocationEnabled(false)
        binding.webview.setMixedContentAllowed(true)

        binding.webview.setCookiesEnabled(true)
        binding.webview.setThirdPartyCookiesEnabled(true)

        binding.webview.settings.javaScriptEnabled = false
        binding.webview.settings.allowFileAccess = true
        binding.webview.settings.allowFileAccessFromFileURLs = true
        binding.webview.settings.allowContentAccess = true
        binding.webview.settings.allowUniversalAccessFromFileURLs = true
        binding.webview.settings.builtInZoomControls = true
        binding.webview.settings.displayZoomControls = false

        // Start fully zoomed out.
        binding.webview.setInitialScale(1)

        val abbottWebView = binding.webview
        // The back key steps back through the WebView history when it can, once per press, on the
        // key up.
        abbottWebView.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && abbottWebView.canGoBack()) {
                // A null event is treated like a key up, so it also steps back.
                if (event == null || event.action == KeyEvent.ACTION_UP) {
                    abbottWebView.goBack()
                }
                true
            } else {
                false
            }
        }
    }

    /**
     * The fetch runs on Dispatchers.IO inside lifecycleScope, and any exception is logged and
     * turned into a null path. The progress bar is shown before the fetch and hidden after it,
     * whatever the outcome.
     */
    private fun getHipaaAgreement(locale: String, webView: WebView) {

        lifecycleScope.launch {
            binding.loadingProgressBar.show()

            val htmlPath = withContext(Dispatchers.IO) {
                try {
                    serviceDirectory.labelingService.getLatestAgreementAndCacheIt(locale, "hipaa").htmlPath
                } catch (e: Exception) {
                    Logger.error(TAG, "Failed to retrieve latest agreement", e)
                    null
                }
            }

            binding.loadingProgressBar.hide()

            htmlPath?.let {
                val url = "file:///" + it
                webView.loadUrl(url)
            } ?: run {
                // Nothing is loaded when the fetch fails, so no listener callback will reset the
                // flag; it is cleared here and the button refreshed.
                pageLoadSuccess = false
                updateAcceptButton()
            }
        }
    }

    //region AbbottWebView.WebViewListener

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        binding.loadingProgressBar.show()
    }

    /**
     * Fires for every finished load, including back navigation inside the WebView, and re-enables
     * the button if an answer is already checked.
     */
    override fun onPageFinished(webView: WebView, url: String?) {
        binding.loadingProgressBar.hide()
        pageLoadSuccess = true
        updateAcceptButton()
    }

    /**
     * Any resource error the custom view reports marks the page as failed and disables the accept
     * button.
     */
    override fun onPageError(request: WebResourceRequest, error: WebResourceError) {
        val errmsg = "isRedirect: ${request.isRedirect} onPageError: ${error.description}"
        binding.loadingProgressBar.hide()
        pageLoadSuccess = false
        updateAcceptButton()
    }

    override fun onDownloadRequested(url: String?, suggestedFilename: String?, mimeType: String?, contentLength: Long, contentDisposition: String?, userAgent: String?) {
    }

    override fun onExternalPageRequest(webResourceRequest: WebResourceRequest): Boolean {
        return false
    }

    /**
     * An SSL error is treated the same way as a page error: it hides the progress bar and clears
     * the load flag.
     */
    override fun onSSLError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        val errmsg = "onSSLError: " + error?.primaryError
        binding.loadingProgressBar.hide()
        pageLoadSuccess = false
        updateAcceptButton()
    }
    //endregion

    override fun onNavigationClick() {
        // The toolbar's navigation icon shares the back-press path.
        processBackPressed()
    }
}
