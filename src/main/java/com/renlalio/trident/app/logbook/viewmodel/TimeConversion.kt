/*
 * Converts a java.time ZonedDateTime to a Joda DateTime at the same instant, keeping its zone.
 */
package com.renlalio.trident.app.logbook.viewmodel

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.time.ZonedDateTime
import java.util.TimeZone

fun ZonedDateTime.toJodaDateTime(): DateTime {
    return DateTime(this.toInstant().toEpochMilli(), DateTimeZone.forTimeZone(
            TimeZone.getTimeZone(this.zone)
        )
    )
}
