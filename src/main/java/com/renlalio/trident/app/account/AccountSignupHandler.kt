/*
 * Registers a new user with the Numera web API and reports progress as a Flow of SignupResult
 * values. register gathers configuration, locale, device id and notice consents, builds the
 * request from the form, and calls registerUser. The response is then checked in turn for a thrown
 * call, statuses 411 and 429, a missing result and a missing token, and each of these ends the
 * flow with an Error. Only when every check passes is the result mapped to an AccountLoginInfo and
 * saved through AccountManager before Success is emitted.
 */
package com.renlalio.trident.app.account

import android.os.Bundle
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.alarms.ErrorType
import com.renlalio.trident.app.events2.LoggedEvent
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.repository.ServerStatusRepository
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.profile.form.FullRegistrationForm
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.util.DeviceInfo
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart

class AccountSignupHandler(val serviceDirectory: ServiceDirectory) {
    private val application: TridentMainApplication = serviceDirectory.application
    private val libreAccountManager: AccountManager = AccountManager
    private val startupManager: StartUpNavigator = StartUpNavigator

    /**
     * Collectors see Loading first. On any run that does not throw, exactly one Success or Error
     * follows. dataCode is stored but private, so callers cannot read it.
     */
    sealed class SignupResult {
        object Success : SignupResult()
        object Loading : SignupResult()
        class Error(
            val errorMessage: String,
            val statusCode: Int,
            private val dataCode: Int = 0
        ) : SignupResult()
    }

    /**
     * Sends a LoggedEvent on the shared EventBus, carrying the code both as text and as a number,
     * tagged with AppException and the flag true.
     */
    private fun postError(statusCode: Int) {
        val errorType =ErrorType.AppException
        val loggedEvent = LoggedEvent(
            statusCode.toString(),
            statusCode,
            errorType.rawValue,
            true
        )
        EventBus.getInstance().sendEvent(loggedEvent)
    }

    // Message builders only; no output is written here.
    private fun logAccountDetails(accountInfo: AccountLoginInfo) {
        SeparatorLine
        AccountDetailsMessage(accountInfo)
        NewlineSeparator
    }

    /**
     * Maps the response as a registerUser result, so the id comes from accountID. A form parent
     * name replaces the mapped one only when it is non-empty.
     */
    private fun createAccount(
        authenticationResult: NumeraWebApi.AuthenticationResult,
        parentFirstName: String?,
        parentLastName: String?
    ) {
        val accountInfo = AccountMapper.toAccountInfo(authenticationResult, "registerUser")
        if (!parentFirstName.isNullOrEmpty()) {
            accountInfo.parentFirstName = parentFirstName
        }
        if (!parentLastName.isNullOrEmpty()) {
            accountInfo.parentLastName = parentLastName
        }
        logAccountDetails(accountInfo)
        libreAccountManager.saveLoginInfo(accountInfo)
    }


    fun register(registrationForm: FullRegistrationForm): Flow<SignupResult> =
        flow {
            // A null configuration leaves domain and gateway null in the request instead of
            // failing here.
            val config = startupManager.loadSystemConfiguration()
            val domain = config?.newYuDomain
            val gateway = config?.newYuGateway
            val appLocale = application.getString(R.string.appLocale)
            val phoneCultureCode = DeviceInfo.getLocaleTag(application)
            val deviceId = DeviceInfo.getDeviceId()
            val consents = libreAccountManager.getNoticeStatus()
            val parentFirstName = registrationForm.parentFirstName
            val parentLastName = registrationForm.parentLastName

            val registerParams = NumeraWebApi.RegisterParameters().apply {
                this.domain = domain
                this.gatewayType = gateway
                this.firstName = registrationForm.firstName
                this.lastName = registrationForm.lastName
                this.guardianFirstName = parentFirstName
                this.guardianLastName = parentLastName
                this.userName = registrationForm.email
                this.password = registrationForm.password
                this.email = registrationForm.email
                this.domainData = null
                this.country = registrationForm.countryCode
                this.crmAgreement = registrationForm.contactOptIn
                this.dateOfBirth = registrationForm.dateOfBirth
                this.applicationId = deviceId
                this.appCultureCode =appLocale
                this.phoneCultureCode = phoneCultureCode
                this.consents = consents
            }

            val numeraHeaders = NumeraApiUtil.getNumeraApiHeaders()
            // Any Throwable from the call becomes an Error with status -1, using a fallback
            // message when none is derived. return@flow then ends the flow.
            val registerResponse = try {
                serviceDirectory.numeraWebApi().registerUser(numeraHeaders, registerParams)
            } catch (ex: Throwable) {
                ex.printStackTrace()
                emit(
                    SignupResult.Error(
                        DeviceInfo.getErrorMessage(ex)
                            ?: "Registration Unknown Error",-1, 0
                    )
                )
                return@flow
            }


            // && binds tighter than ||, so this matches either the wrongDeviceForUser reason or
            // status 20. It only logs and does not stop registration.
            if (registerResponse.reason != null && registerResponse.reason=="wrongDeviceForUser" || registerResponse.status == 20) {
                postError(1450)

                val bundle = Bundle()
                bundle.putString("app_error_reason", "ns_invalid_device")
                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle)
            }

            // For these statuses the error text is a format template filled with the nested data
            // limit. The response data code is passed on, defaulting to 0.
            if (registerResponse.status == 411 || registerResponse.status == 429) {

                val data = registerResponse.data?.data
                val maxAge =data?.limit
                val errorMessage = NumeraApiUtil.getErrorMessage(registerResponse).format(maxAge)
                emit(
                    SignupResult.Error(
                        errorMessage,
                        registerResponse.status,
                        registerResponse.data?.code ?: 0
                    )
                )
                return@flow
            }

            // Only responses reaching this point update server status, so thrown calls and 411/429
            // responses never report it.
            ServerStatusRepository.onServerStatusChanged(registerResponse.status)
            var authenticationResult = registerResponse.result
            if (authenticationResult == null) {
                val errorMessage = NumeraApiUtil.getErrorMessage(registerResponse)
                emit(
                    SignupResult.Error(
                        errorMessage,
                        registerResponse.status
                    )
                )
                return@flow
            }

            // A result without a token counts as failure, with its own log code and analytics
            // reason, and is reported with status 0.
            if (authenticationResult.userToken == null) {
                postError(1446)

                val bundle = Bundle()
                bundle.putString("app_error_reason", "ns_invalid_token")
                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle)

                emit(SignupResult.Error("Unexpected userToken = null",0))
                return@flow
            }

            // The request's date of birth overwrites the response's, so the saved account keeps
            // the form value.
            authenticationResult.dateOfBirth = registerParams.dateOfBirth

            createAccount(authenticationResult,parentFirstName, parentLastName)

            emit(SignupResult.Success)

        }.onStart {
            // Runs before the flow block, so Loading precedes the network call.
            emit(SignupResult.Loading)
        }
}
