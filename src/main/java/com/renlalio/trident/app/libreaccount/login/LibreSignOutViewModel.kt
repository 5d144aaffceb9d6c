/*
 * Runs sign-out through SignOutHandler's flow, with the upstream on IO, and turns each emitted
 * result into a one-shot SignOutEvent. For Error and SignedOut results, resetSession rewrites
 * local navigation and account state before the event is set, so observers react after the reset
 * has happened. isAccountless reads the account manager on each access and is not cached.
 */
package com.renlalio.trident.app.libreaccount.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.account.SignOutHandler
import com.renlalio.trident.app.startup2.StartUpNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class LibreSignOutViewModel : ViewModel() {
    private val serviceDirectory: ServiceDirectory = ServiceDirectory.INSTANCE
    /**
     * Lazy, so the handler is built on the first singOutRequest call.
     */
    private val signOutHandler: SignOutHandler by lazy { SignOutHandler(serviceDirectory) }
    private val mSignOutEvent = LiveEvent<LibreSignOutViewModel.SignOutEvent>()

    private val libreAccountManager = AccountManager
    private val startUpManager = StartUpNavigator
    private val tridentMainActivityManager = TridentMainActivityManager

    val isAccountless: Boolean
        get() = libreAccountManager.isSignInOptional()

    val signOutEvent: LiveEvent<LibreSignOutViewModel.SignOutEvent>
        get() = mSignOutEvent

    sealed class SignOutEvent {
        object SignOutCompleted : SignOutEvent()
        object SignOutRejected : SignOutEvent()
        object SignOutFailed : SignOutEvent()
    }

    /**
     * Each call starts a new collection in viewModelScope. Repeated calls run side by side, and
     * all of them stop when the ViewModel is cleared.
     */
    fun singOutRequest() {

        // flowOn moves only the upstream emission to IO. onEach runs on viewModelScope's main
        // dispatcher, which is why the event value can be set directly.
        signOutHandler.signOut()
                .flowOn(Dispatchers.IO)
                .onEach { result ->
                    if (result == SignOutHandler.SignOutResult.Loading) {
                        mSignOutEvent.value = LibreSignOutViewModel.SignOutEvent.SignOutCompleted
                    } else if (result is SignOutHandler.SignOutResult.Error) {
                        resetSession()
                        mSignOutEvent.value = LibreSignOutViewModel.SignOutEvent.SignOutFailed
                    } else if (result is SignOutHandler.SignOutResult.SignedOut) {
                        resetSession()
                        mSignOutEvent.value = LibreSignOutViewModel.SignOutEvent.SignOutRejected
                    }
                }.launchIn(viewModelScope)
    }

    /**
     * Sets the main-activity stage to NavigateHome and the start-up stage to
     * NavigateSensorResults. It then clears the receiver-id flag, re-stores the login email, sets
     * the account-mode string and clears the token last.
     */
    private fun resetSession() {
        tridentMainActivityManager.tridentMainActivityStage = TridentMainActivityManager.TridentMainActivityStage.NavigateHome
        startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateSensorResults)
        libreAccountManager.updateReceiverId(false)
        val accountLoginInfo = libreAccountManager.getAccountLoginInfo()
        // If getAccountLoginInfo returns null, null is passed on as the email.
        libreAccountManager.setUserEmail(accountLoginInfo?.email)

        // The mode string depends on whether sign-in is optional. Only the accountless branch also
        // marks the three accountless setup steps as completed.
        if (libreAccountManager.isSignInOptional()) {
            libreAccountManager.setUserAccountMode("accountless")
            libreAccountManager.setAccountlessUnitsOfMeasureCompleted(true)
            libreAccountManager.setAccountlessGlucoseReadingCompleted(true)
            libreAccountManager.setAccountlessAlarmsTutorialCompleted(true)
        } else {
            libreAccountManager.setUserAccountMode("accountUser_SignedOut")
        }
        // Runs in both branches, so every reset ends with a null token.
        libreAccountManager.setUserToken(null)
    }


}
