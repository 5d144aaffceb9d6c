/*
 * Time helpers that build the current Joda DateTime from a DateTimeProvider, measure time since an
 * epoch-millisecond reading, and turn durations and zone offsets into numbers or localized plural
 * strings. Each formatter shows only the largest non-zero unit, except formatHoursMinutes, which
 * can join hours with the leftover minutes.
 */
package com.renlalio.trident.app.util

import android.content.Context
import android.text.format.DateUtils
import com.freestylelibre3.app.gb.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.joda.time.ReadableDuration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.TimeUnit
import kotlin.math.abs

object TimeUtils {

    const val PADDING_MILLIS = DateUtils.MINUTE_IN_MILLIS

    fun currentDateTime(timeFunctions: DateTimeProvider): DateTime {
        val currentDate = timeFunctions.getCurrentDate()
        val currentTimeZone = timeFunctions.getCurrentTimeZone()
        // The instant comes from the provider's date; withZone keeps that instant and only changes
        // the zone its fields are read in.
        return DateTime(currentDate).withZone(DateTimeZone.forTimeZone(currentTimeZone))
    }

    fun durationSince(lastDate: Long): java.time.Duration {
        val ldt: LocalDateTime = LocalDateTime.now()
        val lastReading: LocalDateTime = Instant.ofEpochMilli(lastDate)
            .atZone(ZoneId.systemDefault())
            .toLocalDateTime()
        // Arguments are now then lastReading, so a past reading gives a negative duration;
        // daysSince applies abs, so a reading 3 days ago gives 3.
        return java.time.Duration.between(ldt, lastReading)
    }

    fun daysSince(lastDate: Long) = abs(durationSince(lastDate).toDays())

    fun formatDuration(context: Context, readableDuration: ReadableDuration): String {
        val resources = context.resources
        val duration = readableDuration.toDuration()
        // Each value is a whole total, not a remainder: 90 minutes gives hours 1 and minutes 90,
        // so only the hour text is used and the extra 30 minutes are dropped.
        val hours = duration.standardHours.toInt()
        val minutes = duration.standardMinutes.toInt()
        val seconds = duration.standardSeconds.toInt()
        return if (hours != 0) {
            resources.getQuantityString(R.plurals.abbrevDurationHrs, hours, hours)
        } else if (minutes != 0) {
            resources.getQuantityString(R.plurals.abbrevDurationMins, minutes, minutes)
        } else {
            // Anything under a minute falls through to seconds, including 0.
            resources.getQuantityString(R.plurals.abbrevDurationSecs, seconds, seconds)
        }
    }

    fun formatHoursMinutes(context: Context, readableDuration: ReadableDuration): CharSequence {
        val resources = context.resources
        val sinceLastReading = readableDuration.toDuration()
        val hours = sinceLastReading.standardHours.toInt()
        // Subtracting whole hours leaves the remainder: 135 minutes gives hours 2 and minutes 15,
        // joined by the concatenation string.
        val minutes = (sinceLastReading - Duration.standardHours(hours.toLong())).standardMinutes.toInt()
        return if (hours > 0) {
            if (minutes > 0) {
                resources.getString(
                    R.string.durationHourMinuteConcatenate,
                    resources.getQuantityString(R.plurals.abbrevDurationHrs, hours, hours),
                    resources.getQuantityString(R.plurals.abbrevDurationMins, minutes, minutes)
                )
            } else {
                resources.getQuantityString(R.plurals.abbrevDurationHrs, hours, hours)
            }
        } else {
            // Under an hour only minutes are shown, so 45 seconds shows 0 minutes.
            resources.getQuantityString(R.plurals.abbrevDurationMins, minutes, minutes)
        }
    }

    /**
     * Positive when time2's zone is ahead of time1's at their instants: UTC+1 against UTC+5:30
     * gives 270.
     */
    fun offsetDifferenceMinutes(time1: DateTime, time2: DateTime): Int {
        val offset1 = time1.zone.getOffset(time1)
        val offset2 = time2.zone.getOffset(time2)
        val difference = offset2 - offset1
        return difference / DateUtils.MINUTE_IN_MILLIS.toInt()
    }

    fun formatExpiresIn(context: Context, minutes: Int): String {
        // TimeUnit conversions truncate: 1500 minutes is 1 day with the remaining hour ignored, 90
        // minutes is 1 hour, and 59 stays 59 minutes.
        val days = TimeUnit.MINUTES.toDays(minutes.toLong()).toInt()
        return if (days > 0) {
            context.resources.getQuantityString(R.plurals.sensorExpiresInDays, days, days)
        } else {
            val hours = TimeUnit.MINUTES.toHours(minutes.toLong()).toInt()
            if (hours > 0) {
                context.resources.getQuantityString(R.plurals.sensorExpiresInHours, hours, hours)
            } else {
                context.resources.getQuantityString(R.plurals.sensorExpiresInMins, minutes, minutes)
            }
        }
    }
}
