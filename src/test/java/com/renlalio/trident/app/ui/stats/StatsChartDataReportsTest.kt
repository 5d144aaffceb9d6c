/*
 * Loads stored glucose readings through StatsChartData.createLoader, requesting a period ending
 * now as ChartLoadingFragment does. It then checks the figures computed from them: per-band time
 * in ranges, GMI and sensor usage. StoredReadings writes readings at fixed hours a set number of
 * calendar days back, so each period length can be chosen to include or exclude them.
 */
package com.renlalio.trident.app.ui.stats

import com.renlalio.trident.app.alarms.detection.NoteRepository
import com.renlalio.trident.app.sensor.GlucoseRepository
import com.renlalio.trident.app.stats.TimeRange
import com.renlalio.trident.app.stats.ZoneMode
import com.renlalio.trident.app.ui.stats.StoredReadings.Companion.daysAgoAt
import com.renlalio.trident.app.ui.stats.bins.CoverageCalculator
import com.renlalio.trident.app.ui.stats.bins.TimeInRangeStats
import com.renlalio.trident.app.ui.widget.mpchart.model.GmiCalculator
import org.joda.time.DateTime
import org.joda.time.Period
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

/** The reports that ChartLoadingFragment feeds from StatsChartData: time in ranges, GMI, sensor usage. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class StatsChartDataReportsTest {
    private val readings = StoredReadings()

    /** As ChartLoadingFragment asks for a period: a range ending now. */
    private fun load(days: Int, mode: StatsLoadMode): StatsChartData = StatsChartData.createLoader(
        GlucoseRepository.getInstance(), NoteRepository,
        TimeRange(null, DateTime.now(), Period.days(days), 1, ZoneMode.LOCAL), mode, ZoneMode.LOCAL
    ).blockingFirst()

    @Test
    fun timeInRangesGivesPercentagesPerBandForEachPeriod() {
        // Readings go 80, 20, 10 and 3 days back, so each longer period adds one older group: 7
        // days holds the four day-3 values, 14 adds 200 and 300, 30 adds two 100s, and 90 adds two
        // 50s.
        listOf(80 to listOf(50.0, 50.0), 20 to listOf(100.0, 100.0), 10 to listOf(200.0, 300.0))
            .forEach { (days, values) -> values.forEachIndexed { i, v -> readings.store(daysAgoAt(days, 10 + i), v) } }
        listOf(50.0, 60.0, 100.0, 100.0).forEachIndexed { i, v -> readings.store(daysAgoAt(3, 10 + i), v) }

        fun percentages(days: Int) =
            TimeInRangeStats.computeBinPercentages(load(days, StatsLoadMode.HISTORIC_ONLY).historicGlucoseReadings, false)
        assertArrayEquals(intArrayOf(25, 25, 50, 0, 0), percentages(7))
        // Six readings: each single one is 16.7 percent, shown as 17, and the two 100s are 33.3
        // percent, shown as 32 so the bands sum to 100.
        assertArrayEquals(intArrayOf(17, 17, 32, 17, 17), percentages(14))
        // Eight readings: 12.5 percent each becomes 13, and the four 100s at 50 percent become 48,
        // again summing to 100.
        assertArrayEquals(intArrayOf(13, 13, 48, 13, 13), percentages(30))
        // Ten readings: three 50s give 30, one 60 gives 10, four 100s give 40, and 200 and 300
        // give 10 each.
        assertArrayEquals(intArrayOf(30, 10, 40, 10, 10), percentages(90))
    }

    @Test
    fun gmiComesFromTheMeanOnceFiveDaysHaveData() {
        val gmi = GmiCalculator(5)
        (1..4).forEach { day -> readings.store(daysAgoAt(day, 9), 100.0); readings.store(daysAgoAt(day, 15), 208.0) }
        // Four days with two readings each are not enough for a GmiCalculator built with 5; the
        // fifth day added below makes it enough.
        assertFalse(gmi.hasEnoughData(load(14, StatsLoadMode.HISTORIC_ONLY).historicGlucoseReadings))

        readings.store(daysAgoAt(5, 9), 100.0)
        readings.store(daysAgoAt(5, 15), 208.0)
        val historic = load(14, StatsLoadMode.HISTORIC_ONLY).historicGlucoseReadings
        assertTrue(gmi.hasEnoughData(historic))
        val (percent, mmolPerMol) = gmi.calculateGmi(historic)
        // Every day holds 100 and 208 mg/dL, a mean of 154, so the expected percentage is 3.31 +
        // 0.02392 × 154 ≈ 6.99.
        assertEquals(3.31 + 0.02392 * 154, percent!!, 1e-9)
        assertEquals(53.0, mmolPerMol!!, 0.1)
    }

    @Test
    fun sensorUsageCountsViewedScansAndDaysWithData() {
        (0 until 6).forEach { readings.store(daysAgoAt(2, 8, it * 10), 120.0) }
        (0 until 4).forEach { readings.store(daysAgoAt(4, 8, it * 10), 120.0) }
        (0 until 3).forEach { readings.store(daysAgoAt(4, 20, it * 10), 120.0, viewed = false) }

        val data = load(7, StatsLoadMode.HISTORIC_AND_REALTIME_SENSOR_USAGE)
        // Ten viewed readings: six on day 2 plus four on the morning of day 4; the three stored
        // with viewed = false are not counted.
        assertEquals(10, data.realTimeGlucoseReadingsViewCount)
        // All thirteen readings fall on two calendar days.
        assertEquals(2, data.historicGlucoseReadings.map { DateTime(it.timestampUTC).toLocalDate() }.toSet().size)
        // Coverage over a 7-day period with data on these two days is expected to be 1.
        assertEquals(1, CoverageCalculator().calculateCoverage(data.historicGlucoseReadings, 7))
    }
}
