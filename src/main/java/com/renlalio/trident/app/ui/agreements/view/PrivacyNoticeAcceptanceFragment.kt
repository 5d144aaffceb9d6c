/*
 * Shows the privacy notice in a web view and turns the view model's privacy notice events into
 * navigation. When the view is created, it sets up the UI, starts observing privacyNoticeEvents
 * and then asks the view model to update the privacy notice state. The document path comes from
 * the view model's researchAgreementInfo when it has one; otherwise the labeling service fetches
 * it on an IO thread. Accept is enabled only after a path is found, and it is disabled again on a
 * page error. Accept, Decline, system back and the toolbar arrow all report to the view model,
 * which answers with the event that picks the next screen.
 */
package com.renlalio.trident.app.ui.agreements.view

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
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.agreements.viewmodel.AgreementsViewModel
import com.renlalio.trident.app.binding.AgreementAcceptanceBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.ui.startup.viewmodel.StartupViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.navigateWithDirections
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the privacy notice with Accept and Decline, in the way of the terms of use screen. The
 * view model decides every next step and this screen follows its events.
 */
class PrivacyNoticeAcceptanceFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener,
    AbbottWebView.WebViewListener {

    /**
     * Tag passed to Logger.error when fetching the latest notice throws.
     */
    private val TAG = PrivacyNoticeAcceptanceFragment::class.java.name

    /**
     * Scoped to agreements_graph, so this instance is shared with the other screens of that graph
     * and lives as long as the graph stays on the back stack.
     */
    private val agreementsViewModel: AgreementsViewModel by navGraphViewModels(R.id.agreements_graph)

    /**
     * Scoped to nav_graph; it is read only for getStartFragmentTag when a SensorResultsEvent
     * arrives.
     */
    private val startupViewModel: StartupViewModel by navGraphViewModels(R.id.nav_graph)

    private lateinit var binding: AgreementAcceptanceBinding

    /**
     * Kept as a field so one observer instance is registered; every event goes to
     * onPrivacyNoticeEvent.
     */
    private val privacyNoticeObserver = Observer<AgreementsViewModel.PrivacyNoticeEvent> { onPrivacyNoticeEvent(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle: system back is handed to onPrivacyNoticeContinue, the
        // same as the toolbar arrow, instead of popping the back stack.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            agreementsViewModel.onPrivacyNoticeContinue()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AgreementAcceptanceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // Registered with the view lifecycle owner, so events stop reaching this screen once its
        // view is destroyed; the state update below runs with the observer already in place.
        agreementsViewModel.privacyNoticeEvents.observe(viewLifecycleOwner, privacyNoticeObserver)
        agreementsViewModel.updatePrivacyNoticeState()
    }

    private fun initializeUi() {
        showToolbarTitle()
        // The bottom acceptance box stays hidden and Accept stays disabled until getPrivacyNotice
        // finds a document.
        binding.loadingProgressBar.visibility = View.INVISIBLE
        binding.bottomAcceptanceBoxContainer.visibility = View.GONE
        binding.btnAccept.isEnabled = false
        // Both buttons only report to the view model; whatever follows arrives back as a
        // PrivacyNoticeEvent.
        binding.btnAccept.setOnClickListener { agreementsViewModel.acceptPrivacyNotice() }
        binding.btnDecline.setOnClickListener { agreementsViewModel.declinePrivacyNotice() }

        val webView: AbbottWebView = binding.webview
        webFontSize(webView.settings)
        webView.setListener(this, this)
        webView.settings.javaScriptEnabled = false
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowUniversalAccessFromFileURLs = true
        // The locale string from resources picks the language of the notice that is fetched.
        getPrivacyNotice(getString(R.string.appLocale), webView)
    }

    private fun showToolbarTitle() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this,
            R.string.privacyNoticeTitle,
            R.drawable.ic_arrow_start_black,
        )
    }

    /**
     * The notice the agreements check already fetched is shown when there is one; otherwise the
     * latest is fetched. Accept stays disabled when no document is at hand.
     */
    private fun getPrivacyNotice(language: String, webView: WebView) {
        lifecycleScope.launch {
            // The elvis branch runs only when researchAgreementInfo or its htmlPath is null; in
            // that case the latest notice is downloaded.
            val localPath = agreementsViewModel.researchAgreementInfo?.htmlPath ?: run {
                binding.loadingProgressBar.show()
                // Runs on IO; any exception is logged and turned into null, so a failed download
                // leaves Accept disabled instead of ending the coroutine with an error.
                withContext(Dispatchers.IO) {
                    try {
                        serviceDirectory.labelingService.getLatestAgreementAndCacheIt(language, "privacy_notice").htmlPath
                    } catch (e: Exception) {
                        Logger.error(TAG, "Failed to retrieve latest agreement", e)
                        null
                    }
                }.also {
                    // Hidden whether the fetch returned a path or null.
                    binding.loadingProgressBar.hide()
                }
            }
            localPath?.let { path ->
                binding.btnAccept.isEnabled = true
                webView.loadUrl("file:///$path")
            } ?: run {
                binding.btnAccept.isEnabled = false
            }
        }
    }

    /**
     * Each event maps to one destination; the cancel and clear events cause no navigation.
     */
    private fun onPrivacyNoticeEvent(event: AgreementsViewModel.PrivacyNoticeEvent) {
        when (event) {
            AgreementsViewModel.PrivacyNoticeEvent.ResearchNoticeRequiredEvent ->
                navController.navigateWithDirections(PrivacyNoticeAcceptanceFragmentDirections.toResearchAcceptanceFragment())
            AgreementsViewModel.PrivacyNoticeEvent.HipaaRequiredEvent ->
                navController.navigateWithDirections(PrivacyNoticeAcceptanceFragmentDirections.toHIPAAAcceptanceFragment())
            AgreementsViewModel.PrivacyNoticeEvent.PhoneWarningsEvent,
            AgreementsViewModel.PrivacyNoticeEvent.PhoneWarningsRequiredEvent ->
                navController.navigateWithDirections(PrivacyNoticeAcceptanceFragmentDirections.toPhoneWarningsAcceptanceFragment())
            // Terms of use and account creation go through the agreements graph entry point, with
            // a tag that selects the screen.
            AgreementsViewModel.PrivacyNoticeEvent.TermsOfUseRequiredEvent ->
                NavigationUtil.navigateToAgreementsGraph(navController, AgreementsEntryPointFragment.TERMS_OF_USE_ACCEPTANCE_FRAGMENT)
            AgreementsViewModel.PrivacyNoticeEvent.CreateAccountRequiredEvent ->
                NavigationUtil.navigateToAgreementsGraph(navController, AgreementsEntryPointFragment.CREATE_AN_ACCOUNT_FRAGMENT)
            AgreementsViewModel.PrivacyNoticeEvent.SignInEvent ->
                NavigationUtil.navigateToLibreViewAccountGraph(navController, "LOGIN_FRAGMENT")
            AgreementsViewModel.PrivacyNoticeEvent.TutorialRequiredEvent ->
                NavigationUtil.navigateToUnitOfMeasurement(navController)
            AgreementsViewModel.PrivacyNoticeEvent.SensorResultsRequiredEvent ->
                NavigationUtil.navigateToSensorActivationGraph(navController, "newSensorApplyFragment")
            // The pop-up options that remove the whole agreements graph apply only to the sensor
            // activation branch; the HOME_FRAGMENT tag goes through navigateToHomeFragment without
            // them.
            AgreementsViewModel.PrivacyNoticeEvent.SensorResultsEvent -> {
                val options = NavOptions.Builder()
                    .setPopUpTo(R.id.agreements_graph, true)
                    .build()
                startupViewModel.getStartFragmentTag().let { destination ->
                    if (destination == "HOME_FRAGMENT") {
                        NavigationUtil.navigateToHomeFragment(navController)
                    } else {
                        // The start tag is passed on as sensorActivationDestination for the sensor
                        // activation screens to read.
                        val bundle = Bundle()
                        bundle.putString("sensorActivationDestination", destination)
                        NavigationUtil.navigateToSensorActivationWithOptions(navController, bundle, options)
                    }
                }
            }
            AgreementsViewModel.PrivacyNoticeEvent.CreateAccountNavigateEvent,
            AgreementsViewModel.PrivacyNoticeEvent.LandingScreenEvent ->
                NavigationUtil.navigateToNavGraph(navController)
            // Only the toolbar title is shown again.
            AgreementsViewModel.PrivacyNoticeEvent.CancelledEvent,
            AgreementsViewModel.PrivacyNoticeEvent.ClearedEvent -> showToolbarTitle()
        }
    }

    /**
     * Same action as system back.
     */
    override fun onNavigationClick() {
        agreementsViewModel.onPrivacyNoticeContinue()
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        binding.loadingProgressBar.show()
    }

    /**
     * The page callbacks pair up: onPageStarted shows the progress bar and this hides it.
     */
    override fun onPageFinished(webView: WebView, url: String?) {
        binding.loadingProgressBar.hide()
    }

    /**
     * A load error also disables Accept, so a notice that did not render cannot be accepted.
     */
    override fun onPageError(request: WebResourceRequest, error: WebResourceError) {
        binding.loadingProgressBar.hide()
        binding.btnAccept.isEnabled = false
    }

    /**
     * Download requests are ignored.
     */
    override fun onDownloadRequested(
        url: String?,
        suggestedFilename: String?,
        mimeType: String?,
        contentLength: Long,
        contentDisposition: String?,
        userAgent: String?,
    ) = Unit

    override fun onExternalPageRequest(webResourceRequest: WebResourceRequest): Boolean = false

    /**
     * Only the progress bar is hidden here.
     */
    override fun onSSLError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        binding.loadingProgressBar.hide()
    }
}
