package com.renlalio.trident.app.util

import java.time.ZonedDateTime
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
