/*
 * Stores notes and glucose readings through their repositories, reads them back merged from
 * NoteRepository.getNotesWithReadings, and feeds them in ascending time order into a Logbook. The
 * test then checks which dates the Logbook lists and the order of the entries for each date. Only
 * readings created with episodeStart 1 are expected to appear alongside the notes.
 */
package com.renlalio.trident.app.logbook

import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.alarms.detection.GlucoseReadingRepository
import com.renlalio.trident.app.alarms.detection.NoteRepository
import com.renlalio.trident.app.entities.GlycemicAlarmStatus
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.entities.SensorCheckResult
import com.renlalio.trident.app.util.TimestampedEntry
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import java.util.TimeZone

/** Builds the logbook as LogBookListFragment does, from NoteRepository.getNotesWithReadings. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class LogbookTest {
    /**
     * Notes and readings both use the device's default zone, so local and UTC times line up with
     * the at helper.
     */
    private val zone = TimeZone.getDefault().id
    private val day1 = LocalDate(2026, 3, 10)
    private val day3 = LocalDate(2026, 3, 12)

    /**
     * Epoch milliseconds for the given hour on the given day in the default zone, for example
     * 10:00 on 10 March.
     */
    private fun at(day: LocalDate, hour: Int) = day.toDateTime(org.joda.time.LocalTime(hour, 0)).millis

    private fun note(millis: Long, comment: String) = NoteRepository.updateNote(
        NotesEntity(timestampUTC = millis, timestampLocal = millis, timeZone = zone, comment = comment)
    )

    /**
     * Every argument is fixed except the timestamp and episodeStart, so episodeStart is the only
     * thing that decides whether a reading appears in the logbook.
     */
    private fun reading(millis: Long, episodeStart: Int) = GlucoseReadingRepository.createReading(
        null, 100, java.util.Date(millis), zone, 60.0, 60.0, 60.0, 0, GlucoseTrend.FALLING, -1.0, 0, 0, 1,
        SensorCheckResult.OK, 0, 0, 0, 0, GlycemicAlarmStatus.ALARM_NOT_DETERMINED, 60.0, 0, "", 0,
        false, true, episodeStart, 60.0
    )

    @Test
    fun daysWithNotesOrAlarmReadingsAreListedAndADayShowsItsEntriesNewestFirst() {
        note(at(day1, 10), "breakfast")
        val alarm = reading(at(day1, 8), 1)
        // This noon reading has episodeStart 0 and is missing from the expected list of day-one
        // entries.
        reading(at(day1, 12), 0)
        note(at(day3, 9), "run")

        val logbook = Logbook()
        NoteRepository.getNotesWithReadings().sortedBy { it.timestampUTC }
            .forEach { logbook.addEntry(LogbookEntry<TimestampedEntry>(it)) }

        // 11 March has no note and no reading, so it is not listed.
        assertEquals(listOf(day1, day3), logbook.dates)
        val day = logbook.getEntriesForDate(day1).map { it.note as NotesEntity }
        // Newest first: the 10:00 note comes before the 08:00 reading, and the 12:00 reading is
        // absent.
        assertEquals(listOf(at(day1, 10), at(day1, 8)), day.map { it.timestampUTC })
        assertEquals("breakfast", day[0].comment)
        // The reading comes back wrapped in a NotesEntity whose glucoseReading is the stored
        // reading.
        assertEquals(alarm.id, day[1].glucoseReading!!.id)
        assertEquals(listOf("run"), logbook.getEntriesForDate(day3).map { (it.note as NotesEntity).comment })
        // A date with no entries gives an empty list rather than an error.
        assertTrue(logbook.getEntriesForDate(day1.plusDays(1)).isEmpty())
    }
}
