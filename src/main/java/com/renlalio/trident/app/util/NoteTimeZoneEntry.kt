/*
 * Builds a synthetic timestamped entry that marks a time zone change between two notes, placed one
 * second after the chosen note. With local set, the note with the earlier local timestamp is
 * chosen, and the offset runs from it to the other note. Otherwise current is always chosen, and
 * the offset runs from current to previous.
 */
package com.renlalio.trident.app.util

import android.content.Context

import com.renlalio.trident.app.entities.NotesEntity

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class NoteTimeZoneEntry(previous: NotesEntity, current: NotesEntity, context: Context, local: Boolean): TimestampedEntry {

    private var timestampUTC: Long
    private var timeZoneID: String
    val timeZoneChange: TimeZoneOffsetInfo

    init {
        if (local) {
            // Equal local timestamps fall to the else branch and use current. For example,
            // previous 5000 and current 9000 give an instant of 6000 in previous's zone.
            if (previous.timestampLocal < current.timestampLocal) {
                timestampUTC = previous.timestampLocal + 1000
                timeZoneID = previous.timeZone
                timeZoneChange = TimeZoneOffsetInfo(previous.entryDateTime, current.entryDateTime, context)
            } else {
                timestampUTC = current.timestampLocal + 1000
                timeZoneID = current.timeZone
                timeZoneChange = TimeZoneOffsetInfo(current.entryDateTime, previous.entryDateTime, context)
            }
        } else {
            timestampUTC = current.timestampUTC + 1000
            timeZoneID = current.timeZone
            timeZoneChange = TimeZoneOffsetInfo(current.entryDateTime, previous.entryDateTime, context)
        }
    }


    /**
     * This must stay below init, because property initializers run in declaration order.
     * DateTimeZone.forID throws for an unknown zone ID.
     */
    override val entryDateTime: DateTime = DateTime(timestampUTC).withZone(DateTimeZone.forID(timeZoneID))

    override val entryTimeInMillis: Long
        get() = entryDateTime.millis
}
