/*
 * Groups logbook entries by the calendar date of their entry time, with dates kept in ascending
 * order by a TreeMap. addEntry prepends to a copy of that day's list, and getEntriesForDate
 * returns the day's entries sorted newest first as a read-only list, or an empty list for an
 * unknown date.
 */
package com.renlalio.trident.app.logbook

import com.renlalio.trident.app.util.TimestampedEntry
import org.joda.time.DateTime
import org.joda.time.LocalDate
import java.util.Collections
import java.util.LinkedList
import java.util.TreeMap

open class Logbook {
    private val logbook = TreeMap<LocalDate, MutableList<LogbookEntry<TimestampedEntry>>>()

    fun addEntry(entry: LogbookEntry<TimestampedEntry>) {
        // DateTime built from millis alone uses the JVM default zone, so the grouping date follows
        // the device zone rather than the entry's own.
        val localDate = DateTime(entry.entryDateTime.millis).toLocalDate()
        val list = logbook[localDate]?.toMutableList() ?: LinkedList()
        list.add(0, entry)
        logbook[localDate] = list
    }

    open fun getEntriesForDate(localDate: LocalDate): List<LogbookEntry<TimestampedEntry>> =
        logbook[localDate]?.sortedWith(EntryComparator())?.let {
            Collections.unmodifiableList(it)
        }
            ?: emptyList()

    val dates: List<LocalDate>
        get() = logbook.keys.toList()

    // Orders entries newest first.
    class EntryComparator : Comparator<LogbookEntry<TimestampedEntry>> {
        override fun compare(
            o1: LogbookEntry<TimestampedEntry>,
            o2: LogbookEntry<TimestampedEntry>
        ): Int {
            return (o2.entryDateTime compareTo o1.entryDateTime)
        }
    }
}
