package com.renlalio.trident.app.frameworks.core

import com.renlalio.trident.app.core.sensor.SensorState

/**
 * What the application core (AppCore) tells the rest of the app about the receiver and sensors.
 */
interface ApplicationCore {
    val receiverID: String
    val supportedPuckGenerations: List<Int>
    val sensorState: SensorState?
    val lastUsedSensors: List<String>
}
