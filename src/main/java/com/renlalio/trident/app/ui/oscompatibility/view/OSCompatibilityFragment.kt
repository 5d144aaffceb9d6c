/*
 * Shows the outcome of a device compatibility check (an icon, explanatory text, a guide button and
 * a Next/OK button) and routes the user onward from it. When the view is created, the fragment
 * either renders a stored status at once, or hides its content and asks the shared main view model
 * to fetch a status from the server. In the second case it later renders the
 * UpdateCompatibilityScreen event that comes back, or shows an error dialog. All rendering goes
 * through showCompatibilityResult, which fills the views, logs an analytics event, sets the
 * toolbar and the Next button, and then reveals the content. Taps, back presses and guide requests
 * go to OsCompatibilityViewModel, whose events handleStatus turns into navigation.
 */
package com.renlalio.trident.app.ui.oscompatibility.view

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.renlalio.trident.app.binding.OsCompatibilityBinding
import com.renlalio.trident.app.core.alarms.TridentMainViewModel
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.oscompatibility.OsCompatibilityStatus
import com.renlalio.trident.app.oscompatibility.viewmodel.OsCompatibilityViewModel
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.common.ConsumableEvent
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.navigateByAction
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class OSCompatibilityFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {
    private lateinit var binding: OsCompatibilityBinding
    private val TAG = OSCompatibilityFragment::class.java.name
    /**
     * Scoped to this fragment, so its events are observed only through
     * osCompatibilityStatusObserver for the lifetime of the view.
     */
    private val viewModel: OsCompatibilityViewModel by viewModels()

    // Trident Main view model events
    private val tridentMainActivityEventObserver: (ConsumableEvent<TridentMainViewModel.TridentMainActivityEvent>) -> Unit =
        { eventWrap: ConsumableEvent<TridentMainViewModel.TridentMainActivityEvent> ->
            when (eventWrap.peek()) {
                // The event is peeked first so its type can be matched without using it up; the
                // handler body runs only when consume() returns non-null, so an event that
                // consume() yields as null is skipped.
                TridentMainViewModel.TridentMainActivityEvent.CompatibilityStatusCheckStarted -> eventWrap.consume()
                    ?.let {
                        // Make compatibility UI elements invisible
                        hideContent()
                    }

                is TridentMainViewModel.TridentMainActivityEvent.CompatibilityStatusError ->
                    eventWrap.consume()?.let {
                        // The spinner started by hideContent is stopped here, since the error path
                        // never reaches showContent.
                        binding.progressBar.hide()
                        requireContext().showAlertDialog {
                            // The cast is needed because the branch matched on the peeked value,
                            // while `it` carries only the general event type.
                            setMessage((it as TridentMainViewModel.TridentMainActivityEvent.CompatibilityStatusError).errorMessage)
                            // Dismissing the error with OK leaves the screen through the same path
                            // as the toolbar back arrow.
                            setPositiveButton(R.string.ok) { _, _ -> leaveScreen() }
                        }
                    }

                is TridentMainViewModel.TridentMainActivityEvent.UpdateCompatibilityScreen ->
                    eventWrap.consume()?.let {
                        // The same cast as in the error branch, here as a bare statement so that
                        // the fields below resolve through smart casting.
                        it as TridentMainViewModel.TridentMainActivityEvent.UpdateCompatibilityScreen
                        // This passes isAppUse as whatever the event reports about being called
                        // from the main activity's onResume.
                        showCompatibilityResult(
                            it.compatibilityStatus,
                            it.actionCode,
                            it.calledFromTridentMainActivityOnResume,
                            true
                        )
                    }

                else -> {}
            }
        }

    /**
     * The configured guide URL gates the prompt. If the lookup returns null, toString() gives the
     * text "null", which URLUtil rejects, so the tap does nothing.
     */
    private fun openGuideIfValid() {
        val url = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.CompatibilityGuideURL.toString()).toString()
        if (URLUtil.isValidUrl(url)) {
            // handleStatus navigates to the guide screen on ShowCompatibilityPrompt.
            viewModel.showCompatibilityPrompt()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back button interception for this screen
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            // The system back button goes to onCompatibilityContinue, not to leaveScreen, so it
            // can route differently from the toolbar arrow.
            requestBackPress()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = OsCompatibilityBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are wired before any status is shown, so the Next and guide buttons respond as
        // soon as showContent reveals them.
        setupClickListeners()

        // Both observers are registered before the branch below runs, so an event raised by the
        // server request in the else branch is not missed.
        viewModel.osCompatibilityEvent.observe(
            viewLifecycleOwner,
            osCompatibilityStatusObserver
        )
        // Collection runs in the view lifecycle scope, so it stops when the view is destroyed and
        // restarts with the next view; flowOn moves only upstream work onto the main dispatcher.
        tridentMainViewModel.getTridentMainActivityEvent()
            .flowOn(Dispatchers.Main)
            .onEach { tridentMainActivityEventObserver(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Branches are tried in order and the first match wins. In the first three, storedStatus
        // null falls back to UNTESTED, so a device with no saved result sees the untested screen.
        when {
            // Reached when the main activity opened this screen; the status is shown as app use,
            // so the toolbar and button follow the app-use rules.
            tridentMainViewModel.osCompatibilityFragmentStartedFromTridentMainActivity() -> {
                // The start flag is cleared before rendering, so a later view creation does not
                // take this branch again.
                tridentMainViewModel.clearOSCompatibilityFragmentStartedFromHelpMenu()
                showCompatibilityResult(
                    OsCompatibilityStatus.storedStatus ?: OsCompatibilityStatus.UNTESTED,
                    OsCompatibilityStatus.actionCode,
                    true,
                    true
                )

            }

            // Shows the stored status as first start without asking the server again.
            tridentMainViewModel.isOSCompatibilityRequestShouldNotBeFetched() -> {
                showCompatibilityResult(
                    OsCompatibilityStatus.storedStatus ?: OsCompatibilityStatus.UNTESTED,
                    OsCompatibilityStatus.actionCode,
                    false,
                    true
                )

                // Reset flag once used
                TridentMainActivityManager.isOSCompatibilityRequestShouldNotBeFetched = false
            }

            // The explicit == true comparison keeps this branch from matching when the result is
            // not true.
            viewModel.isOsCompatibilityRequired() == true -> {
                showCompatibilityResult(
                    OsCompatibilityStatus.storedStatus ?: OsCompatibilityStatus.UNTESTED,
                    OsCompatibilityStatus.actionCode,
                    false,
                    false
                )
            }

            // Fetch the compatibility status from the server
            else -> {
                // The previous result stays hidden and a spinner runs until the server answer
                // arrives as an UpdateCompatibilityScreen event or a CompatibilityStatusError
                // event.
                hideContent()
                tridentMainViewModel.let {
                    it.getOSCompatibilityStatusFromServer(
                        false,
                        true,
                        DeviceInfo.getCountryCode(),
                        "3.3.1.9109",
                        Build.MODEL,
                        Build.MANUFACTURER
                    )
                }
            }
        }
    }

    /**
     * A property initializer runs at construction, so this observer already exists when
     * onViewCreated registers it even though it is declared below.
     */
    private val osCompatibilityStatusObserver =
        Observer<OsCompatibilityViewModel.OsCompatibilityEvent> { event -> handleStatus(event) }

    /**
     * INVISIBLE rather than GONE keeps the layout from shifting while the spinner shows; the Next
     * button is hidden here but restored only by updateNextButton.
     */
    private fun hideContent() {
        binding.imageCompatibility.setVisibility(View.INVISIBLE)
        binding.txtCompatibilityGoodBad.setVisibility(View.INVISIBLE)
        binding.txtCompatibilityRemember.setVisibility(View.INVISIBLE)
        binding.btnOpenDetailCompatibilityGuide.setVisibility(View.INVISIBLE)
        binding.btnNextOSCompatibility.setVisibility(View.INVISIBLE)
        binding.progressBar.show()
    }

    private fun setupClickListeners() {
        binding.btnNextOSCompatibility.setOnClickListener(this::onNextClicked)
        binding.btnOpenDetailCompatibilityGuide.setOnClickListener(this::onOpenGuideClicked)

    }

    /**
     * The analytics exit event fires only when the button reads Next, which updateNextButton sets
     * only outside app use and before post-setup; the OK label skips it. The view model is told
     * the flow is complete in either case.
     */
    private fun onNextClicked(view: View) {
        if (binding.btnNextOSCompatibility.text == resources.getString(R.string.next)) {
            val params = Bundle()
            params.putString("exit", "compatible")
            ServiceDirectory.INSTANCE.analyticsManager
                .event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, params)
        }

        viewModel.onCompatibilityFlowComplete()
    }

    private fun onOpenGuideClicked(view: View) {
        openGuideIfValid()
    }

    private fun leaveScreen() {
        viewModel.navigateAfterCompatibility()
    }

    /**
     * Maps each view model event to one navigation action, either inside this nav graph or by
     * finishing the host activity.
     */
    private fun handleStatus(event: OsCompatibilityViewModel.OsCompatibilityEvent) {
        when (event) {
            OsCompatibilityViewModel.OsCompatibilityEvent.ShowCompatibilityPrompt -> {
                navController.navigateByAction(
                    R.id.action_OSCompatibilityFragment_to_OSCompatibilityGuideFragment
                )
            }

            OsCompatibilityViewModel.OsCompatibilityEvent.DismissCompatibilityPrompt -> {
                // The safe call skips finishing when the fragment is not attached to an activity.
                activity?.finish()
            }

            OsCompatibilityViewModel.OsCompatibilityEvent.NavigateCountryConfirmation -> {
                // These two cases enter the same account graph and differ only in the destination
                // key passed.
                NavigationUtil.navigateToLibreViewAccountGraph(
                    navController,
                    "CONFIRM_COUNTRY_FRAGMENT"
                )
            }

            OsCompatibilityViewModel.OsCompatibilityEvent.NavigateSignIn -> {
                NavigationUtil.navigateToLibreViewAccountGraph(
                    navController,
                    "LOGIN_FRAGMENT"
                )
            }

            OsCompatibilityViewModel.OsCompatibilityEvent.NavigateDefault -> {
                // Returns to whatever screen opened this one.
                navController.popBackStack();
            }

            OsCompatibilityViewModel.OsCompatibilityEvent.NavigateLanding -> {
                NavigationUtil.navigateToNavGraph(navController)
            }
        }
    }

    //region Business Logic
    /**
     * Handle back press.
     */
    private fun requestBackPress() {
        viewModel.onCompatibilityContinue()
    }

    /**
     * The button is set before the toolbar; both depend on isAppUse, and the button also depends
     * on the status.
     */
    private fun applyStatusUi(status: OsCompatibilityStatus, isAppUse: Boolean) {
        updateNextButton(status, isAppUse)
        updateToolbar(isAppUse);
    }

    private fun updateToolbar(isAppUse: Boolean) {
        // Hide the navigation back button when shown during app use and no compatibility check is required
        if (isAppUse && viewModel.isOsCompatibilityRequired() == false) {
            binding.toolbar.toolbarLayout.setPageTitle(getString(R.string.compatibility_header))
            binding.toolbar.navigationIconImageView.setVisibility(View.GONE)
        } else {
            // Passing this as the listener routes arrow taps to onNavigationClick.
            binding.toolbar.toolbarLayout.showTitleWithNavigation(
                this, getString(R.string.compatibility_header),
                R.drawable.ic_arrow_back
            )
            binding.toolbar.navigationIconImageView.setVisibility(View.VISIBLE)
        }
    }

    /**
     * The Next button is hidden for INCOMPATIBLE, and also whenever a check is still required.
     * Otherwise it reads OK during app use or after setup, and Next only on first-start setup.
     */
    private fun updateNextButton(status: OsCompatibilityStatus, isAppUse: Boolean) {
        when (status) {
            OsCompatibilityStatus.COMPATIBLE, OsCompatibilityStatus.UNTESTED -> {
                // The let block only scopes the body; it does not change which branch runs.
                isAppUse.let {
                    if (viewModel.isOsCompatibilityRequired()) {
                        binding.btnNextOSCompatibility.setVisibility(View.GONE)
                    } else {
                        binding.btnNextOSCompatibility.setVisibility(View.VISIBLE)
                        if (isAppUse || tridentMainViewModel.isPostSetup()) {
                            binding.btnNextOSCompatibility.text =
                                resources.getString(R.string.ok)
                        } else {
                            binding.btnNextOSCompatibility.text =
                                resources.getString(R.string.next)
                        }
                    }
                }
            }

            // Leaves no Next button; the toolbar arrow, the back button or the guide remains as a
            // way out.
            OsCompatibilityStatus.INCOMPATIBLE -> binding.btnNextOSCompatibility.setVisibility(View.GONE)
        }
    }

    /**
     * The Next button is left out on purpose: its visibility was already set by updateNextButton
     * and must not be overridden here.
     */
    private fun showContent() {
        binding.imageCompatibility.setVisibility(View.VISIBLE)
        binding.txtCompatibilityGoodBad.setVisibility(View.VISIBLE)
        binding.txtCompatibilityRemember.setVisibility(View.VISIBLE)
        binding.btnOpenDetailCompatibilityGuide.setVisibility(View.VISIBLE)
        binding.progressBar.hide()
    }

    //endregion
    //region Compatibility Data Display
    private fun showCompatibilityResult(
        status: OsCompatibilityStatus,
        actionCode: Int,
        isAppUse: Boolean,
        showStatus: Boolean
    ) {
        // Each status sets the icon, the headline, the reminder text and one analytics event whose
        // origin is app_use when isAppUse is true and first_start otherwise.
        when (status) {
            OsCompatibilityStatus.COMPATIBLE -> {
                binding.imageCompatibility.setImageResource(R.drawable.ic_compatibility_compatible)
                binding.txtCompatibilityGoodBad.text = getString(R.string.compatibility_general)
                binding.txtCompatibilityRemember.text =
                    getString(R.string.compatibility_guide_check)
                val params = Bundle()
                if (!isAppUse) {
                    params.putString("origin", "first_start")
                    params.putString("status", "compatible")
                    ServiceDirectory.INSTANCE.analyticsManager
                        .event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, params)
                } else {
                    params.putString("origin", "app_use")
                    params.putString("status", "compatible")
                    ServiceDirectory.INSTANCE.analyticsManager
                        .event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, params)
                }
            }

            OsCompatibilityStatus.UNTESTED -> {
                binding.imageCompatibility.setImageResource(R.drawable.ic_compatibility_untested)
                // The action code chooses the headline. For example, 130 selects
                // compatibility_untested_OS, while 100 or any unlisted code such as 999 falls to
                // compatibility_untested_generic.
                when (actionCode) {
                    110 -> binding.txtCompatibilityGoodBad.text =
                        getString(R.string.compatibility_untested_application)

                    120 -> binding.txtCompatibilityGoodBad.text =
                        getString(R.string.compatibility_untested_phone)

                    140 -> binding.txtCompatibilityGoodBad.text =
                        getString(R.string.compatibility_untested_country)

                    130 -> binding.txtCompatibilityGoodBad.text =
                        getString(R.string.compatibility_untested_OS)

                    100 -> binding.txtCompatibilityGoodBad.text =
                        getString(R.string.compatibility_untested_generic)

                    else -> binding.txtCompatibilityGoodBad.text =
                        getString(R.string.compatibility_untested_generic)
                }

                binding.txtCompatibilityRemember.text = getString(R.string.compatibility_guide_refer)
                val params = Bundle()
                if (!isAppUse) {
                    params.putString("origin", "first_start")
                    params.putString("status", "untested")
                    ServiceDirectory.INSTANCE.analyticsManager
                        .event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, params)
                } else {
                    params.putString("origin", "app_use")
                    params.putString("status", "untested")
                    ServiceDirectory.INSTANCE.analyticsManager
                        .event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, params)
                }
            }

            OsCompatibilityStatus.INCOMPATIBLE -> {
                binding.imageCompatibility.setImageResource(R.drawable.ic_compatibility_incompatible)
                // As with the untested codes, 220 selects compatibility_blocked_phone, while 200
                // and any code not listed give compatibility_blocked_generic.
                when (actionCode) {
                    210 -> binding.txtCompatibilityGoodBad.text =
                        getString(R.string.compatibility_blocked_application)

                    220 -> binding.txtCompatibilityGoodBad.text =
                        getString(R.string.compatibility_blocked_phone)

                    240 -> binding.txtCompatibilityGoodBad.text =
                        getString(R.string.compatibility_blocked_country)

                    230 -> binding.txtCompatibilityGoodBad.text =
                        getString(R.string.compatibility_blocked_OS)

                    200 -> binding.txtCompatibilityGoodBad.text =
                        getString(R.string.compatibility_blocked_generic)

                    else -> binding.txtCompatibilityGoodBad.text =
                        getString(R.string.compatibility_blocked_generic)

                }

                binding.txtCompatibilityRemember.text = getString(R.string.compatibility_guide_refer)
                val params = Bundle()
                if (!isAppUse) {
                    params.putString("origin", "first_start")
                    params.putString("status", "incompatible")
                    ServiceDirectory.INSTANCE.analyticsManager
                        .event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, params)
                } else {
                    params.putString("origin", "app_use")
                    params.putString("status", "incompatible")
                    ServiceDirectory.INSTANCE.analyticsManager
                        .event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, params)
                }
            }
        }

        // The controls are configured before showContent so the content appears already in its
        // final state.
        applyStatusUi(status, isAppUse)
        showContent()
    }

    //endregion
    override fun onActionClick() {
        // Only defers to the base class; this fragment adds nothing to action clicks.
        super.onActionClick()
    }

    override fun onNavigationClick() {
        // The toolbar arrow uses navigateAfterCompatibility, unlike the system back button, which
        // calls onCompatibilityContinue.
        leaveScreen()
    }
}
