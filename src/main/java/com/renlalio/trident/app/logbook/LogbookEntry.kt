/*
 * Wraps a timestamped note and exposes its time and whether it is a time zone change or a plain
 * note. Its natural order is ascending by time, with a time zone change placed before a note at
 * the same instant, whereas Logbook.EntryComparator sorts newest first and has no such tie rule.
 */
package com.renlalio.trident.app.logbook

import com.renlalio.trident.app.util.NoteTimeZoneEntry
import com.renlalio.trident.app.util.TimestampedEntry
import org.joda.time.DateTime

class LogbookEntry<T : TimestampedEntry>(
        val note: T
) : Comparable<LogbookEntry<T>> {
    private var alternateNoteId = 0

    val entryDateTime: DateTime
        get() = note.entryDateTime

    val entryTimeInMillis: Long
        get() = note.entryTimeInMillis

    val type: EntryType
        get() {
            return if (note is NoteTimeZoneEntry) EntryType.TIME_ZONE_CHANGE
            else EntryType.NOTE
        }

    // At equal times, a time zone change sorts before a note.
    override operator fun compareTo(another: LogbookEntry<T>): Int {
        return (this.entryDateTime compareTo another.entryDateTime).let {
            if (it == 0 && this.type != another.type) {
                if (this.type == EntryType.TIME_ZONE_CHANGE) -1
                else if (another.type == EntryType.TIME_ZONE_CHANGE) 1
                else 0
            } else it
        }
    }

    enum class EntryType { NOTE, TIME_ZONE_CHANGE }
}
