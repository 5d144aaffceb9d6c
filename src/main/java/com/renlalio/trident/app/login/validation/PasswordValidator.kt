/*
 * Checks a user's email and password against the Numera web API and reports progress as a flow of
 * ValidationResult values. The validate flow first emits Loading. It then builds authentication
 * parameters from the loaded system configuration, the app locale and the device id, and calls
 * authenticateUser with Numera headers. Every path afterwards emits exactly one Error or Success
 * and then ends.
 */
package com.renlalio.trident.app.login.validation

import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.profile.form.LoginForm
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.util.DeviceInfo
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class PasswordValidator(val serviceDirectory: ServiceDirectory) {

    private val application: TridentMainApplication = serviceDirectory.application
    private val startupManager = StartUpNavigator

    sealed class ValidationResult {
        object Loading : ValidationResult()
        class Error(val errorMessage: String) : ValidationResult()
        object Success : ValidationResult()
    }

    /**
     * Nothing runs until the flow is collected, and each collection repeats the whole request.
     */
    fun validate(credentialForm: LoginForm): Flow<ValidationResult> = flow {
        emit(ValidationResult.Loading)

        val configuration = startupManager.loadSystemConfiguration()
        // When no configuration loads, domain and gatewayType are sent as null.
        val domain = configuration?.newYuDomain
        val gatewayType = configuration?.newYuGateway
        val appLocale = application.getString(R.string.appLocale)
        val applicationId = DeviceInfo.getDeviceId()
        val parameters = NumeraWebApi.AuthenticateParameters().apply {
            this.domain = domain;
            this.gatewayType = gatewayType;
            this.userName = credentialForm.email;
            this.password = credentialForm.password;
            this.applicationId = applicationId;
            this.setDevice = false;
            this.appCultureCode = appLocale;
        }
        val headers = NumeraApiUtil.getNumeraApiHeaders()
        // A thrown failure becomes an Error carrying DeviceInfo's message, or a fixed fallback
        // text when that message is null.
        val authenticateResponse = try {
            serviceDirectory.numeraWebApi().authenticateUser(headers, parameters)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            emit(
                ValidationResult.Error(
                    DeviceInfo.getErrorMessage(throwable) ?: "Authorization Unknown Error"
                )
            )
            return@flow
        }

        val result = authenticateResponse.result
        // A response without a result is reported with the message NumeraApiUtil extracts from it.
        if (result == null) {
            val errorMessage = NumeraApiUtil.getErrorMessage(authenticateResponse)
            emit(ValidationResult.Error(errorMessage))
            return@flow
        }

        val userToken = result.userToken
        // Success requires a non-null userToken, although the token is neither stored nor emitted.
        if (userToken == null) {
            emit(ValidationResult.Error("Unexpected userToken = null"))
            return@flow
        }

        emit(ValidationResult.Success)
    }

}
