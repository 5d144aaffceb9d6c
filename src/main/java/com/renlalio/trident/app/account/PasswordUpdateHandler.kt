/*
 * Changes the signed-in account's password as a cold flow that first re-authenticates with the
 * stored email and the form's current password, then calls the change-password endpoint with the
 * new password. Both network calls build their parameters the same way, from the loaded system
 * configuration (domain and gateway), the app locale string and the Numera API headers. The order
 * is fixed: a successful authentication replaces the stored login info through saveAuthResult, and
 * changePassword2 then reads its user token and user name from that stored info. Collectors see
 * Loading first, then exactly one of Error or PasswordChanged.
 */
package com.renlalio.trident.app.account

import android.os.Bundle
import com.renlalio.trident.app.alarms.ErrorType
import com.renlalio.trident.app.core.appConfig.SystemConfiguration
import com.renlalio.trident.app.events2.LoggedEvent
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.repository.ServerStatusRepository
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.profile.form.LoginForm
import com.renlalio.trident.app.profile.form.PasswordUpdateForm
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.util.DeviceInfo
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class PasswordUpdateHandler(val serviceDirectory: ServiceDirectory) {


    /**
     * Outcomes of one update attempt; AuthSuccess only marks that re-authentication passed so the
     * flow goes on, and updatePassword never emits it.
     */
    sealed class PasswordUpdateResult {
        object Loading : PasswordUpdateResult()
        object AuthSuccess : PasswordUpdateResult()
        object PasswordChanged : PasswordUpdateResult()
        /**
         * errorCode is -1 when a call threw, otherwise the server status of the failing response.
         */
        class Error(val errorMessage: String, val errorCode: Int) : PasswordUpdateResult()
    }

    private val application = serviceDirectory.application
    private val libreAccountManager = AccountManager
    private val startupManager = StartUpNavigator


    /**
     * Re-authenticates with the current password, then changes it, emitting progress and the outcome.
     */
    fun updatePassword(passwordUpdateForm: PasswordUpdateForm): Flow<PasswordUpdateResult> = flow {
        emit(PasswordUpdateResult.Loading)

        // A thrown network error and a missing stored email (the !! below) both end up as a
        // failure here and are reported as Error with code -1.
        val authResponse = runCatching {
            val email = AccountManager.getAccountLoginInfo()?.email
            val loginForm = LoginForm(email!!, passwordUpdateForm.currentPassword, false, false)
            authenticate(loginForm)
        }

        if (authResponse.isFailure) {
            val error = authResponse.exceptionOrNull()
            val errorMessage = DeviceInfo.getErrorMessage(error)
            emit(
                PasswordUpdateResult.Error(
                    errorMessage ?: "Auth Unknown Error", -1,
                )
            )
            return@flow
        }



        // A call that returns without throwing can still carry a failing status or a null result,
        // so the response is inspected before the password change.
        authResponse.getOrThrow().also { response ->

            if (response.reason == "wrongDeviceForUser" ||
                response.status == 20
            ) {
                // The device-mismatch case only posts an error event and logs analytics; it does
                // not stop the flow, and the outcome still depends on the result checked below.
                sendErrorEvent(1450)
                val params = Bundle()
                params.putString("app_error_reason", "ns_invalid_device")
                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", params)
            }
            ServerStatusRepository.onServerStatusChanged(response.status)
            ServerStatusRepository.onServerStatusChanged(response.status)
            // A result with a token is saved and yields AuthSuccess; a result with a null token
            // yields Error carrying the server status; a missing result is classified by
            // nullAuthResult.
            val authState = response.result?.let {
                if (it.userToken == null) {
                    PasswordUpdateResult.Error("Unexpected userToken = null", response.status)
                } else {
                    saveAuthResult(it)
                    PasswordUpdateResult.AuthSuccess
                }
            } ?: nullAuthResult(response)


            if (authState is PasswordUpdateResult.Error) {
                emit(authState)
                return@flow
            }
        }


        // Runs only after authentication passed, so the stored login info read by changePassword2
        // is the one saveAuthResult just wrote.
        val changeResponse = runCatching {
            changePassword2(passwordUpdateForm)
        }

        if (changeResponse.isFailure) {
            val error = changeResponse.exceptionOrNull()
            val errorMessage = DeviceInfo.getErrorMessage(error)
            emit(
                PasswordUpdateResult.Error(
                    errorMessage ?: "Password Change Unknown Error", -1,
                )
            )
            return@flow
        } else {
            val changeRes = changeResponse.getOrThrow()
            // The call returned but the server reported failure, so the message comes from the
            // response and the code is its status rather than -1.
            if (!changeRes.isSuccessful()) {
                val errorMessage = NumeraApiUtil.getErrorMessage(changeRes)
                emit(PasswordUpdateResult.Error(errorMessage, changeRes.status))
                return@flow
            }

            emit(PasswordUpdateResult.PasswordChanged)
        }
    }




    /**
     * Builds the Error for an authentication response without a result; status 10 gets a localized
     * message and two analytics events, and any other status uses the server's message, with the
     * status kept as the code in both cases.
     */
    private fun nullAuthResult(
        response: NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult>
    ): PasswordUpdateResult {
        return if (response.status == 10) {
            // invalid user name or password
            val currentTime = AppClock.getCurrentTime().time
            // send analytics event to flag the auth failure
            val params = Bundle()
            params.putString(
                "type ",
                AnalyticsKeys.AuthFailureType.LVAuthFailure.key
            )
            // Both analytics events below share this one timestamp, so they can be matched up.
            params.putLong("timestamp ", currentTime)
            ServiceDirectory.INSTANCE.analyticsManager.logEvent(
                AnalyticsKeys.AuthFailureType.FSLLAuthFailure.key,
                params
            )
            val errorEventReasonParam = Bundle()
            errorEventReasonParam.putLong("timestamp ", currentTime)
            errorEventReasonParam.putString("app_error_reason", "ns_invalid_user")
            ServiceDirectory.INSTANCE.analyticsManager.logEvent(
                "app_error ",
                errorEventReasonParam
            )

            // set the error message
            val errorMessage = application.resources
                .getString(R.string.invalidProfileUpdatePassword)
            PasswordUpdateResult.Error(errorMessage, response.status)
        } else {
            val errorMessage = NumeraApiUtil.getErrorMessage(response)
            PasswordUpdateResult.Error(errorMessage, response.status)
        }
    }




    /**
     * Domain and gateway stay null when no system configuration loads, and the request is still
     * sent without them.
     */
    private suspend fun authenticate(loginForm: LoginForm): NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult> {
        var domain: String? = null
        var gatewayType: String? = null
        val config: SystemConfiguration? = startupManager.loadSystemConfiguration()
        if (config != null) {
            domain = config.newYuDomain
            gatewayType = config.newYuGateway
        }
        val appLocale = application.getString(R.string.appLocale)
        val parameters = NumeraWebApi.AuthenticateParameters()
        parameters.domain = domain
        parameters.gatewayType = gatewayType
        parameters.userName = loginForm.email
        parameters.password = loginForm.password
        parameters.setDevice = loginForm.setDevice
        // The device id goes in as the application id, so the server sees which device is
        // authenticating.
        parameters.applicationId = DeviceInfo.getDeviceId()
        parameters.appCultureCode = appLocale
        val headers = NumeraApiUtil.getNumeraApiHeaders()
        return serviceDirectory.numeraWebApi().authenticateUser(headers, parameters)
    }


    /**
     * The !! on the stored login info throws when nobody is signed in; updatePassword catches this
     * and reports Error with code -1.
     */
    private suspend fun changePassword2(passwordUpdateForm: PasswordUpdateForm): NumeraWebApi.NumeraResponse<NumeraWebApi.ChangePasswordResult> {
        var domain: String? = null
        var gatewayType: String? = null
        val config = startupManager.loadSystemConfiguration()
        if (config != null) {
            domain = config.newYuDomain
            gatewayType = config.newYuGateway
        }
        val appLocale = application.getString(R.string.appLocale)
        val loginInfo = libreAccountManager.getAccountLoginInfo()!!
        val parameters = NumeraWebApi.ChangePasswordParameters()
        parameters.domain = domain
        parameters.gatewayType = gatewayType
        parameters.userToken = loginInfo.userToken
        parameters.userName = loginInfo.userName
        parameters.password = passwordUpdateForm.newPassword
        val headers = NumeraApiUtil.getNumeraApiHeaders()
        return serviceDirectory.numeraWebApi().changePassword(headers, parameters)
    }

    /**
     * Replaces the stored login info with the fresh authentication result, then refreshes the
     * receiver id using whether a login is now present.
     */
    private fun saveAuthResult(authResult: NumeraWebApi.AuthenticationResult) {
        val accountInfo = AccountMapper.toAccountInfo(authResult, "authenticateUser")
        libreAccountManager.setAccountLoginInfo(accountInfo)
        AccountManager.updateReceiverId(AccountManager.hasAccountLogin())
    }


    /**
     * The numeric code is used both as the event's text and as its number, and the event is tagged
     * with the AppException error type.
     */
    private fun sendErrorEvent(code: Int) {
        val errorEvent = LoggedEvent(
            code.toString(),
            code,
            ErrorType.AppException.rawValue,
            true
        )
        EventBus.getInstance().sendEvent(errorEvent)
    }


}
