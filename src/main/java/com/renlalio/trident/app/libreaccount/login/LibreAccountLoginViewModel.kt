/*
 * Drives the account sign-in part of startup: it exposes read-only flags from the account and
 * main-activity managers, turns button clicks into stage updates on the startup, agreements and
 * account managers, and publishes navigation events through loginEvent and resetPasswordEvent.
 * Login and password reset each collect a flow from a handler in viewModelScope and map every
 * result to an event. onSetupComplete chooses between checking agreement updates and resetting
 * login flags, based on whether the last user was accountless or the same account. Every one of
 * its paths ends in processNextStage, which picks the next agreements or startup stage on an IO
 * thread and posts the matching event.
 */
package com.renlalio.trident.app.libreaccount.login

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.alarms.detection.DataPurger
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.agreements.AgreementsManager
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.account.LibreAccountLoginHandler
import com.renlalio.trident.app.account.PasswordRecoverHandler
import com.renlalio.trident.app.profile.form.LoginForm
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.upload.LibreViewManager
import com.renlalio.trident.app.util.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The constructor takes no arguments; every collaborator comes from Bootstrapper, so tests must
 * populate Bootstrapper before calling any member that touches a lazy field.
 */
class LibreAccountLoginViewModel : ViewModel() {

    // Dependencies are resolved lazily, so the Bootstrapper lookup is deferred until
    // the ViewModel methods are executed.
    // DI - Int
    private val serviceDirectory by lazy { Bootstrapper.serviceDirectory }
    private val tridentMainActivityManager by lazy { Bootstrapper.tridentMainActivityManager }

    // DI - Service
    private val libreAccountManager by lazy { Bootstrapper.libreAccountManager }
    private val agreementsManager by lazy { Bootstrapper.agreementsManager }
    private val startUpManager by lazy { Bootstrapper.startUpManager }
    private val loginHandler by lazy { Bootstrapper.loginHandler }
    private val passwordRecoverHandler by lazy { Bootstrapper.passwordRecoverHandler }

    /**
     * Only ShowErrorMessage carries data; every other case is a singleton object, so observers can
     * match it with equality or `is` alike.
     */
    sealed class LoginEvent {
        object NavigateToAgreementStep : LoginEvent()

        object ShowHome : LoginEvent()

        object CloseApp : LoginEvent()

        object ShowLoginNotice : LoginEvent()

        object NavigateToAdultRegistration : LoginEvent()

        object NavigateToChildRegistration : LoginEvent()

        object NavigateToCountryConfirmation : LoginEvent()

        object NavigateToAgreements : LoginEvent()

        object NavigateToCreateAccount : LoginEvent()

        object ShowLoginHint : LoginEvent()

        object ShowSignUpHint : LoginEvent()

        object ShowSignInHint : LoginEvent()

        object NavigateToPrivacyNotice : LoginEvent()

        object NavigateToResearchNotice : LoginEvent()

        object NavigateToSensorResults : LoginEvent()

        object NavigateToAccount : LoginEvent()

        object NavigateToTermsOfUse : LoginEvent()

        object NavigateToUnitOfMeasureTutorial : LoginEvent()

        object ShowSplashHint : LoginEvent()

        object NavigateToLanding : LoginEvent()

        object ShowLoginSuccess : LoginEvent()

        class ShowErrorMessage(val errorInfo: String) : LoginEvent()

        object ShowLoginRetry : LoginEvent()
    }

    /**
     * ResetError and ResetUserMessage carry handler-supplied text; ResetEmailSent is a singleton.
     */
    sealed class ResetPasswordEvent {
        class ResetError(val errorInfo: String) : ResetPasswordEvent()
        object ResetEmailSent : ResetPasswordEvent()
        class ResetUserMessage(val username: String, val message: String) : ResetPasswordEvent()
    }

    /**
     * The mutable LiveEvent stays private and is exposed typed as LiveData, so only this class can
     * publish login events.
     */
    private val loginLiveEvent = LiveEvent<LoginEvent>()
    val loginEvent: LiveData<LoginEvent>
        get() = loginLiveEvent

    private val resetPasswordLiveEvent = LiveEvent<ResetPasswordEvent>()
    val resetPasswordEvent: LiveData<ResetPasswordEvent>
        get() = resetPasswordLiveEvent

    /**
     * Reads a static AccountManager check, not the lazily resolved manager instance used by the
     * other getters.
     */
    fun hasPendingLibreAccount() = AccountManager.isVitaminCWarningActivated()

    /**
     * Selects which branch onContinueClicked takes: accountless mode leads to agreements,
     * otherwise to country confirmation.
     */
    val isNewAccountFlow: Boolean
        get() = libreAccountManager.isAccountlessMode()

    val savedUsername: String
        get() = libreAccountManager.getUserEmail()

    val isTutorialSeen: Boolean
        get() = libreAccountManager.isSignInOptional()

    /**
     * Both stage getters compare for equality, so they return false for every other main-activity
     * stage.
     */
    val isSettingsStage: Boolean
        get() = tridentMainActivityManager.tridentMainActivityStage ==
                TridentMainActivityManager.TridentMainActivityStage.NavigateSettings

    val isConnectedAppsStage: Boolean
        get() = tridentMainActivityManager.tridentMainActivityStage ==
                TridentMainActivityManager.TridentMainActivityStage.NavigateConnectedApps

    /**
     * All four notice display flags and navigateBack are cleared before the stage is read, so they
     * stay cleared even when the stage matches none of the four handled cases and no event is
     * posted.
     */
    fun handleNavigationTarget() {
        agreementsManager.displayTermsOfUseNotice = false
        agreementsManager.displayPrivacyNotice = false
        agreementsManager.displayResearchNotice = false
        agreementsManager.displayHIPAANotice = false
        agreementsManager.navigateBack = false

        when (libreAccountManager.getAccountStage()) {
            AccountManager.AccountStage.NavigateChildRegistration -> {
                loginLiveEvent.postValue(LoginEvent.NavigateToChildRegistration)
            }
            AccountManager.AccountStage.NavigateAdultRegistration -> {
                loginLiveEvent.postValue(LoginEvent.NavigateToAdultRegistration)
            }
            AccountManager.AccountStage.NavigateCountryConfirmation -> {
                loginLiveEvent.postValue(LoginEvent.NavigateToCountryConfirmation)
            }
            AccountManager.AccountStage.NavigateCreateNewAccount -> {
                loginLiveEvent.postValue(LoginEvent.NavigateToCreateAccount)
            }
            else -> {
                // NOP
            }
        }
    }

    /**
     * Signs the user out and navigates home.
     */
    fun onHomeClicked() {
        AccountManager.onSignOut()

        loginLiveEvent.postValue(LoginEvent.ShowHome)
    }

    /**
     * The sensor is terminated before the tables are cleared, and CloseApp is posted only after
     * both calls return; an exception from either means no event is posted.
     */
    fun onExitClicked() {
        Bootstrapper.appCore.terminateSensor()
        DataPurger.clearTables()

        loginLiveEvent.postValue(LoginEvent.CloseApp)
    }

    /**
     * Both branches set the startup stage and the account stage before posting, so an observer
     * reacting to the event already sees the new stages.
     */
    fun onContinueClicked() {
        // If this happens to be a "Get Started" flow, disable "Get Started"
        libreAccountManager.setGetStartedNow(false)

        if (isNewAccountFlow) {
            startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateAgreements)
            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateCreateAnAccount)
            libreAccountManager.setAccountStage(AccountManager.AccountStage.PopGraph)

            loginLiveEvent.postValue(LoginEvent.NavigateToAgreements)
        } else {
            startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateAccount)
            libreAccountManager.setAccountStage(AccountManager.AccountStage.NavigateCountryConfirmation)

            loginLiveEvent.postValue(LoginEvent.NavigateToCountryConfirmation)
        }
    }

    /**
     * Decision example: last user accountless with last login same or none marks tutorials done
     * and checks agreements; accountless with a different login resets flags; a non-accountless
     * same account checks terms then agreements; anything else resets flags.
     */
    fun onSetupComplete() {
        tridentMainActivityManager.tridentMainActivityStage = TridentMainActivityManager
            .TridentMainActivityStage.NavigateHome

        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
        libreAccountManager.setAccountStage(AccountManager.AccountStage.PopGraph)

        // Cleared here so that processNextStage treats agreements as unaccepted unless
        // setAccountReadyFlag sets the flag again during checkAgreementUpdates.
        libreAccountManager.setUserAcceptedAgreements(false)

        LibreViewManager.updateUploadRecordsLimit()

        if (libreAccountManager.isLastUserAccountless()) {
            // Attempt to perform an Accountless to LibreView account-sign-in flow
            if (libreAccountManager.isLastLoginSameOrNone()) {
                // Mark the sign-in tutorials as completed and check/update agreements
                clearLibreSession()
                checkAgreementUpdates()
            } else {
                resetLoginFlags()
            }
        } else if (libreAccountManager.isSameAccountAsLastLogin()) {
            checkNewAgreementUpdates()
        } else {
            resetLoginFlags()
        }
    }

    /**
     * Despite clearing nothing, this only marks every sign-in tutorial completed through the
     * static AccountManager.
     */
    private fun clearLibreSession() {
        AccountManager.markAllSignInTutorialsCompleted()
    }

    /**
     * Applies the same three stage updates as the new-account branch of onContinueClicked but
     * posts no event, so the caller must navigate on its own.
     */
    fun onCreateAccountClicked() {
        startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateAgreements)
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateCreateAnAccount)
        libreAccountManager.setAccountStage(AccountManager.AccountStage.PopGraph)
    }

    /**
     * Forwards the checkbox state unchanged to updateReceiverId.
     */
    fun setRememberMe(isChecked: Boolean) {
        libreAccountManager.updateReceiverId(isChecked)
    }

    /**
     * Posts no event; only the startup and account stages change.
     */
    fun navigateToSensorResults() {
        startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateSensorResults)
        libreAccountManager.setAccountStage(AccountManager.AccountStage.PopGraph)
    }

    /**
     * Identical in effect to onCreateAccountClicked.
     */
    fun onAgreementsClicked() {
        startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateAgreements)
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateCreateAnAccount)
        libreAccountManager.setAccountStage(AccountManager.AccountStage.PopGraph)
    }

    fun onLandingClicked() {
        startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.LandingScreen)
        loginLiveEvent.postValue(LoginEvent.NavigateToLanding)
    }

    /**
     * The flow is collected in viewModelScope without flowOn, so onEach runs on the main
     * dispatcher, where setting LiveData.value directly is permitted.
     */
    fun btnLoginClick(credentialForm: LoginForm) {
        loginHandler.login(credentialForm)
            .catch {
                // Falls back to a fixed text when getErrorMessage returns null, so
                // ShowErrorMessage never receives a null.
                val errorMessage = DeviceInfo.getErrorMessage(it) ?: "LoginHandler Unknown Error"
                loginLiveEvent.value = LoginEvent.ShowErrorMessage(errorMessage)
            }
            .onEach { result ->
                when {
                    result == LibreAccountLoginHandler.LoginResult.DeviceLimitResult -> {
                        loginLiveEvent.value = LoginEvent.ShowLoginSuccess
                    }
                    result == LibreAccountLoginHandler.LoginResult.LoadingResult -> {
                        loginLiveEvent.value = LoginEvent.ShowLoginRetry
                    }
                    result is LibreAccountLoginHandler.LoginResult.ErrorResult -> {
                        loginLiveEvent.value = LoginEvent.ShowErrorMessage(result.errorMessage)
                    }
                    result is LibreAccountLoginHandler.LoginResult.SuccessResult -> {
                        // This branch uses postValue while the others set value directly, so
                        // ShowLoginNotice is delivered on a later main-loop pass rather than
                        // immediately.
                        loginLiveEvent.postValue(LoginEvent.ShowLoginNotice)
                    }
                }
            }.launchIn(viewModelScope)
    }

    /**
     * flowOn(Dispatchers.IO) moves only the upstream reset work to IO; onEach still runs in
     * viewModelScope on the main dispatcher, which allows the direct value assignments.
     */
    fun forgotPasswordClick(recoverEmail: String) {
        passwordRecoverHandler.reset(recoverEmail)
            .flowOn(Dispatchers.IO)
            .onEach { result ->
                when {
                    result == PasswordRecoverHandler.ResetResult.ResetLoading -> {
                        resetPasswordLiveEvent.value = ResetPasswordEvent.ResetEmailSent
                    }
                    result is PasswordRecoverHandler.ResetResult.ResetFailure -> {
                        resetPasswordLiveEvent.value = ResetPasswordEvent.ResetError(
                            result.errorMessage
                        )
                        // Report the invalid user name to analytics.
                        val params = Bundle()
                        params.putString("app_error_reason", "ns_invalid_user_name")
                        ServiceDirectory.INSTANCE.analyticsManager.logEvent(
                            INTERNAL_ERROR_CODE, params
                        )
                    }
                    // Passes the handler's username and message through unchanged.
                    result is PasswordRecoverHandler.ResetResult.ResetSuccess -> {
                        resetPasswordLiveEvent.value = LibreAccountLoginViewModel.ResetPasswordEvent
                            .ResetUserMessage(result.username, result.message)
                    }
                }
            }.launchIn(viewModelScope)
    }

    /**
     * Clears both agreement acceptances and the three sign-in tutorial flags, so a different user
     * goes through agreements and tutorials again.
     */
    private fun resetLoginFlags() {
        agreementsManager.hasAcceptedTermsOfUse = false
        agreementsManager.hasAcceptedPrivacyNotice = false
        libreAccountManager.setSignInUnitsOfMeasureCompleted(false)
        libreAccountManager.setSignInGlucoseReadingCompleted(false)
        libreAccountManager.setSignInAlarmsTutorialCompleted(false)

        // finally makes processNextStage run even when clearTables fails; only
        // ExceptionInInitializerError is caught and logged, and any other throwable still
        // propagates after the next stage is launched.
        try {
            DataPurger.clearTables(true)
        } catch (e: ExceptionInInitializerError) {
            Logger.error(javaClass.canonicalName, e.message)
        } finally {
            processNextStage()
        }
    }

    /**
     * These three getters are queried by processNextStage in the order terms of use, privacy
     * notice, research notice, and the first true one wins.
     */
    private val isPrivacyNoticeNeeded: Boolean
        get() = libreAccountManager.shouldShowPrivacyNotice()

    private val isResearchNoticeNeeded: Boolean
        get() = libreAccountManager.isRweNoticeRequired()

    private val isTermsOfUseNeeded: Boolean
        get() = libreAccountManager.shouldShowTermsOfUse()

    /**
     * hasAcceptedPrivacyNotice is nullable; setting it to null after an update makes
     * setAccountReadyFlag's `== true` test fail. Example: an accountless last user with an updated
     * privacy notice gets null here, the ready flag stays false, and processNextStage routes to
     * agreements.
     */
    private fun checkAgreementUpdates() {
        val agreementInfo = agreementsManager.privacyNoticeAgreementInfo
        if (agreementInfo != null && agreementInfo.updated)
            agreementsManager.hasAcceptedPrivacyNotice = null

        // An accountless last user only needs the privacy and research conditions; a same-account
        // user additionally needs terms accepted as exactly true; any other user gets no ready
        // flag at all.
        when {
            libreAccountManager.isLastUserAccountless() -> {
                setAccountReadyFlag()
            }
            libreAccountManager.isSameAccountAsLastLogin() -> {
                if (agreementsManager.hasAcceptedTermsOfUse == true)
                    setAccountReadyFlag()
            }
        }

        processNextStage()
    }

    /**
     * Nulling terms acceptance on an update means that, in checkAgreementUpdates, the same-account
     * branch skips setAccountReadyFlag.
     */
    private fun checkNewAgreementUpdates() {
        val agreementInfo = agreementsManager.termsOfUseAgreementInfo
        if (agreementInfo != null && agreementInfo.updated)
            agreementsManager.hasAcceptedTermsOfUse = null

        checkAgreementUpdates()
    }

    /**
     * The decision runs on Dispatchers.IO, which is why the result is published with postValue
     * rather than by setting value.
     */
    private fun processNextStage() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // When agreements are not accepted, the startup stage is first set to agreements,
                // and the else branch then overwrites it with NavigateAccount when no notice is
                // needed.
                val loginEvent = if (!libreAccountManager.isUserAcceptedAgreements()) {
                    startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateAgreements)

                    when {
                        isTermsOfUseNeeded -> {
                            agreementsManager.setAgreementsStage(
                                AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice)
                            LoginEvent.NavigateToTermsOfUse
                        }

                        isPrivacyNoticeNeeded -> {
                            agreementsManager.setAgreementsStage(
                                AgreementsManager.AgreementsStage.NavigatePrivacyNotice)
                            LoginEvent.NavigateToPrivacyNotice
                        }

                        isResearchNoticeNeeded -> {
                            agreementsManager.setAgreementsStage(
                                AgreementsManager.AgreementsStage.NavigateResearchNotice)
                            LoginEvent.NavigateToResearchNotice
                        }
                        else -> {
                            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                            startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateAccount)
                            LoginEvent.NavigateToAccount
                        }
                    }
                } else {
                    // Example: agreements accepted and the last user accountless with a different
                    // login leads to the unit-of-measure tutorial, while the same account leads to
                    // sensor results.
                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
                    when {
                        libreAccountManager.isLastUserAccountless() -> {
                            if (libreAccountManager.isLastLoginSameOrNone()) {
                                startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateSensorResults)
                                LoginEvent.NavigateToSensorResults
                            } else {
                                startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateTutorialUnitOfMeasure)
                                LoginEvent.NavigateToUnitOfMeasureTutorial
                            }
                        }
                        libreAccountManager.isSameAccountAsLastLogin() -> {
                            startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateSensorResults)
                            LoginEvent.NavigateToSensorResults
                        }
                        else -> {
                            startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateTutorialUnitOfMeasure)
                            LoginEvent.NavigateToUnitOfMeasureTutorial
                        }
                    }
                }
                loginLiveEvent.postValue(loginEvent)
            }
        }
    }

    /**
     * Requires privacy acceptance to be exactly true, so both null and false block it; terms
     * acceptance is not checked here. The flag is only ever raised here, never lowered.
     */
    private fun setAccountReadyFlag() {
        if (agreementsManager.hasAcceptedPrivacyNotice == true && !libreAccountManager.isRweNoticeRequired()) {
            libreAccountManager.setUserAcceptedAgreements(true)
        }
    }

    companion object {
        /**
         * The value ends in a space and is passed as the analytics event name.
         */
        private const val INTERNAL_ERROR_CODE = "app_error "
    }
}
