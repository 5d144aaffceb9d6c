/*
 * Asks the Numera web API's getConfig call whether this device and app version are supported, and
 * reports the answer as a cold flow, so each collection sends a new request. Collectors first get
 * Loading from onStart, then one Failure or one Compatible. The request combines the caller's
 * device details with domain and gateway values from the loaded system configuration.
 */
package com.renlalio.trident.app.profile.form

import com.renlalio.trident.app.oscompatibility.OsCompatibilityStatus
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.util.DeviceInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart

class CompatibilityHandler(val serviceDirectory: ServiceDirectory) {
    sealed class CompatibilityResult {
        object Loading : CompatibilityResult()
        class Compatible(
            val compatibilityStatus: OsCompatibilityStatus,
            val actionCode: Int
        ) : CompatibilityResult()
        class Failure(val errorMessage: String) : CompatibilityResult()
    }

    fun getCompatibility(
        deviceCountry: String,
        deviceAppVersion: String,
        model: String,
        manufacturer: String
    ): Flow<CompatibilityResult> = flow {
        val headers: Map<String, String> = NumeraApiUtil.getNumeraApiHeaders()

        // If no system configuration loads, domain and gateway go into the request as null.
        val remoteConfig = StartUpNavigator.loadSystemConfiguration()

        val numeraDomain = remoteConfig?.newYuDomain
        val gatewayType = remoteConfig?.newYuGateway

        val getConfigParameters = NumeraWebApi.GetConfigParameters()
        getConfigParameters.country = deviceCountry
        getConfigParameters.appVersion = deviceAppVersion
        getConfigParameters.deviceModel = model
        getConfigParameters.deviceManufacturer = manufacturer
        getConfigParameters.domain = numeraDomain
        getConfigParameters.gatewayType = gatewayType

        // Any throwable from the request becomes a Failure with DeviceInfo's message, or a fixed
        // text when that message is null, and the flow then ends.
        val describeServerResponse = try {
            serviceDirectory.numeraWebApi().getConfig(headers, getConfigParameters)
        } catch (ex: Throwable) {
            ex.printStackTrace()
            emit(CompatibilityResult.Failure(DeviceInfo.getErrorMessage(ex) ?: "Minor Check Unknown Error"))
            return@flow
        }

        // actionCode falls back to 0 when it is absent or not numeric, while action stays null so
        // the next check can report a failure.
        var actionCode = 0
        var action: Int? = null

        if (describeServerResponse.result != null) {
            describeServerResponse.result?.compatibility?.app?.apply {
                actionCode = this.actionCode?.toIntOrNull() ?: 0
                action = this.action?.toIntOrNull()
            }
        }

        // A missing or non-numeric action gives a Failure built from the response. For example,
        // action "abc" parses to null and so yields a Failure, while action "2" is passed to
        // statusFromCode(2).
        if (action == null) {
            emit(CompatibilityResult.Failure(NumeraApiUtil.getErrorMessage(describeServerResponse)))
        } else {
            emit(CompatibilityResult.Compatible(
                OsCompatibilityStatus.statusFromCode(action!!),
                actionCode
            ))
        }
    }.onStart { emit(CompatibilityResult.Loading) }
}
