/*
 * Builds extended properties for scheduled glucose uploads. These include a merge flag, a
 * time-change marker, a UTC factory timestamp, and out-of-range flags when the reading lies
 * outside the range.
 */
package com.renlalio.trident.app.upload.model

import com.renlalio.trident.app.entities.GlucoseReading
import com.renlalio.trident.app.entities.ReadingArrival
import com.renlalio.trident.app.entities.ToggleState
import com.google.gson.JsonObject
import java.time.ZoneId
import java.time.format.DateTimeFormatter

class ScheduledEntryStrategy: GlucoseEntryStrategy {
    override fun process(reading: GlucoseReading): JsonObject {
        val extendedProperties = JsonObject()
        // Always true for scheduled readings.
        extendedProperties.addProperty(UploadDataConstants.CAN_MERGE.rawValue, true)
        // True only when the reading's state for firstAfterTimeChange is enable; any other state
        // gives false.
        extendedProperties.addProperty(UploadDataConstants.IS_FIRST_AFTER_TIME_CHANGE.rawValue, reading.getUdoState(ReadingArrival.firstAfterTimeChange) == ToggleState.enable)
        // The same instant rendered in UTC, so the offset is printed as Z.
        extendedProperties.addProperty(Entry.FACTORY_TIMESTAMP, reading.zonedTimestamp.withZoneSameInstant(ZoneId.of("UTC")).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))

        // Rebuilds the range value from its raw value before comparing.
        val readingRange = GlucoseReading.ReadingRange.fromRawValue(reading.readingRange.rawValue)

        // Only above-range and below-range readings get both flags. Readings inside the range get
        // neither key.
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
