/*
 * Shows the phone-warnings agreement as a local HTML page in a web view, lets the user accept it,
 * and then routes to whichever onboarding screen comes next. The page path comes from the cached
 * primary agreement info or, failing that, from the labeling service on an IO thread. The Next
 * button is enabled only once a path is found, and it is disabled again on any page or SSL error.
 * Next, the toolbar arrow and back presses call into the AgreementsViewModel shared across the
 * agreements graph. That view model answers through phoneWarningsEvents, which this fragment turns
 * into navigation.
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
import com.renlalio.trident.app.binding.PhoneWarningsBinding
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.ui.startup.viewmodel.StartupViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.navigateByAction
import com.renlalio.trident.app.util.popBackStackTo
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhoneWarningsAcceptanceFragment : AbbottBaseFragment(),
    AbbottWebView.WebViewListener, AppToolbar.NavigationClickListener {

    private lateinit var binding: PhoneWarningsBinding
    /**
     * Fully qualified class name, used as the log tag when fetching the agreement fails.
     */
    private val TAG = PhoneWarningsAcceptanceFragment::class.java.name
    /**
     * Scoped to the agreements graph, so every fragment in that graph sees the same instance and
     * its pending or accepted state; startupViewModel is scoped to the whole nav graph instead.
     */
    private val agreementsViewModel by navGraphViewModels<AgreementsViewModel>(R.id.agreements_graph)
    private val startupViewModel by navGraphViewModels<StartupViewModel>(R.id.nav_graph)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is enabled from the start and tied to this fragment's lifecycle, so it
        // consumes every back press while the fragment is at least created. Back only has an
        // effect when processBackPressed decides to act.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PhoneWarningsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()

        // Observing with viewLifecycleOwner detaches the observer when the view is destroyed, so a
        // recreated view registers the same observer instance again without stacking duplicates.
        agreementsViewModel.phoneWarningsEvents.observe(
            viewLifecycleOwner, phoneWarningsObserver
        )
    }

    /**
     * Created as a property initializer, so it exists before onViewCreated first uses it.
     */
    private val phoneWarningsObserver = Observer<AgreementsViewModel.PhoneWarningsEvent> { event ->
        handlePhoneWarningsEvent(event)
    }

    override fun onDownloadRequested(
        url: String?,
        suggestedFilename: String?,
        mimeType: String?,
        contentLength: Long,
        contentDisposition: String?,
        userAgent: String?
    ) {
        // Nothing to do here
    }

    override fun onExternalPageRequest(webResourceRequest: WebResourceRequest): Boolean {
        // Nothing to do here
        return false
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    /**
     * Paired with the hide calls in onPageFinished, onPageError and onSSLError so the spinner
     * covers each load.
     */
    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        binding.loadingProgressBar.show()
    }

    override fun onPageError(request: WebResourceRequest, error: WebResourceError) {
        val isRedirect = request.isRedirect
        val description = error.description.toString()
        val message = StringBuilder()
            .append("isRedirect: ")
            .append(isRedirect)
            .append(" onPageError: ")
            .append(description)
            .toString()

        binding.loadingProgressBar.hide()
        // Without a readable page the user cannot accept, because Next leads to
        // acceptPhoneWarnings.
        binding.btnPhoneWarningsNext.isEnabled = false
    }

    override fun onSSLError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        val message = "onSSLError: " + error?.primaryError
        // Handled the same way as a page error: stop the spinner and block acceptance.
        binding.loadingProgressBar.hide()
        binding.btnPhoneWarningsNext.isEnabled = false
    }

    override fun onPageFinished(webView: WebView, url: String?) {
        binding.loadingProgressBar.hide()
        // The OS-update notice appears only after the page has loaded and only while the warnings
        // are still unaccepted, so returning after acceptance does not show it again.
        if (agreementsViewModel.isPhoneWarningsPending()) {
            showOsUpdateDialog()
        }
    }

    private fun getPhoneWarningsContent(language: String) {
        lifecycleScope.launch {
            val phoneWarnings = agreementsViewModel.primaryAgreementInfo
            // The elvis branch runs when either primaryAgreementInfo or its htmlPath is null. The
            // spinner is shown only for the network fetch, which requests the "phone_warnings"
            // agreement in the given language. Any exception is logged and turned into null, so a
            // failed fetch and a missing path both end in the disabled branch below.
            val agreementPath = phoneWarnings?.htmlPath ?: run {
                binding.loadingProgressBar.show()
                val response = withContext(Dispatchers.IO) {
                    try {
                        serviceDirectory.labelingService.getLatestAgreementAndCacheIt(
                            language,
                            "phone_warnings"
                        ).htmlPath
                    } catch (ex: Exception) {
                        Logger.error(TAG, "Failed to retrieve latest agreement", ex)
                        null
                    }
                }
                binding.loadingProgressBar.hide()
                response
            }

            if (agreementPath != null) {
                binding.btnPhoneWarningsNext.isEnabled = true
                binding.webviewBody.loadUrl("file:///$agreementPath")
            } else {
                binding.btnPhoneWarningsNext.isEnabled = false
            }
        }
    }

    private fun initializeUi() {
        // Both branches switch the button label to OK when terms of use still follow. The only
        // difference is that pending warnings get a toolbar with a back arrow, while the other
        // branch just sets the title text.
        if (agreementsViewModel.shouldShowPhoneWarnings()) {
            setupToolbar()
            if (agreementsViewModel.shouldShowTermsOfUse()) {
                binding.btnPhoneWarningsNext.text = getString(R.string.ok)
            }
        } else {
            binding.toolbar.pageTitle.text = getString(R.string.os_feature_warning_title)
            if (agreementsViewModel.shouldShowTermsOfUse()) {
                binding.btnPhoneWarningsNext.text = getString(R.string.ok)
            }
        }

        // The web view is configured, and this fragment set as its listener, before content is
        // requested, so page callbacks from the first load reach this fragment.
        configureWebView()
        binding.btnPhoneWarningsNext.setOnClickListener { view ->
            onNextButtonClick(view)
        }
        // The language passed to the fetch is the app's own locale string resource rather than the
        // device locale.
        getPhoneWarningsContent(getString(R.string.appLocale))
    }

    private fun onNextButtonClick(view: View) {
        agreementsViewModel.acceptPhoneWarnings()
    }

    /**
     * Each event from the view model maps to exactly one destination; most reuse NavigationUtil
     * graph helpers with a destination tag.
     */
    private fun handlePhoneWarningsEvent(event: AgreementsViewModel.PhoneWarningsEvent) {
        when (event) {
            AgreementsViewModel.PhoneWarningsEvent.HipaaNoticeRequiredEvent -> {
                NavigationUtil.navigateToAgreementsGraph(
                    navController, "hipaaAcceptanceFragment"
                )
            }

            AgreementsViewModel.PhoneWarningsEvent.PrivacyNoticeRequiredEvent -> {
                NavigationUtil.navigateToAgreementsGraph(
                    navController, "privacyNoticeAcceptanceFragment"
                )
            }

            AgreementsViewModel.PhoneWarningsEvent.TermsOfUseNavigateEvent -> {
                NavigationUtil.navigateToAgreementsGraph(
                    navController, "termsOfUseAcceptanceFragment"
                )
            }

            AgreementsViewModel.PhoneWarningsEvent.ResearchRequiredEvent -> {
                NavigationUtil.navigateToAgreementsGraph(
                    navController, "researchAcceptanceFragment"
                )
            }

            AgreementsViewModel.PhoneWarningsEvent.SensorResultsRequiredEvent -> {
                NavigationUtil.navigateToLibreViewAccountGraph(
                    navController, "LOGIN_FRAGMENT"
                )
            }

            AgreementsViewModel.PhoneWarningsEvent.HipaaRequiredEvent -> {
                NavigationUtil.navigateToAgreementsGraph(
                    navController, "createAnAccountFragment"
                )
            }

            AgreementsViewModel.PhoneWarningsEvent.CreateAccountRequiredEvent -> {
                val optionsBuilder = NavOptions.Builder()
                // Popping the agreements graph inclusively removes it from the back stack, so back
                // from account creation does not return to these agreements.
                optionsBuilder.setPopUpTo(R.id.agreements_graph, true)
                val options = optionsBuilder.build()
                val bundle = Bundle()
                bundle.putString(
                    "accountGraphDestination", "CREATE_NEW_ACCOUNT_FRAGMENT"
                )
                navController.navigate(
                    R.id.action_Global_To_LibreViewAccountGraph, bundle, options
                )
            }

            AgreementsViewModel.PhoneWarningsEvent.CompletedEvent -> {
                NavigationUtil.navigateToSensorActivationGraph(navController, "newSensorApplyFragment")
            }

            AgreementsViewModel.PhoneWarningsEvent.AgreementsRequiredEvent -> {
                val optionsBuilder = NavOptions.Builder()
                optionsBuilder.setPopUpTo(R.id.agreements_graph, true)
                val options = optionsBuilder.build()
                // The start tag decides between the home screen and sensor activation. The pop-up
                // options built above apply only to the sensor-activation branch; home navigation
                // goes through its own helper.
                val startFragment: String = startupViewModel.getStartFragmentTag()
                if (startFragment == "HOME_FRAGMENT") {
                    NavigationUtil.navigateToHomeFragment(navController)
                } else {
                    val bundle = Bundle()
                    bundle.putString(
                        "sensorActivationDestination", startFragment
                    )
                    NavigationUtil.navigateToSensorActivationWithOptions(
                        navController, bundle, options
                    )
                }
            }

            AgreementsViewModel.PhoneWarningsEvent.TutorialRequiredEvent -> {
                NavigationUtil.navigateToUnitOfMeasurement(navController)
            }

            is AgreementsViewModel.PhoneWarningsEvent.TermsOfUseRequiredEvent -> {
                tridentMainViewModel.isAccountless()
                NavigationUtil.navigateToUnitOfMeasurement(navController)
            }

            AgreementsViewModel.PhoneWarningsEvent.ClearedEvent -> {
                // Inclusive pop removes the whole agreements graph, returning to whatever screen
                // opened it.
                navController.popBackStackTo(R.id.agreements_graph, true)
            }

        }
    }

    private fun configureWebView() {
        // INVISIBLE keeps the spinner's layout space while hidden until onPageStarted shows it.
        binding.loadingProgressBar.visibility = View.INVISIBLE
        val webView = binding.webviewBody
        val webSettings = webView.settings
        webFontSize(webSettings)
        webView.setListener(this, this)
        webView.setGeolocationEnabled(false)
        webView.setMixedContentAllowed(true)
        webView.setCookiesEnabled(true)
        webView.setThirdPartyCookiesEnabled(true)
        webView.settings.javaScriptEnabled = false
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowContentAccess = true
        webView.settings.allowUniversalAccessFromFileURLs = true
        // Pinch zoom works, but no on-screen zoom buttons are drawn.
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
    }

    private fun showOsUpdateDialog() {
        // When isAlarmsUnavailableDnd reports true, no dialog is shown and only the flag is set.
        // When it reports false and the flag is true, the flag is cleared and the method runs
        // again. That second pass sees the flag false and shows the dialog once.
        if (!NotificationUtils.isAlarmsUnavailableDnd()) {
            if (TridentMainActivityManager.alarmsUnavailablePhoneWarningsUpdate == true) {
                TridentMainActivityManager.alarmsUnavailablePhoneWarningsUpdate = false
                return showOsUpdateDialog()
            }
            requireContext().showAlertDialog {
                setTitle(getString(R.string.os_feature_warning_title))
                setMessage(getString(R.string.os_feature_warning_update))
                // The OK label is upper-cased with the default locale; tapping it only dismisses
                // the dialog.
                setPositiveButton(getString(R.string.ok).uppercase(Locale.getDefault())) { dialog, _ ->
                    dialog.dismiss()
                }
            }
        } else {
            // Remember to show the update notice once alarms become available again
            TridentMainActivityManager.alarmsUnavailablePhoneWarningsUpdate = true
        }
    }

    /**
     * Passing this as the navigation listener routes the back arrow to onNavigationClick, and so
     * to processBackPressed.
     */
    private fun setupToolbar() = binding.toolbar.toolbarLayout.showTitleWithNavigation(
        this, getString(R.string.os_feature_warning_title), R.drawable.ic_arrow_start_black
    )

    private fun processBackPressed() {
        // Continuing is requested only while the warnings are still to be shown; otherwise the
        // press is swallowed. Any resulting navigation arrives later as a PhoneWarningsEvent
        // through the observer.
        if (agreementsViewModel.shouldShowPhoneWarnings()) {
            agreementsViewModel.onPhoneWarningsContinue()
        }
    }
}
