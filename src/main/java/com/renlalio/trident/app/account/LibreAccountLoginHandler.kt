/*
 * Runs an account login as a cold Flow of LoginResult states: a loading state first, then at most
 * one outcome. login loads a system configuration and request headers on the IO dispatcher, builds
 * authentication parameters from the form, the configuration and the device, and calls
 * authenticateUser. The response status decides the path. Invalid credentials and the device limit
 * post error events and analytics. Status 411 or 429 may report an error. Any other status goes to
 * the server status listener before the result is checked. For a result with a user token,
 * authenticate stores a session token, forwards consents, and maps, logs and saves the account
 * info before success is emitted.
 */
package com.renlalio.trident.app.account

import android.os.Bundle
import com.renlalio.trident.app.agreements.ResultListener
import com.renlalio.trident.app.alarms.ErrorType
import com.renlalio.trident.app.core.appConfig.SystemConfiguration
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.events2.LoggedEvent
import com.renlalio.trident.app.profile.form.LoginForm
import com.renlalio.trident.app.repository.ServerStatusListener
import com.renlalio.trident.app.repository.ServerStatusRepository
import com.renlalio.trident.app.services.ApplicationServices
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.startup2.ConfigProvider
import com.renlalio.trident.app.ui.common.StringProvider
import com.renlalio.trident.app.util.DeviceIdentityProvider
import com.renlalio.trident.app.util.DeviceInfo
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart

/**
 * Collaborators are injected; the device identity, string lookup and server status listener
 * default to shared singletons, so callers can pass replacements.
 */
class LibreAccountLoginHandler(
    private val serviceDirectory: ApplicationServices,
    private val agreementsManager: ResultListener,
    private val libreAccountManager: AccountSessionStore,
    private val startupManager: ConfigProvider,
    private val appUtils: DeviceIdentityProvider = DeviceInfo,
    private val resources: StringProvider = Bootstrapper.resourceProvider,
    private val serverBaseRepository: ServerStatusListener = ServerStatusRepository
) {

    /**
     * login emits these states: LoadingResult always comes first through onStart, then at most one
     * other state, or none for status 411 or 429 without data code 60.
     */
    sealed class LoginResult {
        object LoadingResult : LoginResult()
        object SuccessResult : LoginResult()
        object DeviceLimitResult : LoginResult()
        class ErrorResult(val errorMessage: String) : LoginResult()
    }

    private fun logger(tag: String? = null, message: () -> Any?) = Logger.debug(tag = tag, message = message)

    /**
     * Wraps the numeric code in a LoggedEvent marked as an app exception, with the code's string
     * form as its first argument, and posts it on the shared event bus.
     */
    private fun postErrorEvent(errorCode: Int) {
        val errorEvent =
            LoggedEvent("$errorCode", errorCode, ErrorType.AppException.rawValue, true)
        EventBus.getInstance().sendEvent(errorEvent)
    }

    /**
     * Writes the name, birth date and email to the debug logger between separator lines, each as a
     * lazy message lambda.
     */
    private fun logAccountInfo(accountInfo: AccountLoginInfo) {
        logger { "-------------------------------------------" }
        logger {
            "User Details: \n" +
                    " First Name : ${accountInfo.firstName}\n" +
                    " Last Name : ${accountInfo.lastName}\n" +
                    " Date of Birth: ${accountInfo.dateOfBirth}\n" +
                    " Email ID: ${accountInfo.email}\n"
        }
        logger { "-------------------------------------------\n" }
    }

    /**
     * Called only with a result whose userToken is non-null. The fixed session token is stored and
     * also passed into the mapped account info, so both hold the same value.
     */
    private fun authenticate(result: NumeraWebApi.AuthenticationResult) {
        val sessionToken = "authenticateUser"
        libreAccountManager.setSessionToken(sessionToken)
        // Consents are forwarded only when present; a null list leaves the agreements listener
        // untouched.
        result.consents?.let {
            agreementsManager.onResultReady(it)
        }
        val loginInfo = AccountMapper.toAccountInfo(result, sessionToken)
        logAccountInfo(loginInfo)
        libreAccountManager.saveLoginInfo(loginInfo)
    }

    /**
     * Nothing runs until the returned flow is collected, and each collection repeats the whole
     * request.
     */
    fun login(credentialForm: LoginForm): Flow<LoginResult> {
        return flow<LoginResult> {
            // Both values are assigned inside withContext, which completes before they are read;
            // lateinit lets headers stay non-null without an initial value.
            lateinit var headers: Map<String, String>
            var labelingSystemConfiguration: SystemConfiguration? = null

            withContext(Dispatchers.IO) {
                labelingSystemConfiguration = startupManager.loadSystemConfiguration()
                headers = NumeraApiUtil.getNumeraApiHeaders()
            }

            // A null configuration leaves domain and gateway null in the parameters instead of
            // failing here.
            val domain = labelingSystemConfiguration?.newYuDomain
            val gateway = labelingSystemConfiguration?.newYuGateway
            val appLocale = resources.getString(R.string.appLocale)

            val authParameters = NumeraWebApi.AuthenticateParameters().apply {
                this.domain = domain
                this.gatewayType = gateway
                this.userName = credentialForm.email
                this.password = credentialForm.password
                this.setDevice = credentialForm.setDevice
                this.applicationId = appUtils.getDeviceId()
                this.appCultureCode = appLocale
            }
            // Any Throwable from the call becomes an ErrorResult. The message comes from the
            // device helper, with a fixed fallback when that returns null.
            val response = try {
                serviceDirectory.numeraWebApi().authenticateUser(headers, authParameters)
            } catch (th: Throwable) {
                th.printStackTrace()
                logger(this::class.java.canonicalName) { th.localizedMessage }
                val errorMessage = appUtils.getErrorMessage(th) ?: "Login Unknown Error"
                emit(LoginResult.ErrorResult(errorMessage))
                return@flow
            }

            // Status 10: invalid credentials
            if (response.status == 10) {
                // Status 10 runs in this order: error event, an ErrorResult with the localized
                // invalid-login text, then two analytics events that share one timestamp.
                postErrorEvent(1410)

                emit(
                    LoginResult.ErrorResult(
                        resources.getString(
                            R.string.invalidLoginErrorMessage
                        )
                    )
                )

                // logging analytics event for lv user authentication failure
                var time = AppClock.getCurrentTime().time
                var bundle = Bundle()
                bundle.putString(
                    "type ",
                    AnalyticsKeys.AuthFailureType.LVAuthFailure.key
                )
                bundle.putLong("timestamp ", time)
                ServiceDirectory.INSTANCE.analyticsManager.logEvent(
                    AnalyticsKeys.AuthFailureType.FSLLAuthFailure.key,
                    bundle
                )
                // Adding app_error event for invalid user authentication
                val userErrorBundle = Bundle()
                userErrorBundle.putLong("timestamp ", time)
                userErrorBundle.putString("app_error_reason", "ns_invalid_user")
                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", userErrorBundle)
                return@flow
            }
            // Status 20: device limit reached
            if (response.status == 20) {
                // The device limit emits a dedicated DeviceLimitResult instead of an ErrorResult,
                // and logs a single analytics event without a timestamp.
                postErrorEvent(1450)
                emit(LoginResult.DeviceLimitResult)

                // Adding app_error event for invalid device authentication
                val deviceErrorBundle = Bundle()
                deviceErrorBundle.putString("app_error_reason", "ns_invalid_device")
                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", deviceErrorBundle)
                return@flow
            }

            // Statuses 411 and 429 only report an error for data code 60; otherwise the flow ends
            if (response.status == 411 || response.status == 429) {
                // Example: status 429 with data code 60 emits the API error message. Status 411
                // with null data or code 59 ends the flow, so the collector has seen only
                // LoadingResult.
                if (response.data != null && response.data?.code == 60) {
                    emit(LoginResult.ErrorResult(NumeraApiUtil.getErrorMessage(response)))
                    return@flow
                }
                return@flow
            }

            // Only statuses that pass the checks above reach the server status listener; 10, 20,
            // 411 and 429 never do.
            serverBaseRepository.onServerStatusChanged(response.status)

            // A null result maps to the API's error message. A result of another type makes the
            // cast throw, and the flow passes that exception to its collector.
            val result = response.result as NumeraWebApi.AuthenticationResult?
            if (result == null) {
                emit(LoginResult.ErrorResult(NumeraApiUtil.getErrorMessage(response)))
                return@flow
            }
            // Error code 1446 is posted before the ErrorResult, and nothing is stored in this
            // case.
            if (result.userToken == null) {
                postErrorEvent(1446)
                emit(LoginResult.ErrorResult("Unexpected userToken = null"))
                return@flow
            }

            // Session state is saved before SuccessResult is emitted, so a collector reacting to
            // success finds the login info already stored.
            authenticate(result)

            emit(LoginResult.SuccessResult)
        }.onStart {
            emit(LoginResult.LoadingResult)
        }
    }
}
