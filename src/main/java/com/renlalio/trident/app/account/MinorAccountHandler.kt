/*
 * Checks with the web API whether a date of birth belongs to a minor, as a cold flow that emits a
 * loading state and then one failure or success. The gateway comes from the system configuration
 * and the country code from the device. A thrown call becomes a failure with code -1. Otherwise
 * the response status goes to ServerStatusRepository before the result is read, so a failed result
 * still updates it. The request runs only when the flow is collected, and each collection sends it
 * again.
 */
package com.renlalio.trident.app.account

import com.renlalio.trident.app.repository.ServerStatusRepository
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.util.DeviceInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class MinorAccountHandler(val serviceDirectory: ServiceDirectory) {
    private val application = serviceDirectory.application
    private val startupManager = StartUpNavigator

    fun checkIfMinor(dateOfBirth: String): Flow<MinorCheckResult> = flow {
        // Alert loading view
        emit(MinorCheckResult.MinorCheckLoading)

        val sysConfig = startupManager.loadSystemConfiguration()
        val domain = sysConfig?.newYuDomain
        // A missing configuration or gateway falls back to an empty string, so the request is
        // still sent.
        val gateway = sysConfig?.newYuGateway ?: ""

        val countryCode = DeviceInfo.getCountryCode()
        val headers = NumeraApiUtil.getNumeraApiHeaders()

        val response = try {
            serviceDirectory.numeraWebApi().checkMinor(headers, gateway, countryCode, dateOfBirth)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            // A thrown failure has no response status, so -1 is used as the code.
            emit(MinorCheckResult.MinorCheckFailure(
                    errorMessage = DeviceInfo.getErrorMessage(throwable) ?: "Minor Check Unknown Error",
                    errorCode = -1
            ))
            // Ends the flow here, so the code below only runs with a real response.
            return@flow
        }

        // update server status manager
        ServerStatusRepository.onServerStatusChanged(response.status)

        // A null result means the server gave no answer, and it is reported with the response
        // status as the error code.
        val result = response.result as Boolean?
        if (result == null) {
            emit(MinorCheckResult.MinorCheckFailure(
                    errorMessage = NumeraApiUtil.getErrorMessage(response),
                    errorCode = response.status
            ))
        } else {
            emit(MinorCheckResult.MinorCheckSuccess(result))
        }
    }

    /**
     * Collectors switch on these states: loading first, then exactly one failure or success.
     */
    sealed class MinorCheckResult {
        object MinorCheckLoading : MinorCheckResult()
        class MinorCheckFailure(val errorMessage: String, val errorCode: Int) : MinorCheckResult()
        class MinorCheckSuccess(val isMinor: Boolean) : MinorCheckResult()
    }
}
