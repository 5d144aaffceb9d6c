package com.renlalio.trident.app.util

import java.time.ZonedDateTime
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.Date
import java.util.TimeZone

class Clock {

    companion object {

        private var overrideTime: Date? = null
        private var overrideZone: TimeZone? = null

        fun now(): Date {
            // Each call reads the current wall-clock time.
            return Date()
        }

        fun defaultTimeZone(): TimeZone {
            return TimeZone.getDefault()
        }

        /**
         * The overridden time when one is set, else the wall-clock time.
         */
        fun currentDate(): Date = overrideTime ?: now()

        /**
         * The overridden zone when one is set, else the default zone.
         */
        fun currentTimeZone(): TimeZone = overrideZone ?: defaultTimeZone()

        /**
         * An unknown zone ID gives GMT rather than an error.
         */
        fun toDateTime(timeZone: String, timeStamp: Date): DateTime =
            DateTime(timeStamp, DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZone)))

        /**
         * An unknown zone ID gives GMT rather than an error.
         */
        fun toZonedDateTime(timeZone: String, timeStamp: Date): ZonedDateTime {
            val zoneId = TimeZone.getTimeZone(timeZone).toZoneId()
            return timeStamp
                .toInstant()
                .atZone(zoneId)
        }
    }
}
