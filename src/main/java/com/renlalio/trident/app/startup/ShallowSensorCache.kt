package com.renlalio.trident.app.startup

import java.util.Date

/**
 * Keeps when the current sensor ends, so it can be checked without the database.
 */
interface ShallowSensorCache {
    /**
     * @param sensorLifeEndInMill the wear duration in minutes after activationDate.
     */
    fun setSensorEndingAt(activationDate: Date, sensorLifeEndInMill: Int)
}
