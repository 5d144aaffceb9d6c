/*
 * Defines how each kind of glucose upload builds its extended properties. It also provides a
 * shared helper that turns trend arrows into the text used in the upload data.
 */
package com.renlalio.trident.app.upload.model

import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.entities.GlucoseReading
import com.google.gson.JsonObject

interface GlucoseEntryStrategy {
    fun process(reading: GlucoseReading) : JsonObject
    /**
     * The when has no else branch, so as an expression it must cover every GlucoseTrend case.
     * Adding a new trend stops compilation until a label is mapped here.
     */
    fun serializeTrend(trendArrow: GlucoseTrend) : String {
        return when (trendArrow) {
            GlucoseTrend.NOT_DETERMINED -> "NotDetermined"
            GlucoseTrend.FALLING_QUICKLY -> "FallingQuickly"
            GlucoseTrend.FALLING -> "Falling"
            GlucoseTrend.STABLE -> "Stable"
            GlucoseTrend.RISING -> "Rising"
            GlucoseTrend.RISING_QUICKLY -> "RisingQuickly"
        }
    }
}
