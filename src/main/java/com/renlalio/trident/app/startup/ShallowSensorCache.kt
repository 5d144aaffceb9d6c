package com.renlalio.trident.app.startup

import java.util.Date

/**
 * Keeps when the current sensor ends, without touching the database; implemented by Bootstrapper.
 */
interface ShallowSensorCache {
    fun setSensorEndingAt(activationDate: Date, sensorLifeEndInMill: Int)
}
