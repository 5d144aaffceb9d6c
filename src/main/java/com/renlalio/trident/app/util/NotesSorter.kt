/*
 * Orders note entities by building a TreeSet over a ComparatorChain of key extractors, each sort
 * falling back to timestampUTC and then id so that ties resolve deterministically. The first key
 * differs per sort: the local calendar day from dateKeyOf, the zone-adjusted timestamp from
 * localTimestampOf, or none. Since a TreeSet keeps one element per comparator-equal group, notes
 * identical in every key, id included, appear once.
 */
package com.renlalio.trident.app.util

import com.renlalio.trident.app.entities.NotesEntity
import java.util.SortedSet
import java.util.TreeSet
import org.apache.commons.collections4.ComparatorUtils
import org.apache.commons.collections4.comparators.ComparatorChain
import org.joda.time.DateTimeZone

/**
 * Utility to get a sorted set of NotesEntity.
 */
object NotesSorter {
    private val TAG = NotesSorter::class.java.name

    /**
     * Get the list of NoteEntity sorted by oldest date first.<br></br>
     * SecondarySort by oldest UtcDateTime first, then by id.
     *
     * @param notes the list of NoteEntity
     * @return SortedSet sorted oldest to most recent by date
     */
    fun sortByClockDateAndUtc(notes: List<NotesEntity>): SortedSet<NotesEntity> {
        val listToSort = mutableListOf<Comparator<NotesEntity>>()
        // A null comparator makes transformedComparator compare the extracted keys by natural
        // order, ascending.
        listToSort.add(ComparatorUtils.transformedComparator(null) { dateKeyOf(it) })
        listToSort.add(ComparatorUtils.transformedComparator(null) { it.timestampUTC })
        listToSort.add(ComparatorUtils.transformedComparator(null) { it.id })
        // ComparatorChain tries each comparator in list order and moves to the next only on a tie.
        val comparatorChain = ComparatorChain(listToSort)
        val noteEntityTreeSet: SortedSet<NotesEntity> = TreeSet(comparatorChain)
        noteEntityTreeSet.addAll(notes)
        return noteEntityTreeSet
    }

    fun sortByClockDateTimeAndUtc(notes: List<NotesEntity>): SortedSet<NotesEntity> {
        val listToSort = mutableListOf<Comparator<NotesEntity>>()
        // Same chain as above, but the first key keeps the time of day in the note's own zone.
        listToSort.add(ComparatorUtils.transformedComparator(null) { localTimestampOf(it) })
        listToSort.add(ComparatorUtils.transformedComparator(null) { it.timestampUTC })
        listToSort.add(ComparatorUtils.transformedComparator(null) { it.id })
        val comparatorChain = ComparatorChain(listToSort)
        val noteEntityTreeSet: SortedSet<NotesEntity> = TreeSet(comparatorChain)
        noteEntityTreeSet.addAll(notes)
        return noteEntityTreeSet
    }

    fun sortByTimestampAndId(notes: List<NotesEntity>): SortedSet<NotesEntity> {
        val listToSort = mutableListOf<Comparator<NotesEntity>>()
        listToSort.add(ComparatorUtils.transformedComparator(null) { it.timestampUTC })
        listToSort.add(ComparatorUtils.transformedComparator(null) { it.id })
        val comparatorChain = ComparatorChain(listToSort)
        val noteEntityTreeSet: SortedSet<NotesEntity> = TreeSet(comparatorChain)
        noteEntityTreeSet.addAll(notes)
        return noteEntityTreeSet
    }

    // Local calendar date of the entry encoded as yyyyMMdd.
    fun dateKeyOf(noteEntity: NotesEntity): Int {
        val localDateTime = noteEntity.entryDateTime.toLocalDateTime()
        // Year Y, month 7, day 4 gives Y*10000 + 704; month*100 stays at most 1200 and day at most
        // 31, so integer order matches calendar order.
        return localDateTime.year * 10_000 + localDateTime.monthOfYear * 100 + localDateTime.dayOfMonth
    }

    fun localTimestampOf(noteEntity: NotesEntity): Long {
        // forID throws IllegalArgumentException for an unknown zone ID; with a +02:00 offset, UTC
        // millis t becomes t + 7,200,000.
        return DateTimeZone.forID(noteEntity.timeZone).convertUTCToLocal(noteEntity.timestampUTC);
    }
}
