/*
 * Drives the NFC activation of a sensor tag and reports each outcome to the UI as a stream of
 * ScanState values on one buffered channel. Construction queues an optional transition prompt and
 * then Idle. activateTag rejects a null tag at once; otherwise it runs the blocking activation on
 * the IO dispatcher and logs the scan statistics. A nonzero error code becomes an error state with
 * a sound. Success records the sensor's ending time, starts the foreground service and reports
 * either an already-started sensor or warmup, writing warmup minutes and a dialog flag to shared
 * preferences.
 */
package com.renlalio.trident.app.sensorapply.viewmodel

import android.content.SharedPreferences
import android.nfc.Tag
import android.nfc.tech.NfcV
import android.os.Bundle
import android.util.Log
import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.alarms.detection.AppConfigLookup
import com.renlalio.trident.app.alarms.detection.AppConfigRepository
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.core.sensor.SensorState.SensorError
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.core.ApplicationCore
import com.renlalio.trident.app.frameworks.mobileservices.DeviceServiceAdaptor
import com.renlalio.trident.app.frameworks.mobileservices.ServiceAdaptor
import com.renlalio.trident.app.frameworks.mobileservices.libre3.MSLibre3ActivationResponse
import com.renlalio.trident.app.frameworks.mobileservices.libre3.libre3ActivateParam
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.Analytics
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.analytics.keys.Properties
import com.renlalio.trident.app.services.sound.NfcSoundController
import com.renlalio.trident.app.startup.BootstrapStep
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.startup.ShallowSensorCache
import com.renlalio.trident.app.account.AccountSessionStore
import com.renlalio.trident.app.util.BluetoothStatus
import com.renlalio.trident.app.util.BluetoothStatusProvider
import com.renlalio.trident.app.util.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every dependency has a default taken from a shared singleton, so callers may pass none of them
 * or replace any one.
 */
class NewSensorScanViewModel(
    private val soundController: NfcSoundController = ServiceDirectory.INSTANCE.soundController,
    private val analyticsManager: Analytics = ServiceDirectory.INSTANCE.analyticsManager,
    private val serviceAdaptor: DeviceServiceAdaptor = ServiceAdaptor.getInstance(),
    private val appCore: ApplicationCore = AppCore,
    private val appConfigManager: AppConfigLookup = AppConfigRepository,
    private val libreAccountManager: AccountSessionStore = Bootstrapper.libreAccountManager,
    private val prefs: SharedPreferences = DeviceInfo.PrefsHolder().sharedPrefs,
    private val foregroundServiceHandler: BootstrapStep = Bootstrapper,
    private val shallowSensorCache: ShallowSensorCache = Bootstrapper,
    private val connectivityUtil: BluetoothStatusProvider = BluetoothStatus
) : ViewModel() {

    private val TAG = NewSensorScanViewModel::class.java.name

    /**
     * Idle and Warmup carry no data, Error carries the SensorError to show, and Prompt carries
     * which prompt to display.
     */
    sealed class ScanState {
        object Idle : ScanState()
        object Warmup : ScanState()
        class Error(val error: SensorError) : ScanState()
        class Prompt(val type: ScanPrompt) : ScanState()

        enum class ScanPrompt {
            BLUETOOTH,
            TRANSITION,
        }
    }

    /**
     * Holds up to 5 unconsumed states; trySend never suspends and returns a failure result once
     * the buffer is full, so a state sent then is not delivered. Because it is a channel rather
     * than a flow, each state goes to one receiver only.
     */
    private val _scanState = Channel<ScanState>(capacity = 5)
    val scanState: ReceiveChannel<ScanState> = _scanState

    init {
        initScanState()
    }

    /**
     * Order matters here: the prompt is queued before Idle. For example, a signed-in user whose
     * preference is still false gets Prompt(TRANSITION) then Idle, while a signed-out user gets
     * only Idle. This class never writes that preference.
     */
    private fun initScanState() {
        val transitionHasBeenShown =
            prefs.getBoolean("SENSOR_TRANSITION_SHOWN_STATE", false)

        if (libreAccountManager.isSignedIn() && !transitionHasBeenShown) {
            _scanState.trySend(ScanState.Prompt(ScanState.ScanPrompt.TRANSITION))
        }

        _scanState.trySend(ScanState.Idle)
    }

    /**
     * Blocking work that activateTag runs on the IO dispatcher. The serial number comes from the
     * current sensor state and falls back to the account's active sensor. A missing MarketLevel
     * config yields 0, and a receiver ID that is not numeric is passed as null. The adaptor's
     * result is cast to the Libre 3 response type.
     */
    private fun activateLibre3(tag: Tag): MSLibre3ActivationResponse {
        val lastSensorAddress = appCore.sensorState?.sensor?.deviceAddress
        val lastSensorSerialNumber =
            appCore.sensorState?.sensor?.serialNumber ?: libreAccountManager
                .getSensorData()?.activeSensor
        val marketLevel: Int =
            appConfigManager.findByName(AppConfigConstKeys.UserSettingsKeys.MarketLevel.toString())
                ?.configValue?.toInt() ?: 0

        val activationResponse =
            serviceAdaptor.activateDevice(
                3,
                libre3ActivateParam(
                    NfcV.get(tag),
                    appCore.receiverID.toLongOrNull(),
                    lastSensorAddress,
                    marketLevel,
                    lastSensorSerialNumber,
                    appCore.lastUsedSensors,
                    appCore.supportedPuckGenerations
                )
            )
        return activationResponse as MSLibre3ActivationResponse
    }

    /**
     * Maps an activation error code to an error state and the error sound. Codes 1, 2, 3, 5, 6 and
     * 7 each have a case, and code 7 also logs an analytics event. Any other code, such as 4,
     * emits nothing and plays no sound, but the caller still sends Idle afterwards. For example,
     * code 5 plays the error sound and sends Error(SENSOR_NOT_YOURS).
     */
    private fun emitActivationError(errorCode: Int) {
        when (errorCode) {
            1 -> {
                soundController.playNfcScanError()
                _scanState.trySend(ScanState.Error(SensorError.SENSOR_NOT_COMPATIBLE))
            }
            2 -> {
                soundController.playNfcScanError()
                _scanState.trySend(ScanState.Error(SensorError.SENSOR_TERMINATED))
            }
            3 -> {
                soundController.playNfcScanError()
                _scanState.trySend(ScanState.Error(SensorError.SENSOR_TRANSMISSION_ERROR))
            }
            5 -> {
                soundController.playNfcScanError()
                _scanState.trySend(ScanState.Error(SensorError.SENSOR_NOT_YOURS))
            }
            6 -> {
                soundController.playNfcScanError()
                _scanState.trySend(ScanState.Error(SensorError.SENSOR_INSERTION_FAILURE))
            }
            7 -> {
                _scanState.trySend(ScanState.Error(SensorError.SENSOR_EXPIRED))
                val bundle = Bundle()
                bundle.putString("nfc_scan", "sensor_expired")
                soundController.playNfcScanError()
                analyticsManager.logEvent("nfc_scan", bundle)
            }
        }
    }

    /**
     * Runs the activation on the IO dispatcher and handles its result on the main dispatcher.
     * Results reach the UI only through scanState.
     */
    public fun activateTag(tag: Tag?) {
        // A null tag fails without launching any coroutine: the error sound plays, then a
        // transmission error and Idle are queued in that order.
        if (tag == null) {
            soundController.playNfcScanError()
            _scanState.trySend(ScanState.Error(SensorError.SENSOR_TRANSMISSION_ERROR))
            _scanState.trySend(ScanState.Idle)
            return
        }

        // The coroutine is tied to viewModelScope, so clearing the ViewModel cancels it. Only the
        // activation call itself leaves the main dispatcher.
        viewModelScope.launch(Dispatchers.Main) {
            val mSActivationResponse = withContext(Dispatchers.IO) { activateLibre3(tag) }

            Log.d(TAG, "activateTagAsync ActivationResponse, hasJoinedActivatedSensor " + mSActivationResponse.hasJoinedActivatedSensor())

            //add stats from activation response
            val bundle = Bundle()
            // Statistics are optional. The connect and close keys are written, as "fail", only
            // when their flags are true, so absent keys mean those steps did not fail.
            mSActivationResponse.nfcStats?.let { nfcStats ->
                if(nfcStats.connect) bundle.putString("connect", "fail")
                if(nfcStats.close) bundle.putString("close", "fail")
                bundle.putLong("durationMillis", nfcStats.durationMillis)
                bundle.putInt("transceiveFail", nfcStats.transceiveFail)
                bundle.putInt("transceiveSuccess", nfcStats.transceiveSuccess)
                bundle.putInt("transceiveWrongLengthCount", nfcStats.transceiveWrongLength)
            }

            // The success flag is recorded before the error check, so failed scans are counted in
            // the scan event too.
            if(mSActivationResponse.isActivated()) {
                bundle.putBoolean("nfc_success", true)
            }
            else {
                bundle.putBoolean("nfc_success", false)
            }

            analyticsManager.event(AnalyticsKeys.Sensor.SCAN_EVENT.key, bundle)

            // Any nonzero code ends the flow here: the error state and Idle are sent, and the
            // sensor cache, foreground service and preferences are left untouched.
            if (mSActivationResponse.errorCode != 0) {
                Logger.diagnoseLog(
                    TAG,
                    "Activation response code: " + mSActivationResponse.errorCode
                )
                emitActivationError(mSActivationResponse.errorCode)
                _scanState.trySend(ScanState.Idle)
                return@launch
            }

            // Reached only with error code 0; the cache's end time is computed from the activation
            // time and wear duration.
            shallowSensorCache.setSensorEndingAt(
                mSActivationResponse.activationTime,
                mSActivationResponse.wearDuration
            )

            // Started with false both for a newly activated sensor and for one already running.
            foregroundServiceHandler.startForegroundService(false)

            // The scan joined a sensor that was already active. The dialog flag is cleared, the
            // error sound plays, the remaining warmup minutes are stored and
            // SENSOR_ALREADY_STARTED is sent. No Idle follows.
            if (mSActivationResponse.hasJoinedActivatedSensor()) {
                prefs.edit { putBoolean("displayVitaminCDialog", false) }
                soundController.playNfcScanError()
                Log.d(
                    TAG,
                    "activateTagAsync ActivationResponse (mSActivationResponse.errorCode = SensorState.SensorError.SENSOR_ALREADY_STARTED mSActivationResponse.errorCode " + mSActivationResponse.errorCode + " remainingWarmup " + mSActivationResponse.remainingWarmup
                )
                val remainingWarmUpMinutes = mSActivationResponse.remainingWarmup
                prefs.edit { putInt("WARMUP_REMAINING_MINUTES", remainingWarmUpMinutes) }

                _scanState.trySend(ScanState.Error(SensorError.SENSOR_ALREADY_STARTED))
                return@launch
            }

            // Only a freshly activated sensor sets this flag to true.
            prefs.edit { putBoolean("displayVitaminCDialog", true) }

            // If the patch is not in warmup, no state is sent and no sound plays. For example,
            // with remainingWarmup 60 and Bluetooth off, 60 is stored, the success sound plays,
            // and then Prompt(BLUETOOTH) and Warmup are sent in that order.
            if (mSActivationResponse.isPatchInWarmup) {
                val remainingWarmUpMinutes = mSActivationResponse.remainingWarmup
                Log.d(
                    TAG,
                    "First time activation, patch is in warmup.  Remaining minutes is $remainingWarmUpMinutes"
                )
                prefs.edit { putInt("WARMUP_REMAINING_MINUTES", remainingWarmUpMinutes) }
                soundController.playNfcScanSuccess()

                if (!connectivityUtil.isBluetoothEnabled()) {
                    _scanState.trySend(ScanState.Prompt(ScanState.ScanPrompt.BLUETOOTH))
                }

                _scanState.trySend(ScanState.Warmup)
                analyticsManager.event(AnalyticsKeys.Sensor.SCAN_RESULTS_IN_STARTING_SENSOR.key)
                analyticsManager.property(Properties.SensorType.ACTIVE_SENSOR_TYPE.key, "FSL3")

                return@launch
            }
        }
    }
}
