/*
 * Sorts event log entries by date, latest first, as used by getEventLogEntries.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.entities.EventLogEntry

// Orders entries newest first.
class EventLogEntryComparator: Comparator<EventLogEntry> {
    override fun compare(o1 : EventLogEntry, o2 : EventLogEntry) : Int {
        val date1 = o1.date
        val date2 = o2.date
        // Swapping the arguments reverses the natural date order, and any null date sorts last.
        return compareValues(date2, date1)
    }
}
