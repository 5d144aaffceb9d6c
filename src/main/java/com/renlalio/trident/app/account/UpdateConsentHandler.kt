/*
 * Sends the account's stored consent flag for one consent type to the Numera web API and streams
 * the outcome as a cold Flow of ConsentResult values. On collection it reads the system
 * configuration and login token, picks the stored HIPAA or RWE status by type, builds parameters
 * and headers, and then emits Loading before calling updateConsent. A thrown exception becomes an
 * Error with a device-derived message, and an unsuccessful response becomes an Error with the
 * API's message. A successful response emits ConsentSuccess carrying the response status.
 */
package com.renlalio.trident.app.account

import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.util.DeviceInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdateConsentHandler(val serviceDirectory: ServiceDirectory) {

    sealed class ConsentResult {
        object Loading : ConsentResult()
        class Error(val errorMessage: String): ConsentResult()
        /**
         * Holds the response status code, not a consent value.
         */
        class ConsentSuccess(val consentSuccess: Int): ConsentResult()
    }

    private val startupManager = StartUpNavigator
    private val libreAccountManager = AccountManager

    fun consent(consentType: String): Flow<ConsentResult> = flow {

        val systemConfig = startupManager.loadSystemConfiguration()
        val domain = systemConfig?.newYuDomain
        val gateway = systemConfig?.newYuGateway

        val accountLoginInfo = libreAccountManager.getAccountLoginInfo()
        val userToken = accountLoginInfo?.userToken

        // Only the exact string "hipaa" selects the HIPAA status. Any other value, including a
        // different letter case, reads the RWE status, while the given string is still sent as the
        // type.
        val consent = if (consentType == "hipaa") {
            libreAccountManager.isAccountUserHipaaStatus()
        } else {
            libreAccountManager.isAccountUserRweStatus()
        }

        val consentParams = NumeraWebApi.GetConsentParameters().apply {
            this.domain = domain
            this.gatewayType = gateway
            this.userToken = userToken
            this.consent = consent
            this.type = consentType
        }

        val consentHeaders = NumeraApiUtil.getNumeraApiHeaders()

        emit(ConsentResult.Loading)

        val response =
            try {
                serviceDirectory.numeraWebApi().updateConsent(consentHeaders, consentParams)
            } catch (throwable: Throwable) {
                val error = DeviceInfo.getErrorMessage(throwable) ?: "UpdateConsent Unknown Error"
                emit(ConsentResult.Error(error))
                return@flow
            }

        // Check for any error message
        if (!response.isSuccessful()) {
            emit(ConsentResult.Error(NumeraApiUtil.getErrorMessage(response)));
        } else {
            onConsentUpdated()
            emit(ConsentResult.ConsentSuccess(response.status))
        }
    }

    private fun onConsentUpdated() {}


}
