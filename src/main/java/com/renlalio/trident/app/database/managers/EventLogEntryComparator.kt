package com.renlalio.trident.app.database.managers

import eventlog.EventLogEntry

// Orders entries newest first.
class EventLogEntryComparator: Comparator<EventLogEntry> {
    override fun compare(o1 : EventLogEntry, o2 : EventLogEntry) : Int {
        val date1 = o1.timestamp
        val date2 = o2.timestamp
        // Arguments are swapped so later timestamps sort first.
        return compareValues(date2, date1)
    }
}
