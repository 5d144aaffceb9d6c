package com.renlalio.trident.app.ui.physical.view

import com.renlalio.trident.app.alarms.detection.SensorRepository

/**
 * Whether a sensor is active now, as the apply screen checks it for its toolbar: an active
 * sensor is stored.
 */
fun ActiveSensorCheck(): Boolean = SensorRepository.findActiveSensor() != null
