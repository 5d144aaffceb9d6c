/*
 * Describes a time zone change between two date-times as the short zone name on each side plus a
 * signed hours-and-minutes offset text. The offset comes once, at construction, from
 * TimeUtils.offsetDifferenceMinutes and is then split into hours and minutes.
 */
package com.renlalio.trident.app.util

import android.content.Context

import org.joda.time.DateTime
import org.joda.time.Duration

import kotlin.math.abs

class TimeZoneOffsetInfo(start: DateTime, end: DateTime, context1: Context){

    private var context: Context = context1
    val fromDateTime: DateTime = start
    val toDateTime: DateTime = end

    private var totalOffsetAsMinutes = TimeUtils.offsetDifferenceMinutes(fromDateTime, toDateTime)
    /**
     * Kotlin division and remainder keep the sign, so -330 minutes splits into -5 hours and -30
     * minutes.
     */
    private var offsetHoursPortion = totalOffsetAsMinutes / 60
    private var offsetMinutesPortion = totalOffsetAsMinutes % 60

    /**
     * Hours decide the sign, and minutes decide it when hours are 0, so -30 gives "-"; a zero
     * offset gives no sign.
     */
    private fun getOffsetSign(): String = when {
            offsetHoursPortion > 0 -> "+"
            offsetHoursPortion < 0 -> "-"
            offsetMinutesPortion > 0 -> "+"
            offsetMinutesPortion < 0 -> "-"
            else -> ""
        }


    /**
     * Takes the zone's short name at that instant, so the name follows daylight saving.
     */
    private fun getShortZoneName(time: DateTime) = time.zone.getShortName(time.millis)

    fun getFromZoneName(): String = getShortZoneName(fromDateTime)

    fun getToZoneName(): String = getShortZoneName(toDateTime)

    /**
     * Formats the absolute offset after the sign, so -330 becomes "-" followed by the TimeUtils
     * text for 5 hours 30 minutes.
     */
    fun getOffsetDisplay(): String =
        "${getOffsetSign()}${TimeUtils.formatHoursMinutes(
            context,
            Duration.standardMinutes(abs(totalOffsetAsMinutes).toLong())
        )}"

}
