/*
 * Requests a password reset for an email, as a cold flow. An invalid email emits a failure
 * straight away, with no loading state and no network call. Otherwise the flow emits loading,
 * sends resetPassword with the domain and gateway from the system configuration, and emits one
 * failure or success. A wrong-device response also puts a displayed error on the event bus and
 * logs an analytics event. It still goes on to emit the result.
 */
package com.renlalio.trident.app.account

import android.os.Bundle
import com.renlalio.trident.app.alarms.ErrorType
import com.renlalio.trident.app.events2.LoggedEvent
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.ui.common.InputValidator
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.util.DeviceInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class PasswordRecoverHandler(val serviceDirectory: ServiceDirectory) {
    private val startupManager = StartUpNavigator

    /**
     * The id serves as both the event's description and its code, and display is true so the error
     * is shown.
     */
    private fun showError(errorID: Int) {
        val error = LoggedEvent(
            eventDescription = errorID.toString(),
            eventCode = errorID,
            eventType = ErrorType.AppException.rawValue,
            display = true
        )
        EventBus.getInstance().sendEvent(error)
    }

    fun reset(recoverEmail: String): Flow<ResetResult> = flow {
        val validationResult = InputValidator.validateEmail(recoverEmail)
        if (validationResult is InputValidator.ValidationResult.Invalid) {
            emit(ResetResult.ResetFailure(validationResult.errorMsg))
            return@flow
        }

        emit(ResetResult.ResetLoading)

        val sysConfig = startupManager.loadSystemConfiguration()
        val domain = sysConfig?.newYuDomain
        val gateway = sysConfig?.newYuGateway

        val headers = NumeraApiUtil.getNumeraApiHeaders()

        val response = try {
            // Both values are forced non-null inside the try, so a missing configuration value
            // ends in the catch and is emitted as a failure.
            serviceDirectory.numeraWebApi().resetPassword(headers, domain!!, gateway!!,
                email = recoverEmail)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            emit(ResetResult.ResetFailure(DeviceInfo.getErrorMessage(throwable)
                    ?: "Reset Password Unknown Error"))
            return@flow
        }

        // Either condition alone is enough, for example status 20 with any reason.
        if (response.reason == "wrongDeviceForUser" || response.status == 20){
            showError(1450)

            val bundle = Bundle()
            bundle.putString("app_error_reason", "ns_invalid_device")
            ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle)
        }

        // A null result is read as a server-side failure, and its message comes from the response.
        val result = response.result
        if (result == null) {
            emit(ResetResult.ResetFailure(NumeraApiUtil.getErrorMessage(response)))
        } else {
            // Success needs both userName and message in the result.
            emit(ResetResult.ResetSuccess(result.userName!!, result.message!!))
        }
    }

    sealed class ResetResult {
        object ResetLoading : ResetResult()
        class ResetFailure(val errorMessage: String) : ResetResult()
        class ResetSuccess(val username: String, val message: String) : ResetResult()
    }
}
