/*
 * Decides which startup screen to show and publishes it as a StartupUiState through one LiveData
 * event stream that the startup screen observes. The entry points are navigateToStartDestination,
 * its WithoutLoading variant, signIn and signUp. The first two branch on the persisted
 * StartUpNavigator stage, and the account and agreement stages fall into routeByAccountState,
 * which picks between logged-in, account-less and first-time paths. Routing reads and writes
 * shared singleton state in StartUpNavigator, AccountManager, AgreementsManager and the tour
 * stores, so many branches also move those stages on while they choose a screen. Sensor
 * destinations are settled by first picking a string fragment tag and then mapping that tag to a
 * state.
 */
package com.renlalio.trident.app.ui.startup.viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.agreements.AgreementsManager
import com.renlalio.trident.app.alarmstour.AlarmsTourManager
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.apptour.AppTourItem
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigJsonResult
import com.renlalio.trident.app.core.appConfig.AppConfigSetup
import com.renlalio.trident.app.glucose.reading.tour.TourStageStore
import com.renlalio.trident.app.oscompatibility.OsCompatibilityStatus
import com.renlalio.trident.app.repository.SensorBaseRepository
import com.renlalio.trident.app.sensorapply.state.SensorApplyStore
import com.renlalio.trident.app.sensorapply.state.SensorApplyStore.ApplyStage
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.startup2.StartUpNavigator.StartUpStage
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.ui.tutorials.units.model.UnitOfMeasureTourStore
import com.renlalio.trident.app.util.AlarmPrefsChecker
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.launch

class StartupViewModel : ViewModel() {

    /**
     * Resolved on first use; only loadLabelingConfig reads it, to hand the application to
     * AppConfigSetup.
     */
    private val serviceDirectory: ServiceDirectory by lazy { ServiceDirectory.INSTANCE }
    /**
     * The only place states are emitted; callers observe it through the read-only
     * startupUiLiveData so that they cannot push states themselves.
     */
    private val startupUiLiveEvent: LiveEvent<StartupUiState> = LiveEvent()
    private val agreementsManager = AgreementsManager

    /**
     * Lazy, so Bootstrapper only has to provide the account manager by the time the first routing
     * method runs, not when the ViewModel is built.
     */
    private val libreAccountManager: AccountManager by lazy { Bootstrapper.libreAccountManager }
    private val unitOfMeasureTourManager = UnitOfMeasureTourStore
    private val glucoseReadingTourManager = TourStageStore
    private val alarmsTourManager = AlarmsTourManager
    /**
     * Unlike the lazy fields above, this and sensorEventUtil are read from Bootstrapper during
     * construction, so Bootstrapper must be initialised before the ViewModel is created.
     */
    private val sharedPref: SharedPreferences = Bootstrapper.sharedPreferences
    /**
     * Used only in getStartFragmentTag, where sensor error flags stored in sharedPref take
     * precedence over every sensor and login check.
     */
    private val sensorEventUtil: AlarmPrefsChecker = Bootstrapper.sensorEventUtil

    /**
     * States emitted to the startup screen to drive navigation.
     */
    sealed class StartupUiState {
        object Loading : StartupUiState()
        object SplashScreen : StartupUiState()
        /**
         * A class rather than an object because it carries the pager items; each emission builds a
         * new instance that wraps the same lazily built list.
         */
        class WelcomeState(
            val welcomePagerDataSet: ArrayList<AppTourItem>
        ) : StartupUiState()

        object AdultRegistration : StartupUiState()
        object SessionExpired : StartupUiState()
        object ProfileSetup : StartupUiState()
        object ChildRegistration : StartupUiState()
        object CountryConfirmation : StartupUiState()
        object CreateAnAccount : StartupUiState()
        object CreateNewAccount : StartupUiState()
        object GlucoseAlarmsTour : StartupUiState()
        object CarbohydratesTour : StartupUiState()
        object GlucoseBGColorTour : StartupUiState()
        object UnitOfMeasureFixedTour : StartupUiState()
        object ContinuousGlucoseTour : StartupUiState()
        object UnitOfMeasureSelectTour : StartupUiState()
        object CurrentGlucoseTour : StartupUiState()
        object ConfigError : StartupUiState()
        object DoNotDisturbTour : StartupUiState()
        object PhoneSettingsTour : StartupUiState()
        object NonActionableTreatmentTour : StartupUiState()
        object SensorMismatchTour : StartupUiState()
        object TrendArrowTour : StartupUiState()
        object VitaminCTour : StartupUiState()
        object WelcomeTutorial : StartupUiState()
        object LoginRequired : StartupUiState()
        object Home : StartupUiState()
        object NewSensorApply : StartupUiState()
        object NewSensorScan : StartupUiState()
        object NewSensorWarmup : StartupUiState()
        object OsCompatibilityGetStarted : StartupUiState()
        object OsCompatibility : StartupUiState()
        object PhoneWarningsNotice : StartupUiState()
        object PrivacyNotice : StartupUiState()
        object ResearchNotice : StartupUiState()
        object SignIn : StartupUiState()
        object TermsOfUseNotice : StartupUiState()
        object RegistrationComplete : StartupUiState()
        object EmailVerification : StartupUiState()
        object UnitOfMeasureTutorial : StartupUiState()
    }

    /**
     * Welcome page items to populate on the Welcome to libre Screen
     *
     */
    val welcomePagerDataSet by lazy {
        // Built once per ViewModel, so every WelcomeState emitted by this instance shares this
        // list.
        arrayListOf(
            AppTourItem(
                0,
                0
            ),
            AppTourItem(
                R.string.checkGlucoseWithPhone,
                R.drawable.instantaccess
            ),
            AppTourItem(
                R.string.actionableInsights,
                R.drawable.actionableinsights
            ),
            AppTourItem(
                R.string.shareGlucoseInformation,
                R.drawable.shareglucoseinfo
            )
        )
    }

    /**
     * Existing-user entry: marks the start-up stage as account navigation and clears the
     * get-started flag. It always sets the account stage to sign-in, so a later
     * routeByAccountState call resolves to SignIn; the OS compatibility screen is shown first when
     * that check is enabled.
     */
    fun signIn() {
        StartUpNavigator.setStartUpStage(StartUpStage.NavigateAccount)
        libreAccountManager.setGetStartedNow(false)
        libreAccountManager.setAccountStage(AccountManager.AccountStage.NavigateSignIn)
        if (OsCompatibilityStatus.isCompatibilityCheckEnabled) {
            startupUiLiveEvent.value = StartupUiState.OsCompatibilityGetStarted
        } else {
            startupUiLiveEvent.value = StartupUiState.SignIn
        }
    }

    /**
     * Writes one value to all three sign-in tutorial flags; routeByAccountState passes false when
     * the tutorials should run and true when they are skipped.
     */
    private fun setOnboardingFlags(isCompleted: Boolean) {
        libreAccountManager.setSignInUnitsOfMeasureCompleted(isCompleted)
        libreAccountManager.setSignInGlucoseReadingCompleted(isCompleted)
        libreAccountManager.setSignInAlarmsTutorialCompleted(isCompleted)
    }

    /**
     * New-user entry: like signIn but sets get-started to true. With the OS compatibility check
     * enabled it still stores NavigateSignIn and shows the compatibility screen. Otherwise it
     * stores NavigateCountryConfirmation and goes straight to country confirmation.
     */
    fun signUp() {
        StartUpNavigator.setStartUpStage(StartUpNavigator.StartUpStage.NavigateAccount)
        libreAccountManager.setGetStartedNow(true)
        if (OsCompatibilityStatus.isCompatibilityCheckEnabled) {
            libreAccountManager.setAccountStage(AccountManager.AccountStage.NavigateSignIn)
            startupUiLiveEvent.value = StartupUiState.OsCompatibilityGetStarted
        } else {
            libreAccountManager.setAccountStage(AccountManager.AccountStage.NavigateCountryConfirmation)
            startupUiLiveEvent.value = StartupUiState.CountryConfirmation
        }
    }

    /**
     * Upcast view of startupUiLiveEvent; the getter returns the same object on every call.
     */
    val startupUiLiveData: LiveData<StartupUiState>
        get() = startupUiLiveEvent

    /**
     * Returns onboarding completion, not login state; routeAfterSensorCheck sends anyone for whom
     * this is false to the welcome pager.
     */
    fun isUserSignedIn(): Boolean {
        return libreAccountManager.isOnboardingComplete()
    }

    /**
     * True only when HIPAA is enabled, there is no account login and the stored HIPAA notice is
     * not true; a null notice counts as not accepted. The account-less create-account path uses it
     * to show LoginRequired.
     */
    private fun isAgreementGateRequired(): Boolean {
        return agreementsManager.isHipaaEnabled() && !libreAccountManager.hasAccountLogin() &&
                libreAccountManager.getHipaaNotice() != true
    }

    /**
     * Emits Loading right away, then checks the configuration in the coroutine. If configuration
     * is already stored it routes by the saved stage. Otherwise it loads the configuration and
     * either starts from the landing screen or emits ConfigError.
     */
    private fun loadLabelingConfig() {
        startupUiLiveEvent.value = StartupUiState.Loading
        viewModelScope.launch {
            val configCheck = AppConfig.retrieveAllConfiguration(true)
            // For example, with an empty result the stage becomes LoadingAppConfig. On success it
            // becomes LandingScreen, and navigateToStartDestination then emits WelcomeState.
            if (configCheck.isNotEmpty()) {
                // Config already available, bypass loading
                routeToNextScreen()
                return@launch
            }
            StartUpNavigator.setStartUpStage(StartUpStage.LoadingAppConfig)
            when (AppConfigSetup.loadConfig(serviceDirectory.application)) {
                is AppConfigJsonResult.Success -> {
                    StartUpNavigator.setStartUpStage(StartUpStage.LandingScreen)
                    navigateToStartDestination()
                }

                is AppConfigJsonResult.Failure,
                is AppConfigJsonResult.FailureRemote -> {
                    // postValue, unlike the value assignment used elsewhere, can be called from
                    // any thread and delivers the state later on the main thread.
                    startupUiLiveEvent.postValue(StartupUiState.ConfigError)
                }
            }
        }
    }

    private fun routeToNextScreen() {
        // A stage that was never saved defaults to the landing screen.
        val nextStage = StartUpNavigator.readStartUpStage() ?: StartUpStage.LandingScreen
        StartUpNavigator.setStartUpStage(nextStage)
        // The saved stage is kept only when there is an account login or account-less mode is on.
        // For example, a saved NavigateSensorResults with neither is replaced by LandingScreen and
        // leads to WelcomeState.
        if (!libreAccountManager.hasAccountLogin() && !libreAccountManager.isAccountlessMode()) {
            StartUpNavigator.setStartUpStage(StartUpStage.LandingScreen)
        }
        navigateToStartDestination()
    }

    /**
     * Shows the OS compatibility get-started screen again when the account stage is one of the two
     * OS compatibility stages; any other account stage is settled by routeByAccountState.
     */
    private fun routeAfterOsCompatibility() {
        if (libreAccountManager.getAccountStage() == AccountManager.AccountStage.NavigateOSCompatibilityGetStarted ||
            libreAccountManager.getAccountStage() == AccountManager.AccountStage.NavigateOSCompatibilitySignIn) {
            startupUiLiveEvent.value = StartupUiState.OsCompatibilityGetStarted
        } else {
            routeByAccountState()
        }
    }

    /**
     * Reached from the NavigateAgreements stage; it routes exactly as the account stage does,
     * since routeByAccountState reads the start-up stage itself.
     */
    private fun routeToAccountFlow() {
        routeByAccountState()
    }

    private fun emitUnitOfMeasureTour() {
        startupUiLiveEvent.value = StartupUiState.UnitOfMeasureTutorial
    }

    /**
     * The glucose and alarms tours resume at their stored sub-stage, while the unit-of-measure
     * stage always emits the tutorial entry state.
     */
    private fun emitGlucoseTour() {
        startupUiLiveEvent.value = getGlucoseTourState()
    }

    private fun emitAlarmsTour() {
        startupUiLiveEvent.value = getAlarmsTourState()
    }

    /**
     * Checks in order: onboarding not complete gives the welcome pager; then a pending OS
     * compatibility result with the main-activity flag set gives OsCompatibility; otherwise the
     * sensor and agreement tag logic decides.
     */
    private fun routeAfterSensorCheck() {
        if (!isUserSignedIn()) {
            startupUiLiveEvent.value = StartupUiState.WelcomeState(welcomePagerDataSet)
            return
        }

        // All three conditions must hold; with the check enabled but no stored status, routing
        // goes on to the sensor logic.
        if (OsCompatibilityStatus.isCompatibilityCheckEnabled &&
            OsCompatibilityStatus.storedStatus != null &&
            TridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity
        ) {
            startupUiLiveEvent.value = StartupUiState.OsCompatibility
            return
        }

        val fragmentTag = getFragmentForCurrentState()
        startupUiLiveEvent.value = fragmentTag
    }

    private fun emitWelcomeState() {
        startupUiLiveEvent.value = StartupUiState.WelcomeState(welcomePagerDataSet)
    }

    /**
     * Dispatches on the current start-up stage. Stages not listed emit nothing, so the observer
     * keeps its previous state.
     */
    fun navigateToStartDestination() {
        when (StartUpNavigator.getStartUpStage()) {
            StartUpStage.NavigateAccount -> routeAfterOsCompatibility()
            StartUpStage.NavigateAgreements -> routeToAccountFlow()
            StartUpStage.NavigateSensorResults -> routeAfterSensorCheck()
            StartUpStage.NavigateTutorialUnitOfMeasure -> emitUnitOfMeasureTour()
            StartUpStage.NavigateTutorialGlucoseReading -> emitGlucoseTour()
            StartUpStage.NavigateTutorialAlarms -> emitAlarmsTour()
            // Reloading configuration ends, on success, by calling back into this method with
            // LandingScreen.
            StartUpStage.LoadingAppConfig -> {
                loadLabelingConfig()
            }

            StartUpStage.LandingScreen -> emitWelcomeState()
            else -> {}
        }
    }

    /**
     * Same dispatch as navigateToStartDestination, except that the LoadingAppConfig and
     * LandingScreen stages, like any other unlisted stage, emit nothing here.
     */
    fun navigateToStartDestinationWithoutLoading() {
        when (StartUpNavigator.getStartUpStage()) {
            StartUpStage.NavigateAccount -> routeAfterOsCompatibility()
            StartUpStage.NavigateAgreements -> routeToAccountFlow()
            StartUpStage.NavigateSensorResults -> routeAfterSensorCheck()
            StartUpStage.NavigateTutorialUnitOfMeasure -> emitUnitOfMeasureTour()
            StartUpStage.NavigateTutorialGlucoseReading -> emitGlucoseTour()
            StartUpStage.NavigateTutorialAlarms -> emitAlarmsTour()
            else -> {}
        }
    }


    /*
    Obtains the state for the Units of Measure Guided Tour Sign In Flow
     */
    private fun getUnitOfMeasureTourState(): StartupUiState {
        // Unknown or unset sub-stages resume at the select-unit tour. Only the logged-in branch of
        // routeByAccountState calls this.
        return when (unitOfMeasureTourManager.unitOfMeasureTourStage) {
            UnitOfMeasureTourStore.UnitOfMeasureTourStage.NavigateCarbohydratesTourFragment -> StartupUiState.CarbohydratesTour
            UnitOfMeasureTourStore.UnitOfMeasureTourStage.NavigateUnitOfMeasurementTutorialFixedFragment -> StartupUiState.UnitOfMeasureFixedTour
            UnitOfMeasureTourStore.UnitOfMeasureTourStage.NavigateUnitOfMeasurementTutorialSelectFragment -> StartupUiState.UnitOfMeasureSelectTour
            else -> StartupUiState.UnitOfMeasureSelectTour
        }
    }

    /*
    Obtains the state for the Glucose Reading Guided Tour Sign In Flow
     */
    private fun getGlucoseTourState(): StartupUiState {
        // Any sub-stage not listed, including an unset one, restarts the glucose tour at
        // WelcomeTutorial.
        return when (glucoseReadingTourManager.getGlucoseReadingTourStage()) {
            TourStageStore.TourStage.NavigateWelcomeTutorialFragment -> StartupUiState.WelcomeTutorial
            TourStageStore.TourStage.NavigateCurrentGlucoseReading -> StartupUiState.CurrentGlucoseTour
            TourStageStore.TourStage.NavigateContinuousGlucoseReading -> StartupUiState.ContinuousGlucoseTour
            TourStageStore.TourStage.NavigateVitaminCTutorial -> StartupUiState.VitaminCTour
            TourStageStore.TourStage.NavigateGlucoseBGColorTutorialFragment -> StartupUiState.GlucoseBGColorTour
            TourStageStore.TourStage.NavigateGlucoseTrendArrow -> StartupUiState.TrendArrowTour
            TourStageStore.TourStage.NavigateGlucoseNonActionableTreatmentDecisions -> StartupUiState.NonActionableTreatmentTour
            TourStageStore.TourStage.NavigateGlucoseSensorDoesNotMatchTreatmentDecisions -> StartupUiState.SensorMismatchTour
            else -> StartupUiState.WelcomeTutorial
        }
    }


    /*
   Obtains the state for the Alarms Guided Tour Sign In Flow
    */
    private fun getAlarmsTourState(): StartupUiState {
        // Sub-stages not listed fall back to WelcomeTutorial, the first glucose tour state, not to
        // an alarms tour state.
        return when (alarmsTourManager.alarmsTourManagerStage) {
            AlarmsTourManager.AlarmsTourStage.NavigateGlucoseAlarmsTutorial -> StartupUiState.GlucoseAlarmsTour
            AlarmsTourManager.AlarmsTourStage.NavigatePhoneSettingsTutorial -> StartupUiState.PhoneSettingsTour
            AlarmsTourManager.AlarmsTourStage.NavigateDoNotDisturbFragment -> StartupUiState.DoNotDisturbTour
            else -> StartupUiState.WelcomeTutorial
        }
    }

    /**
     * Picks a fragment tag by precedence. Sensor error flags lead to the agreement tag. An active
     * sensor from SensorRepository leads to warmup when SensorBaseRepository reports it active and
     * to home otherwise. A login that is also signed in leads to sensor scan. Anything else leads
     * to the agreement tag.
     */
    fun getStartFragmentTag(): String {


        // Checked first, so stored sensor error flags send the user to the agreement or apply flow
        // even when an active sensor exists.
        return if (sensorEventUtil.hasSensorErrorFlags(sharedPref)) {
            getAgreementFragmentTag()
        } else if (SensorRepository.findActiveSensor() != null) {
            if (SensorBaseRepository.isSensorActive()){
                "newSensorWarmupFragment"
            }else{
                "HOME_FRAGMENT"
            }
        } else if (libreAccountManager.hasAccountLogin() && libreAccountManager.isSignedIn()) {
            "newSensorScanFragment"
        } else {
            getAgreementFragmentTag()
        }
    }

    /**
     * Determines which agreement fragment to route to based on pending agreement updates.
     *
     * @return The fragment tag to navigate to (terms of use, privacy notice, phone warnings, or new sensor apply)
     */
    private fun getAgreementFragmentTag(): String {
        // Pending updates are taken in a fixed order: terms of use, then privacy notice, then
        // phone warnings. A privacy update without an account login skips straight to sensor
        // apply. With no update pending the result is newSensorApplyFragment.
        return when {
            (agreementsManager.termsOfUseAgreementUpdate) -> "termsOfUseAcceptanceFragment"
            agreementsManager.privacyNoticeAgreementUpdate ->
                if (libreAccountManager.hasAccountLogin()) "privacyNoticeAcceptanceFragment"
                else "newSensorApplyFragment"
            agreementsManager.phoneWarningsUpdate -> "phoneWarningsNoticeAcceptanceFragment"
            else -> "newSensorApplyFragment"
        }
    }


    /*
   Obtains the state for the Current Fragment For Launch
    */
    private fun getFragmentForCurrentState(): StartupUiState {
        // The tag strings must match getStartFragmentTag and getAgreementFragmentTag exactly; any
        // unmatched tag falls back to NewSensorApply.
        return when (getStartFragmentTag()) {
            "newSensorWarmupFragment" -> StartupUiState.NewSensorWarmup
            "HOME_FRAGMENT" -> StartupUiState.Home
            "newSensorApplyFragment" -> StartupUiState.NewSensorApply
            "phoneWarningsNoticeAcceptanceFragment" -> StartupUiState.PhoneWarningsNotice
            "privacyNoticeAcceptanceFragment" -> StartupUiState.PrivacyNotice
            "termsOfUseAcceptanceFragment" -> StartupUiState.TermsOfUseNotice
            "newSensorScanFragment" -> StartupUiState.NewSensorScan
            else -> StartupUiState.NewSensorApply
        }
    }

    /**
     * True in three cases. The apply flow is at the phone warnings stage and warnings are
     * unaccepted or updated. There is a login and warnings are unaccepted or updated. There is no
     * login and the stored notice is not true. A null acceptance counts as unaccepted.
     */
    private fun requiresPhoneWarningsNotice(): Boolean {
        return (SensorApplyStore.getNewSensorApplyStage() == ApplyStage.NavigatePhoneWarningsNotice &&
                (agreementsManager.hasAcceptedPhoneWarnings != true ||
                        libreAccountManager.isPhoneWarningsNoticeUpdated())) ||

                (libreAccountManager.hasAccountLogin() &&
                        (agreementsManager.hasAcceptedPhoneWarnings != true ||
                                libreAccountManager.isPhoneWarningsNoticeUpdated())) ||

                (!libreAccountManager.hasAccountLogin() &&
                        libreAccountManager.getPhoneWarningsNotice() != true)
    }

    /**
     * Inside the logged-in branch of routeByAccountState the final clause is false. There, terms
     * are required when the apply stage asks for them, or when they are unaccepted or updated and
     * the last user was not account-less with the same or no login.
     */
    private fun requiresTermsOfUse(): Boolean {
        return (SensorApplyStore.getNewSensorApplyStage() == ApplyStage.NavigateTermsOfUseNotice &&
                (agreementsManager.hasAcceptedTermsOfUse != true ||
                        libreAccountManager.isTermsOfUseUpdated())) ||
                (libreAccountManager.hasAccountLogin() &&
                        (agreementsManager.hasAcceptedTermsOfUse != true ||
                                libreAccountManager.isTermsOfUseUpdated()) &&
                        !(libreAccountManager.isLastUserAccountless() && libreAccountManager.isLastLoginSameOrNone())) ||
                !libreAccountManager.hasAccountLogin()
    }

    /**
     * With a login, the notice is needed when unaccepted or updated; without one, when the stored
     * privacy notice is not true. The && binds tighter than ||, so the last two terms form one
     * alternative.
     */
    private fun requiresPrivacyNotice(): Boolean {
        return (libreAccountManager.hasAccountLogin() &&
                (agreementsManager.hasAcceptedPrivacyNotice != true ||
                        libreAccountManager.isPrivacyNoticeUpdated())) ||
                !libreAccountManager.hasAccountLogin() &&
                libreAccountManager.getPrivacyNotice() != true
    }

    /**
     * Requested whenever the account manager says the research notice is required, except while
     * the apply flow is at the phone warnings stage.
     */
    private fun requiresResearchNotice(): Boolean {
        return (SensorApplyStore.getNewSensorApplyStage() != ApplyStage.NavigatePhoneWarningsNotice &&
                libreAccountManager.isRweNoticeRequired())
    }

    /**
     * Computes exactly one state and emits it once at the end. Branches are tried in order:
     * account login, then account-less mode, then first-time user. Inside each, the first matching
     * condition wins, and many branches also update persisted stages and agreement flags as they
     * decide.
     */
    private fun routeByAccountState() {
        val state = when {
            libreAccountManager.hasAccountLogin() -> {
                // User IS logged in
                when {
                    // Handles an account just created from an account-less session. Clears the
                    // create flag, marks every agreement accepted with no pending updates, and
                    // copies the stored research and HIPAA answers into consent before deciding
                    // whether tutorials run.
                    libreAccountManager.getCreateAnAccount() == true -> {

                        // Account created from an account-less session: mark all agreements as accepted.
                        libreAccountManager.setCreateAnAccount(false)
                        agreementsManager.hasAcceptedTermsOfUse = true
                        agreementsManager.termsOfUseAgreementUpdate = false
                        agreementsManager.hasAcceptedPrivacyNotice = true
                        agreementsManager.privacyNoticeAgreementUpdate = false
                        libreAccountManager.setRweConsent(libreAccountManager.getRweStatus())
                        agreementsManager.setHipaaAcceptedIfEnabled(libreAccountManager.getHipaaNotice())
                        agreementsManager.hasAcceptedPhoneWarnings = true
                        agreementsManager.phoneWarningsUpdate = false
                        libreAccountManager.setUserAcceptedAgreements(true)


                        // Example outcomes: account-less last user with a previous login id gets
                        // the tutorials from unit of measure. Account-less without one skips them
                        // and gets the sensor-based screen. A last user who was not account-less
                        // always gets the tutorials.
                        if (libreAccountManager.isLastUserAccountless()) {
                            if (libreAccountManager.hasLastLoginAccountId()) {
                                // Existing user (has lastLoginAccountId) - tutorials can be shown
                                setOnboardingFlags(false)
                                StartUpNavigator.setStartUpStage(StartUpStage.NavigateTutorialUnitOfMeasure)
                                StartupUiState.UnitOfMeasureTutorial
                            } else {
                                // Account-less user without a previous login - tutorials are skipped
                                setOnboardingFlags(true)
                                getFragmentForCurrentState()
                            }
                        } else {
                            setOnboardingFlags(false)
                            StartUpNavigator.setStartUpStage(StartUpStage.NavigateTutorialUnitOfMeasure)
                            StartupUiState.UnitOfMeasureTutorial
                        }
                    }

                    // Logged in but agreements not yet recorded as accepted. The stage is set to
                    // NavigateAgreements before choosing a notice, so a restart resumes in this
                    // flow.
                    !libreAccountManager.isUserAcceptedAgreements() -> {
                        StartUpNavigator.setStartUpStage(StartUpStage.NavigateAgreements)

                        // A back navigation out of the agreements flow is consumed once: the flag
                        // is reset, display flags are cleared, the agreements graph is popped and
                        // the user returns to sign-in.
                        if (agreementsManager.navigateBack) {
                            agreementsManager.navigateBack = false

                            // The terms of use flag is only cleared unless the last user was account-less with the same or no login
                            if (!(libreAccountManager.isLastUserAccountless() &&
                                libreAccountManager.isLastLoginSameOrNone())) {
                                agreementsManager.displayTermsOfUseNotice = false
                            }

                            // Clear remaining agreement update flags
                            agreementsManager.displayPrivacyNotice = false
                            agreementsManager.displayResearchNotice = false

                            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                            StartUpNavigator.setStartUpStage(StartUpStage.NavigateAccount)
                            StartupUiState.SignIn
                        } else {
                            // Shows the first pending notice in the order terms, privacy,
                            // research, phone warnings; when none is pending it pops the
                            // agreements graph and moves to sign-in.
                            when {
                                requiresTermsOfUse() -> {
                                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice)
                                    StartupUiState.TermsOfUseNotice
                                }

                                requiresPrivacyNotice() -> {
                                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePrivacyNotice)
                                    StartupUiState.PrivacyNotice
                                }

                                requiresResearchNotice() -> {
                                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateResearchNotice)
                                    StartupUiState.ResearchNotice
                                }

                                requiresPhoneWarningsNotice() -> {
                                    agreementsManager.phoneWarningsUpdate = true
                                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePhoneWarningsNotice)
                                    StartupUiState.PhoneWarningsNotice
                                }

                                else -> {
                                    // All agreements accepted
                                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                                    StartUpNavigator.setStartUpStage(StartUpStage.NavigateAccount)
                                    StartupUiState.SignIn
                                }
                            }
                        }
                    }

                    // Agreements are recorded as accepted but the stage is still
                    // NavigateAgreements, so the phone warnings notice is shown again with its
                    // update flag raised.
                    StartUpNavigator.getStartUpStage() == StartUpStage.NavigateAgreements -> {
                        agreementsManager.phoneWarningsUpdate = true
                        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePhoneWarningsNotice)
                        StartupUiState.PhoneWarningsNotice
                    }

                    // Resumes the unit-of-measure or glucose tour at its stored sub-stage. A
                    // NavigateTutorialAlarms stage is not matched here and falls to the else
                    // branch.
                    StartUpNavigator.getStartUpStage() == StartUpStage.NavigateTutorialUnitOfMeasure -> getUnitOfMeasureTourState()
                    StartUpNavigator.getStartUpStage() == StartUpStage.NavigateTutorialGlucoseReading -> getGlucoseTourState()

                    else -> {
                        // Returning logged-in user. Same account, or an account-less last user
                        // with the same or no login, goes to the sensor-based screen. A different
                        // account restarts the tutorials from unit of measure.
                        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)

                        if (libreAccountManager.isLastUserAccountless()) {
                            if (libreAccountManager.isLastLoginSameOrNone()) {
                                StartUpNavigator.setStartUpStage(StartUpStage.NavigateSensorResults)
                                getFragmentForCurrentState()
                            } else {
                                StartUpNavigator.setStartUpStage(StartUpStage.NavigateTutorialUnitOfMeasure)
                                StartupUiState.UnitOfMeasureTutorial
                            }
                        } else {
                            if (libreAccountManager.isSameAccountAsLastLogin()) {
                                StartUpNavigator.setStartUpStage(StartUpStage.NavigateSensorResults)
                                getFragmentForCurrentState()
                            } else {
                               StartUpNavigator.setStartUpStage(StartUpStage.NavigateTutorialUnitOfMeasure)
                               StartupUiState.UnitOfMeasureTutorial
                            }
                        }
                    }
                }
            }

            // Account-less mode without a login; unlike the other branches, most paths here only
            // read stages and do not change them.
            libreAccountManager.isAccountlessMode() -> {
                // Account-less Flow
                when {
                    // While creating an account from account-less mode, pending privacy, research
                    // and HIPAA login gates come first; after them, the registration screen
                    // follows the account stage, defaulting to CreateNewAccount.
                    libreAccountManager.getCreateAnAccount() == true -> {
                        when {
                            requiresPrivacyNotice() -> StartupUiState.PrivacyNotice
                            libreAccountManager.isRweNoticeRequired() -> StartupUiState.ResearchNotice
                            isAgreementGateRequired() -> StartupUiState.LoginRequired
                            else -> when (libreAccountManager.getAccountStage()) {
                                AccountManager.AccountStage.NavigateCreateNewAccount -> StartupUiState.CreateNewAccount
                                AccountManager.AccountStage.NavigateAdultRegistration -> StartupUiState.AdultRegistration
                                AccountManager.AccountStage.NavigateChildRegistration -> StartupUiState.ChildRegistration
                                else -> StartupUiState.CreateNewAccount
                            }
                        }
                    }

                    // Restores the agreement screen recorded in the agreements stage; any other
                    // stage shows CreateAnAccount.
                    StartUpNavigator.getStartUpStage() == StartUpStage.NavigateAgreements -> {
                        when (agreementsManager.getAgreementsStage()) {
                            AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice -> StartupUiState.TermsOfUseNotice
                            AgreementsManager.AgreementsStage.NavigatePrivacyNotice -> StartupUiState.PrivacyNotice
                            AgreementsManager.AgreementsStage.NavigatePhoneWarningsNotice -> StartupUiState.PhoneWarningsNotice
                            else -> StartupUiState.CreateAnAccount
                        }
                    }

                    // Sign-in and country confirmation stages are restored; other account stages
                    // fall to the sensor-based screen.
                    StartUpNavigator.getStartUpStage() == StartUpStage.NavigateAccount -> {
                        when (libreAccountManager.getAccountStage()) {
                            AccountManager.AccountStage.NavigateSignIn -> StartupUiState.SignIn
                            AccountManager.AccountStage.NavigateCountryConfirmation -> StartupUiState.CountryConfirmation
                            else -> getFragmentForCurrentState()
                        }
                    }

                    StartUpNavigator.getStartUpStage() == StartUpStage.LandingScreen -> StartupUiState.WelcomeState(welcomePagerDataSet)

                    else -> getFragmentForCurrentState()
                }
            }

            else -> {
                // First time user logic
                if (libreAccountManager.getCreateAnAccount() == true) {
                    // A first-time user in the create-account flow keeps CreateNewAccount. Any
                    // other account stage abandons the flow: every stored notice answer is reset
                    // to false, both graphs are popped and the user returns to the landing screen.
                    when (libreAccountManager.getAccountStage()) {
                        AccountManager.AccountStage.NavigateCreateNewAccount -> {
                            StartupUiState.CreateNewAccount
                        }
                        else -> {
                            libreAccountManager.setCreateAnAccount(false)
                            libreAccountManager.setTermsOfUseNotice(false)
                            libreAccountManager.setPrivacyNotice(false)
                            libreAccountManager.setRweStatus( false)
                            libreAccountManager.setHipaaNotice( false)
                            libreAccountManager.setPhoneWarningsNotice( false)
                            libreAccountManager.setAccountStage( AccountManager.AccountStage.PopGraph)
                            agreementsManager.setAgreementsStage( AgreementsManager.AgreementsStage.PopGraph)
                            StartUpNavigator.setStartUpStage(StartUpStage.LandingScreen)
                            StartupUiState.WelcomeState(welcomePagerDataSet)
                        }
                    }
                } else if (StartUpNavigator.getStartUpStage() == StartUpStage.NavigateAgreements) {
                    // Only the create-an-account and terms of use agreement stages are restored;
                    // any other stage resets to the landing screen.
                    when (agreementsManager.getAgreementsStage()) {
                        AgreementsManager.AgreementsStage.NavigateCreateAnAccount -> {
                            StartupUiState.CreateAnAccount
                        }
                        AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice -> {
                            StartupUiState.TermsOfUseNotice
                        }
                        else -> {
                            StartUpNavigator.setStartUpStage(StartUpStage.LandingScreen)
                            StartupUiState.WelcomeState(welcomePagerDataSet)
                        }
                    }
                } else if (StartUpNavigator.getStartUpStage() == StartUpStage.NavigateAccount) {
                    // Only country confirmation is restored; any other account stage resets to the
                    // landing screen.
                    when (libreAccountManager.getAccountStage()) {
                        AccountManager.AccountStage.NavigateCountryConfirmation -> {
                            StartupUiState.CountryConfirmation
                        }
                        else -> {
                            StartUpNavigator.setStartUpStage(StartUpStage.LandingScreen)
                            StartupUiState.WelcomeState(welcomePagerDataSet)
                        }
                    }
                } else {
                    StartUpNavigator.setStartUpStage(StartUpStage.LandingScreen)
                    StartupUiState.WelcomeState(welcomePagerDataSet)
                }
            }
        }
        // Assigning value rather than posting delivers the state at once, so like signIn and
        // signUp this method runs on the main thread.
        startupUiLiveEvent.value = state
    }
}
