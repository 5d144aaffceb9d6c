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
        // In local mode the earlier note by local time is the anchor, and equal times fall to
        // current. The marker sits one second (1000 ms) after the anchor, in the anchor's zone.
        if (local) {
            if (previous.getTimestampLocal() < current.getTimestampLocal()) {
                timestampUTC = previous.getTimestampLocal() + 1000
                timeZoneID = previous.getTimeZone()
                timeZoneChange = TimeZoneOffsetInfo(previous.getEntryDateTime(), current.getEntryDateTime(), context)
            } else {
                timestampUTC = current.getTimestampLocal() + 1000
                timeZoneID = current.getTimeZone()
                timeZoneChange = TimeZoneOffsetInfo(current.getEntryDateTime(), previous.getEntryDateTime(), context)
            }
        } else {
            timestampUTC = current.getTimestampUTC() + 1000
            timeZoneID = current.getTimeZone()
            timeZoneChange = TimeZoneOffsetInfo(current.getEntryDateTime(), previous.getEntryDateTime(), context)
        }
    }


    /**
     * Property initializers run in declaration order, so this must stay below init, where
     * timestampUTC and timeZoneID are assigned.
     */
    override val entryDateTime: DateTime = DateTime(timestampUTC).withZone(DateTimeZone.forID(timeZoneID))

    override val entryTimeInMillis: Long
        get() = entryDateTime.millis
}
