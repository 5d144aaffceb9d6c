/*
 * Helpers that turn glucose readings, notes and Joda times into chart values and labels. Glucose
 * arrives as an integer and is printed whole for mg/dL, or divided by 18 to one decimal for the
 * mmol units. Values outside 40 to 350 print as HI or LO instead. Times are shifted to local
 * wall-clock time, either by rebuilding their fields in UTC or by adding the zone offset, and then
 * bucketed into hour or day indexes.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.entities.GlucoseReading
import com.renlalio.trident.app.entities.NotesEntity
import io.common.util.math.rounding.roundTo
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.Date

/**
 * Converts milliseconds to seconds and subtracts a fixed offset of 1546329600 seconds.
 */
fun Date.toChartTimestamp(): Long {
    return time / 1000 - 1546329600
}

/**
 * Keeps the zone's year-to-millisecond fields but relabels them as UTC, so 09:00 in the zone
 * becomes 09:00 UTC.
 */
fun DateTime.toUtcLocalTime(timeZone : DateTimeZone): DateTime {
    val dateTime = this.toDateTime(timeZone)
    return DateTime(dateTime.year,
        dateTime.monthOfYear,
        dateTime.dayOfMonth,
        dateTime.hourOfDay,
        dateTime.minuteOfHour,
        dateTime.secondOfMinute,
        dateTime.millisOfSecond,
        DateTimeZone.UTC)
}

fun formatGlucose(value: Int, UOM: GlucoseUnit): String {
    return when(UOM) {
        GlucoseUnit.MG_PER_DECILITER -> String.format(ChartConstants.getDefaultLocale(), "%.0f",
            value.toDouble().roundTo(0)
        )
        GlucoseUnit.MMOL_PER_LITER, GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> String.format(
            ChartConstants.getDefaultLocale(), "%.1f",
            value.toDouble().div(18).roundTo(1)
        )
    }
}

/**
 * Both bounds are exclusive: 350 and 40 are formatted, while 351 gives HI and 39 gives LO.
 */
fun formatGlucoseOrRange(value: Int, UOM: GlucoseUnit): String {
    return if (value.toDouble() > 350) {
        "HI"
    } else if (value.toDouble() < 40) {
        "LO"
    } else formatGlucose(value, UOM)
}

fun GlucoseReading.formatReading(UOM: GlucoseUnit) : String {
    val glucoseResultValue = formatGlucoseOrRange(glucoseMgdL, UOM)
    return glucoseResultValue

}

fun DateTime.getHourOfDay() : Int {
    // Adding 30 minutes rounds to the nearest hour, so local 13:40 becomes 14:10 and gives hour
    // 14.
    val dateStamp = withLocalOffset().plusMinutes(30).millis
    val hours = dateStamp % 86400000/3600000
    return hours.toInt()
}

fun DateTime.getDayIndex() : Int {
    val dateStamp = withLocalOffset().plusMinutes(30).millis
    // Counts whole days since the epoch in local time, so 23:45 already counts as the next day.
    val days = dateStamp / 86400000
    return days.toInt()
}

fun DateTime.withLocalOffset(): DateTime {
    val offset = zone.getOffset(this)
    return plusMillis(offset)
}

fun NotesEntity.getNoteTime(inTimeZone: Boolean): DateTime {
    val noteTime = DateTime(timestampUTC)
    return if (inTimeZone) {
        val noteTimeZone = DateTimeZone.forID(timeZone)
        noteTime.toUtcLocalTime(noteTimeZone)
    } else {
        noteTime
    }
}

fun GlucoseReading.getReadingTime(inTimeZone: Boolean): DateTime {
    val readingTime = DateTime(timestampUTC)
    return if (inTimeZone) {
        readingTime.plus(timeZone.getOffset(readingTime.millis).toLong())
    } else {
        readingTime
    }
}

fun DateTime.getEndOfDay(): DateTime {
    return plusDays(1).withTimeAtStartOfDay().minusMillis(1)
}
