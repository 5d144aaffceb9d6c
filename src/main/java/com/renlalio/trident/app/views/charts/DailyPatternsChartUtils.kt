/*
 * Turns stored glucose readings into the five percentile bands of a 24-hour daily pattern chart.
 * buildChartData sorts readings by hour of day into 25 ReadingStatistics buckets, where hour 24
 * repeats hour 0. It then takes the 5th, 25th, 50th, 75th and 95th percentile of each hour, using
 * y = 0 for hours without enough data. Each curve then goes through smoothPoints,
 * filterToDayRange, clampPoints and splitByGaps, in that order, and createHourAxis and createYAxis
 * build the axes. Every x value comes from getHourTimestamp, so all curves share one time base,
 * and the helpers rely on the 25-point, index-aligned lists this builds.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import org.joda.time.DateTime
import org.joda.time.LocalDate
import kotlin.math.max
import kotlin.math.min

class DailyPatternsChartUtils {
    companion object {
        /**
         * The first two values are the thresholds handed to each ReadingStatistics bucket; the
         * five fractions below pick the percentile drawn for each band.
         */
        const val kTridentDailyPatternsMinimumDaysOfData = 5
        const val kTridentDailyPatternsMinimumPointsPerDayAverage = 2
        const val k5thPercentile = 0.05
        const val k25thPercentile = 0.25
        const val k50thPercentile = 0.50
        const val k75thPercentile = 0.75
        const val k95thPercentile = 0.95

        /**
         * Gives the epoch millisecond of the given hour on the first day of 1970 in the chart's
         * zone; with a +2 h offset, hour 0 gives -7200000 and hour 24 gives 79200000.
         */
        fun getHourTimestamp(hour: Int): Long {
            val startOfDay = DateTime(0L)
            // The offset is taken at the epoch instant, so every hour is shifted by the same
            // amount and a daylight-saving change today does not move the axis.
            val localOffset = ChartConstants.getCurrentTimeZone().getOffset(startOfDay)
            return hour * 1000L * 60 * 60 - localOffset
        }


        /**
         * Calls block once per point with that point's neighbours and joins all returned lists in
         * order, so the result can be longer or shorter than the input.
         */
        fun mapWithNeighbors(
            points: List<GraphPercentileModel>,
            windowSize: Int,
            block: (before: List<GraphPercentileModel>, current: GraphPercentileModel, after: List<GraphPercentileModel>) -> List<GraphPercentileModel>
        ): List<GraphPercentileModel> {
            val smoothed = mutableListOf<GraphPercentileModel>()

            points.forEachIndexed { index, point ->
                val before = (1..windowSize).map {
                    getPointAtOffset(points, index, -it)
                }

                val after = (1..windowSize).map {
                    getPointAtOffset(points, index, it)
                }

                val result = block(
                    before,
                    point,
                    after,
                )

                smoothed.addAll(result)
            }

            return smoothed
        }

        /**
         * Needs a list of 25 hourly points (hours 0 to 24) and wraps indexes outside that range by
         * one day, so the curve continues across midnight.
         */
        fun getPointAtOffset(
            points: List<GraphPercentileModel>,
            baseIndex: Int,
            offset: Int
        ): GraphPercentileModel {
            val i = baseIndex + offset

            return when {
                i < 0 -> {
                    // For index 0 and offset -1, i is -1, so this reads points[23] and moves it
                    // one day back, giving a point at hour -1.
                    val base = points[i + 24] // wrap backward
                    GraphPercentileModel(base.x - 86400000, base.y)
                }

                // Index 24 is read directly because it already is the next midnight; only 25 and
                // above wrap, so 25 reads points[1] moved one day forward.
                i > 24 -> {
                    val base = points[i - 24] // wrap forward
                    GraphPercentileModel(base.x + 86400000, base.y)
                }

                else -> points[i]
            }
        }

        /**
         * Finds the y value at interpolationPoint on the straight line through both points, rounds
         * it and keeps it within 40 to 350.
         */
        fun interpolatePoint(
            point1: GraphPercentileModel,
            point2: GraphPercentileModel,
            interpolationPoint: Long,
        ): GraphPercentileModel {
            val slope = (point2.y - point1.y).toDouble() / (point2.x - point1.x)

            // The slope is NaN only when both points share the same x and the same y; a y of 0 is
            // then returned, which the rest of this code treats as no data.
            if (slope.isNaN()) {
                return GraphPercentileModel(interpolationPoint, 0)
            }

            // Uses the line through point2. With point1 = (x-1h, 120), point2 = (x-2h, 100) and
            // target x-30m, the slope is 20 per hour and y = 100 + 30 = 130.
            val y = (point2.y - slope * (point2.x - interpolationPoint))
            val result = max(40, min(350, Math.round(y).toInt()))
            return GraphPercentileModel(interpolationPoint, result)
        }

        /**
         * Keeps points with data as they are and, beside each gap point (y <= 0), adds a stub 30
         * minutes into the gap so a line ends partway into the empty hour instead of at the last
         * full hour. It then drops everything outside hours 0 to 24.
         */
        fun filterToDayRange(
            points: List<GraphPercentileModel>,
        ): List<GraphPercentileModel> {
            val readmit = mapWithNeighbors(
                points = points,
                windowSize = 2,
            ) { before, element, after ->
                if (element.y > 0) {
                    listOf(element)
                } else {
                    val result = mutableListOf<GraphPercentileModel>()

                    val beforeInterpolationPoint = before.firstOrNull()
                    if (beforeInterpolationPoint != null && beforeInterpolationPoint.y > 0) {

                        // before has windowSize 2, so its last entry is the point two hours back,
                        // and the stub continues the trend of the two hours before the gap.
                        val twoBeforeInterpolationPoint = before.lastOrNull()

                        if (
                            before.size == 2 && twoBeforeInterpolationPoint != null &&
                            twoBeforeInterpolationPoint.y > 0
                        ) {
                            val stranded = interpolatePoint(
                                beforeInterpolationPoint,
                                twoBeforeInterpolationPoint,
                                element.x - (30 * 60 * 1000),
                            )
                            result.add(stranded)
                        } else {
                            // With only one neighbour that has data there is no trend to follow,
                            // so the stub copies that neighbour's value.
                            result.add(
                                GraphPercentileModel(
                                    element.x - (30 * 60 * 1000),
                                    beforeInterpolationPoint.y,
                                )
                            )
                        }
                    }

                    // The gap point itself stays in the list so that splitByGaps still breaks the
                    // line at this hour.
                    result.add(element)

                    val afterInterpolationPoint = after.firstOrNull()
                    if (afterInterpolationPoint != null && afterInterpolationPoint.y > 0) {

                        val twoAfterInterpolationPoint = after.lastOrNull()

                        if (
                            after.size == 2 && twoAfterInterpolationPoint != null &&
                            twoAfterInterpolationPoint.y > 0
                        ) {
                            // The arguments are swapped so the line runs from two hours after to
                            // one hour after; with +1h = 100 and +2h = 120, the stub at +30m gets
                            // 100 - 10 = 90.
                            val stranded = interpolatePoint(
                                twoAfterInterpolationPoint,
                                afterInterpolationPoint,
                                element.x + (30 * 60 * 1000),
                            )

                            result.add(stranded)
                        } else {
                            result.add(
                                GraphPercentileModel(
                                    element.x + (30 * 60 * 1000),
                                    afterInterpolationPoint.y,
                                )
                            )
                        }
                    }


                    result
                }
            }

            // This removes stubs placed before hour 0 or after hour 24, including those built from
            // the wrapped neighbours of indexes 0 and 24.
            return readmit.filter {
                it.x >= getHourTimestamp(0) && it.x <= getHourTimestamp(24)
            }
        }


        /**
         * Applies a 1-4-1 weighted average over each point and its two neighbours; for example
         * 100, 130, 110 gives (100 + 520 + 110) / 6 = 121.67, rounded to 122.
         */
        fun smoothPoints(
            points: List<GraphPercentileModel>,
        ): List<GraphPercentileModel> {
            return mapWithNeighbors(
                points = points,
                windowSize = 1,
            ) { before, element, after ->
                val b = before.firstOrNull()
                val a = after.firstOrNull()

                // A point next to a gap, or a gap point itself, is left unchanged, so zeros never
                // pull a curve down and gaps stay exactly zero.
                if (b == null || a == null || b.y <= 0 || a.y <= 0 || element.y <= 0) {
                    listOf(element)
                } else {
                    val smoothedValue = b.y
                        .plus(element.y * 4)
                        .plus(a.y)
                        .let { Math.round(it.toDouble() / 6).toInt() }

                    listOf(GraphPercentileModel(element.x, smoothedValue))
                }
            }
        }

        /**
         * Only y == 0 splits a run, so negative values stay inside segments; leading, trailing or
         * repeated zeros add no empty segments, and empty input gives an empty list.
         */
        fun splitByGaps(points: List<GraphPercentileModel>): List<List<GraphPercentileModel>> {
            // Zero values mark gaps; each run of non-zero points becomes its own segment
            val segments = mutableListOf<List<GraphPercentileModel>>()
            var current = mutableListOf<GraphPercentileModel>()

            points.forEach { point ->
                if (point.y == 0) {
                    if (current.size > 0) {
                        segments.add(current)
                        // A new list is started rather than clearing the old one, because the old
                        // list is now stored in segments.
                        current = mutableListOf()
                    }
                } else {
                    current.add(point)
                }
            }

            if (current.size > 0) {
                segments.add(current)
            }

            return segments.toList()
        }

        /**
         * Caps each point at the matching lowerBounds value and raises it to the matching
         * upperBounds value; both lists are read by index, so they must be at least as long as
         * points and line up with it.
         */
        fun clampPoints(
            points: List<GraphPercentileModel>,
            lowerBounds: List<GraphPercentileModel>?,
            upperBounds: List<GraphPercentileModel>?,
        ): List<GraphPercentileModel> {
            return points.mapIndexed { index, point ->
                var modifiedY = point.y

                if (lowerBounds != null) {
                    // Taking the min keeps the point at or below this bound; buildChartData uses
                    // it to hold the first quartile at or below the median.
                    modifiedY = min(lowerBounds[index].y, modifiedY)
                }

                if (upperBounds != null) {
                    // Taking the max keeps the point at or above this bound, for example the third
                    // quartile at or above the median.
                    modifiedY = max(upperBounds[index].y, modifiedY)
                }

                // The cap follows the global GlucoseSettings unit, not a unit passed by the
                // caller, and it is applied after both bounds so it has the last word.
                if (GlucoseSettings.glucoseUnit == GlucoseUnit.MG_PER_DECILITER) {
                    if (modifiedY > 351) {
                        modifiedY = 351
                    }
                } else {
                    if (modifiedY > 378) {
                        modifiedY = 378
                    }
                }

                GraphPercentileModel(point.x, modifiedY)
            }
        }

        /**
         * The grid does not depend on the data: the lines run from 0 to the unit's hard maximum,
         * giving 8 headers either way (0 to 350 in steps of 50, or 0 to 378 in steps of 54).
         */
        fun createYAxis(
            points: List<GraphPercentileModel>,
            UOM: GlucoseUnit,
        ): GraphYAxisModel {
            val step = if (UOM == GlucoseUnit.MG_PER_DECILITER) 50 else 54
            val maybeActualMax = points.maxOfOrNull { it.y } ?: 0
            val hardMax = if (UOM == GlucoseUnit.MG_PER_DECILITER) {
                351
            } else {
                378
            }

            val headers = mutableListOf<GraphHeaderModel>()
            for (i in 0..hardMax step step) {
                headers.add(GraphHeaderModel(position = i.toLong(), isMajor = true))
            }

            return GraphYAxisModel(hardMax + 10, 0, null, headers)
        }

        /**
         * Builds one header per hour from 0 to hours, and every third hour is major; with 24 that
         * is 25 headers, 9 of them major.
         */
        fun createHourAxis(hours: Int): GraphXAxisModel {
            val result = mutableListOf<GraphHeaderModel>()
            for (i in 0..hours) {
                val hours = getHourTimestamp(i)
                result.add(GraphHeaderModel(position = hours, isMajor = i % 3 == 0))
            }

            // The headers end up in descending order, with hour 24 first.
            result.reverse()

            return GraphXAxisModel(
                max = getHourTimestamp(hours),
                min = getHourTimestamp(0),
                title = "",
                values = result,
            )
        }

        /**
         * Builds the page from the requested day range, returning a null model when no hour has
         * enough data.
         */
        fun buildChartData(
            parameters: ChartParameters,
        ): ChartPageData {
            // The window covers the given number of whole days, ending at the end of the requested
            // day.
            val end = parameters.end.getEndOfDay()
            val start = end.minusDays(parameters.daysOfDataRequested)

            // Both ends of the fetch are moved 30 minutes earlier than the day window.
            var historicReadings = parameters.dataManager.getReadingsBetween(
                start.minusMinutes(30).toDate(),
                end.minusMinutes(30).toDate(),
                false,
            )

            // The start of the day after end, expressed in the chart's time zone.
            val latestGraphTime = end.withTimeAtStartOfDay().plusDays(1)
                .toDateTime(ChartConstants.getCurrentTimeZone())

            historicReadings = GlucoseGraphBuilder.filterReadingsUpToToday(historicReadings)

            val entriesListTotal = mutableListOf<ReadingStatistics>()
            // One bucket per hour 0 to 24; bucket 24 repeats bucket 0 so the curves reach the next
            // midnight.
            for (i in 0..24) {
                entriesListTotal.add(
                    ReadingStatistics(
                        kTridentDailyPatternsMinimumDaysOfData,
                        kTridentDailyPatternsMinimumPointsPerDayAverage,
                    )
                )
            }

            var daysOfData = 0
            if (historicReadings.size > 0) {
                val daysWithReadings = mutableSetOf<LocalDate>()
                historicReadings.forEach { givenReading ->
                    if (givenReading.timestampLocal > start.toDate()) {
                        val reading = givenReading.timestampLocal
                        daysWithReadings.add(
                            DateTime(reading).withTimeAtStartOfDay().toLocalDate()
                        )
                    }

                    val timeOfDay = givenReading.timestampLocal
                    val dateTimeOfDay = DateTime(timeOfDay)
                    // The hour comes from a DateTime built without a zone, so the default zone
                    // applies.
                    val hourNumber = dateTimeOfDay.getHourOfDay()
                    val hourReadings = entriesListTotal[hourNumber]

                    hourReadings.addReading(givenReading)

                    // Midnight readings are also added to bucket 24, so hours 0 and 24 always get
                    // the same percentiles.
                    if (hourNumber == 0) {
                        entriesListTotal.last().addReading(givenReading)
                    }
                }

                daysOfData = daysWithReadings.size
            }

            val pageModel = DaysOfDataModel(parameters.daysOfDataRequested, daysOfData)

            val medians = mutableListOf<GraphPercentileModel>()
            val highPercentiles = mutableListOf<GraphPercentileModel>()
            val tenthPercentiles = mutableListOf<GraphPercentileModel>()
            val seventyFifthPercentiles = mutableListOf<GraphPercentileModel>()
            val twentyFifthPercentiles = mutableListOf<GraphPercentileModel>()


            var pointsWithData = 0
            // The five lists are filled in step, each with 25 points at identical x values, which
            // keeps them index-aligned for clampPoints.
            for (hour in 0..24) {
                val totalReadings = entriesListTotal[hour]
                if (totalReadings.hasEnoughData()) {
                    medians.add(
                        GraphPercentileModel(
                            getHourTimestamp(hour),
                            totalReadings.getPercentile(k50thPercentile).toInt()
                        )
                    )
                    highPercentiles.add(
                        GraphPercentileModel(
                            getHourTimestamp(hour),
                            totalReadings.getPercentile(k95thPercentile).toInt()
                        )
                    )
                    tenthPercentiles.add(
                        GraphPercentileModel(
                            getHourTimestamp(hour),
                            totalReadings.getPercentile(k5thPercentile).toInt()
                        )
                    )
                    seventyFifthPercentiles.add(
                        GraphPercentileModel(
                            getHourTimestamp(hour),
                            totalReadings.getPercentile(k75thPercentile).toInt()
                        )
                    )
                    twentyFifthPercentiles.add(
                        GraphPercentileModel(
                            getHourTimestamp(hour),
                            totalReadings.getPercentile(k25thPercentile).toInt()
                        )
                    )

                    pointsWithData++
                } else {
                    // A zero in all five lists marks an hour without enough data; later steps
                    // treat it as a gap.
                    medians.add(GraphPercentileModel(getHourTimestamp(hour), 0))
                    highPercentiles.add(GraphPercentileModel(getHourTimestamp(hour), 0))
                    tenthPercentiles.add(GraphPercentileModel(getHourTimestamp(hour), 0))
                    seventyFifthPercentiles.add(GraphPercentileModel(getHourTimestamp(hour), 0))
                    twentyFifthPercentiles.add(GraphPercentileModel(getHourTimestamp(hour), 0))
                }
            }


            // With no hour having enough data, only the days-of-data summary is returned.
            return if (pointsWithData <= 0 || medians.size <= 0) {
                ChartPageData(
                    model = null,
                    pageModel = pageModel,
                )
            } else {
                // Smoothing runs before filterToDayRange, so it works on the full 25-point lists
                // and the stubs are built from smoothed values.
                val boundedHighPoints = smoothPoints(highPercentiles)
                val boundedThirdQuartilePoints = smoothPoints(seventyFifthPercentiles)
                val boundedMedianPoints = smoothPoints(medians)
                val boundedFirstQuartilePoints = smoothPoints(twentyFifthPercentiles)
                val boundedLowPoints = smoothPoints(tenthPercentiles)

                val filteredHighPoints = filterToDayRange(boundedHighPoints)
                val filteredThirdQuartilePoints = filterToDayRange(boundedThirdQuartilePoints)
                val filteredMedianPoints = filterToDayRange(boundedMedianPoints)
                val filteredFirstQuartilePoints = filterToDayRange(boundedFirstQuartilePoints)
                val filteredLowPoints = filterToDayRange(boundedLowPoints)


                // The order matters: quartiles are held against the median first, then the outer
                // bands against the already clamped quartiles, so each point keeps low <= first
                // quartile <= median <= third quartile <= high.
                val cleanFirstQuartilePoints = clampPoints(
                    filteredFirstQuartilePoints,
                    filteredMedianPoints,
                    null,
                )

                val cleanThirdQuartilePoints = clampPoints(
                    filteredThirdQuartilePoints,
                    null,
                    filteredMedianPoints,
                )

                val cleanHighPoints = clampPoints(
                    filteredHighPoints,
                    null,
                    cleanThirdQuartilePoints,
                )

                val cleanLowPoints = clampPoints(
                    filteredLowPoints,
                    cleanFirstQuartilePoints,
                    null,
                )

                // With no bounds, the median only gets the unit cap.
                val cleanMedianPoints = clampPoints(
                    filteredMedianPoints,
                    null,
                    null
                )
                val xAxis = createHourAxis(24)
                val yAxis = createYAxis(cleanHighPoints, parameters.UOM)


                // Each band becomes a list of separate line segments, split at the zero points.
                val highSegments = splitByGaps(cleanHighPoints)
                val thirdQuartileSegments = splitByGaps(cleanThirdQuartilePoints)
                val medianSegments = splitByGaps(cleanMedianPoints)
                val firstQuartileSegments = splitByGaps(cleanFirstQuartilePoints)
                val lowSegments = splitByGaps(cleanLowPoints)

                ChartPageData(

                    model = BandedGraphConfig(
                        GraphPreset.PATTERNS,
                        xAxis,
                        yAxis,
                        parameters.UOM,
                        latestGraphTime,
                        24,
                        parameters.glucoseTargetMax,
                        parameters.glucoseTargetMin,
                        highSegments,
                        lowSegments,
                        thirdQuartileSegments,
                        firstQuartileSegments,
                        medianSegments,
                    ),
                    pageModel = pageModel,
                )
            }
        }
    }
}
