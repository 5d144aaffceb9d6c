package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.sensor.GlucoseRepository
import com.renlalio.trident.app.stats.TimeRange
import com.renlalio.trident.app.stats.ZoneMode
import com.renlalio.trident.app.ui.stats.StoredReadings
import com.renlalio.trident.app.ui.stats.StoredReadings.Companion.daysAgoAt
import org.joda.time.DateTime
import org.joda.time.Period
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class DailyChartsTest {
    private val readings = StoredReadings()
    private val repository = GlucoseRepository.getInstance()

    /** The daily graph's model for a chosen day, built as DailySummaryFragment builds it. */
    @Test
    fun dailyGraphPlotsTheChosenDaysReadings() {
        readings.store(daysAgoAt(3, 12), 90.0)
        readings.store(daysAgoAt(2, 8), 100.0)
        readings.store(daysAgoAt(2, 12), 150.0)
        readings.store(daysAgoAt(2, 16), 200.0)
        readings.store(daysAgoAt(1, 12), 250.0)

        val day = TimeRange(daysAgoAt(2, 0), null, Period.days(1), TimeRange.USE_WHOLE_DAYS or TimeRange.USE_EXTENDED, ZoneMode.LOCAL)
        val preset = GraphPreset.DAILY
        val settings = ThresholdGraphSettings(
            preset, preset.windowDuration(), null, null, day.perceivedEndTime, day.daysToLoad.days,
            180.0, 70.0, GlucoseUnit.MG_PER_DECILITER, repository, ChartOption.MARK_EVERY_6_HOURS
        )
        val model = GlucoseGraphBuilder.createModel(settings, null).model!!
        assertEquals(listOf(100, 150, 200), model.historicReadings.map { it.glucoseMgdL })
    }

    @Test
    fun dailyPatternsBandsArePercentilesOfEachHour() {
        for (day in 1..7) for (hour in 0..23) for (minute in listOf(0, 30)) {
            readings.store(daysAgoAt(day, hour, minute), 90.0 + 10 * day)
        }

        val chart = DailyPatternsChartUtils.buildChartData(
            ChartParameters(DateTime.now(), 14, 180.0, 70.0, GlucoseUnit.MG_PER_DECILITER, repository, ChartOption.MARK_EVERY_6_HOURS)
        )
        val bands = chart.model!!
        fun levels(points: Points) = points.flatten().map { it.y }.toSet()
        assertEquals(setOf(160), levels(bands.outerTopPoints))
        assertEquals(setOf(100), levels(bands.outerBottomPoints))
        assertEquals(setOf(147), levels(bands.innerTopPoints))
        assertEquals(setOf(112), levels(bands.innerBottomPoints))
        assertEquals(setOf(130), levels(bands.medianPoints))
        assertEquals(7, chart.pageModel.daysOfDataAvailable)
    }
}
