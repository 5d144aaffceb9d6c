/*
 * Drives the NFC scan that starts a new sensor and reports the outcome to the UI as
 * SensorScanState values queued on a buffered channel. The UI calls start() to queue the initial
 * states, then passes each scanned Tag to activateTag. activateTag runs the activation on a
 * background dispatcher, records analytics, and stores warm-up minutes and a dialog flag in
 * SharedPreferences. It then saves the activation to the sensor cache, adjusts the foreground
 * service and emits an error, transition, warm-up or idle state. handleScanError turns nonzero
 * activation codes into specific SensorError states, and logScanEvent sends its analytics after a
 * two-second delay.
 */
package com.renlalio.trident.app.ui.physical.viewModel

import android.content.SharedPreferences
import android.nfc.Tag
import android.nfc.tech.NfcV
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.database.managers.AppConfigManager
import com.renlalio.trident.app.database.managers.AppConfigManager2
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.entities.AppConfigEntity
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
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.startup.ForegroundServiceHandler
import com.renlalio.trident.app.startup.ShallowSensorCache
import com.renlalio.trident.app.ui.common.Event2
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.ui.libreview.data.LibreFeatureFlags
import com.renlalio.trident.app.util.AppDeviceInfo.PreferencesProvider
import com.renlalio.trident.app.util.ConnectivityUtil
import com.renlalio.trident.app.util.DefaultConnectivityUtil
import com.renlalio.trident.app.util.DeviceCapabilities
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

class NewSensorScanViewModel(
    private val soundController: NfcSoundController = ServiceDirectory.INSTANCE.soundController,
    private val analyticsManager: Analytics = ServiceDirectory.INSTANCE.analyticsManager,
    private val serviceAdaptor: DeviceServiceAdaptor = ServiceAdaptor.getInstance(),
    private val appCore: ApplicationCore = AppCore,
    private val appConfigManager: AppConfigManager2 = AppConfigManager,
    private val libreAccountManager: AccountManager = Bootstrapper.libreAccountManager,
    private val prefs: SharedPreferences = PreferencesProvider().getPreferences(),
    private val foregroundServiceHandler: ForegroundServiceHandler = Bootstrapper,
    private val shallowSensorCache: ShallowSensorCache = Bootstrapper,
    private val connectivityUtil: ConnectivityUtil = DefaultConnectivityUtil
): ViewModel() {
  /**
   * Used as the log tag in getActivationResponse and activateTag.
   */
  private val TAG = NewSensorScanViewModel::class.java.name

  private val RECEIVER_ID_PHYSICAL_NEW_SENSOR_SCAN_VIEW_MODEL = "RECEIVER_ID_PHYSICAL_NEW_SENSOR_SCAN_VIEW_MODEL"

  /**
   * The buffer of five lets several states queue without suspending, such as Transition followed
   * by Idle. Every send uses trySend, so once five states are waiting unread, further states are
   * dropped rather than blocking the sender.
   */
  private val _scanState = Channel<SensorScanState>(5)
  /**
   * Only a read-only view is exposed, so states can be sent only from inside this class.
   */
  val scanState: ReceiveChannel<SensorScanState> = _scanState

  private val testDataLoadedMutableLiveData = MutableLiveData<Event2<Boolean>>()


  sealed class SensorScanState {
    object Idle : SensorScanState()
    object WarmingUp : SensorScanState()
    // Carries the SensorError picked by handleScanError or activateTag.
    class Error(val error: SensorState.SensorError) : SensorScanState()
    // showInitialState uses the TRANSITION target, and the warm-up path in activateTag uses
    // BLUETOOTH.
    class Transition(val type: TransitionTarget) : SensorScanState()

    enum class TransitionTarget {
      BLUETOOTH,
      TRANSITION
    }
  }

  /**
   * A non-null errorCode sends the auth-failure events at once. The nfc_scan event is deferred
   * 2000 ms on a one-shot Timer. For example, handleScanError(7) passes ("TRUE", "337",
   * "sensorStart"): the auth failure is logged immediately, and two seconds later nfc_scan is sent
   * with sensor_status set to TRUE.
   */
  private fun logScanEvent(isNfcSuccessful: String, errorCode: String?, type: String) {
    val analyticsParams = Bundle().apply {
      putString("module", "sensor")
      putString("action", "scan")
      putString("isNFCSuccessful", isNfcSuccessful)
      putString("type", type)
      putString("errorCode", errorCode)
    }

    if (errorCode != null) {
      logAuthFailure()
    }
    val timer = Timer()
    timer.schedule(object : TimerTask() {
      override fun run() {
        // Cancelling from inside the task lets the timer's thread end after this single run.
        timer.cancel()
        analyticsManager.event("nfc_scan", analyticsParams)
        if(type == "sensorTransition" || type == "sensorStart") {
          analyticsManager.property("sensor_status", "TRUE")

          // This is read when the task fires, two seconds after the call, so it reflects the
          // sensor state at that moment; it is null when there is no sensor state.
          val serialNumber = appCore.getSensorState()?.sensor?.serialNumber
          analyticsManager.property("sensor_serial_number", serialNumber)
        }
      }
    },2000L)
  }
  /**
   * The same bundle is sent twice: once as the sensor_auth_failure event and once through
   * logAsEventOrNFException. Both calls go through ServiceDirectory.INSTANCE rather than the
   * constructor's analyticsManager, so a substituted Analytics does not receive them.
   */
  private fun logAuthFailure() {
    val params = Bundle().apply {
      putString("module", "sensor")
      putString("action", "authenticationFailure")
      putString("type", "NFCAuthFailure")
    }
    ServiceDirectory.INSTANCE.analyticsManager.event("sensor_auth_failure", params)
    ServiceDirectory.INSTANCE.analyticsManager.logAsEventOrNFException(AnalyticsKeys.AuthFailureType.SensorAuthFailure.getKey(), params)
  }

  // Shows the transition message once for logged-in users, then sets the idle state.
  private fun showInitialState() {
    // The flag defaults to false when absent, and nothing in this class writes it.
    val transitionMessageHasBeenShown =
      prefs.getBoolean("SENSOR_TRANSITION_SHOWN_STATE", false)
    if (libreAccountManager.hasAccountLogin() && !transitionMessageHasBeenShown) {
      // Transition is queued before Idle, so the receiver gets it first.
      _scanState.trySend(SensorScanState.Transition(
          SensorScanState.TransitionTarget.TRANSITION))
    }
    _scanState.trySend(SensorScanState.Idle)
  }

  /**
   * Collects the transmitter id, a serial number that falls back to the account id, the market
   * level and the receiver id, then asks the service adaptor to activate the NfcV tag. The result
   * is cast to MSLibre3ActivationResponse.
   */
  private fun getActivationResponse(tag: Tag): MSLibre3ActivationResponse {
    val transmitterId = appCore.getSensorState()?.sensor?.transmitterId
    val transmitterSerialNumber =
      appCore.getSensorState()?.sensor?.serialNumber ?: libreAccountManager.getAccountLoginInfo()?.accountId
    val userTerritoryLevelStr: AppConfigEntity? = appConfigManager.findByName(
      AppConfigConstKeys.UserSettingsKeys.MarketLevel.toString())
    val userTerritoryLevel: Int
    if (userTerritoryLevelStr != null) {
      // toInt throws NumberFormatException if the stored config value is not numeric.
      userTerritoryLevel = userTerritoryLevelStr.getConfigValue().toInt()
    } else {
      userTerritoryLevel = 0
    }
    val receiverId = appCore.getReceiverID()

    // A missing or non-numeric receiver id becomes 0. In that case the accountless flag is flipped
    // and the receiver id is read once more. For example, "abc" gives 0, and if
    // isAccountLessUser() is true the flag is set to false and the id is re-read. If that is still
    // 0, a response built as (false, 3, null) is returned and the device is never contacted.
    var unboxedReceiverId = receiverId.toIntOrNull() ?: 0
    if (unboxedReceiverId == 0) {
      if (LibreFeatureFlags.isAccountLessUser()) {
        Logger.error(TAG, "getActivationResponse error. (receiverId == 0) isAccountLessUser")
        LibreFeatureFlags.setAccountLessUser(false)
        unboxedReceiverId = AppCore.getReceiverID().toIntOrNull() ?: 0
        if (unboxedReceiverId == 0) {
          Logger.error(TAG, "getActivationResponse error. (receiverId == 0). isAccountLessUser. (unboxedReceiverId == 0)")
          return MSLibre3ActivationResponse(false, 3, null)
        }
      } else {
        Logger.error(TAG, "getActivationResponse error. (receiverId == 0) !isAccountLessUser")
        LibreFeatureFlags.setAccountLessUser(true)
        unboxedReceiverId = AppCore.getReceiverID().toIntOrNull() ?: 0
        if (unboxedReceiverId == 0) {
          Logger.error(TAG, "getActivationResponse error. (receiverId == 0). !isAccountLessUser. (unboxedReceiverId == 0)")
          return MSLibre3ActivationResponse(false, 3, null)
        }
      }
    }

    return serviceAdaptor.activateDevice(
      3,
      libre3ActivateParam(
        NfcV.get(tag),
        unboxedReceiverId,
        transmitterId,
        userTerritoryLevel,
        transmitterSerialNumber,
        appCore.getLastUsedSensors(),
        appCore.getSupportedPuckGenerations()))as MSLibre3ActivationResponse
  }

  /**
   * Maps codes 1, 3, 7, 6, 5 and 2 to NOT_COMPATIBLE, TRANSMISSION_ERROR, EXPIRED,
   * INSERTION_FAILURE, NOT_YOURS and TERMINATED. Any other code sends nothing here, although the
   * caller still sends Idle. Only code 3 logs isNFCSuccessful as FALSE. Every listed code passes a
   * non-null error code, so each also triggers logAuthFailure.
   */
  private fun handleScanError(errorCode: Int) {
    when (errorCode) {
      1 -> {
        logScanEvent("TRUE", "367", "sensorStart")
        soundController.playNfcScanError()
        _scanState.trySend(SensorScanState.Error(SensorState.SensorError.SENSOR_NOT_COMPATIBLE))
      }
      3 -> {
        soundController.playNfcScanError()
        logScanEvent("FALSE", "335", "sensorStart")
        _scanState.trySend(SensorScanState.Error(SensorState.SensorError.SENSOR_TRANSMISSION_ERROR))
      }
      7 -> {
        _scanState.trySend(SensorScanState.Error(SensorState.SensorError.SENSOR_EXPIRED))
        logScanEvent("TRUE", "337", "sensorStart")
        soundController.playNfcScanError()
      }
      6 -> {
        logScanEvent("TRUE", "366", "sensorStart")
        soundController.playNfcScanError()
        _scanState.trySend(SensorScanState.Error(SensorState.SensorError.SENSOR_INSERTION_FAILURE))
      }
      5 -> {
        logScanEvent("TRUE", "372", "sensorStart")
        soundController.playNfcScanError()
        _scanState.trySend(SensorScanState.Error(SensorState.SensorError.SENSOR_NOT_YOURS))
      }
      2 -> {
        logScanEvent("TRUE", "365", "sensorStart")
        // The terminated case also resets the sensor status and serial number properties.
        analyticsManager.property(Properties.SensorProperty.SENSOR_STATUS.key, "FALSE")
        analyticsManager.property(Properties.SensorProperty.SENSOR_SERIAL_NUMBER.key, null)
        soundController.playNfcScanError()
        _scanState.trySend(SensorScanState.Error(SensorState.SensorError.SENSOR_TERMINATED))
      }
    }
  }

  /**
   * A null tag reports a transmission error followed by Idle, synchronously. Any other tag is
   * processed in viewModelScope on Dispatchers.Default, off the main thread, so the work is
   * cancelled when the ViewModel is cleared.
   */
  fun activateTag(tag: Tag?) {
    if (tag == null) {
      soundController.playNfcScanError()
      _scanState.trySend(SensorScanState.Error(SensorState.SensorError.SENSOR_TRANSMISSION_ERROR))
      _scanState.trySend(SensorScanState.Idle)
      return
    }
    viewModelScope.launch(Dispatchers.Default) {

      val response = getActivationResponse(tag)
      val analyticsBundle = Bundle()
      response.nfcStats?.let {
        if (it.connect) {
          analyticsBundle.putString("connect", "fail")
        }
        if (it.close) {
          analyticsBundle.putString("close", "fail")
        }
        analyticsBundle.putLong("durationMillis", it.durationMillis)
        analyticsBundle.putInt("transceiveFail", it.transceiveFail)
        analyticsBundle.putInt("transceiveSuccess", it.transceiveSuccess)
        analyticsBundle.putInt("transceiveWrongLengthCount", it.transceiveWrongLength)
      }
      // The success analytics run before the error check. An activated response with a nonzero
      // errorCode therefore logs a start and then also goes through handleScanError.
      if (response.isActivated) {
        if(response.hasJoinedActivatedSensor()){
          logScanEvent("TRUE",null,"sensorTransition")
        }
        else {
          logScanEvent("TRUE", null, "sensorStart")
        }
        analyticsManager.event("sensor_started")
      }
      // Every nonzero code ends with Idle queued after the error state.
      if (response.errorCode != 0) {
          Logger.diagnoseLog(TAG, "Activation response code: ${response.errorCode}")

        handleScanError(response.errorCode)
        _scanState.trySend(SensorScanState.Idle)
        return@launch
      }
      // Reached only when errorCode is 0.
      shallowSensorCache.saveActivation(response.activationTime, response.wearDuration)
      val hasBT = DeviceCapabilities.hasBluetoothSupport()
      val requiresBT = DeviceCapabilities.requiresBluetooth()
      // updateForeground(false) runs in every case except one: Bluetooth is required, there is no
      // connection, and the device has Bluetooth.
      if (requiresBT) {
        if (connectivityUtil.isConnected()) {
          foregroundServiceHandler.updateForeground(false)
        } else if (!hasBT) {
          foregroundServiceHandler.updateForeground(false)
        }
      } else {
        foregroundServiceHandler.updateForeground(false)
      }

      // Joining an already activated sensor turns the dialog flag off, stores the remaining
      // warm-up minutes and emits SENSOR_ALREADY_STARTED without a following Idle. commit() writes
      // synchronously, which is acceptable on this background dispatcher.
      if (response.hasJoinedActivatedSensor()) {
        prefs.edit()
            .putBoolean("displayVitaminCDialog", false)
            .commit()
        soundController.playNfcScanError()
        val remainingWarmup = response.remainingWarmup
        prefs.edit()
            .putInt("WARMUP_REMAINING_MINUTES", remainingWarmup)
            .commit()
        _scanState.trySend(SensorScanState.Error(SensorState.SensorError.SENSOR_ALREADY_STARTED))
        return@launch
      } else {
        prefs.edit()
            .putBoolean("displayVitaminCDialog", true)
            .commit()
        // Only a true value emits further states. For any other value, nothing more is sent after
        // the preferences write.
        when (response.isPatchInWarmup) {
          true -> {
            val warmupMins = response.remainingWarmup
            prefs.edit()
                .putInt(
                  "WARMUP_REMAINING_MINUTES",
                  warmupMins)
                .commit()
            soundController.playNfcScanSuccess()
            // When Bluetooth is required, the BLUETOOTH transition is sent only if the device is
            // disconnected and has Bluetooth. Otherwise it is sent whenever the device is
            // disconnected. WarmingUp follows in every case.
            if (DeviceCapabilities.requiresBluetooth()) {
              if (!connectivityUtil.isConnected() && hasBT) {
                _scanState.trySend(SensorScanState.Transition(
                    SensorScanState.TransitionTarget.BLUETOOTH))
              }
            } else {
              if (!connectivityUtil.isConnected()) {
                _scanState.trySend(SensorScanState.Transition(
                    SensorScanState.TransitionTarget.BLUETOOTH))
              }
            }
            _scanState.trySend(SensorScanState.WarmingUp)
            val activeSensor = SensorManager.getActiveSensor()
            // A wear duration above 20260 is labelled FSL3Plus. A lower or equal duration, or no
            // active sensor, gives FSL3.
            val sensorType = if (activeSensor != null && activeSensor.getWearDuration() > 20260) "FSL3Plus" else "FSL3"
            analyticsManager.event(AnalyticsKeys.Sensor.SCAN_RESULTS_IN_STARTING_SENSOR.getKey())
            analyticsManager.property(
              "sensor_status",
              "TRUE"
            )
            analyticsManager.property(
              Properties.SensorType.SENSOR_TYPE.getKey(),
              sensorType
            )
            // Reports the first sensor in the list, if any. Its status becomes "true" when
            // getStatus() is nonzero, which replaces the "TRUE" set just above.
            SensorManager.getAllSensors().toList().let {
              if(it.isNotEmpty()) {
                analyticsManager.property("sensor_serial_number", it.first().getSerialNumber())
                analyticsManager.property("sensor_status", (it.first().getStatus() != 0).toString())
              }
            }
          }
          else -> {}
        }
      }
    }
  }

  /**
   * Each call queues the initial states again.
   */
  fun start() {
    showInitialState()
  }
  /**
   * Stops foreground mode only on API levels above S_V2, that is 33 and later.
   */
  fun stopForegroundService(){
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
      foregroundServiceHandler.updateForeground(false)
    }
  }

}
