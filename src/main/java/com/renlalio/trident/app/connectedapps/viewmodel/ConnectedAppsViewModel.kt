/*
 * Drives a connected-apps screen through three event streams: one for loading the connected-apps
 * page, one for an age check and one for a parent-password step. Each public action either sets a
 * state directly or collects a handler flow. Handler flows run upstream on Dispatchers.IO, and
 * each emission is turned into the matching sealed UI state in onEach and posted to a LiveEvent.
 * Flows are launched in viewModelScope, so collection stops when the ViewModel is cleared.
 * Observers read the streams only through the three getters, which expose each LiveEvent as
 * read-only LiveData.
 */
package com.renlalio.trident.app.connectedapps.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.account.AccountLoginInfo
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.account.MinorAccountHandler
import com.renlalio.trident.app.account.PasswordRecoverHandler
import com.renlalio.trident.app.core.appConfig.SystemConfiguration
import com.renlalio.trident.app.login.validation.PasswordValidator
import com.renlalio.trident.app.profile.form.LoginForm
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.ui.common.LiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ConnectedAppsViewModel : ViewModel() {

    /**
     * States pushed to the parent-password stream; of these, only ParentPasswordError carries
     * data, a message for display.
     */
    sealed class ParentPasswordUiState {
        object ParentPasswordHidden : ParentPasswordUiState()
        object ParentPasswordValidated : ParentPasswordUiState()
        class ParentPasswordError(val msg: String) : ParentPasswordUiState()
        object ParentPasswordLocked : ParentPasswordUiState()
        object ParentPasswordCleared : ParentPasswordUiState()
    }

    sealed class MinorAccountUiState {
        object MinorAccountLoading : MinorAccountUiState()
        class MinorAccountError(val errorMessage: String) : MinorAccountUiState()
        class MinorAccountResult(val isMinor: Boolean) : MinorAccountUiState()
    }

    sealed class ConnectedAppsUiState {
        object ConnectedAppsLoading : ConnectedAppsUiState()
        /**
         * headers is a var, so an observer holding this state can replace the header map after it
         * has been published.
         */
        class ConnectedAppsLoaded(val url: String, var headers: Map<String, String>) : ConnectedAppsUiState()
        class ConnectedAppsError(val errorMsg: String) : ConnectedAppsUiState()
        object ConnectedAppsEmpty : ConnectedAppsUiState()
    }

    /**
     * Both dependencies are process-wide singletons, so the current account is read from
     * AccountManager on each use rather than cached here.
     */
    private val serviceDirectory: ServiceDirectory = ServiceDirectory.INSTANCE
    private val libreAccountManager: AccountManager = AccountManager

    private val passwordValidationHandler: PasswordValidator = PasswordValidator(serviceDirectory)
    private val passwordRecoverHandler: PasswordRecoverHandler = PasswordRecoverHandler(serviceDirectory)

    /**
     * These events are set with setValue, which needs the main thread. onEach sits downstream of
     * flowOn, so it runs on the viewModelScope dispatcher (Main) and meets that rule.
     */
    private val connectedAppsUiLiveEvent = LiveEvent<ConnectedAppsUiState>()
    private val parentPasswordUiLiveEvent = LiveEvent<ParentPasswordUiState>()
    private val isMinorUiLiveEvent = LiveEvent<MinorAccountUiState>()

    /**
     * Relays each MinorCheckResult in order. Loading becomes MinorAccountLoading, a failure
     * carries its message into MinorAccountError, and a success carries isMinor into
     * MinorAccountResult. Calling this twice starts two independent collections whose events can
     * interleave on the same stream.
     */
    fun checkIfUserIsMinor(dateOfBirth: String){
        minorAccountHandler.checkIfMinor(dateOfBirth)
            .flowOn(Dispatchers.IO)
            .onEach{
                when (it) {
                    MinorAccountHandler.MinorCheckResult.MinorCheckLoading -> isMinorUiLiveEvent.setValue(
                        MinorAccountUiState.MinorAccountLoading
                    )
                    is MinorAccountHandler.MinorCheckResult.MinorCheckFailure -> isMinorUiLiveEvent.setValue(
                        MinorAccountUiState.MinorAccountError(
                            it.errorMessage
                        )
                    )
                    is MinorAccountHandler.MinorCheckResult.MinorCheckSuccess -> isMinorUiLiveEvent.setValue(
                        MinorAccountUiState.MinorAccountResult(
                            it.isMinor
                        )
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Built from the shared service directory on first access, which is the first call to
     * checkIfUserIsMinor.
     */
    private val minorAccountHandler by lazy {
        MinorAccountHandler(serviceDirectory)
    }

    /**
     * true only announces loading. false publishes no separate idle state; it loads the page at
     * once, so passing false is what produces an error, a loaded state or null.
     */
    fun setLoadingState(loading: Boolean) {
        when (loading) {
            true -> connectedAppsUiLiveEvent.value = ConnectedAppsUiState.ConnectedAppsLoading
            else -> loadConnectedAppsPage()
        }
    }

    /**
     * A null configuration is reported as an error with a fixed message. A present configuration
     * goes to publishConnectedAppsUrl, which can still publish null.
     */
    private fun loadConnectedAppsPage() {
        val systemConfiguration = StartUpNavigator.loadSystemConfiguration()
        if (systemConfiguration != null) {
            publishConnectedAppsUrl(systemConfiguration)
        } else {
            connectedAppsUiLiveEvent.value = ConnectedAppsUiState.ConnectedAppsError("Error Loading Page: Empty Labeling data")
        }
    }

    private fun publishConnectedAppsUrl(systemConfiguration: SystemConfiguration) {
        // The headers are fetched before the URL is checked, so they are requested even when no
        // loaded state follows.
        val linkedAppsHeaderData = NumeraApiUtil.getNumeraApiHeaders()

        val numeraUrl = systemConfiguration.newYuShareUrl
        // A missing URL publishes null instead of a loaded state
        connectedAppsUiLiveEvent.value = numeraUrl?.let { url ->
            ConnectedAppsUiState.ConnectedAppsLoaded(url, linkedAppsHeaderData)
        }
    }

    fun getCurrentAccount(): AccountLoginInfo? {
        return libreAccountManager.getAccountLoginInfo()
    }

    fun getConnectedAppsState(): LiveData<ConnectedAppsUiState> = connectedAppsUiLiveEvent

    fun getMinorAccountState(): LiveData<MinorAccountUiState> = isMinorUiLiveEvent

    fun getParentPasswordState(): LiveData<ParentPasswordUiState> = parentPasswordUiLiveEvent

    /**
     * Maps the reset flow onto the parent-password stream. Its loading step hides the
     * parent-password UI, and a failure publishes the error message and also logs an analytics
     * event.
     */
    fun parentForgotPassword(recoverEmail: String) {
        passwordRecoverHandler.reset(recoverEmail)
            .flowOn(Dispatchers.IO)
            .onEach {
                when (it) {
                    PasswordRecoverHandler.ResetResult.ResetLoading -> parentPasswordUiLiveEvent.value =
                        ParentPasswordUiState.ParentPasswordHidden
                    is PasswordRecoverHandler.ResetResult.ResetFailure -> {
                        parentPasswordUiLiveEvent.value = ParentPasswordUiState.ParentPasswordError(it.errorMessage)

                        // The analytics reason is a fixed string, whatever message the failure
                        // carried.
                        val analyticsParams = Bundle()
                        analyticsParams.putString("app_error_reason", "ns_invalid_user_name")
                        ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", analyticsParams)
                    }
                    is PasswordRecoverHandler.ResetResult.ResetSuccess -> parentPasswordUiLiveEvent.value =
                        ParentPasswordUiState.ParentPasswordError(it.message)
                }
            }
            .launchIn(viewModelScope)
    }

    fun validateParentPassword(password: String){
        // Builds the login form from the current account's e-mail and validates it
        flow {
            emit(LoginForm(libreAccountManager.getAccountLoginInfo()?.email!!, password, false, true))
        }
            .flatMapMerge {
                passwordValidationHandler.validate(it)
            }
            .flowOn(Dispatchers.IO)
            .onEach{
                // Each ValidationResult becomes exactly one parent-password state, and an Error
                // passes its message through unchanged.
                when(it){
                    PasswordValidator.ValidationResult.Loading -> {
                        parentPasswordUiLiveEvent.setValue(
                            ParentPasswordUiState.ParentPasswordValidated
                        )
                    }
                    is PasswordValidator.ValidationResult.Error -> {
                        parentPasswordUiLiveEvent.setValue(
                            ParentPasswordUiState.ParentPasswordError(it.errorMessage)
                        )
                    }
                    is PasswordValidator.ValidationResult.Success -> {
                        parentPasswordUiLiveEvent.setValue(
                            ParentPasswordUiState.ParentPasswordLocked
                        )
                    }
                }
            }
            .launchIn(viewModelScope)
    }
}
