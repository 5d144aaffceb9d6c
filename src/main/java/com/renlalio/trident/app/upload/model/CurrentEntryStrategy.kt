/*
 * Builds the JSON body for a current glucose reading: trend, actionable flag, out-of-range flags,
 * viewed flag, UTC factory timestamp and whether it is the first reading after a time change.
 */
package com.renlalio.trident.app.upload.model

import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.entities.GlucoseReading
import com.renlalio.trident.app.entities.GlucoseReading.ReadingRange
import com.renlalio.trident.app.entities.ReadingArrival
import com.renlalio.trident.app.entities.ToggleState
import com.google.gson.JsonObject
import java.time.ZoneId
import java.time.format.DateTimeFormatter

class CurrentEntryStrategy : GlucoseEntryStrategy {

    override fun serializeTrend(trend: GlucoseTrend): String {
        return super.serializeTrend(trend)
    }

    override fun process(reading: GlucoseReading): JsonObject {
        val entry = JsonObject()

        // No trend key is written when the reading has no trend arrow, and a null isActionable is
        // sent as false.
        reading.trendArrow?.run { entry.addProperty(UploadDataConstants.TREND_ARROW.rawValue, serializeTrend(this))   }
        entry.addProperty(UploadDataConstants.IS_ACTIONABLE.rawValue, reading.isActionable ?: false)

        // Only above or below range adds the pair of out-of-range flags; any other range writes
        // neither key.
        ReadingRange.fromRawValue(reading.readingRange.rawValue).let {
            if (it == ReadingRange.aboveRange){
                entry.addProperty(UploadDataConstants.LOW_OUT_OF_RANGE.rawValue, false)
                entry.addProperty(UploadDataConstants.HIGH_OUT_OF_RANGE.rawValue, true)
            }else if (it == ReadingRange.belowRange){
                entry.addProperty(UploadDataConstants.LOW_OUT_OF_RANGE.rawValue, true)
                entry.addProperty(UploadDataConstants.HIGH_OUT_OF_RANGE.rawValue, false)
            }
        }

        entry.addProperty(UploadDataConstants.IS_VIEWED.rawValue,reading.isViewed)
        // The zoned timestamp is shifted to UTC before formatting, so 10:00 at +02:00 becomes
        // 08:00 with offset Z.
        entry.addProperty(Entry.FACTORY_TIMESTAMP, reading.zonedTimestamp.withZoneSameInstant(ZoneId.of("UTC")).format(
            DateTimeFormatter.ISO_OFFSET_DATE_TIME))

        reading.run { getUdoState(ReadingArrival.firstAfterTimeChange) }.let {
            // True only when the firstAfterTimeChange state is enable.
            entry.addProperty(UploadDataConstants.IS_FIRST_AFTER_TIME_CHANGE.rawValue,it == ToggleState.enable)
        }

        return entry
    }
}
