/*
 * Stores four readings and checks the average glucose that GlucoseReportFactory.buildReport
 * computes for each of eight three-hour periods of the day and overall. Trace: 100 at 01:00 and
 * 121 at 02:00 both fall in the 00–03 period, with a mean of 110.5 that is expected as 111.0. The
 * 200 at 13:00 is the only value in the 12–15 period. The reading from twenty days ago counts in
 * neither a period nor the overall mean. The overall mean is (100 + 121 + 200) / 3 = 140.33,
 * expected as exactly 140.0.
 */
package com.renlalio.trident.app.lowglucose.chart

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
class GlucoseReportFactoryTest {
    @Test
    fun averageGlucoseIsGivenPerThreeHourPeriodAndOverall() {
        val readings = StoredReadings()
        readings.store(daysAgoAt(2, 1), 100.0)
        readings.store(daysAgoAt(1, 2), 121.0)
        readings.store(daysAgoAt(2, 13), 200.0)
        // This one lies outside the report's span, so it changes none of the expected values.
        readings.store(daysAgoAt(20, 13), 50.0)

        val report = GlucoseReportFactory.buildReport(
            ChartParameters(DateTime.now(), 7, 180.0, 70.0, GlucoseUnit.MG_PER_DECILITER, GlucoseRepository.getInstance(), ChartOption.MARK_EVERY_6_HOURS)
        )
        val model = report.model!!
        assertEquals(listOf(111.0, 0.0, 0.0, 0.0, 200.0, 0.0, 0.0, 0.0), model.values.map { it.y })
        assertEquals(140.0, model.overallAverage, 0.0)
        // Only two distinct days, one and two days ago, hold readings inside the span.
        assertEquals(2, report.pageModel.daysOfDataAvailable)
    }
}
