/*
 * Shows the research consent screen in the agreements flow and records whether the user opts in or
 * declines. Each button tap logs analytics and goes through saveResearchChoice. For a user with an
 * account, that sends a consent update to the server; for a new user, it reports the choice to
 * AgreementsViewModel directly. Two LiveData streams then drive the screen: consent update states
 * control the progress bar, the error dialog and the stored choice, and research events from
 * AgreementsViewModel pick the next destination. The researchChoice field carries the tapped value
 * from the tap to the later success callback.
 */
package com.renlalio.trident.app.ui.agreements.view

import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.binding.ResearchAcceptanceBinding
import com.renlalio.trident.app.agreements.viewmodel.AgreementsViewModel
import com.renlalio.trident.app.libreaccount.login.LibreUpdateConsentViewModel
import com.renlalio.trident.app.ui.startup.viewmodel.StartupViewModel
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.navigateByAction
import com.renlalio.trident.app.util.popBackStackTo
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R

/**
 * Implementing the toolbar listener lets the toolbar arrow reach the same handler as the system
 * back button.
 */
internal class ResearchAcceptanceFragment : AbbottBaseFragment(),
    AppToolbar.NavigationClickListener {

    private lateinit var binding: ResearchAcceptanceBinding

    /**
     * This view model is scoped to the agreements graph, so the other fragments in that graph
     * share it; the other two are scoped to the whole nav graph.
     */
    private val agreementsViewModel: AgreementsViewModel by navGraphViewModels(R.id.agreements_graph)
    private val startupViewModel: StartupViewModel by navGraphViewModels(R.id.nav_graph)
    private val updateConsentViewModel: LibreUpdateConsentViewModel by navGraphViewModels(R.id.nav_graph)

    /**
     * Holds the last tapped choice, starting at false. The server success event arrives later and
     * carries no choice, so handleUpdateConsentState stores and forwards this value.
     */
    private var researchChoice: Boolean = false

    private val researchAcceptanceObserver =
        Observer<AgreementsViewModel.ResearchEvent> { handleAgreementsEvent(it) }
    private val updateConsentObserver =
        Observer<LibreUpdateConsentViewModel.ConsentEvent> { handleUpdateConsentState(it) }

    /**
     * The getter reads Bootstrapper on every access rather than caching the instance.
     */
    private val preferences: SharedPreferences
        get() = Bootstrapper.sharedPreferences

    private fun setupResearchDescription() {
        val researchText = resources.getString(R.string.RWEConsent_Body)
        val privacyText = resources.getString(R.string.RWEConsent_PrivacyNotice)
        // The body and the privacy text are joined by one space, and indexOf finds the link range.
        // For example, a 10-character body puts the link at index 11. If the body itself contained
        // the privacy text, the link would land on that earlier copy.
        val spannableText = Spannable.Factory.getInstance().newSpannable("$researchText $privacyText")
        val start = spannableText.indexOf(privacyText)
        val end = start + privacyText.length
        // The tap only calls the view model, which answers with an event handled in
        // handleAgreementsEvent. SPAN_EXCLUSIVE_EXCLUSIVE stops the link from spreading over text
        // inserted at its edges.
        spannableText.setSpan(object : ClickableSpan() {
            override fun onClick(v: View) {
                agreementsViewModel.openPrivacyNoticeFromResearch()
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.researchDescription.setText(spannableText)
        // Without LinkMovementMethod the ClickableSpan is drawn but taps on it never fire.
        binding.researchDescription.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun onDeclineClicked(view: View) {
        // This event records only the tapped value; saveResearchChoice logs a second event with
        // the user type.
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.ConsentOnboarding.key, Bundle().apply {
            putBoolean("rwe_opt_in", false)
        })
        saveResearchChoice(false)
    }

    private fun onOptInClicked(view: View) {
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.ConsentOnboarding.key, Bundle().apply {
            putBoolean("rwe_opt_in", true)
        })
        saveResearchChoice(true)
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this,
            R.string.RWEConsent_Title,
            R.drawable.ic_arrow_start_black)
        // Zero elevation and a transparent background blend the toolbar into the page; the title
        // is also set on pageTitle.
        binding.toolbar.toolbarLayout.elevation = 0f
        binding.toolbar.toolbarLayout.setBackgroundColor(Color.TRANSPARENT)
        binding.toolbar.pageTitle.visibility = View.VISIBLE
        binding.toolbar.pageTitle.text = getString(R.string.RWEConsent_Title)
        setupResearchDescription()

        binding.btnDecline.setOnClickListener {
            onDeclineClicked(it)
        }
        binding.btnOptIn.setOnClickListener {
            onOptInClicked(it)
        }
    }

    /**
     * The path depends on hasAccount. A returning user gets setLibreEnabled and a server update,
     * and navigation waits for ConsentSucceeded. A new user goes straight to onResearchAccepted.
     */
    private fun saveResearchChoice(researchChoice: Boolean) {
        this.researchChoice = researchChoice
        // Read before the new choice is written, so analytics reports the choice stored on an
        // earlier run and not the one being saved now.
        val prevStatus = if (preferences.getBoolean("rwe_status", false)) "accept" else "decline"
        if (agreementsViewModel.hasAccount) {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.ConsentOnboarding.key, Bundle().apply {
                putString("user_type", "returning")
                putString("rwe_previous",prevStatus)
            })
            agreementsViewModel.setLibreEnabled(this.researchChoice)
            updateConsentViewModel.updateConsentRequest(consentType = "realWorldEvidence")
        }
        else {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.ConsentOnboarding.key, Bundle().apply {
                putString("user_type", "new")
                putString("rwe_previous","none")
            })
            agreementsViewModel.onResearchAccepted(consent = this.researchChoice)
        }
        // Written here for a new user only. A returning user's choice is written once the server
        // request succeeds.
        if (!agreementsViewModel.hasAccount) {
            preferences.edit().putBoolean("rwe_status", researchChoice).apply()
        }
    }

    /**
     * Maps each ResearchEvent to a navigation call.
     */
    private fun handleAgreementsEvent(event: AgreementsViewModel.ResearchEvent) {
        when (event) {
            AgreementsViewModel.ResearchEvent.ResearchNavigateEvent -> {
                NavigationUtil.navigateToAgreementsGraph(navController,
                    "privacyNoticeAcceptanceFragment")
            }
            AgreementsViewModel.ResearchEvent.TermsOfUseEvent -> {
                NavigationUtil.navigateToAgreementsGraph(navController,
                    "termsOfUseAcceptanceFragment")
            }
            AgreementsViewModel.ResearchEvent.SignInEvent -> {
                NavigationUtil.navigateToLibreViewAccountGraph(navController,
                    "LOGIN_FRAGMENT")
            }
            AgreementsViewModel.ResearchEvent.ResearchCompletedEvent -> {
                navController.navigateByAction(
                    R.id.action_ResearchAcceptanceFragment_To_HIPAAAcceptanceFragment)
            }
            AgreementsViewModel.ResearchEvent.ResearchDeclinedEvent -> {
                navController.navigateByAction(
                    R.id.action_ResearchAcceptanceFragment_To_PhoneWarningsAcceptanceFragment)
            }
            AgreementsViewModel.ResearchEvent.ResearchAcceptedEvent -> {
                // Popping agreements_graph inclusively removes the whole agreements flow, so back
                // from account creation does not return to this screen.
                val navOptions = NavOptions.Builder().setPopUpTo(R.id.agreements_graph, true)
                    .build()
                navController.navigateByAction(R.id.action_Global_To_LibreViewAccountGraph,
                    Bundle().apply {
                        putString("accountGraphDestination", "CREATE_NEW_ACCOUNT_FRAGMENT")
                    }, navOptions)
            }
            AgreementsViewModel.ResearchEvent.SensorResultsEvent -> {
                val popToOptions = NavOptions.Builder().setPopUpTo(R.id.agreements_graph, true)
                    .build()
                // A start tag of "HOME_FRAGMENT" opens home without popToOptions. Any other tag,
                // including null, is passed as sensorActivationDestination, and the agreements
                // graph is popped.
                val sensorActivationFragment = startupViewModel.getStartFragmentTag()
                if (sensorActivationFragment == "HOME_FRAGMENT") {
                    NavigationUtil.navigateToHomeFragment(navController)
                }
                else {
                    NavigationUtil.navigateToSensorActivationWithOptions(navController,
                        Bundle().apply {
                            putString("sensorActivationDestination", sensorActivationFragment)
                        }, popToOptions)
                }
            }
            AgreementsViewModel.ResearchEvent.TutorialEvent -> {
                NavigationUtil.navigateToUnitOfMeasurement(navController)
            }
            AgreementsViewModel.ResearchEvent.LandingScreenEvent -> {
                // Inclusive pop removes the agreements graph itself, returning to whatever was
                // below it.
                navController.popBackStackTo(R.id.agreements_graph, true)
            }
        }
    }

    /**
     * Pending shows the progress bar. Failure hides it and shows the message with an OK button
     * that only dismisses, leaving the user here to tap again. Success hides it, stores
     * researchChoice under "rwe_status" and calls onResearchAccepted, the same call the new-user
     * path makes.
     */
    private fun handleUpdateConsentState(consentState: LibreUpdateConsentViewModel.ConsentEvent) {
        when (consentState) {
            LibreUpdateConsentViewModel.ConsentEvent.ConsentPending -> { binding.progressBar.visibility = View.VISIBLE}
            is LibreUpdateConsentViewModel.ConsentEvent.ConsentFailed -> {
                binding.progressBar.visibility = View.GONE
                requireContext().showAlertDialog {
                    setMessage(consentState.errorMessage)
                    setPositiveButton(R.string.ok) { dialogInterface: DialogInterface, i ->
                        dialogInterface.dismiss()
                    }
                }
            }
            is LibreUpdateConsentViewModel.ConsentEvent.ConsentSucceeded -> {
                binding.progressBar.visibility = View.GONE
                preferences.edit().putBoolean("rwe_status", researchChoice).apply()
                agreementsViewModel.onResearchAccepted(researchChoice)
            }
        }
    }

    private fun processBackPressed() {
        // Back does not pop the stack here; the view model's response event decides where to go.
        agreementsViewModel.onResearchContinue()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing this ties the callback to the fragment lifecycle, so it intercepts back only
        // while the fragment is started.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing false means the container supplies layout params only; the fragment manager
        // attaches the view.
        binding = ResearchAcceptanceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with viewLifecycleOwner stops delivery when the view is destroyed and avoids
        // duplicate observers when the view is recreated.
        updateConsentViewModel.consentLiveEvent.observe(
            viewLifecycleOwner,
            updateConsentObserver
        )

        initializeUi()
        agreementsViewModel.researchAcceptanceEvents.observe(viewLifecycleOwner,
            researchAcceptanceObserver)
        // Runs on every view creation, after the research observer is attached.
        agreementsViewModel.markPrivacyAccepted()
    }

    /**
     * The toolbar arrow behaves exactly like the system back button.
     */
    override fun onNavigationClick() { processBackPressed() }
}
