/*
 * Builds the average glucose report: readings over the requested days are filtered, sorted into
 * eight three-hour buckets of the local day, and averaged per bucket and overall. Each bucket
 * becomes a bar at its midpoint in millis, labelled in the user's unit and classified against the
 * target range in mg/dL. buildReport is the entry point, and buildXAxis and hoursToMillis lay out
 * the 24-hour axis. When no reading survives the filter, the chart model is null, but the page
 * model still reports the requested and available days.
 */
package com.renlalio.trident.app.lowglucose.chart

import com.renlalio.trident.app.alarms.GlucoseFormat
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.average.RunningAverage
import com.renlalio.trident.app.views.charts.ChartConstants
import com.renlalio.trident.app.views.charts.ChartParameters
import com.renlalio.trident.app.views.charts.DaysOfDataModel
import com.renlalio.trident.app.views.charts.GlucoseGraphBuilder
import com.renlalio.trident.app.views.charts.GraphHeaderModel
import com.renlalio.trident.app.views.charts.GraphXAxisModel
import com.renlalio.trident.app.views.charts.classifyGlucose
import io.common.util.math.rounding.roundTo
import kotlin.math.roundToInt
import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * Helper to generate an [AverageGlucoseReportModel] from a set of input parameters
 */
class GlucoseReportFactory {

    companion object {
        /**
         * mg/dL values print as whole numbers and mmol/L values with one decimal, both in the
         * chart's default locale.
         */
        private fun formatValue(unit: GlucoseUnit, d: Double): String = when(unit) {
            GlucoseUnit.MG_PER_DECILITER -> "%.0f".format(ChartConstants.getDefaultLocale(), d.roundTo(0))
            GlucoseUnit.MMOL_PER_LITER, GlucoseUnit.MMOL_PER_LITER_APPROXIMATE ->
                "%.1f".format(ChartConstants.getDefaultLocale(), d.roundTo(1))
        }

        private fun Double.roundToOneDecimal(): Double =
            this.roundTo(1)

        fun buildXAxis(hours: Int): GraphXAxisModel {
            val xAxisLabels: MutableList<GraphHeaderModel> = mutableListOf()
            // Adds ten major ticks every three hours, from 0 to 27 hours, whatever the hours
            // argument is.
            repeat(10) { i ->
                xAxisLabels += GraphHeaderModel(position = hoursToMillis(i.toFloat() * 3f), isMajor = true)
            }
            return GraphXAxisModel(
                max = hoursToMillis(hours.toFloat()),
                min = hoursToMillis(0f),
                title = "",
                values = xAxisLabels.sortedBy { it.position })
        }

        /**
         * Converts hours to millis and subtracts the current zone's offset at the epoch; in a zone
         * at UTC+1, 3 hours gives 10800000 - 3600000 = 7200000.
         */
        fun hoursToMillis(hours: Float) = (hours * 3600000).toLong() -
                ChartConstants.getCurrentTimeZone().getOffset(DateTime(0))

        fun buildReport(parameters: ChartParameters): AverageGlucoseReportModel {
            // The window reaches daysOfDataRequested days back from end, and realtime readings are
            // not requested.
            val start = parameters.end.minusDays(parameters.daysOfDataRequested)
            val readings = parameters.dataManager.getReadingsBetween(startDate = start.toDate(), endDate = parameters.end.toDate(), isRealtime = false)

            val filtered = GlucoseGraphBuilder.filterReadingsUpToToday(readings)

            val groupInterval = 3f
            val offset = groupInterval / 2
            val isMmol = (parameters.UOM != GlucoseUnit.MG_PER_DECILITER)

            val overallValues = RunningAverage()
            // 24 / 3 gives 8 buckets, and a reading's bucket is hourOfDay / 3, so 14:00 lands in
            // bucket 4 and every hour from 0 to 23 stays in range; that divisor is a literal 3 and
            // must match groupInterval.
            val numGroups = (24 / groupInterval).toInt()
            val groupValues = Array(numGroups) { RunningAverage() }
            // Distinct local dates that have readings, counted as the days of data available.
            val dayCount = mutableSetOf<LocalDate>()

            filtered.forEach { reading ->
                val timestampLocal = reading.timestampLocal
                val hour = DateTime(timestampLocal).hourOfDay / 3
                val date : LocalDate = DateTime(timestampLocal).withTimeAtStartOfDay().toLocalDate()
                dayCount.add(date)
                // Averages are taken in the display unit: the converted value for mmol and raw
                // mg/dL otherwise.
                val value = if (isMmol) reading.convertedGlucoseValue else reading.glucoseMgdL.toDouble()
                groupValues[hour].addValue(value)
                overallValues.addValue(value)
            }

            val daysOfData = dayCount.size

            // All eight buckets become bars, including those that received no readings.
            val buckets = groupValues.mapIndexed { i, values ->
                val value = if (isMmol) {
                    values.average.roundToOneDecimal()
                } else {
                    values.average.roundToInt().toDouble()
                }
                // Bars sit at bucket midpoints; bucket 2 gives 2 * 3 + 1.5 = 7.5 hours.
                val x = hoursToMillis((i * groupInterval) + offset)
                val title = formatValue(parameters.UOM, value)
                AverageGlucoseElementModel(
                    x = x,
                    y = value,
                    title = title,
                    classifyGlucose(
                        if (isMmol) {
                            // Classification is given an mg/dL value, so a rounded mmol average is
                            // converted back first.
                            GlucoseFormat().mmolToMgdl(value).toDouble()
                        } else {
                            value
                        }, parameters.glucoseTargetMin, parameters.glucoseTargetMax, parameters.UOM)
                )
            }

            val overallAverage = if (isMmol) {
                overallValues.average.roundToOneDecimal()
            } else {
                overallValues.average.roundToInt().toDouble()
            }

            // Graph time is the start of the day after end, in the chart's current time zone.
            val utcForGraphModel = parameters.end.withTimeAtStartOfDay().plusDays(1).toDateTime(ChartConstants.getCurrentTimeZone())
            // No distinct dates means no reading passed the filter, so no chart model is built.
            val graphModel = if (daysOfData > 0) {
                val xAxis = buildXAxis(24)
                AverageGlucoseModel(xAxis, buckets, overallAverage, parameters.UOM, utcForGraphModel) }
            else null

            val pageModel = DaysOfDataModel(
                daysOfDataRequested = parameters.daysOfDataRequested,
                daysOfDataAvailable = daysOfData
            )
            return AverageGlucoseReportModel(graphModel, pageModel)
        }
    }
}
