package com.renlalio.trident.app.core.state

import com.renlalio.trident.app.alarms.SensorState2
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.core.state.application.ApplicationStatus

/**
 * Persisted application and sensor state. fullSensorState bundles the individual sensor fields. In
 * AppCorePref it reads null while no sensor id is stored, and assigning null leaves the stored
 * fields unchanged.
 */
interface CorePreferences {

    /**
     * Status of the application.
     */
    var appState: ApplicationStatus

    // =================================
    // Sensor State
    // =================================

    /**
     * Current sensorState of the sensor.
     */
    var sensorState: SensorState.SensorStateValue

    /**
     * Current sensorId of the sensor.
     */
    var sensorId: String?

    /**
     * Lifecycle state of the sensor.
     */
    var sensorLifeState: SensorState2

    /**
     * Current error of the sensor.
     */
    var sensorError: SensorState.SensorError

    /**
     * ESA check value of the sensor.
     */
    var esaCheck: Int

    /**
     * Remaining warm-up time of the sensor.
     */
    var remainingWarmup: Int

    /**
     * Remaining wear time of an active sensor.
     */
    var remainingWear: Int

    /**
     * Whether a sensor is paired.
     */
    var isSensorPaired: Boolean

    /**
     * Current status of the NAI feature
     */
    var isNaiEnabled: Boolean

    /**
     * Snapshot of the full sensor state
     */
    var fullSensorState: SensorState?

    /**
     * Number of BLE disconnects of the sensor.
     */
    var bleDisconnectCount: Int
}
