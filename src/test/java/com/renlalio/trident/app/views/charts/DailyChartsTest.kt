/*
 * Robolectric tests that check what the chart builders derive from glucose data. The first two
 * tests store readings through StoredReadings at fixed days and hours in the past. They then check
 * the readings that a single day's graph keeps and the percentile bands of the daily patterns
 * chart, passing GlucoseRepository.getInstance() to the builders. The last two tests build a
 * winter reading and a list of notes directly, then check the reading's local time and which notes
 * the graph's note map keeps.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.entities.GlucoseReading
import com.renlalio.trident.app.entities.GlycemicAlarmStatus
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.logbook.LogbookEntry
import com.renlalio.trident.app.sensor.GlucoseRepository
import com.renlalio.trident.app.stats.TimeRange
import com.renlalio.trident.app.stats.ZoneMode
import com.renlalio.trident.app.ui.stats.StoredReadings
import com.renlalio.trident.app.ui.stats.StoredReadings.Companion.daysAgoAt
import com.renlalio.trident.app.util.TimestampedEntry
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Period
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import java.time.ZoneId
import java.time.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class DailyChartsTest {
    /**
     * JUnit 4 creates a new test-class instance for each test method, so each test gets its own
     * StoredReadings object.
     */
    private val readings = StoredReadings()
    private val repository = GlucoseRepository.getInstance()

    /** The daily graph's model for a chosen day, built as DailySummaryFragment builds it. */
    @Test
    fun dailyGraphPlotsTheChosenDaysReadings() {
        // Only the three readings from two days ago, at 8, 12 and 16 o'clock, fall inside the
        // chosen day. The reading of 90 (three days ago) and the reading of 250 (yesterday) lie
        // outside it and must not appear in the model.
        readings.store(daysAgoAt(3, 12), 90.0)
        readings.store(daysAgoAt(2, 8), 100.0)
        readings.store(daysAgoAt(2, 12), 150.0)
        readings.store(daysAgoAt(2, 16), 200.0)
        readings.store(daysAgoAt(1, 12), 250.0)

        // The period is one day starting at midnight two days ago. Its perceivedEndTime and
        // daysToLoad feed the graph settings below.
        val day = TimeRange(daysAgoAt(2, 0), null, Period.days(1), TimeRange.USE_WHOLE_DAYS or TimeRange.USE_EXTENDED, ZoneMode.LOCAL)
        val preset = GraphPreset.DAILY
        val settings = ThresholdGraphSettings(
            preset, preset.windowDuration(), null, null, day.perceivedEndTime, day.daysToLoad.days,
            180.0, 70.0, GlucoseUnit.MG_PER_DECILITER, repository, ChartOption.MARK_EVERY_6_HOURS
        )
        val model = GlucoseGraphBuilder.createModel(settings, null).model!!
        // The expected values are the chosen day's readings in time order: 100 at 8:00, 150 at
        // 12:00 and 200 at 16:00.
        assertEquals(listOf(100, 150, 200), model.historicReadings.map { it.glucoseMgdL })
    }

    @Test
    fun dailyPatternsBandsArePercentilesOfEachHour() {
        // This stores seven days with two readings per hour. Day d stores 90 + 10·d, so every
        // half-hour slot holds the same seven values: 100, 110, …, 160.
        for (day in 1..7) for (hour in 0..23) for (minute in listOf(0, 30)) {
            readings.store(daysAgoAt(day, hour, minute), 90.0 + 10 * day)
        }

        // The chart looks back 14 days, but only 7 hold readings, and daysOfDataAvailable is
        // asserted to count just those 7.
        val chart = DailyPatternsChartUtils.buildChartData(
            ChartParameters(DateTime.now(), 14, 180.0, 70.0, GlucoseUnit.MG_PER_DECILITER, repository, ChartOption.MARK_EVERY_6_HOURS)
        )
        val bands = chart.model!!
        // Collects the distinct y values over all segments of a band. A one-element set means the
        // band is flat across the whole day.
        fun levels(points: Points) = points.flatten().map { it.y }.toSet()
        // The outer bands sit at the extremes of the seven values (160 and 100), and the median
        // sits at the middle value (130). The inner bands are expected at 147 and 112.
        assertEquals(setOf(160), levels(bands.outerTopPoints))
        assertEquals(setOf(100), levels(bands.outerBottomPoints))
        assertEquals(setOf(147), levels(bands.innerTopPoints))
        assertEquals(setOf(112), levels(bands.innerBottomPoints))
        assertEquals(setOf(130), levels(bands.medianPoints))
        assertEquals(7, chart.pageModel.daysOfDataAvailable)
    }

    /** A reading's local time in winter adds only its zone's standard offset: Berlin in January is UTC+1. */
    @Test
    fun readingLocalTimeInWinterAddsNoSummerTime() {
        val reading = GlucoseReading(1L, "S1", ZonedDateTime.of(2024, 1, 15, 12, 0, 0, 0, ZoneId.of("Europe/Berlin")),
            120.0, false, GlucoseTrend.STABLE, true, 1, 0, 0, 0, GlycemicAlarmStatus.ALARM_NOT_DETERMINED,
            120.0, 120.0, true, 0, GlucoseReading.ReadingRange.inRange, false)
        // Noon in Berlin is 11:00 UTC. The local time must therefore come out exactly 3,600,000 ms
        // (one hour) after the UTC timestamp, with no extra summer-time hour.
        assertEquals(3_600_000L, reading.getReadingTime(true).millis - reading.timestampUTC.time)
    }

    /** The graph's note map keeps a note moved on by a minute onto the minute of a later note. */
    @Test
    fun noteMapKeepsANoteMovedOntoALaterNotesMinute() {
        // A fixed instant in UTC, so the result depends on neither the current clock nor the
        // machine's zone.
        val t = DateTime(2024, 3, 1, 9, 0, DateTimeZone.UTC).millis
        fun note(id: Int, at: Long) = LogbookEntry<TimestampedEntry>(
            NotesEntity(id = id, timestampUTC = at, timestampLocal = at, timeZone = "UTC", comment = "n$id"))
        // Note 2 shares note 1's minute and is moved to the next one, note 3's.
        val map = GlucoseGraphBuilder.buildNoteMap(emptyList(), listOf(note(1, t), note(2, t), note(3, t + 60_000)))
        // All three ids must survive: although note 2 is moved into note 3's minute, note 3 must
        // not be dropped from the map.
        assertEquals(setOf(1, 2, 3), map.values.map { it.note.id }.toSet())
    }
}
