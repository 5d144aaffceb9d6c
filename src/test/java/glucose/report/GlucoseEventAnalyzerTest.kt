/*
 * Robolectric test that stores episodes of low readings at chosen hours of past days. It checks
 * how GlucoseEventAnalyzer.buildReport counts those episodes by time of day, together with the
 * total event count and the number of days that hold data.
 */
package glucose.report

import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.sensor.GlucoseRepository
import com.renlalio.trident.app.ui.stats.StoredReadings
import com.renlalio.trident.app.ui.stats.StoredReadings.Companion.daysAgoAt
import com.renlalio.trident.app.views.charts.ChartOption
import com.renlalio.trident.app.views.charts.ChartParameters
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class GlucoseEventAnalyzerTest {
    private val readings = StoredReadings()

    /** Lows every 5 minutes for 20 minutes, then a reading back in range. */
    private fun lowEpisode(day: Int, hour: Int) {
        (0..4).forEach { readings.store(daysAgoAt(day, hour, it * 5), 60.0) }
        // The reading of 100, five minutes after the last low, ends the episode.
        readings.store(daysAgoAt(day, hour, 25), 100.0)
    }

    @Test
    fun lowGlucoseEventsAreCountedByTimeOfDay() {
        lowEpisode(3, 14)
        lowEpisode(2, 2)
        lowEpisode(2, 14)
        // A single low reading at 20:00, followed by 100 at 21:00, is expected not to count: its
        // bucket stays 0 and the total stays 3.
        readings.store(daysAgoAt(2, 20), 60.0)
        readings.store(daysAgoAt(2, 21), 100.0)

        val report = GlucoseEventAnalyzer.buildReport(
            ChartParameters(DateTime.now(), 7, 70.0, 180.0, GlucoseUnit.MG_PER_DECILITER, GlucoseRepository.getInstance(), ChartOption.MARK_EVERY_6_HOURS)
        )
        // Of the eight values over the day, the first holds the 2:00 episode and the fifth holds
        // both 14:00 episodes, one from each of two days.
        assertEquals(listOf(1, 0, 0, 0, 2, 0, 0, 0), report.model!!.values.map { it.y })
        assertEquals(3, report.model!!.totalEvents)
        // The readings fall on only two distinct days (2 and 3 days ago), both inside the 7-day
        // window.
        assertEquals(2, report.pageModel.daysOfDataAvailable)
    }
}
