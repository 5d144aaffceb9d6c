/*
 * Runs the startup welcome screen. It shows an app-tour pager with intro animations, a sign-in
 * link and a get-started button, and it sends the user to other destinations based on the state
 * that StartupViewModel publishes. onViewCreated observes startupUiLiveData and asks the view
 * model for a start destination, and each state it emits goes through handleUiState. Only the
 * first WelcomeState per view builds the tour, which the isShowWelcomeCreated flag enforces. Every
 * other state triggers navigation, a dialog or finishing the activity. Signed-in users are routed
 * from onAttach without the loading step.
 */
package com.renlalio.trident.app.ui.startup.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import androidx.viewpager2.widget.ViewPager2
import com.renlalio.trident.app.apptour.AppTourAdapter
import com.renlalio.trident.app.apptour.AppTourItem
import com.renlalio.trident.app.binding.StartupWelcomeBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.analytics.keys.Properties
import com.renlalio.trident.app.ui.startup.viewmodel.StartupViewModel
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R

class WelcomeFragment : AbbottBaseFragment() {
    /**
     * navGraphViewModels scopes this view model to the nav_graph back stack entry, so other
     * fragments in that graph share the same instance and its startupUiLiveData.
     */
    private val startupViewModel: StartupViewModel by navGraphViewModels(R.id.nav_graph)
    /**
     * Assigned only in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: StartupWelcomeBinding
    /**
     * Combines contentAnimatorSet with the animation set the tour adapter hands back, and is
     * started from the adapter callback in setupTourPager.
     */
    private val transitionAnimatorSet = AnimatorSet()
    /**
     * Filled by startIntroAnimations with three animators that play together; it is not started on
     * its own but as part of transitionAnimatorSet.
     */
    private val contentAnimatorSet = AnimatorSet()

    /**
     * Makes the one-time tour setup in handleUiState run once per view; onDestroyView clears it so
     * a recreated view is set up again.
     */
    private var isShowWelcomeCreated = false

    /**
     * Keeps a view hidden through an animator's startDelay and shows it only when the animation
     * really begins, so it never appears in its pre-animation position.
     */
    class RevealOnStartListener(private val invisibleView: View) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            invisibleView.visibility = View.VISIBLE
            // Removes itself after the first start, so starting the same animator again leaves
            // visibility alone.
            animation.removeListener(this)
        }

        override fun onAnimationEnd(animation: Animator) {
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // For a signed-in user the welcome tour is skipped: observers are dropped, the view model
        // is told to go straight to its start destination, and the current state is handled at
        // once.
        if (startupViewModel.isUserSignedIn()) {
            if (startupViewModel.startupUiLiveData.hasActiveObservers()) {
                startupViewModel.startupUiLiveData.removeObservers(this)
            }
            startupViewModel.navigateToStartDestinationWithoutLoading()
            // The current value may be null, which handleUiState ignores.
            handleUiState(startupViewModel.startupUiLiveData.value)
        }
    }

    /**
     * Sets every start value (alpha 0, off-screen offset, invisible) before building the
     * animators, so nothing shows in its final state during the 400 ms delay. All three animators
     * share a 400 ms delay and a 1200 ms duration, so the motion runs from 400 ms to 1600 ms after
     * start.
     */
    private fun startIntroAnimations() {
        binding.appTourIndicator.alpha = 0f
        val introIconFadeInAnimation =
            ObjectAnimator.ofFloat(binding.appTourIndicator, "alpha", 0f, 1f).apply {
                startDelay = 400L
                duration = 1200
            }
        binding.signContentLayout.alpha = 0f
        val imageViewContentFadeInAnimation =
            ObjectAnimator.ofFloat(binding.signContentLayout, "alpha", 0f, 1f).apply {
                startDelay = 400L
                duration = 1200
                addListener(RevealOnStartListener(binding.signContentLayout))
            }

        // Distance from the button's top to the bottom of the root. For example, with a 2000 px
        // root and the button top at 1700 px, the button starts 300 px lower, with its top on the
        // root's bottom edge, and slides back to 0.
        val scrollViewRevealAnimation = binding.root.height - binding.btnGetStartedNow.top
        binding.btnGetStartedNow.translationY = scrollViewRevealAnimation.toFloat()
        // Stays hidden until RevealOnStartListener makes it visible as the slide begins.
        binding.btnGetStartedNow.visibility = View.INVISIBLE
        val scrollViewRevealAnimator = ObjectAnimator.ofFloat(
            binding.btnGetStartedNow,
            View.TRANSLATION_Y,
            scrollViewRevealAnimation.toFloat(),
            0f
        ).apply {
            startDelay = 400L
            duration = 1200
            addListener(RevealOnStartListener(binding.btnGetStartedNow))
        }

        // Only groups the three animators to start together; nothing runs until
        // transitionAnimatorSet is started.
        contentAnimatorSet
            .play(scrollViewRevealAnimator)
            .with(imageViewContentFadeInAnimation)
            .with(introIconFadeInAnimation)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container.
        binding = StartupWelcomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets the next view rebuild the pager, link, button and page listener when a WelcomeState
        // arrives.
        isShowWelcomeCreated = false
    }

    /**
     * Builds the text "description cta" and styles only the cta part. The span starts after the
     * joining space at description.length + 1 and ends, exclusive, cta-length characters later.
     * For example, a 16-character description and a 7-character cta give a 24-character text with
     * the span covering indices 17 to 23.
     */
    private fun setupSignInLink() {
        val description = getString(R.string.alreadyHaveAccountPromptText)
        val cta = getString(R.string.signInLinkText)
        // Swaps each whitespace character for a non-breaking space one for one, so the cta keeps
        // its length, which the span indices depend on, and it stays on one line.
        val singleSpaceCta = cta.replace("\\s".toRegex(), "\u00A0")
        val spannableString =
            SpannableString("$description $singleSpaceCta")
        val boldTypefaceSpan = Typeface.createFromAsset(
            requireContext().assets,
            "fonts/SourceSansPro-Semibold.ttf"
        )
        // Passing null as the theme resolves the color without theme attributes.
        val boldedBar = ForegroundColorSpan(
            resources.getColor(
                R.color.theme_primary_text_accent,
                null
            )
        )

        spannableString.setSpan(
            boldTypefaceSpan,
            description.length + 1,
            (description.length + singleSpaceCta.length) + 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            boldedBar,
            description.length + 1,
            (description.length + singleSpaceCta.length) + 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.btnAppTourSignIn.text = spannableString
        // Logs an analytics event tagged with origin first_start, then asks the view model to sign
        // in. The result comes back as a new state through startupUiLiveData.
        binding.btnAppTourSignIn.setOnClickListener {
            val data = Bundle().apply {
                putString("origin", "first_start")
            }
            ServiceDirectory.INSTANCE.analyticsManager.event(
                AnalyticsKeys.AlarmUpdates.ViewCompatibility.key,
                data
            )
            startupViewModel.signIn()
        }
    }

    private fun setupPageChangeListener() {
        // On every page change the sign-in link and get-started button are set up again.
        val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                setupSignInLink()
                showGetStartedButton()
            }
        }
        // Called only once per view because of the isShowWelcomeCreated guard, so callbacks do not
        // pile up on one pager.
        binding.welcomeViewPager.registerOnPageChangeCallback(pageChangeCallback)
    }

    /**
     * setOnClickListener replaces any earlier listener, so repeated calls from page changes leave
     * a single handler.
     */
    private fun showGetStartedButton() {
        binding.btnGetStartedNow.visibility = View.VISIBLE
        binding.btnGetStartedNow.setOnClickListener {
            val data = Bundle().apply {
                putString("origin", "first_start")
            }
            ServiceDirectory.INSTANCE.analyticsManager.event(
                AnalyticsKeys.AlarmUpdates.ViewCompatibility.key,
                data
            )
            // Ensure the SensorType is reset.
            ServiceDirectory.INSTANCE.analyticsManager.property(
                Properties.SensorType.ACTIVE_SENSOR_TYPE.key,
                "sensor_not_started"
            )
            // Like sign-in, the outcome arrives as a state through startupUiLiveData.
            startupViewModel.signUp()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so states are delivered only while the view exists and stop
        // after onDestroyView.
        startupViewModel.startupUiLiveData.observe(
            viewLifecycleOwner,
            startupUiFlowObserver
        )
        // Asks the view model for the first state; registering the observer beforehand means that
        // state is received here.
        startupViewModel.navigateToStartDestination()
    }

    private fun setupTourPager(pagerDataSet: ArrayList<AppTourItem>) {
        // The adapter calls back with an animation set. That set is played together with the intro
        // content animation, and the combined set is started.
        binding.welcomeViewPager.adapter =
            AppTourAdapter(requireContext(), pagerDataSet) { animationSet ->
                transitionAnimatorSet.play(contentAnimatorSet).with(animationSet)
                transitionAnimatorSet.start()
            }
        // Binds the indicator to the pager so it follows the selected page.
        binding.appTourIndicator.setViewPager(binding.welcomeViewPager)
    }

    /**
     * Maps each startup state to one action. A null state is ignored. Home and the three
     * new-sensor states call settleUiAtPostWelcome before navigating, and the other navigation
     * states go straight to their destination.
     */
    private fun handleUiState(uiState: StartupViewModel.StartupUiState?) {
        uiState?.let {
            when (uiState) {
                StartupViewModel.StartupUiState.Home -> {
                    tridentMainViewModel.settleUiAtPostWelcome()
                    NavigationUtil.navigateToHome(navController)
                }

                is StartupViewModel.StartupUiState.WelcomeState -> {
                    showTourContent()
                    binding.mainAppTourContent.visibility = View.VISIBLE
                    // Later WelcomeState emissions only replay the visibility steps above, without
                    // rebuilding the pager or re-registering listeners.
                    if (!isShowWelcomeCreated) {
                        isShowWelcomeCreated = true
                        setupTourPager(uiState.welcomePagerDataSet)
                        setupSignInLink()
                        showGetStartedButton()
                        setupPageChangeListener()
                    }
                }

                // Nothing is done, so whatever is already on screen stays until the next state.
                StartupViewModel.StartupUiState.Loading -> {
                    // We don't need to do anything here
                }

                StartupViewModel.StartupUiState.ConfigError -> {
                    // Leaves the user only one choice: confirming closes the dialog and removes
                    // the whole task, ending the app.
                    requireContext().showAlertDialog {
                        setMessage(getString(R.string.defaultNetworkErrorMessage))
                        setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                            requireActivity().finishAndRemoveTask()
                        }
                    }
                }

                // Goes to the same terms-of-use destination as TermsOfUseNotice.
                StartupViewModel.StartupUiState.SessionExpired -> {
                    NavigationUtil.navigateToAgreementsGraph(navController, "termsOfUseAcceptanceFragment")
                }

                StartupViewModel.StartupUiState.ProfileSetup -> {
                    NavigationUtil.navigateToId(navController, R.id.alarms_graph)
                }

                StartupViewModel.StartupUiState.CountryConfirmation -> {
                    NavigationUtil.navigateToLibreViewAccountGraph(
                        navController,
                        "CONFIRM_COUNTRY_FRAGMENT"
                    )
                }

                StartupViewModel.StartupUiState.CreateAnAccount -> {
                    NavigationUtil.navigateToAgreementsGraph(
                        navController,
                        "createAnAccountFragment"
                    )
                }

                StartupViewModel.StartupUiState.CreateNewAccount -> {
                    NavigationUtil.navigateToLibreViewAccountGraph(
                        navController,
                        "CREATE_NEW_ACCOUNT_FRAGMENT"
                    )
                }

                StartupViewModel.StartupUiState.OsCompatibilityGetStarted -> {
                    NavigationUtil.navigateToLibreViewAccountGraph(
                        navController,
                        "osCompatibilityFragment"
                    )
                }

                StartupViewModel.StartupUiState.OsCompatibility -> {
                    NavigationUtil.navigateToId(
                        navController,
                        R.id.osCompatibilityFragment
                    )
                }

                StartupViewModel.StartupUiState.LoginRequired -> {
                    NavigationUtil.navigateToAgreementsGraph(
                        navController,
                        "hipaaAcceptanceFragment"
                    )
                }

                StartupViewModel.StartupUiState.NewSensorApply -> {
                    tridentMainViewModel.settleUiAtPostWelcome()
                    NavigationUtil.navigateToSensorActivationGraph(
                        navController,
                        "newSensorApplyFragment"
                    )
                }

                StartupViewModel.StartupUiState.NewSensorScan -> {
                    tridentMainViewModel.settleUiAtPostWelcome()
                    NavigationUtil.navigateToSensorActivationGraph(
                        navController,
                        "newSensorScanFragment"
                    )
                }

                StartupViewModel.StartupUiState.NewSensorWarmup -> {
                    tridentMainViewModel.settleUiAtPostWelcome()
                    NavigationUtil.navigateToSensorActivationGraph(
                        navController,
                        "newSensorWarmupFragment"
                    )
                }

                StartupViewModel.StartupUiState.PrivacyNotice -> {
                    NavigationUtil.navigateToAgreementsGraph(
                        navController,
                        "privacyNoticeAcceptanceFragment"
                    )
                }

                StartupViewModel.StartupUiState.PhoneWarningsNotice -> {
                    NavigationUtil.navigateToAgreementsGraph(
                        navController,
                        "phoneWarningsNoticeAcceptanceFragment"
                    )
                }

                StartupViewModel.StartupUiState.ResearchNotice -> {
                    NavigationUtil.navigateToAgreementsGraph(
                        navController,
                        "researchAcceptanceFragment"
                    )
                }

                StartupViewModel.StartupUiState.SignIn -> {
                    NavigationUtil.navigateToLibreViewAccountGraph(
                        navController,
                        "LOGIN_FRAGMENT"
                    )
                }

                StartupViewModel.StartupUiState.TermsOfUseNotice -> {
                    NavigationUtil.navigateToAgreementsGraph(
                        navController,
                        "termsOfUseAcceptanceFragment"
                    )
                }

                StartupViewModel.StartupUiState.UnitOfMeasureTutorial -> {
                    NavigationUtil.navigateToUnitOfMeasurement(navController)
                }

                // Goes to the same tutorial destination as WelcomeTutorial.
                StartupViewModel.StartupUiState.EmailVerification -> {
                    NavigationUtil.navigateToTutorialAppTourGraph(
                        navController,
                        "WELCOME_TUTORIAL_FRAGMENT"
                    )
                }

                // Goes to the same tutorial destination as GlucoseAlarmsTour.
                StartupViewModel.StartupUiState.RegistrationComplete -> {
                    NavigationUtil.navigateToTutorialAppTourGraph(
                        navController,
                        "GLUCOSE_ALARMS_TUTORIAL_FRAGMENT"
                    )
                }

                StartupViewModel.StartupUiState.GlucoseAlarmsTour -> {
                    NavigationUtil.navigateToTutorialAppTourGraph(
                        navController,
                        "GLUCOSE_ALARMS_TUTORIAL_FRAGMENT"
                    )
                }

                StartupViewModel.StartupUiState.GlucoseBGColorTour -> {
                    NavigationUtil.navigateToTutorialAppTourGraph(
                        navController,
                        "GLUCOSE_BG_COLOR_TUTORIAL_FRAGMENT"
                    )
                }

                StartupViewModel.StartupUiState.ContinuousGlucoseTour -> {
                    NavigationUtil.navigateToTutorialAppTourGraph(
                        navController,
                        "GLUCOSE_READING_WELCOME_TUTORIAL_FRAGMENT"
                    )
                }

                StartupViewModel.StartupUiState.CurrentGlucoseTour -> {
                    NavigationUtil.navigateToTutorialAppTourGraph(
                        navController,
                        "MY_GLUCOSE_TUTORIAL_FRAGMENT"
                    )
                }

                StartupViewModel.StartupUiState.DoNotDisturbTour -> {
                    NavigationUtil.navigateToTutorialAppTourGraph(
                        navController,
                        "DO_NOT_DISTURB_FRAGMENT"
                    )
                }

                StartupViewModel.StartupUiState.PhoneSettingsTour -> {
                    NavigationUtil.navigateToTutorialAppTourGraph(
                        navController,
                        "PHONE_SETTINGS_TUTORIAL_FRAGMENT"
                    )
                }

                StartupViewModel.StartupUiState.NonActionableTreatmentTour -> {
                    NavigationUtil.navigateToTutorialAppTourGraph(
                        navController,
                        "TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT"
                    )
                }

                StartupViewModel.StartupUiState.SensorMismatchTour -> {
                    NavigationUtil.navigateToTutorialAppTourGraph(
                        navController,
                        "TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT"
                    )
                }

                StartupViewModel.StartupUiState.TrendArrowTour -> {
                    NavigationUtil.navigateToTutorialAppTourGraph(
                        navController,
                        "TREND_ARROW_TUTORIAL_FRAGMENT"
                    )
                }

                StartupViewModel.StartupUiState.VitaminCTour -> {
                    NavigationUtil.navigateToTutorialAppTourGraph(
                        navController,
                        "VITAMIN_C_TUTORIAL_FRAGMENT"
                    )
                }

                StartupViewModel.StartupUiState.WelcomeTutorial -> {
                    NavigationUtil.navigateToTutorialAppTourGraph(
                        navController,
                        "WELCOME_TUTORIAL_FRAGMENT"
                    )
                }

                // The safe call does nothing if the fragment is no longer attached to an activity.
                StartupViewModel.StartupUiState.SplashScreen -> {
                    activity?.finish()
                }

                else -> {
                    // Other states need no handling here
                }
            }
        }
    }

    /**
     * The base class's default drawer-lock behavior applies only while no user is signed in.
     */
    override fun allowDefaultNavigationDrawerLockBehavior(): Boolean {
        return !startupViewModel.isUserSignedIn()
    }

    /**
     * Created with the fragment, so it already exists when onViewCreated registers it. It forwards
     * each emitted state to handleUiState.
     */
    private val startupUiFlowObserver = Observer<StartupViewModel.StartupUiState?> { handleUiState(it) }

    /**
     * Hides the tour content and prepares the intro animators that will reveal its parts.
     */
    private fun showTourContent() {
        binding.mainAppTourContent.visibility = View.INVISIBLE
        startIntroAnimations()
    }
}
