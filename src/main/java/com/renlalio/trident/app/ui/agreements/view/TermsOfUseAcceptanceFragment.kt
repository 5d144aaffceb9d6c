/*
 * Shows the terms-of-use document in a web view and lets the user accept or decline it, then
 * routes the user onward based on events from the agreements view model. The setup runs in a fixed
 * order. onCreate registers the back handler. onCreateView inflates the binding. onViewCreated
 * configures the toolbar, web view and buttons, starts loading the document, and only then
 * subscribes to termsOfUseEvents and calls updateSensorState. Accepting needs the acceptance
 * checkbox, which appears only once the page is scrolled to its bottom, or the confirmation
 * dialog's own checkbox. Accept and decline only call the view model; the resulting navigation
 * arrives later as an event handled by onTermsOfUseEvent.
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
import android.widget.Button
import android.widget.CheckBox
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.binding.AgreementAcceptanceBinding
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.agreements.viewmodel.AgreementsViewModel
import com.renlalio.trident.app.ui.startup.viewmodel.StartupViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.navigateByAction
import com.renlalio.trident.app.util.navigateWithDirections
import com.renlalio.trident.app.util.popBackStackTo
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * The fragment is both the toolbar's navigation listener and the web view's listener.
 * configureWebView registers it, so page start, finish and error callbacks from the web view come
 * back here.
 */
class TermsOfUseAcceptanceFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener,
    AbbottWebView.WebViewListener {

    private val TAG = TermsOfUseAcceptanceFragment::class.java.name

    /**
     * Scoped to the agreements_graph navigation graph, so the same instance is shared by the
     * fragments in that graph while the graph is on the back stack.
     */
    private val agreementsViewModel: AgreementsViewModel by navGraphViewModels(R.id.agreements_graph)

    /**
     * Scoped to the outer nav_graph and used only to read the start fragment tag when sensor
     * results are ready.
     */
    private val startupViewModel: StartupViewModel by navGraphViewModels(R.id.nav_graph)

    private lateinit var binding: AgreementAcceptanceBinding

    /**
     * The scroll offset recorded the last time the bottom of the page was reached. Scrolling above
     * it hides the acceptance box again. It starts at 0.
     */
    private var maxScrollY: Int = 0

    private fun acceptTerms() = agreementsViewModel.acceptTermsOfUse()

    /**
     * Runs in the fragment's lifecycleScope. It uses an htmlPath already held by the view model,
     * or else downloads and caches the latest agreement on the IO dispatcher. Accept is enabled
     * only when a path is obtained and loaded.
     */
    private fun getTermsOfUseAgreement(language: String, webView: WebView) {
        lifecycleScope.launch {
            // The run block evaluates to the result of withContext, so localPath is the downloaded
            // path or null.
            val localPath = agreementsViewModel.privacyAgreementInfo?.htmlPath ?: run {
                binding.loadingProgressBar.show()
                // download the legal document if we don't have it and get the path
                withContext(Dispatchers.IO) {
                    try {
                        val serviceDir = serviceDirectory
                        val detailModel = serviceDir.labelingService.getLatestAgreementAndCacheIt(
                            language,
                            "terms_of_use"
                        )
                        // path to the legal document on disk
                        detailModel.htmlPath
                    } catch (e: Exception) {
                        // Any exception from the lookup or the download is logged and turned into
                        // null, which leaves the accept button disabled below.
                        Logger.error(TAG, "Failed to retrieve latest agreement", e)

                        // return null here
                        null
                    }
                }.also {
                    // The also block runs after withContext returns, so the progress bar is hidden
                    // on both success and failure.
                    binding.loadingProgressBar.hide()
                }
            }

            localPath?.let { path ->
                binding.btnAccept.isEnabled = true
                // The cached document is loaded as a file URL. This relies on the file-access
                // settings applied in configureWebView.
                val url = "file:///$path"
                webView.loadUrl(url)
            } ?: run {
                binding.btnAccept.isEnabled = false
            }
        }
    }

    private fun initializeUi() {
        // Outside the notice stage the title comes with a back arrow. In the notice stage only the
        // title text is set.
        if (!agreementsViewModel.isTermsOfUseNoticeStage()) {
            showToolbarTitle()
        }else {
            binding.toolbar.pageTitle.setText(getString(R.string.termsOfUseTitle))
        }
        configureWebView()

        // While an update is pending, declining first asks for sign-out confirmation. Otherwise it
        // declines at once, calling isAccountless first when a session is active, the same
        // sequence the sign-out dialog's positive button runs.
        binding.btnDecline.setOnClickListener {
            if (agreementsViewModel.isTermsOfUsePending()) {
                showSignOutDialog()
            } else {
                if (agreementsViewModel.isAccountSessionActive()) {
                    tridentMainViewModel.isAccountless()
                }
                agreementsViewModel.declineTermsOfUse()
            }
        }

        binding.btnAccept.setOnClickListener {
            onAcceptClicked()
        }

        // The document language comes from a string resource, so it follows the resource
        // configuration for the current locale.
        val language = getString(R.string.appLocale)
        val webView: AbbottWebView = binding.webview
        // configureWebView has already run at this point, so the listener is attached before the
        // first page load and its start and finish callbacks are not missed.
        getTermsOfUseAgreement(language, webView)

        binding.bottomAcceptanceBox.text = resources
            .getString(R.string.termsOfUseAcceptanceStatement)
    }

    /**
     * With the on-screen checkbox unchecked, acceptance goes through a dialog that carries its own
     * checkbox instead.
     */
    private fun onAcceptClicked() {
        if (binding.bottomAcceptanceBox.isChecked) {
            acceptTerms()
        } else {
            showAgreementCheckboxDialog()
        }
    }

    /**
     * Outside the notice stage, going back reports non-acceptance. In the notice stage with an
     * update pending, it asks for sign-out. In the notice stage with nothing pending, nothing
     * happens and the back press is still consumed.
     */
    private fun processBackPressed() {
        if (!agreementsViewModel.isTermsOfUseNoticeStage())
            agreementsViewModel.onTermsOfUseNotAccepted()
        else if (agreementsViewModel.isTermsOfUsePending()) showSignOutDialog()
    }

    private fun configureWebView() {
        // The progress bar starts invisible. The download or onPageStarted shows it when work
        // begins.
        binding.loadingProgressBar.visibility = View.INVISIBLE
        val webView: AbbottWebView = binding.webview
        webFontSize(webView.settings)

        with(webView) {
            setListener(this@TermsOfUseAcceptanceFragment, this@TermsOfUseAcceptanceFragment)
            setGeolocationEnabled(false)
            setMixedContentAllowed(true)
            setCookiesEnabled(true)
            setThirdPartyCookiesEnabled(true)
        }

        // JavaScript is off, and the file and content access flags allow the locally cached
        // document to load through a file URL.
        with(webView.settings) {
            javaScriptEnabled = false
            allowFileAccess = true  // Enable File Access for Local Content
            allowFileAccessFromFileURLs = true
            allowContentAccess = true
            allowUniversalAccessFromFileURLs = true
            builtInZoomControls = true
            displayZoomControls = false
        }

        // canScrollVertically(1) is false once no content remains below. For example, reaching the
        // bottom at scrollY 1200 shows the box and stores 1200. Scrolling to 1100 hides it, and
        // returning to the bottom shows it again.
        webView.setOnScrollChangeListener { view, _, scrollY, _, _ ->
            if (!(view as WebView).canScrollVertically(1)) {
                // Bottom of page reached
                binding.bottomAcceptanceBoxContainer.visibility = View.VISIBLE
                maxScrollY = scrollY
            } else if (scrollY < maxScrollY) {
                // Scrolled back up from the bottom
                binding.bottomAcceptanceBoxContainer.visibility = View.GONE
            }
        }
    }

    /**
     * The dialog's positive button, android.R.id.button1, is kept enabled only while the dialog's
     * checkbox is checked. It starts in the checkbox's current state.
     */
    private fun showAgreementCheckboxDialog() {
        val dialog = requireContext().showAlertDialog {
            setView(R.layout.view_agreement_checkbox)
            setPositiveButton(getString(R.string.accept).uppercase(Locale.getDefault())) { dialog, _ ->
                acceptTerms()
                dialog.dismiss()
            }
            setNegativeButton(getString(R.string.cancel).uppercase(Locale.getDefault())) { dialog, _ ->
                dialog.dismiss()
            }
        }

        val positiveButton = dialog.findViewById<Button>(android.R.id.button1)
        val checkBox = dialog.findViewById<CheckBox>(R.id.checkBox)
        checkBox?.text = resources.getString(R.string.termsOfUseAcceptanceStatement)
        checkBox?.setOnCheckedChangeListener { _, isChecked -> positiveButton?.isEnabled = isChecked }
        positiveButton?.isEnabled = checkBox!!.isChecked
    }

    /**
     * Confirming sign-out declines the terms, after calling isAccountless when an account session
     * is active. Cancel only dismisses the dialog.
     */
    private fun showSignOutDialog() {
        requireContext().showAlertDialog {
            setTitle(getString(R.string.signOut))
            setMessage(getString(R.string.agreementUpdateSignoutExplanation))
            setNegativeButton(getString(R.string.cancel_UPPERCASE).uppercase(Locale.getDefault())) { dialog, _ ->
                dialog.dismiss()
            }
            setPositiveButton(getString(R.string.signOut_UPPERCASE).uppercase(Locale.getDefault())) { dialog, _ ->
                if (agreementsViewModel.isAccountSessionActive()) {
                    tridentMainViewModel.isAccountless()
                }
                dialog.dismiss()
                agreementsViewModel.declineTermsOfUse()
            }
        }
    }

    /**
     * When alarms are not unavailable because of Do Not Disturb, any stored flag is cleared and a
     * review dialog is shown, whose OK cancels the terms-of-use step. Otherwise the flag is set to
     * true and no dialog appears.
     */
    private fun handleTermsOfUseUpdate() {
        if (!NotificationUtils.isAlarmsUnavailableDnd()) {
            if (TridentMainActivityManager.alarmsUnavailableTermsOfUseUpdate == true) {
                // let's clear the flag now
                TridentMainActivityManager.alarmsUnavailableTermsOfUseUpdate = false
            }
            requireContext().showAlertDialog {
                setTitle(getString(R.string.termsOfUseTitle))
                setMessage(getString(R.string.agreementUpdateReviewTou))
                setPositiveButton(getString(R.string.ok).uppercase(Locale.getDefault())) { dialog, _ ->
                    agreementsViewModel.onTermsOfUseCancelled()
                    dialog.dismiss()
                }
            }
        } else {
            TridentMainActivityManager.alarmsUnavailableTermsOfUseUpdate = true
        }
    }

    private fun showToolbarTitle() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this,
            R.string.termsOfUseTitle,
            R.drawable.ic_arrow_start_black,
        )
    }

    /**
     * The observer is held in a field so the same instance is passed to observe in onViewCreated.
     */
    private val termOfUseObserver = Observer<AgreementsViewModel.TermsOfUseEvent> { termsOfUseEvent ->
        onTermsOfUseEvent(termsOfUseEvent)
    }

    /**
     * Each event maps to one navigation target, and an event that matches no branch does nothing.
     * Only the non-home sensor path applies NavOptions that pop agreements_graph inclusively,
     * which removes the whole agreements flow from the back stack.
     */
    private fun onTermsOfUseEvent(event: AgreementsViewModel.TermsOfUseEvent) {
        if (event == AgreementsViewModel.TermsOfUseEvent.CountryConfirmationEvent) {
            NavigationUtil.navigateToLibreViewAccountGraph(navController, "CONFIRM_COUNTRY_FRAGMENT")
        } else if (event == AgreementsViewModel.TermsOfUseEvent.PhoneWarningsEvent) {
            navController.navigateByAction(R.id.action_TermsOfUseAcceptanceFragment_To_PhoneWarningsAcceptanceFragment)
        } else if (event == AgreementsViewModel.TermsOfUseEvent.PrivacyNoticeEvent) {
            navController.navigateWithDirections(TermsOfUseAcceptanceFragmentDirections.toPrivacyNoticeAcceptanceFragment())
        } else if (event == AgreementsViewModel.TermsOfUseEvent.CreateAccountEvent) {
            navController.navigateWithDirections(TermsOfUseAcceptanceFragmentDirections.toCreateAnAccountFragment())
        } else if (event == AgreementsViewModel.TermsOfUseEvent.ResearchNoticeEvent) {
            navController.navigateWithDirections(TermsOfUseAcceptanceFragmentDirections.toResearchAcceptanceFragment())
        } else if (event == AgreementsViewModel.TermsOfUseEvent.SensorResultsEvent) {
            val options = NavOptions.Builder()
                .setPopUpTo(R.id.agreements_graph, true)
                .build()

            // A start tag of HOME_FRAGMENT goes straight home. Any other tag is passed on as
            // sensorActivationDestination in the bundle.
            startupViewModel.getStartFragmentTag().let { destination ->
                if (destination == "HOME_FRAGMENT") {
                    NavigationUtil.navigateToHomeFragment(navController)
                } else {
                    val bundle = Bundle()
                    bundle.putString("sensorActivationDestination", destination)
                    NavigationUtil.navigateToSensorActivationWithOptions(navController, bundle, options)
                }
            }
        } else if (event == AgreementsViewModel.TermsOfUseEvent.SensorResultsReadyEvent) {
            NavigationUtil.navigateToSensorActivationGraph(navController, "newSensorApplyFragment")
        } else if (event == AgreementsViewModel.TermsOfUseEvent.SignInEvent) {
            NavigationUtil.navigateToLibreViewAccountGraph(navController, "LOGIN_FRAGMENT")
        }  else if (event == AgreementsViewModel.TermsOfUseEvent.TutorialEvent) {
            // Show the Measurement Unit Screen
            NavigationUtil.navigateToUnitOfMeasurement(navController)
        } else if (event == AgreementsViewModel.TermsOfUseEvent.AccountlessEvent) {
            // Leaves the agreements flow by popping its graph, this fragment included, off the
            // back stack.
            navController.popBackStackTo(
                R.id.agreements_graph,
                inclusive = true,
            )
        } else if (event == AgreementsViewModel.TermsOfUseEvent.LandingScreenEvent) {
            // ClearedEvent, the next case, restores the title with its back arrow.
            NavigationUtil.navigateToNavGraph(navController)
        } else if (event == AgreementsViewModel.TermsOfUseEvent.ClearedEvent) {
            // show default title
            showToolbarTitle()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with the fragment as lifecycle owner, so the handler is active only while the
        // fragment is started. Registering in onCreate adds it once per fragment instance.
        requireActivity().onBackPressedDispatcher
            .addCallback(this) {
                processBackPressed()
            }
    }

    /**
     * Inflates this [TermsOfUseAcceptanceFragment]'s [ViewBinding] which are
     *  used to obtain references to [View]s from this [Fragment]'s layout.
     * @return The [View] to be rendered in the view hierarchy.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment framework attaches the returned root view
        // itself.
        binding = AgreementAcceptanceBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Download requests from the page are ignored.
     */
    override fun onDownloadRequested(
        url: String?,
        suggestedFilename: String?,
        mimeType: String?,
        contentLength: Long,
        contentDisposition: String?,
        userAgent: String?,
    ) {
        // no-op
    }

    /**
     * Returns false for every external page request. What that means is decided by the web view
     * that calls it.
     */
    override fun onExternalPageRequest(webResourceRequest: WebResourceRequest): Boolean {
        return false
    }

    /**
     * The toolbar's back arrow takes the same path as the system back button.
     */
    override fun onNavigationClick() {
        processBackPressed()
    }

    /**
     * A failed load hides the progress bar and disables Accept, so terms that did not display
     * cannot be accepted.
     */
    override fun onPageError(request: WebResourceRequest, error: WebResourceError) {
        val message = "isRedirect: ${request.isRedirect} onPageError: ${error.description}"
        binding.loadingProgressBar.hide()
        binding.btnAccept.isEnabled = false
    }

    /**
     * Runs after every finished page load. With an update pending, each load offers the review
     * dialog again through handleTermsOfUseUpdate.
     */
    override fun onPageFinished(webView: WebView, url: String?) {
        binding.loadingProgressBar.hide()
        if (agreementsViewModel.isTermsOfUsePending()) {
            handleTermsOfUseUpdate()
        }
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        binding.loadingProgressBar.show()
    }

    /**
     * On an SSL error the progress bar is hidden and nothing else in the UI changes.
     */
    override fun onSSLError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        val message = "onSSLError: ${error?.primaryError}"
        binding.loadingProgressBar.hide()
    }

    /**
     * The observer uses viewLifecycleOwner, so it is removed when the view is destroyed. It is
     * attached before updateSensorState so the events that call leads to reach this fragment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()

        agreementsViewModel.termsOfUseEvents.observe(viewLifecycleOwner, termOfUseObserver)
        agreementsViewModel.updateSensorState()
    }
}
