/*
 * Reads the compatible-sensor URL from app configuration on an IO dispatcher and hands it to
 * observers as a one-shot event, together with the request headers from NumeraApiUtil.
 * fragmentStart is the only entry point. It runs in viewModelScope, so the work is cancelled when
 * the ViewModel is cleared. A missing configuration value produces a SensorErrorEvent instead of a
 * URL event.
 */
package com.renlalio.trident.app.libreaccount.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.ui.common.LiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CompatibleSensorViewModel : ViewModel() {

    private val appConfig: AppConfig by lazy { AppConfig }

    /**
     * Kept private and mutable so that only this class can emit events. The getter below exposes
     * it to observers as read-only LiveData.
     */
    private val complaintSensorLiveEvent = LiveEvent<CompatibleSensorEvent>()
    val complaintSensorLiveData: LiveData<CompatibleSensorEvent>
        get() = complaintSensorLiveEvent


    fun fragmentStart() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The safe cast gives null both when the key has no value and when the value is
                // not a String, and both cases take the error branch.
                val sensorUrl =
                        appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.CompatibleSensorUrl.toString()) as? String
                if (sensorUrl == null) {
                    // postValue is needed rather than setting value, because this code runs on the
                    // IO dispatcher, off the main thread.
                    complaintSensorLiveEvent.postValue(
                            CompatibleSensorEvent.SensorErrorEvent(
                                    "Error reading local build configuration"
                            )
                    )
                } else {
                    publishSensorUrl(sensorUrl)
                }
            }
        }
    }

    /**
     * Runs on the IO thread, so the headers are fetched there and sent in the same event as the
     * URL.
     */
    private fun publishSensorUrl(url: String) {
        val headers = NumeraApiUtil.getNumeraApiHeaders()
        complaintSensorLiveEvent.postValue(CompatibleSensorEvent.SensorUrlEvent(url, headers))
    }

    sealed class CompatibleSensorEvent {
        class SensorUrlEvent(val url: String, val headers: Map<String, String>) :
                CompatibleSensorEvent()

        class SensorErrorEvent(val errorMessage: String) : CompatibleSensorEvent()
    }
}
