package com.renlalio.trident.app.agreements.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.core.state.application.ApplicationStatus
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.labeling.LabelingService
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.account.SignOutHandler
import com.renlalio.trident.app.agreements.AgreementsManager
import com.renlalio.trident.app.agreements.HipaaConsent
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.sensorapply.state.SensorApplyStore
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.startup2.StartUpNavigator.StartUpStage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AgreementsViewModel : ViewModel() {
    /**
     * Results of the terms-of-use screen, set on termsOfUseAcceptanceLiveEvent by
     * acceptTermsOfUse, declineTermsOfUse, onTermsOfUseNotAccepted, onTermsOfUseCancelled and
     * DeclineTermsOfUseCollector. The observer picks the next screen by which object arrives.
     */
    sealed class TermsOfUseEvent {
        object LandingScreenEvent : TermsOfUseEvent()
        object PhoneWarningsEvent : TermsOfUseEvent()
        object PrivacyNoticeEvent : TermsOfUseEvent()
        object ResearchNoticeEvent : TermsOfUseEvent()
        object TutorialEvent : TermsOfUseEvent()
        object AccountlessEvent : TermsOfUseEvent()
        object CreateAccountEvent : TermsOfUseEvent()
        object SignInEvent : TermsOfUseEvent()
        object SensorResultsEvent : TermsOfUseEvent()
        object SensorResultsReadyEvent : TermsOfUseEvent()
        object CountryConfirmationEvent : TermsOfUseEvent()
        object ClearedEvent : TermsOfUseEvent()
    }

    /**
     * Results of the phone-warnings screen, set only by acceptPhoneWarnings and
     * onPhoneWarningsContinue.
     */
    sealed class PhoneWarningsEvent {
        object CompletedEvent : PhoneWarningsEvent()
        object ClearedEvent : PhoneWarningsEvent()
        object TutorialRequiredEvent : PhoneWarningsEvent()
        object HipaaNoticeRequiredEvent : PhoneWarningsEvent()
        object HipaaRequiredEvent : PhoneWarningsEvent()
        object PrivacyNoticeRequiredEvent : PhoneWarningsEvent()
        object ResearchRequiredEvent : PhoneWarningsEvent()
        object TermsOfUseRequiredEvent : PhoneWarningsEvent()
        object CreateAccountRequiredEvent : PhoneWarningsEvent()
        object TermsOfUseNavigateEvent : PhoneWarningsEvent()
        object AgreementsRequiredEvent : PhoneWarningsEvent()
        object SensorResultsRequiredEvent : PhoneWarningsEvent()
    }

    /**
     * Results of the privacy-notice screen, set by acceptPrivacyNotice, declinePrivacyNotice,
     * onPrivacyNoticeContinue, onPrivacyNoticeCancelled and DeclinePrivacyNoticeCollector.
     */
    sealed class PrivacyNoticeEvent {
        object CancelledEvent : PrivacyNoticeEvent()
        object SensorResultsRequiredEvent : PrivacyNoticeEvent()
        object TermsOfUseRequiredEvent : PrivacyNoticeEvent()
        object ResearchNoticeRequiredEvent : PrivacyNoticeEvent()
        object SensorResultsEvent : PrivacyNoticeEvent()
        object TutorialRequiredEvent : PrivacyNoticeEvent()
        object PhoneWarningsEvent : PrivacyNoticeEvent()
        object CreateAccountRequiredEvent : PrivacyNoticeEvent()
        object SignInEvent : PrivacyNoticeEvent()
        object CreateAccountNavigateEvent : PrivacyNoticeEvent()
        object HipaaRequiredEvent : PrivacyNoticeEvent()
        object PhoneWarningsRequiredEvent : PrivacyNoticeEvent()
        object ClearedEvent : PrivacyNoticeEvent()
        object LandingScreenEvent : PrivacyNoticeEvent()
    }

    /**
     * AccountCreatedEvent is posted by emitCreateAccountNavigate and AccountCreateClearedEvent by
     * onCreateAccountClicked.
     */
    sealed class CreateAccountEvent {
        object AccountCreatedEvent : CreateAccountEvent()
        object AccountCreateClearedEvent : CreateAccountEvent()
    }

    /**
     * Results of the HIPAA screen. HipaaInfoReceivedEvent is the only one that carries data, the
     * consent built in acceptHipaa; the others are posted by onHipaaContinue and submitHipaaInfo.
     */
    sealed class HipaaEvent {
        class HipaaInfoReceivedEvent(val hipaaInfo: HipaaConsent) : HipaaEvent()
        object ResearchNoticeEvent : HipaaEvent()
        object AgreementsEvent : HipaaEvent()
        object ClearedEvent : HipaaEvent()
    }

    /**
     * Results of the research-notice screen, posted by openPrivacyNoticeFromResearch,
     * onResearchAccepted and onResearchContinue.
     */
    sealed class ResearchEvent {
        object ResearchNavigateEvent : ResearchEvent()
        object TermsOfUseEvent : ResearchEvent()
        object ResearchCompletedEvent : ResearchEvent()
        object ResearchDeclinedEvent : ResearchEvent()
        object ResearchAcceptedEvent : ResearchEvent()
        object SensorResultsEvent : ResearchEvent()
        object TutorialEvent : ResearchEvent()
        object SignInEvent : ResearchEvent()
        object LandingScreenEvent : ResearchEvent()
    }

    /**
     * TridentMainActivityManager, StartUpNavigator and SensorApplyStore are referenced as Kotlin
     * objects, and the three managers are taken from Bootstrapper. Stages written to the objects
     * therefore outlive this ViewModel and are seen by every other user of them.
     */
    private val tridentMainActivityManager = TridentMainActivityManager
    private val agreementsManager = Bootstrapper.agreementsManager
    private val startUpManager = StartUpNavigator
    /**
     * Internal rather than private so that DeclineTermsOfUseCollector can post LandingScreenEvent
     * to it.
     */
    internal val termsOfUseAcceptanceLiveEvent = LiveEvent<TermsOfUseEvent>()
    private val phoneWarningsLiveEvent = LiveEvent<PhoneWarningsEvent>()
    /**
     * Internal rather than private so that DeclinePrivacyNoticeCollector can post
     * LandingScreenEvent to it.
     */
    internal val privacyNoticeAcceptanceLiveEvent = LiveEvent<PrivacyNoticeEvent>()
    private val createAnAccountLiveEvent = LiveEvent<CreateAccountEvent>()
    private val researchAcceptanceLiveEvent = LiveEvent<ResearchEvent>()
    private val hipaaAcceptanceLiveEvent = LiveEvent<HipaaEvent>()
    private val libreAccountManager = Bootstrapper.libreAccountManager
    private val applicationStateManager = Bootstrapper.appStateManager
    private val sensorPhysicalData = SensorApplyStore

    /**
     * Read-only views for the screens to observe; only this class and the two collectors post to
     * the holders behind them.
     */
    val termsOfUseEvents: LiveData<TermsOfUseEvent> get() = termsOfUseAcceptanceLiveEvent
    val privacyNoticeEvents: LiveData<PrivacyNoticeEvent> get() = privacyNoticeAcceptanceLiveEvent
    val researchAcceptanceEvents: LiveData<ResearchEvent> get() = researchAcceptanceLiveEvent
    val hipaaAcceptanceEvents: LiveData<HipaaEvent> get() = hipaaAcceptanceLiveEvent
    val phoneWarningsEvents: LiveData<PhoneWarningsEvent> get() = phoneWarningsLiveEvent
    val createAnAccountEvents: LiveData<CreateAccountEvent> get() = createAnAccountLiveEvent

    /**
     * Pass-through getters, re-read on every access. privacyAgreementInfo returns
     * agreementsManager's terms-of-use info, researchAgreementInfo its privacy-notice info, and
     * primaryAgreementInfo its phone-warnings info. Each can be null.
     */
    val privacyAgreementInfo: LabelingService.AgreementInfo? get() = agreementsManager.termsOfUseAgreementInfo
    val researchAgreementInfo: LabelingService.AgreementInfo? get() = agreementsManager.privacyNoticeAgreementInfo
    val primaryAgreementInfo: LabelingService.AgreementInfo? get() = agreementsManager.phoneWarningsInfo

    /**
     * Reads displayResearchLink. openPrivacyNoticeFromResearch sets it and
     * onPrivacyNoticeContinue clears it.
     */
    fun hasAgreementsAccepted(): Boolean = agreementsManager.displayResearchLink

    /**
     * Sends start-up back to account navigation and clears both the skip-create-account choice and
     * the declined agreements, so the account flow starts with no earlier selection.
     */
    fun restartAccountNavigation() {
        startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
        libreAccountManager.setSkipCreateAnAccountSelected(false)
        agreementsManager.resetDeclinedAgreements()
    }

    /**
     * True when the account manager reports accountless mode.
     */
    val isAccountLinked: Boolean
        get() = libreAccountManager.isAccountlessMode()

    /**
     * True when a stored account login exists; most branches in this class switch on this same
     * call.
     */
    val hasAccount: Boolean
        get() = libreAccountManager.hasAccountLogin()

    /**
     * Full sign-out, run by both decline collectors once the sign-out flow reports Error or
     * SignedOut. It clears the receiver id, copies the login email into the user email, nulls the
     * token and pops both the agreements and account graphs. Unlike clearAccountSession, which
     * marks the three accountless tutorial steps completed, this sets them to false when sign-in
     * is optional and the last user was accountless. It then marks the sensor-apply stage
     * UpdateComplete and returns start-up to the landing screen.
     */
    internal fun signOut() {
        libreAccountManager.updateReceiverId(false)
        libreAccountManager.setUserEmail(libreAccountManager.getAccountLoginInfo()?.email)
        libreAccountManager.setUserAccountMode("accountUser_SignedOut")
        // Only this combination resets the accountless tutorial flags; any other combination
        // leaves them as they were.
        if ((libreAccountManager.isSignInOptional())&&(libreAccountManager.isLastUserAccountless())) {
            libreAccountManager.setAccountlessUnitsOfMeasureCompleted(false)
            libreAccountManager.setAccountlessGlucoseReadingCompleted(false)
            libreAccountManager.setAccountlessAlarmsTutorialCompleted(false)
        }
        libreAccountManager.setUserToken(null)
        // Every stage holder is moved to the landing screen first; the logged-out status is set
        // last.
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
        libreAccountManager.setAccountStage(AccountManager.AccountStage.PopGraph)
        sensorPhysicalData.setNewSensorApplyStage(SensorApplyStore.ApplyStage.UpdateComplete)
        startUpManager.setStartUpStage(StartUpStage.LandingScreen)
        applicationStateManager.applicationStatus = ApplicationStatus.APPSTATELOGGEDOUT
    }

    fun navigateToResearchNotice() {
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateResearchNotice)
    }

    /**
     * Sets displayResearchNotice, which onHipaaContinue and onPhoneWarningsContinue read to route
     * to the research notice.
     */
    fun markPrivacyAccepted() {
        agreementsManager.displayResearchNotice = true
    }

    fun navigateToHipaa() {
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateHIPAANotice)
    }

    fun navigateToPhoneWarnings() {
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePhoneWarningsNotice)
    }

    fun navigateToPrivacyNotice() {
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePrivacyNotice)
    }

    /**
     * Writes the create-an-account flag. resetAgreementsSelection sets the same flag to true, and
     * the signed-out branch of declinePrivacyNotice sets it to false.
     */
    fun setAccountPending(pending: Boolean) {
        libreAccountManager.setCreateAnAccount(pending)
    }

    /**
     * Runs on Dispatchers.IO, where LiveData must not be set directly, so every event here goes
     * through postValue. There are three outcomes. On the sensor-apply privacy stage it clears
     * acceptance and the pending update, then hands the sign-out flow to
     * DeclinePrivacyNoticeCollector. With an account login it drops agreement acceptance, clears
     * the session and sends the user to sign-in or the landing screen. Without a login it clears
     * the create-account and privacy choices, then shows sensor results in accountless mode or
     * returns to create account otherwise.
     */
    fun declinePrivacyNotice() {
        viewModelScope.launch(Dispatchers.IO) {
            // Re-acceptance chain: the user declined an updated privacy notice, so the sign-out
            // handler runs instead of routing locally.
            if (sensorPhysicalData.getNewSensorApplyStage() == SensorApplyStore.ApplyStage.NavigatePrivacyNotice) {
                agreementsManager.hasAcceptedPrivacyNotice = false
                agreementsManager.privacyNoticeAgreementUpdate = false
                val signOutHandler = SignOutHandler(ServiceDirectory.INSTANCE)
                // collect suspends this coroutine until the sign-out flow completes. For Error or
                // SignedOut the collector calls signOut and posts LandingScreenEvent; it ignores
                // any other result.
                signOutHandler.signOut().collect(DeclinePrivacyNoticeCollector(this@AgreementsViewModel))
            } else {
                if (libreAccountManager.hasAccountLogin()) {
                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                    agreementsManager.hasAcceptedPrivacyNotice = false
                    libreAccountManager.setUserAcceptedAgreements(false)
                    // A last user who was accountless goes to sign-in, and any other goes to the
                    // landing screen. Both branches call clearAccountSession and set the
                    // logged-out status before posting.
                    if (libreAccountManager.isLastUserAccountless()) {
                        startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                        libreAccountManager.setAccountStage(AccountManager.AccountStage.NavigateSignIn)
                        clearAccountSession()
                        applicationStateManager.applicationStatus = ApplicationStatus.APPSTATELOGGEDOUT
                        privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.SignInEvent)
                    } else {
                        startUpManager.setStartUpStage(StartUpStage.LandingScreen)
                        clearAccountSession()
                        applicationStateManager.applicationStatus = ApplicationStatus.APPSTATELOGGEDOUT
                        privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.LandingScreenEvent)
                    }
                } else {
                    libreAccountManager.setCreateAnAccount(false)
                    libreAccountManager.setPrivacyNotice(false)
                    // In accountless mode the agreements graph is popped and sensor results are
                    // shown. Otherwise the user stays in the agreements flow at create account and
                    // is marked signed out.
                    if (libreAccountManager.isAccountlessMode()) {
                        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                        startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
                        privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.SensorResultsEvent)
                    } else {
                        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateCreateAnAccount)
                        startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                        libreAccountManager.setUserAccountMode("accountUser_SignedOut")
                        privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.CreateAccountRequiredEvent)
                    }
                }
            }
        }
    }

    /**
     * Both stage checks only read the main activity's stage; this class never writes it.
     */
    val isSettingsStage: Boolean
        get() = tridentMainActivityManager.tridentMainActivityStage == TridentMainActivityManager.TridentMainActivityStage.NavigateSettings

    val isConnectedAppsStage: Boolean
        get() = tridentMainActivityManager.tridentMainActivityStage == TridentMainActivityManager.TridentMainActivityStage.NavigateConnectedApps

    /**
     * Puts the agreements flow back at the privacy notice and sets create-an-account to true. The
     * four notice choices are set to null here, while clearAllFlags sets them to false, so the
     * setters take a nullable value and the two resets leave different stored states.
     */
    fun resetAgreementsSelection() {
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePrivacyNotice)
        libreAccountManager.setSkipCreateAnAccountSelected(false)
        libreAccountManager.setCreateAnAccount(true)
        libreAccountManager.setPrivacyNotice(null)
        libreAccountManager.setRweStatus(null)
        libreAccountManager.setHipaaNotice(null)
        libreAccountManager.setPhoneWarningsNotice(null)
    }

    /**
     * Records whether the terms of use were reached on the sensor-apply chain: the last stage
     * becomes NavigateTermsOfUseNotice when the apply stage is that notice, and Idle otherwise. It
     * also sets displayTermsOfUseNotice, which the continue handlers read to route back to the
     * terms of use.
     */
    fun updateSensorState() {
        if (sensorPhysicalData.getNewSensorApplyStage() == SensorApplyStore.ApplyStage.NavigateTermsOfUseNotice) {
            sensorPhysicalData.setNewSensorApplyLastStage(SensorApplyStore.ApplyLastStage.NavigateTermsOfUseNotice)
        } else {
            sensorPhysicalData.setNewSensorApplyLastStage(SensorApplyStore.ApplyLastStage.Idle)
        }
        agreementsManager.displayTermsOfUseNotice = true
    }

    /**
     * Does nothing while the sensor-apply chain is at the terms of use. Otherwise it sets
     * navigateBack, pops the agreements graph and moves start-up to account navigation. With a
     * login the session is cleared and sign-in is shown; without one, country confirmation is
     * shown. Unlike declineTermsOfUse it runs on the caller's thread, yet it still delivers
     * through postValue.
     */
    fun onTermsOfUseNotAccepted() {
        if (sensorPhysicalData.getNewSensorApplyStage() != SensorApplyStore.ApplyStage.NavigateTermsOfUseNotice) {
            agreementsManager.navigateBack = true
            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
            startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
            if (libreAccountManager.hasAccountLogin()) {
                clearAccountSession()
                libreAccountManager.setAccountStage(AccountManager.AccountStage.NavigateSignIn)
                termsOfUseAcceptanceLiveEvent.postValue(TermsOfUseEvent.SignInEvent)
            } else {
                libreAccountManager.setAccountStage(AccountManager.AccountStage.NavigateCountryConfirmation)
                termsOfUseAcceptanceLiveEvent.postValue(TermsOfUseEvent.CountryConfirmationEvent)
            }
        }
    }

    /**
     * Returns isSignInOptional, the same value that isLibreAccountEnabled and
     * isLibreAccountSignedIn return.
     */
    fun isAccountSessionActive(): Boolean = libreAccountManager.isSignInOptional()

    fun navigateToSensorResults() {
        startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
    }

    /**
     * Moves the last stage only from Idle to NavigatePrivacyNotice, so a NavigateTermsOfUseNotice
     * last stage set earlier by updateSensorState is kept. Example: apply stage
     * NavigatePrivacyNotice with last stage NavigateTermsOfUseNotice stays unchanged, and
     * isPrivacyNoticeNotShown then returns true. Away from the privacy stage the last stage is
     * reset to Idle.
     */
    fun updatePrivacyNoticeState() {
        if (sensorPhysicalData.getNewSensorApplyStage() == SensorApplyStore.ApplyStage.NavigatePrivacyNotice) {
            if (sensorPhysicalData.getNewSensorApplyLastStage() == SensorApplyStore.ApplyLastStage.Idle) {
                sensorPhysicalData.setNewSensorApplyLastStage(SensorApplyStore.ApplyLastStage.NavigatePrivacyNotice)
            }
        } else {
            sensorPhysicalData.setNewSensorApplyLastStage(SensorApplyStore.ApplyLastStage.Idle)
        }
        // When the privacy notice was opened from the research notice, displayPrivacyNotice is
        // left unchanged.
        if (!agreementsManager.displayResearchLink) {
            agreementsManager.displayPrivacyNotice = true
        }
    }

    /**
     * True unless the apply stage is the privacy notice reached without a terms stage before it.
     * Apply stage NavigateTermsOfUseNotice gives true. NavigatePrivacyNotice with last stage
     * NavigateTermsOfUseNotice gives true. NavigatePrivacyNotice with last stage Idle or
     * NavigatePrivacyNotice gives false.
     */
    val isPrivacyNoticeNotShown: Boolean
        get() = (sensorPhysicalData.getNewSensorApplyStage() != SensorApplyStore.ApplyStage.NavigatePrivacyNotice)
                || (sensorPhysicalData.getNewSensorApplyLastStage() == SensorApplyStore.ApplyLastStage.NavigateTermsOfUseNotice)

    /**
     * Records that the user chose to skip account creation and moves on to the phone warnings.
     * acceptPhoneWarnings and onPhoneWarningsContinue read this skip flag to take their
     * accountless branches, and they clear it.
     */
    fun emitCreateAccountNavigate() {
        libreAccountManager.setSkipCreateAnAccountSelected(true)
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePhoneWarningsNotice)
        createAnAccountLiveEvent.postValue(CreateAccountEvent.AccountCreatedEvent)
    }

    fun setHipaaConsent(consent: Boolean) {
        libreAccountManager.setHipaaNotice(consent)
    }

    /**
     * Sets the four notice choices and the skip-create selection to false, and clears the privacy,
     * research and HIPAA display flags and navigateBack. displayTermsOfUseNotice and
     * displayResearchLink are left as they are.
     */
    fun clearAllFlags() {
        libreAccountManager.setPrivacyNotice(false)
        libreAccountManager.setRweStatus(false)
        libreAccountManager.setHipaaNotice(false)
        libreAccountManager.setPhoneWarningsNotice(false)
        libreAccountManager.setSkipCreateAnAccountSelected(false)
        agreementsManager.displayPrivacyNotice = false
        agreementsManager.displayResearchNotice = false
        agreementsManager.displayHIPAANotice = false
        agreementsManager.navigateBack = false
    }

    /**
     * Starts the agreements flow at the terms of use.
     */
    fun onCreateAccountClicked() {
        startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice)
        createAnAccountLiveEvent.postValue(CreateAccountEvent.AccountCreateClearedEvent)
    }

    fun setAccountUserHipaaStatus(consent: Boolean) {
        libreAccountManager.setAccountUserHipaaStatus(consent)
    }

    /**
     * Sets displayResearchLink. This makes onPrivacyNoticeContinue return to the research notice
     * and makes updatePrivacyNoticeState skip setting displayPrivacyNotice.
     */
    fun openPrivacyNoticeFromResearch() {
        agreementsManager.displayResearchLink = true
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePrivacyNotice)
        researchAcceptanceLiveEvent.postValue(ResearchEvent.ResearchNavigateEvent)
    }

    fun onPrivacyNoticeContinue() {
        // After a visit through the research link, continuing returns to the research notice and
        // clears the link, so the next continue takes the ordinary route.
        if (agreementsManager.displayResearchLink) {
            agreementsManager.displayResearchLink = false
            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateResearchNotice)
            privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.ResearchNoticeRequiredEvent)
        } else {
            // With a login every route sets navigateBack, and every route that ends at sign-in
            // also clears the session.
            if (libreAccountManager.hasAccountLogin()) {
                agreementsManager.navigateBack = true
                if (libreAccountManager.isLastUserAccountless()) {
                    startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                    libreAccountManager.setAccountStage(AccountManager.AccountStage.NavigateSignIn)
                    clearAccountSession()
                    privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.SignInEvent)
                } else if (libreAccountManager.isSameAccountAsLastLogin()) {
                    if (agreementsManager.displayTermsOfUseNotice) {
                        startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice)
                        privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.TermsOfUseRequiredEvent)
                    } else {
                        startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                        libreAccountManager.setAccountStage(AccountManager.AccountStage.NavigateSignIn)
                        clearAccountSession()
                        privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.SignInEvent)
                    }
                } else {
                    startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice)
                    privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.TermsOfUseRequiredEvent)
                }
            } else {
                // Without a login, a last accountless user leaves for sensor results with both
                // graphs popped; anyone else goes back to create account.
                if (libreAccountManager.isLastUserAccountless()) {
                    startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                    libreAccountManager.setAccountStage(AccountManager.AccountStage.PopGraph)
                    privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.CreateAccountNavigateEvent)
                } else {
                    startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateCreateAnAccount)
                    privacyNoticeAcceptanceLiveEvent.postValue(PrivacyNoticeEvent.CreateAccountRequiredEvent)
                }
            }
        }
    }

    /**
     * Sets value directly, so this must run on the main thread. displayHIPAANotice is set first,
     * and the event carries a HipaaConsent built from the stored hasAcceptedHipaa.
     */
    fun acceptHipaa() {
        agreementsManager.displayHIPAANotice = true
        hipaaAcceptanceLiveEvent.value = HipaaEvent.HipaaInfoReceivedEvent(HipaaConsent(agreementsManager.hasAcceptedHipaa))
    }

    /**
     * Reduces to: HIPAA enabled, and either no login or hasAcceptedHipaa not true, with null
     * counting as not accepted. Enabled, logged in and null gives true. Enabled, logged in and
     * true gives false. Disabled gives false in every case.
     */
    private fun shouldShowHipaaNotice(): Boolean =
        agreementsManager.isHipaaEnabled() && (!libreAccountManager.hasAccountLogin() || (libreAccountManager.hasAccountLogin() && agreementsManager.hasAcceptedHipaa != true))

    // The privacy notice is still due when signed out, not yet accepted, or required by the account.
    private fun shouldShowPrivacyNotice(): Boolean =
        !libreAccountManager.hasAccountLogin() || agreementsManager.hasAcceptedPrivacyNotice != true
                || libreAccountManager.isPrivacyNoticeUpdated()

    /**
     * Two paths, and every event is set with value, so this must run on the main thread. On the
     * sensor-apply terms stage it records acceptance, clears the pending update and moves to the
     * next pending notice of the chain. Otherwise it records the onboarding acceptance and picks
     * the next onboarding screen.
     */
    fun acceptTermsOfUse() {
        if (sensorPhysicalData.getNewSensorApplyStage() == SensorApplyStore.ApplyStage.NavigateTermsOfUseNotice) {
            agreementsManager.hasAcceptedTermsOfUse = true
            agreementsManager.termsOfUseAgreementUpdate = false
            // Chain order: the privacy notice if its update is pending and the app is not in
            // accountless mode, then the phone warnings if their update is pending. Otherwise the
            // chain ends with agreements accepted, apply stage UpdateComplete and sensor results.
            // Example: accountless with both updates pending skips the privacy notice and goes to
            // the phone warnings.
            if ((!libreAccountManager.isAccountlessMode()) && agreementsManager.privacyNoticeAgreementUpdate) {
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePrivacyNotice)
                sensorPhysicalData.setNewSensorApplyStage(SensorApplyStore.ApplyStage.NavigatePrivacyNotice)
                termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.PrivacyNoticeEvent
            } else if (agreementsManager.phoneWarningsUpdate) {
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePhoneWarningsNotice)
                sensorPhysicalData.setNewSensorApplyStage(SensorApplyStore.ApplyStage.NavigatePhoneWarningsNotice)
                termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.PhoneWarningsEvent
            } else {
                libreAccountManager.setUserAcceptedAgreements(true)
                sensorPhysicalData.setNewSensorApplyStage(SensorApplyStore.ApplyStage.UpdateComplete)
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
                termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.SensorResultsReadyEvent
            }
        } else {
            // With a login the flags are written inside a coroutine on Dispatchers.IO. The launch
            // is not awaited, so the lines below may run before these writes. Without a login the
            // choice is stored with setTermsOfUseNotice instead.
            if (libreAccountManager.hasAccountLogin()) {
                viewModelScope.launch(Dispatchers.IO) {
                    agreementsManager.hasAcceptedTermsOfUse = true
                    agreementsManager.termsOfUseAgreementUpdate = false
                }
            } else {
                libreAccountManager.setTermsOfUseNotice(true)
            }
            // Without a login the next screen is create account. With a login the privacy notice
            // comes next when shouldShowPrivacyNotice or displayPrivacyNotice is true. Otherwise
            // the next screen is research when required, then the phone warnings when sign-in is
            // required, and if neither applies the flow finishes.
            if (isNotSignedIn()) {
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateCreateAnAccount)
                termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.CreateAccountEvent
            } else if ((!shouldShowPrivacyNotice()) && (!agreementsManager.displayPrivacyNotice)) {
                if (libreAccountManager.isRweNoticeRequired()) {
                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateResearchNotice)
                    termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.ResearchNoticeEvent
                } else if (libreAccountManager.isSignInRequired()) {
                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePhoneWarningsNotice)
                    termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.PhoneWarningsEvent
                } else {
                    // Finishing with a login marks agreements accepted. A last accountless user
                    // goes to the tutorial, the same account as the last login goes to sensor
                    // results, and a different account goes to the tutorial.
                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                    if (libreAccountManager.hasAccountLogin()) {
                        libreAccountManager.setUserAcceptedAgreements(true)
                        if (libreAccountManager.isLastUserAccountless()) {
                            startUpManager.setStartUpStage(StartUpStage.NavigateTutorialUnitOfMeasure)
                            termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TutorialEvent
                        } else {
                            if (libreAccountManager.isSameAccountAsLastLogin()) {
                                startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
                                termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.SensorResultsEvent
                            } else {
                                startUpManager.setStartUpStage(StartUpStage.NavigateTutorialUnitOfMeasure)
                                termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.TutorialEvent
                            }
                        }
                    } else {
                        termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.AccountlessEvent
                    }
                }
            } else {
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePrivacyNotice)
                termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.PrivacyNoticeEvent
            }
        }
    }

    fun navigateToTermsOfUse() {
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice)
    }

    /**
     * True only with a login and a pending phone-warnings update, and false for a "registerUser"
     * sign-in type that has not finished units of measure. Example: signInType "registerUser" with
     * units not completed gives false even when the update is pending.
     */
    fun shouldShowTermsOfUse(): Boolean {
        return ((libreAccountManager.getSignInType() != "registerUser")
                || libreAccountManager.isSignInUnitsOfMeasureCompleted())
                && libreAccountManager.hasAccountLogin() && agreementsManager.phoneWarningsUpdate
    }

    fun setLibreEnabled(enabled: Boolean) {
        libreAccountManager.setAccountUserRweStatus(enabled)
    }

    val isLibreAccountEnabled: Boolean
        get() = libreAccountManager.isSignInOptional()

    /**
     * Clears both the account manager's and agreementsManager's acceptance of terms, privacy and
     * phone warnings; HIPAA and research are untouched. Called only from clearAccountSession.
     */
    private fun resetAgreementFlags() {
        val declined = false
        libreAccountManager.setUserAcceptedAgreements(declined)
        agreementsManager.hasAcceptedTermsOfUse = declined
        agreementsManager.hasAcceptedPrivacyNotice = declined
        agreementsManager.hasAcceptedPhoneWarnings = declined
    }

    fun navigateToCreateAccount() {
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateCreateAnAccount)
    }

    fun setAccountRegistrationPending(pending: Boolean) {
        libreAccountManager.setSkipCreateAnAccountSelected(pending)
    }

    /**
     * Each pending check on the re-acceptance chain is true only when the apply stage is that
     * notice and its update flag is still set. The accept handlers clear the update flag, so each
     * check returns false after acceptance.
     */
    fun isPhoneWarningsPending(): Boolean {
        return (sensorPhysicalData.getNewSensorApplyStage() == SensorApplyStore.ApplyStage.NavigatePhoneWarningsNotice)
                && agreementsManager.phoneWarningsUpdate
    }

    fun isPrivacyNoticePending(): Boolean {
        return (sensorPhysicalData.getNewSensorApplyStage() == SensorApplyStore.ApplyStage.NavigatePrivacyNotice)
                && agreementsManager.privacyNoticeAgreementUpdate
    }

    fun isTermsOfUseNoticeStage(): Boolean {
        return sensorPhysicalData.getNewSensorApplyStage() == SensorApplyStore.ApplyStage.NavigateTermsOfUseNotice
    }

    fun resetRegistrationFlags() {
        libreAccountManager.setSkipCreateAnAccountSelected(false)
    }

    fun isLibreAccountSignedIn(): Boolean = libreAccountManager.isSignInOptional()

    fun isTermsOfUsePending(): Boolean {
        return (sensorPhysicalData.getNewSensorApplyStage() == SensorApplyStore.ApplyStage.NavigateTermsOfUseNotice)
                && agreementsManager.termsOfUseAgreementUpdate
    }

    /**
     * Set with value, so this must run on the main thread. Unlike declinePrivacyNotice it changes
     * no stored state.
     */
    fun onPrivacyNoticeCancelled() {
        privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.CancelledEvent
    }

    /**
     * True when the sign-in type is not "registerUser" or units of measure are done, and the apply
     * stage is not already the phone warnings.
     */
    fun shouldShowPhoneWarnings(): Boolean {
        return ((libreAccountManager.getSignInType() != "registerUser"
                || libreAccountManager.isSignInUnitsOfMeasureCompleted()))
                && (sensorPhysicalData.getNewSensorApplyStage() != SensorApplyStore.ApplyStage.NavigatePhoneWarningsNotice)
    }

    /**
     * Moves forward from HIPAA to the research notice when displayResearchNotice is set, and to
     * the privacy notice otherwise. Events are posted, so delivery happens later on the main
     * thread.
     */
    fun onHipaaContinue() {
        if (agreementsManager.displayResearchNotice) {
            startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateResearchNotice)
            hipaaAcceptanceLiveEvent.postValue(HipaaEvent.ResearchNoticeEvent)
        } else {
            startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePrivacyNotice)
            hipaaAcceptanceLiveEvent.postValue(HipaaEvent.AgreementsEvent)
        }
    }

    /**
     * Mirrors declinePrivacyNotice: it runs on Dispatchers.IO with postValue, and on the
     * sensor-apply terms stage it hands the sign-out flow to DeclineTermsOfUseCollector. In every
     * other case the agreements graph is popped first. With a login, acceptance is dropped and the
     * session cleared before sign-in or the landing screen. Without one, the user goes to country
     * confirmation whatever the accountless mode, whereas declinePrivacyNotice branches on that
     * mode.
     */
    fun declineTermsOfUse() {
        viewModelScope.launch(Dispatchers.IO) {
            if (sensorPhysicalData.getNewSensorApplyStage() == SensorApplyStore.ApplyStage.NavigateTermsOfUseNotice) {
                agreementsManager.hasAcceptedTermsOfUse = false
                agreementsManager.termsOfUseAgreementUpdate = false
                val signOutHandler = SignOutHandler(ServiceDirectory.INSTANCE)
                signOutHandler.signOut().collect(DeclineTermsOfUseCollector(this@AgreementsViewModel))
            } else {
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                if (libreAccountManager.hasAccountLogin()) {
                    agreementsManager.hasAcceptedTermsOfUse = false
                    libreAccountManager.setUserAcceptedAgreements(false)
                    if (libreAccountManager.isLastUserAccountless()) {
                        startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                        libreAccountManager.setAccountStage(AccountManager.AccountStage.NavigateSignIn)
                        clearAccountSession()
                        applicationStateManager.applicationStatus = ApplicationStatus.APPSTATELOGGEDOUT
                        termsOfUseAcceptanceLiveEvent.postValue(TermsOfUseEvent.SignInEvent)
                    } else {
                        startUpManager.setStartUpStage(StartUpStage.LandingScreen)
                        libreAccountManager.setAccountStage(AccountManager.AccountStage.PopGraph)
                        clearAccountSession()
                        applicationStateManager.applicationStatus = ApplicationStatus.APPSTATELOGGEDOUT
                        termsOfUseAcceptanceLiveEvent.postValue(TermsOfUseEvent.LandingScreenEvent)
                    }
                } else {
                    startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                    libreAccountManager.setAccountStage(AccountManager.AccountStage.NavigateCountryConfirmation)
                    termsOfUseAcceptanceLiveEvent.postValue(TermsOfUseEvent.CountryConfirmationEvent)
                }
            }
        }
    }

    fun onTermsOfUseCancelled() {
        termsOfUseAcceptanceLiveEvent.value = TermsOfUseEvent.ClearedEvent
    }

    /**
     * Local session teardown, used by the decline, not-accepted and continue handlers. It clears
     * agreement acceptance first, then the receiver id and the token, and sets the user mode. A
     * last accountless user with optional sign-in stays "accountless" with the three accountless
     * tutorial steps marked completed; every other case becomes "accountUser_SignedOut". Unlike
     * signOut it leaves the start-up, account and apply stages to the caller.
     */
    fun clearAccountSession() {
        resetAgreementFlags()
        libreAccountManager.updateReceiverId(false)
        libreAccountManager.setUserEmail(libreAccountManager.getAccountLoginInfo()?.email)
        if (libreAccountManager.isSignInOptional()) {
            if (AccountManager.isLastUserAccountless()) {
                libreAccountManager.setUserAccountMode("accountless")
                libreAccountManager.setAccountlessUnitsOfMeasureCompleted(true)
                libreAccountManager.setAccountlessGlucoseReadingCompleted(true)
                libreAccountManager.setAccountlessAlarmsTutorialCompleted(true)
            } else {
                libreAccountManager.setUserAccountMode("accountUser_SignedOut")
            }
        } else {
            libreAccountManager.setUserAccountMode("accountUser_SignedOut")
        }
        libreAccountManager.setUserToken(null)
        // apply stores the change in memory at once and writes it to disk in the background.
        Bootstrapper.sharedPreferences.edit().putBoolean("LAST_USER_ACCOUNT_ID", false).apply()
    }

    private fun isNotSignedIn(): Boolean = !libreAccountManager.hasAccountLogin()

    /**
     * Stores consent with setRweConsent when logged in and with setRweStatus otherwise. It then
     * routes to HIPAA if due, to the phone warnings if sign-in is required, and otherwise finishes
     * the flow. The event type follows only the route, so ResearchDeclinedEvent is posted on the
     * phone-warnings route whatever the consent was.
     */
    fun onResearchAccepted(consent: Boolean) {
        if (libreAccountManager.hasAccountLogin()) {
            libreAccountManager.setRweConsent(consent)
        } else {
            libreAccountManager.setRweStatus(consent)
        }
        if (shouldShowHipaaNotice()) {
            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateHIPAANotice)
            researchAcceptanceLiveEvent.value = ResearchEvent.ResearchCompletedEvent
        } else if (libreAccountManager.isSignInRequired()) {
            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePhoneWarningsNotice)
            researchAcceptanceLiveEvent.value = ResearchEvent.ResearchDeclinedEvent
        }
        else {
            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
            // Finishing with a login: the same account as the last login goes to sensor results,
            // and so does a user with no previous login whose last user was accountless; any other
            // case goes to the tutorial. Without a login the account flow opens at create new
            // account.
            if (libreAccountManager.hasAccountLogin()) {
                libreAccountManager.setUserAcceptedAgreements(true)
                if (libreAccountManager.isSameAccountAsLastLogin()) {
                    startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
                    researchAcceptanceLiveEvent.value = ResearchEvent.SensorResultsEvent
                } else {
                    if (libreAccountManager.getLastAccountLoginInfo() == null
                        && (libreAccountManager.isLastUserAccountless())) {
                        startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
                        researchAcceptanceLiveEvent.value = ResearchEvent.SensorResultsEvent
                    } else {
                        startUpManager.setStartUpStage(StartUpStage.NavigateTutorialUnitOfMeasure)
                        researchAcceptanceLiveEvent.value = ResearchEvent.TutorialEvent
                    }
                }
            } else {
                libreAccountManager.setAccountStage(AccountManager.AccountStage.NavigateCreateNewAccount)
                startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                researchAcceptanceLiveEvent.value = ResearchEvent.ResearchAcceptedEvent
            }
        }
    }

    /**
     * Has the same two paths as acceptTermsOfUse, with every event set by value. On the
     * sensor-apply privacy stage it records the last stage, stores acceptance and clears the
     * update. The chain then moves to the phone warnings if their update is pending, and otherwise
     * ends at UpdateComplete and sensor results. Off that stage, acceptance is stored (plus
     * setPrivacyNotice when not logged in), and the next screen is research, HIPAA, phone warnings
     * or the end, checked in that order.
     */
    fun acceptPrivacyNotice() {
        if (sensorPhysicalData.getNewSensorApplyStage() == SensorApplyStore.ApplyStage.NavigatePrivacyNotice) {
            sensorPhysicalData.setNewSensorApplyLastStage(SensorApplyStore.ApplyLastStage.NavigatePrivacyNotice)
            agreementsManager.hasAcceptedPrivacyNotice = true
            agreementsManager.privacyNoticeAgreementUpdate = false
            if (agreementsManager.phoneWarningsUpdate) {
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePhoneWarningsNotice)
                sensorPhysicalData.setNewSensorApplyStage(SensorApplyStore.ApplyStage.NavigatePhoneWarningsNotice)
                privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.PhoneWarningsEvent
            } else {
                libreAccountManager.setUserAcceptedAgreements(true)
                sensorPhysicalData.setNewSensorApplyStage(SensorApplyStore.ApplyStage.UpdateComplete)
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
                privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.SensorResultsRequiredEvent
            }
        } else {
            if (libreAccountManager.hasAccountLogin()) {
                agreementsManager.hasAcceptedPrivacyNotice = true
                agreementsManager.privacyNoticeAgreementUpdate = false
            } else {
                agreementsManager.hasAcceptedPrivacyNotice = true
                libreAccountManager.setPrivacyNotice(true)
            }
            if (libreAccountManager.isRweNoticeRequired()) {
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateResearchNotice)
                privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.ResearchNoticeRequiredEvent
            } else if (shouldShowHipaaNotice()) {
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateHIPAANotice)
                privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.HipaaRequiredEvent
            } else if (libreAccountManager.isSignInRequired()) {
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePhoneWarningsNotice)
                privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.PhoneWarningsEvent
            } else {
                // Ends the same way as onResearchAccepted. Without a login the account flow opens
                // at create new account and PhoneWarningsRequiredEvent is posted.
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                if (libreAccountManager.hasAccountLogin()) {
                    libreAccountManager.setUserAcceptedAgreements(true)
                    if (libreAccountManager.isSameAccountAsLastLogin()) {
                        startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
                        privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.SensorResultsEvent
                    } else {
                        if (libreAccountManager.getLastAccountLoginInfo() == null
                            && (libreAccountManager.isLastUserAccountless())) {
                            startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
                            privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.SensorResultsEvent
                        } else {
                            startUpManager.setStartUpStage(StartUpStage.NavigateTutorialUnitOfMeasure)
                            privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.TutorialRequiredEvent
                        }
                    }
                } else {
                    libreAccountManager.setAccountStage(AccountManager.AccountStage.NavigateCreateNewAccount)
                    startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                    privacyNoticeAcceptanceLiveEvent.value = PrivacyNoticeEvent.PhoneWarningsRequiredEvent
                }
            }
        }
    }
    /**
     * Back navigation from the research notice. With a login it sets navigateBack, then returns to
     * the privacy notice or else the terms of use, whichever display flag is set first. If neither
     * is set, it clears the session and goes to sign-in. Without a login it always returns to the
     * privacy notice.
     */
    fun onResearchContinue() {
        if (libreAccountManager.hasAccountLogin()) {
            agreementsManager.navigateBack = true
            if (agreementsManager.displayPrivacyNotice) {
                startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePrivacyNotice)
                researchAcceptanceLiveEvent.postValue(ResearchEvent.ResearchNavigateEvent)
            } else if (agreementsManager.displayTermsOfUseNotice) {
                startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice)
                researchAcceptanceLiveEvent.postValue(ResearchEvent.TermsOfUseEvent)
            }
            else {
                startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                libreAccountManager.setAccountStage(AccountManager.AccountStage.NavigateSignIn)
                clearAccountSession()
                researchAcceptanceLiveEvent.postValue(ResearchEvent.SignInEvent)
            }
        }
        else {
            startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePrivacyNotice)
            researchAcceptanceLiveEvent.postValue(ResearchEvent.ResearchNavigateEvent)
        }
    }

    /**
     * On the sensor-apply path this is the last notice of the chain, so acceptance ends it at
     * UpdateComplete and sensor results, set with value. On the onboarding path, a logged-in user
     * accepts and goes to the tutorial. Without a login, a skip-create selection converts the user
     * to accountless mode; otherwise the account flow opens at create new account.
     */
    fun acceptPhoneWarnings() {
        if (sensorPhysicalData.getNewSensorApplyStage() == SensorApplyStore.ApplyStage.NavigatePhoneWarningsNotice) {
            agreementsManager.hasAcceptedPhoneWarnings = true
            agreementsManager.phoneWarningsUpdate = false
            libreAccountManager.setUserAcceptedAgreements(true)
            sensorPhysicalData.setNewSensorApplyStage(SensorApplyStore.ApplyStage.UpdateComplete)
            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
            startUpManager.setStartUpStage(StartUpStage.NavigateSensorResults)
            phoneWarningsLiveEvent.value = PhoneWarningsEvent.CompletedEvent
        } else {
            if (libreAccountManager.hasAccountLogin()) {
                agreementsManager.hasAcceptedPhoneWarnings = true
                agreementsManager.phoneWarningsUpdate = false
                libreAccountManager.setUserAcceptedAgreements(true)
            } else {
                libreAccountManager.setPhoneWarningsNotice(true)
            }
            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
            if (libreAccountManager.hasAccountLogin()) {
                libreAccountManager.setUserAcceptedAgreements(true)
                startUpManager.setStartUpStage(StartUpStage.NavigateTutorialUnitOfMeasure)
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.TutorialRequiredEvent)
            } else if (libreAccountManager.getSkipCreateAnAccountSelected() == true) {
                libreAccountManager.setSkipCreateAnAccountSelected(false)
                libreAccountManager.setSkipCreateAnAccount(true)
                agreementsManager.termsOfUseAgreementUpdate = false
                agreementsManager.phoneWarningsUpdate = false
                libreAccountManager.setUserAcceptedAgreements(true)
                libreAccountManager.setUserAccountMode("accountless")
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                startUpManager.setStartUpStage(StartUpStage.NavigateTutorialUnitOfMeasure)
                libreAccountManager.updateReceiverId(false)
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.TermsOfUseRequiredEvent)
            } else {
                libreAccountManager.setAccountStage(AccountManager.AccountStage.NavigateCreateNewAccount)
                startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.CreateAccountRequiredEvent)
            }
        }
    }

    /**
     * Back navigation from the phone warnings. With a login it sets navigateBack and returns to
     * the first earlier notice still flagged, in the order HIPAA, research, privacy, terms of use;
     * if none is flagged, it clears the session and goes to sign-in. Without a login it stays in
     * the agreements flow. A skip-create selection is cleared and sends the user to create
     * account; otherwise the user goes to HIPAA, research or, last, the privacy notice.
     */
    fun onPhoneWarningsContinue() {
        if (libreAccountManager.hasAccountLogin()) {
            agreementsManager.navigateBack = true
            if (shouldShowHipaaNotice()) {
                startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateHIPAANotice)
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.HipaaNoticeRequiredEvent)
            } else if (agreementsManager.displayResearchNotice) {
                startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateResearchNotice)
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.ResearchRequiredEvent)
            } else if (agreementsManager.displayPrivacyNotice) {
                startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePrivacyNotice)
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.PrivacyNoticeRequiredEvent)
            } else if (agreementsManager.displayTermsOfUseNotice) {
                startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice)
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.TermsOfUseNavigateEvent)
            } else {
                startUpManager.setStartUpStage(StartUpStage.NavigateAccount)
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                libreAccountManager.setAccountStage(AccountManager.AccountStage.NavigateSignIn)
                clearAccountSession()
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.SensorResultsRequiredEvent)
            }
        } else {
            startUpManager.setStartUpStage(StartUpStage.NavigateAgreements)
            if (libreAccountManager.getSkipCreateAnAccountSelected() == true) {
                libreAccountManager.setSkipCreateAnAccountSelected(false)
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateCreateAnAccount)
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.HipaaRequiredEvent)
            } else if (shouldShowHipaaNotice()) {
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateHIPAANotice)
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.HipaaNoticeRequiredEvent)
            } else if (agreementsManager.displayResearchNotice) {
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateResearchNotice)
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.ResearchRequiredEvent)
            } else {
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePrivacyNotice)
                phoneWarningsLiveEvent.postValue(PhoneWarningsEvent.PrivacyNoticeRequiredEvent)
            }
        }
    }

    /**
     * Stores the consent from the HIPAA screen, moves on to the phone warnings and posts
     * ClearedEvent.
     */
    fun submitHipaaInfo(hipaaInfo: HipaaConsent) {
        libreAccountManager.setHipaaNotice(hipaaInfo.hipaaAccepted)
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePhoneWarningsNotice)
        hipaaAcceptanceLiveEvent.postValue(HipaaEvent.ClearedEvent)
    }

}
