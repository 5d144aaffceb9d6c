package com.renlalio.trident.app.core.sensor

import com.renlalio.trident.app.alarms.SensorInfo
import com.renlalio.trident.app.alarms.SensorState2
import com.renlalio.trident.app.core.state.CorePreferences
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SensorErrorEvent
import com.renlalio.trident.app.startup.Bootstrapper

/**
 * Tracks the current state of the sensor (paired, active, warmup, error, etc.)
 * and persists each change to [CorePreferences].
 */
class SensorState(private val preferences: CorePreferences = Bootstrapper.appCorePrefs) {

    /**
     * Tracks the current sensor state using [SensorStateValue].
     *
     * @see [SensorStateValue]
     */
    var state: SensorStateValue = SensorStateValue.SENSOR_NOT_DETERMINED
        set(value) {
            // Each setter stores the field, then writes it to preferences. The initial values
            // above are never written, because initializers bypass setters.
            field = value
            preferences.sensorState = value
        }
    /**
     * Unique identifier of the sensor.
     *
     * @see [CorePreferences.sensorId]
     */
    var sensorId: String = ""
        set(value) {
            field = value
            preferences.sensorId = value
        }
    /**
     * Holds the current state of sensor lifecycle [SensorState2].
     *
     * @see [CorePreferences.sensorLifeState]
     */
    var sensorLifeState: SensorState2 = SensorState2.WARMUP
        set(value) {
            field = value
            preferences.sensorLifeState = value
        }
    /**
     * Tracks any errors related to the sensor.
     *
     * @see [SensorError]
     */
    var sensorError: SensorError =
        SensorError.SENSOR_IN_WARMUP
        set(value) {
            field = value
            preferences.sensorError = value
        }
    /**
     * ESA check counter of the sensor.
     *
     * @see [CorePreferences.esaCheck]
     */
    var esaCheck: Int = 0
        set(value) {
            field = value
            preferences.esaCheck = value
        }
    /**
     * Remaining warmup time for a sensor.
     *
     * @see [CorePreferences.remainingWarmup]
     */
    var remainingWarmup: Int = 0
        set(value) {
            field = value
            preferences.remainingWarmup = value
        }
    /**
     * Remaining wear time for a sensor.
     *
     * @see [CorePreferences.remainingWear]
     */
    var remainingWear: Int = 0
        set(value) {
            field = value
            preferences.remainingWear = value
        }
    /**
     * Indicates if a sensor is paired or not.
     *
     * @see [CorePreferences.sensorPaired]
     */
    var paired: Boolean = false
        set(value) {
            field = value
            preferences.isSensorPaired = value
        }
    /**
     * Indicates if NAI is enabled for the sensor.
     *
     * @see [CorePreferences.naiEnabled]
     */
    var naiEnabled: Boolean = false
        set(value) {
            field = value
            preferences.isNaiEnabled = value
        }
    /**
     * Keeps a record of currently used sensor.
     */
    var sensor: SensorInfo? = null
    /**
     * Sensor disconnect count.
     *
     * @see [CorePreferences.bleDisconnectCount]
     */
    var bleDisconnectCount: Int = 0
        set(value) {
            field = value
            preferences.bleDisconnectCount = value
        }

    /**
     * Sets every tracked value through its persisting setter.
     *
     * @param state The current state of the sensor.
     *
     * @param sensorId Unique identifier of the sensor.
     *
     * @param sensorState Holds the current state of a sensor's lifecycle [SensorState2].
     *
     * @param sensorError Tracks any [SensorError]s.
     *
     * @param esaCheck ESA check counter.
     *
     * @param remainingWarmup Remaining warmup time of a sensor.
     *
     * @param remainingWear Remaining wear time of a sensor.
     *
     * @param paired Indicates if a sensor is paired.
     *
     * @param naiEnabled Indicates if NAI is enabled for the sensor.
     *
     * @param sensor Information of currently used [SensorInfo].
     *
     * @param bleDisconnectCount Sensor disconnect count.
     *
     * @see [SensorStateValue]
     */
    constructor(
        state: SensorStateValue,
        sensorId: String,
        sensorState: SensorState2,
        sensorError: SensorError,
        esaCheck: Int,
        remainingWarmup: Int,
        remainingWear: Int,
        paired: Boolean,
        naiEnabled: Boolean,
        sensor: SensorInfo?,
        bleDisconnectCount: Int
    ) : this() {
        // Assignments go through the setters, so every value except sensor is persisted, to the
        // preferences from the primary constructor's default.
        this.state = state
        this.sensorId = sensorId
        this.sensorLifeState = sensorState
        this.sensorError = sensorError
        this.esaCheck = esaCheck
        this.remainingWarmup = remainingWarmup
        this.remainingWear = remainingWear
        this.paired = paired
        this.naiEnabled = naiEnabled
        // sensor has no custom setter and is kept in memory only.
        this.sensor = sensor
        // The passed count is stored as given.
        this.bleDisconnectCount = bleDisconnectCount
    }

    companion object {
        /**
         * Maps the error code of a sensor error event to a [SensorError].
         *
         * @see [SensorError.SENSOR_INSERTION_FAILURE]
         *
         * @see [SensorError.SENSOR_TRANSMISSION_ERROR]
         *
         * @see [SensorError.SENSOR_EXPIRED]
         *
         * @see [SensorError.SENSOR_TERMINATED]
         *
         * @see [SensorError.SENSOR_NO_ERROR]
         *
         */
        fun from(errorEvent: MSLibre3SensorErrorEvent): SensorError {
            // Codes 6 and 8 both map to TERMINATED. Any other unlisted code yields NO_ERROR.
            return when (errorEvent.errorCode) {
                3 -> SensorError.SENSOR_INSERTION_FAILURE
                5 -> SensorError.SENSOR_EXPIRED
                6 -> SensorError.SENSOR_TERMINATED
                7 -> SensorError.SENSOR_TRANSMISSION_ERROR
                8 -> SensorError.SENSOR_TERMINATED
                else -> SensorError.SENSOR_NO_ERROR
            }
        }
        /**
         * Returns the sensor state matching the raw value, the default is [SensorStateValue.SENSOR_NOT_DETERMINED].
         *
         * @see [SensorStateValue]
         */
        fun getSensorStateValue(rawValue: String?) =
            SensorStateValue.values().firstOrNull { it.rawValue == rawValue } ?: SensorStateValue.SENSOR_NOT_DETERMINED
        /**
         * Returns the [SensorError] matching the raw value, the default is [SensorError.SENSOR_NO_ERROR].
         *
         * @see [SensorError]
         */
        fun getSensorError(rawValue: String?) =
            SensorError.values().firstOrNull { it.rawValue == rawValue } ?: SensorError.SENSOR_NO_ERROR
    }

    /**
     * Current sensor state can be in the following states.
     */
    enum class SensorStateValue(val rawValue: String) {
        /**
         * getSensorStateValue matches these raw strings, so changing one stops the old string from
         * resolving.
         */
        SENSOR_NOT_DETERMINED("SENSOR_NOT_DETERMINED"),
        SENSOR_WARMUP("SENSOR_WARMUP"),
        SENSOR_ACTIVE("SENSOR_ACTIVE"),
        SENSOR_ENDED("SENSOR_ENDED"),
        SENSOR_ERROR("SENSOR_ERROR");
    }

    /**
     * Sensor error can be in the following states.
     */
    enum class SensorError(val rawValue: String) {
        SENSOR_TRANSMISSION_ERROR("SENSOR_TRANSMISSION_ERROR"),
        SENSOR_NOT_ACTIVE("SENSOR_NOT_ACTIVE"),
        SENSOR_EXPIRED("SENSOR_EXPIRED"),
        SENSOR_IN_WARMUP("SENSOR_IN_WARMUP"),
        SENSOR_TERMINATED("SENSOR_TERMINATED"),
        SENSOR_INSERTION_FAILURE("SENSOR_INSERTION_FAILURE"),
        SENSOR_NOT_COMPATIBLE("SENSOR_NOT_COMPATIBLE"),
        SENSOR_REMOVED("SENSOR_REMOVED"),
        SENSOR_ALREADY_STARTED("SENSOR_ALREADY_STARTED"),
        SENSOR_TEMPORARY_PROBLEM("SENSOR_TEMPORARY_PROBLEM"),
        SENSOR_HOT("SENSOR_HOT"),
        SENSOR_COLD("SENSOR_COLD"),
        SENSOR_RESPONSE_CORRUPT("SENSOR_RESPONSE_CORRUPT"),
        /**
         * The raw value differs from the constant name; lookups by raw value must use
         * "SENSOR_ESA".
         */
        SENSOR_ESA_CHECK("SENSOR_ESA"),
        SENSOR_NO_ERROR("SENSOR_NO_ERROR"),
        SENSOR_NOT_YOURS("SENSOR_NOT_YOURS"),
        INVALID_DATA("INVALID_DATA");
    }
}
