package com.renlalio.trident.app.upload.libreView

/**
 * Carries the server status of the sensor transition (0 when the sensor is started or signed out,
 * 20 for the caution state).
 */
class SensorTransitionFeatureEvent(val status: Int) : LVEvent()
