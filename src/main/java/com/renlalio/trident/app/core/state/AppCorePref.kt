/*
 * Persists the application status and every field of the current sensor's state as separate
 * entries in the app's default shared preferences, implementing CorePreferences. Each getter reads
 * its own key with a fixed default when the key is absent. Each setter opens an editor, writes one
 * value and applies it through this package's SharedPreferences.apply extension. String-backed
 * enums are stored by rawValue and rebuilt through the matching lookup, while SensorState2 is
 * stored as its Int rawValue. fullSensorState assembles these single-key properties into one
 * SensorState snapshot and splits a snapshot back into them.
 */
package com.renlalio.trident.app.core.state

import android.content.Context
import androidx.preference.PreferenceManager
import com.renlalio.trident.app.alarms.SensorState2
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.core.state.application.ApplicationStatus

class AppCorePref(context: Context): CorePreferences{

    /**
     * Key names under which each value is stored; renaming one leaves values saved under the old
     * name unreachable.
     */
    companion object {
        private const val APPLICATION_STATUS_KEY = "ACApplicationStatusKey"

        private const val SENSOR_STATE_KEY = "ACSensorState"
        private const val SENSOR_ID_KEY = "ACSensorStateSensorId"
        private const val SENSOR_LIFE_KEY = "ACSensorStateLifeState"
        private const val SENSOR_ERROR_KEY = "ACSensorStateError"
        private const val SENSOR_ESA_CHECK_KEY = "ACSensorStateESACheck"
        private const val SENSOR_WARMUP_KEY = "ACSensorStateRemainingWarmUp"
        private const val SENSOR_REMAINING_WEAR_KEY = "ACSensorStateRemainingWear"
        private const val SENSOR_PAIRED_KEY = "ACSensorStatePaired"
        private const val SENSOR_NAI_KEY = "ACSensorStateNAIEnabled"
        private const val SENSOR_BLE_DISCONNECT_COUNT_KEY = "ACSensorBLEDisconnectCount"
    }

    /**
     * Fetched on first use, so constructing the object touches no preferences until a property is
     * read or written.
     */
    private val sharedPref by lazy { PreferenceManager.getDefaultSharedPreferences(context) }

    override var appState: ApplicationStatus
        get() = ApplicationStatus.getApplicationStatus(sharedPref.getString(APPLICATION_STATUS_KEY, ""))
        set(value){
            // Resolves to the package's SharedPreferences.apply extension instead of the standard
            // one, so the block runs on an Editor that is applied asynchronously afterwards.
            sharedPref.apply {
                putString(APPLICATION_STATUS_KEY, value.rawValue)
            }
        }
    override var sensorState: SensorState.SensorStateValue
        get() = SensorState.getSensorStateValue(sharedPref.getString(SENSOR_STATE_KEY, ""))
        set(value){
            sharedPref.apply {
                putString(SENSOR_STATE_KEY, value.rawValue)
            }
        }

    override var sensorId: String?
        get() = sharedPref.getString(SENSOR_ID_KEY, null)
        set(value){
            sharedPref.apply {
                putString(SENSOR_ID_KEY, value)
            }
        }

    /**
     * Stored as the Int rawValue; an unset key hands 1 to SensorState2.fromValue.
     */
    override var sensorLifeState: SensorState2
        get() = SensorState2.fromValue(sharedPref.getInt(SENSOR_LIFE_KEY, 1))
        set(value){
            sharedPref.apply {
                putInt(SENSOR_LIFE_KEY, value.rawValue)
            }
        }

    override var sensorError: SensorState.SensorError
        get() = SensorState.getSensorError(sharedPref.getString(SENSOR_ERROR_KEY, ""))
        set(value){
            sharedPref.apply {
                putString(SENSOR_ERROR_KEY, value.rawValue)
            }
        }

    /**
     * An unset key reads as -1 here and in the two following Int properties, while
     * bleDisconnectCount falls back to 0.
     */
    override var esaCheck: Int
        get() = sharedPref.getInt(SENSOR_ESA_CHECK_KEY, -1)
        set(value){
            sharedPref.apply {
                putInt(SENSOR_ESA_CHECK_KEY, value)
            }
        }

    override var remainingWarmup: Int
        get() = sharedPref.getInt(SENSOR_WARMUP_KEY, -1)
        set(value){
            sharedPref.apply {
                putInt(SENSOR_WARMUP_KEY, value)
            }
        }

    override var remainingWear: Int
        get() = sharedPref.getInt(SENSOR_REMAINING_WEAR_KEY, -1)
        set(value){
            sharedPref.apply {
                putInt(SENSOR_REMAINING_WEAR_KEY, value)
            }
        }

    override var isSensorPaired: Boolean
        get() = sharedPref.getBoolean(SENSOR_PAIRED_KEY, false)
        set(value){
            sharedPref.apply {
                putBoolean(SENSOR_PAIRED_KEY, value)
            }
        }

    override var isNaiEnabled: Boolean
        get() = sharedPref.getBoolean(SENSOR_NAI_KEY, false)
        set(value){
            sharedPref.apply {
                putBoolean(SENSOR_NAI_KEY, value)
            }
        }
    override var bleDisconnectCount: Int
        get() = sharedPref.getInt(SENSOR_BLE_DISCONNECT_COUNT_KEY, 0)
        set(value){
            sharedPref.apply {
                putInt(SENSOR_BLE_DISCONNECT_COUNT_KEY, value)
            }
        }

    override var fullSensorState: SensorState?
        get() {
            // The elvis return on sensorId makes the whole getter return null when no sensor id is
            // stored; every other field always has a default.
            return SensorState(
                    state = sensorState,
                    sensorId = sensorId ?: return null,
                    sensorState = sensorLifeState,
                    sensorError = sensorError,
                    esaCheck = esaCheck,
                    remainingWarmup = remainingWarmup,
                    remainingWear = remainingWear,
                    paired = isSensorPaired,
                    naiEnabled = isNaiEnabled,
                    null,
                    bleDisconnectCount = bleDisconnectCount)
        }
        set(value) {
            // A null snapshot is ignored and leaves all stored fields untouched, so assigning null
            // clears nothing.
            value ?: return
            
            // Each assignment goes through its property setter, so the ten values are written by
            // ten separate editor commits rather than one.
            sensorState = value.state
            sensorId = value.sensorId
            sensorLifeState = value.sensorLifeState
            sensorError = value.sensorError
            esaCheck = value.esaCheck
            remainingWarmup = value.remainingWarmup
            remainingWear = value.remainingWear
            isSensorPaired = value.paired
            isNaiEnabled = value.naiEnabled
            bleDisconnectCount = value.bleDisconnectCount
        }
}
