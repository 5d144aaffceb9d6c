/*
 * Builds request headers and turns NumeraResponse status codes into localized user messages. The
 * headers read the app locale, the system configuration and the logged-in account on each call.
 * The message helpers pick a string resource in a when expression and resolve it through the
 * application from ServiceDirectory. Any unmatched code falls back to errorMsgUnexpected.
 */
package com.renlalio.trident.app.services.numera

import android.os.Build
import android.os.Bundle
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.account.AccountManager
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.startup2.StartUpNavigator

object NumeraApiUtil {
    @JvmStatic
    fun getFullVersion(): String {
        // Joins the device's Android release with a fixed app identifier and build, so a device
        // reporting release 14 gives a string that starts with Android/14/.
        return "Android/${Build.VERSION.RELEASE}/FSL3/3.6.4.11771"
    }

    /**
     * A new map is built on every call, so a changed token or API key is used on the next request.
     * A missing key or absent login gives an empty-string header rather than dropping the header.
     */
    @JvmStatic
    fun getNumeraApiHeaders(): Map<String, String> = mapOf(
        "Content-Type" to "application/json",
        "Platform" to "Android",
        "Version" to "3.6.4",
        "Abbott-ADC-App-Platform" to getFullVersion(),
        "Accept-Language" to ServiceDirectory.INSTANCE.application.getString(R.string.appLocale),
        "x-api-key" to (StartUpNavigator.loadSystemConfiguration().newYuApiKey ?: ""),
        "x-newyu-token" to (AccountManager.getAccountLoginInfo()?.userToken ?: "")
    )

    private fun logAuthError(name: String, reason: String?) {
    }

    fun getErrorMessage(response: NumeraWebApi.NumeraResponse<*>): String {
        // Statuses 5 and 24 also send an app_error analytics event with reason ns_invalid_token
        // before mapping to the default network message.
        val message = when (response.status) {
            0 -> R.string.numera_api_call_success
            25 -> {
                logAuthError(".nsInvalidPassword", response.reason)
                R.string.invalidPasswordErrorMessage
            }
            5, 24 -> {
                logAuthError(".nsInvalidToken", "")
                Bundle().let {
                    it.putString("app_error_reason", "ns_invalid_token")
                    ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error", it)
                }
                R.string.defaultNetworkErrorMessage
            }
            16 -> R.string.invalidAppKeyErrorMessage
            15 -> R.string.invalidNetworkDomainErrorMessage
            11, 12 -> R.string.accountAlreadyRegisteredErrorMessage
            10 -> {
                logAuthError(".nsInvalidUser", response.reason)
                R.string.invalidLoginErrorMessage
            }
            29 -> R.string.invalidEmailAddressErrorMessage
            37 -> R.string.errorVersionCheckFailed
            30 -> R.string.invalidRegistrationErrorMessage
            20 -> R.string.changeDeviceMessage
            27 -> R.string.nonExistentUserErrorMessage

            50, 52 -> R.string.invalidAccountRegionErrorMessage
            51 -> R.string.professionalAccountAlreadyRegisteredErrorMessage

            // The error data code tells which rule was broken.
            411, 429 ->
                when (response.data?.code) {
                    // Null data or an unlisted code gives errorMsgUnexpected. For example, status
                    // 429 with data code 60 maps to loginFailure_ruleLockout, and status 411 with
                    // code 16 maps to createNewPassword_ruleSequential.
                    12 -> R.string.createNewPassword_ruleContext
                    15 -> R.string.createNewPassword_ruleRepeat
                    16 -> R.string.createNewPassword_ruleSequential
                    17 -> R.string.createNewPassword_ruleDictionary
                    60 -> R.string.loginFailure_ruleLockout
                    else -> R.string.errorMsgUnexpected
                }

            else -> R.string.errorMsgUnexpected
        }

        return ServiceDirectory.INSTANCE.application.getString(message)
    }

    fun getDeleteAccountErrorMessage(response: NumeraWebApi.NumeraResponse<*>): String {
        // Data code 60 is checked before status, so it takes priority: status 10 with data code 60
        // returns deleteAccountFailure, not invalidProfileUpdatePassword.
        if (response.data?.code == 60) {
            return ServiceDirectory.INSTANCE.application.getString(R.string.deleteAccountFailure)
        }
        val message = when (response.status) {
            10 -> R.string.invalidProfileUpdatePassword
            20, 24, 26, 60, 500 -> R.string.deleteAccountFailure
            else -> R.string.errorMsgUnexpected
        }

        return ServiceDirectory.INSTANCE.application.getString(message)
    }

}
