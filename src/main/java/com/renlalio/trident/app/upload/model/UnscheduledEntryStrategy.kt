/*
 * Builds extended properties for unscheduled glucose uploads: an optional trend label, an
 * actionable flag, and out-of-range flags for readings outside the range.
 */
package com.renlalio.trident.app.upload.model

import com.renlalio.trident.app.entities.GlucoseReading
import com.google.gson.JsonObject

class UnscheduledEntryStrategy: GlucoseEntryStrategy {
    override fun process(reading: GlucoseReading): JsonObject {
        val extendedProperties = JsonObject()
        // When the reading has no trend arrow, the trend key is left out entirely.
        reading.trendArrow?.let {
            extendedProperties.addProperty(UploadDataConstants.TREND_ARROW.rawValue, serializeTrend(it))
        }
        // A null actionable value is sent as false.
        extendedProperties.addProperty(UploadDataConstants.IS_ACTIONABLE.rawValue, reading.isActionable ?: false)

        val readingRange = GlucoseReading.ReadingRange.fromRawValue(reading.readingRange.rawValue)

        // Same rule as the scheduled strategy: flags appear only for above-range or below-range
        // readings.
        if (readingRange == GlucoseReading.ReadingRange.aboveRange) {
            extendedProperties.addProperty(UploadDataConstants.LOW_OUT_OF_RANGE.rawValue, false)
            extendedProperties.addProperty(UploadDataConstants.HIGH_OUT_OF_RANGE.rawValue, true)
        }
        else if (readingRange == GlucoseReading.ReadingRange.belowRange) {
            extendedProperties.addProperty(UploadDataConstants.LOW_OUT_OF_RANGE.rawValue, true)
            extendedProperties.addProperty(UploadDataConstants.HIGH_OUT_OF_RANGE.rawValue, false)
        }
        return extendedProperties
    }
}
