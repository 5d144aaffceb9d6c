/*
 * Counts low glucose events in a list of readings, grouped into eight 3-hour slots of the day, and
 * builds the chart model for them. buildReport fetches the readings for the requested range,
 * orders them by record number, filters them with GlucoseGraphBuilder and hands them to
 * countHypoEvents. The counts become one bar element per slot, centered in its slot, with x
 * positions from toLocalMillis; the set of distinct reading days decides whether a chart model
 * exists and feeds the page model. countHypoEvents is a single pass whose state (inEvent,
 * startIndex, possibleStartIndex, totalMinutesSinceStart) carries from each reading to the next.
 */
package glucose.report

import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.entities.GlucoseReading
import com.renlalio.trident.app.lowglucose.model.LowGlucoseEventElementModel
import com.renlalio.trident.app.lowglucose.model.LowGlucoseEventsModel
import com.renlalio.trident.app.lowglucose.model.LowGlucoseEventsReportModel
import com.renlalio.trident.app.views.charts.ChartConstants
import com.renlalio.trident.app.views.charts.ChartParameters
import com.renlalio.trident.app.views.charts.DaysOfDataModel
import com.renlalio.trident.app.views.charts.GlucoseGraphBuilder
import com.renlalio.trident.app.views.charts.GlucoseStatus
import com.renlalio.trident.app.views.charts.GraphHeaderModel
import com.renlalio.trident.app.views.charts.GraphXAxisModel

import org.joda.time.DateTime
import org.joda.time.LocalDate

class GlucoseEventAnalyzer {
    companion object {
        private const val LOW_GLUCOSE_TRIGGER = 70 // mg/dL
        private var HIGH_GLUCOSE_TRIGGER = 80 // mg/dL
        /**
         * Low threshold applied to each reading's glucoseMgdL in the event start checks, whatever
         * the display unit.
         */
        private const val LOW_GLUCOSE_TRIGGER_MGDL = 70 // mg/dL
        private const val HIGH_GLUCOSE_TRIGGER_MGDL = 80 // mg/dL
        private const val LOW_GLUCOSE_TRIGGER_MMOL = 3.9 // mmol/L
        private const val HIGH_GLUCOSE_TRIGGER_MMOL = 4.5 // mmol/L
        /**
         * Durations in minutes: a start needs 15 accumulated minutes of consecutive low readings,
         * or one low-to-low gap of at least 15 and under 60 minutes; an event ends when a gap
         * reaches 60 minutes.
         */
        private const val LOW_GLUCOSE_EVENT_START_MIN_TIMESPAN = 15 // 15 minutes
        private const val LOW_GLUCOSE_EVENT_START_MAX_TIMESPAN = 60 // 60 minutes
        private const val LOW_GLUCOSE_EVENT_END_TIMESPAN = 60 // 60 minutes

        private val TAG =
            javaClass.name

        /**
         * True when curr is strictly less than maxTimespanMinutes after prev, so readings exactly
         * 15 minutes apart are not within a 15-minute window; a negative difference also counts as
         * within.
         */
        private fun isWithinWindow(
            prevReading: GlucoseReading,
            currReading: GlucoseReading,
            maxTimespanMinutes: Int,
        ): Boolean {
            return (currReading.timestampLocal.time - prevReading.timestampLocal.time <
                    maxTimespanMinutes * 60 * 1000)
        }

        /**
         * Slot index from the hour of day in the DateTime default zone, e.g. 14:30 gives 14 / 3 =
         * 4; the range 0 to 7 matches the eight entries of the counts array.
         */
        private fun getTimeSlot(prevReading: GlucoseReading): Int {
            val dateTime = DateTime(prevReading.timestampLocal)

            val timeSlot = dateTime.hourOfDay / 3

            return timeSlot
        }

        /**
         * Counts low glucose events per 3-hour slot of the day.
         */
        fun countHypoEvents(glucoseReadings: List<GlucoseReading>): Array<Int> {
            // Eight slots of 3 hours; buildReport derives the slot width from this array's size.
            val hypoCountsByTimeSlot = arrayOf(0, 0, 0, 0, 0, 0, 0, 0)

            var inEvent = false

            // An event ends once a reading's mg/dL value reaches this value, which depends on the
            // display unit setting.
            val triggerMgdL =
                if (GlucoseSettings.glucoseUnit == GlucoseUnit.MG_PER_DECILITER) {
                    HIGH_GLUCOSE_TRIGGER
                } else {
                    HIGH_GLUCOSE_TRIGGER + 1
                }
            // After the first iteration startIndex is the previous reading's index;
            // possibleStartIndex marks the first reading of a low run still being timed, and
            // totalMinutesSinceStart is that run's accumulated gaps.
            var startIndex: Int? = null
            var possibleStartIndex: Int? = null
            var totalMinutesSinceStart = 0

            for ((index, currGlucose) in glucoseReadings.withIndex()) {
                // Nothing is counted inside an event; it ends on a gap of 60 minutes or more from
                // the previous reading, a reading at or above triggerMgdL, or the last reading,
                // which returns the counts at once.
                if (inEvent) {
                    val lastIndex = startIndex

                    // we have result, only count the next one if end condition is set

                    if (lastIndex != null && (!isWithinWindow(
                            glucoseReadings[lastIndex],
                            currGlucose,
                            LOW_GLUCOSE_EVENT_END_TIMESPAN
                        ) ||
                        currGlucose.glucoseMgdL >= triggerMgdL ||
                        index == glucoseReadings.size - 1)
                    ) {
                        if (index == glucoseReadings.size - 1) {
                            return hypoCountsByTimeSlot
                        }
                        inEvent = false
                        startIndex = index
                    }
                } else {
                    var timeDeltaMin: Int
                    // readingI is null only for the first reading, which just becomes the previous
                    // reading.
                    val readingI = startIndex
                    if (readingI != null) {
                        val prevGlucose = glucoseReadings[readingI]

                        var noMatchFound: Unit? = null
                        val readingJ = possibleStartIndex
                        // A low run is being timed: while under 15 minutes, each further low
                        // reading within 60 minutes adds its gap, and any break restarts the
                        // candidate at the current reading with a zero total.
                        if (readingJ != null) {
                            if (totalMinutesSinceStart < LOW_GLUCOSE_EVENT_START_MIN_TIMESPAN) {
                                // analyze current glucose against last glucose
                                if (prevGlucose.glucoseMgdL < LOW_GLUCOSE_TRIGGER_MGDL &&
                                    currGlucose.glucoseMgdL < LOW_GLUCOSE_TRIGGER_MGDL &&
                                    isWithinWindow(
                                        prevGlucose,
                                        currGlucose,
                                        LOW_GLUCOSE_EVENT_END_TIMESPAN
                                    )
                                ) {
                                    timeDeltaMin = minutesBetween(prevGlucose, currGlucose)
                                    totalMinutesSinceStart += timeDeltaMin

                                    // Example: readings 5 minutes apart at 60 mg/dL give totals 5,
                                    // 10 and 15; at the fourth reading the total enters 15..59, so
                                    // one event is counted in the slot of the run's first reading
                                    // and the run state resets.
                                    if (totalMinutesSinceStart in LOW_GLUCOSE_EVENT_START_MIN_TIMESPAN..LOW_GLUCOSE_EVENT_END_TIMESPAN - 1) {
                                        val timeSlot = getTimeSlotForReading(
                                            glucoseReadings,
                                            readingJ
                                        )

                                        hypoCountsByTimeSlot[timeSlot] =
                                            hypoCountsByTimeSlot[timeSlot] + 1
                                        inEvent = true
                                        possibleStartIndex = null
                                        totalMinutesSinceStart = 0
                                    } else if (totalMinutesSinceStart > LOW_GLUCOSE_EVENT_END_TIMESPAN - 1) {
                                        possibleStartIndex = index
                                        totalMinutesSinceStart = 0
                                    }
                                } else {
                                    possibleStartIndex = index
                                    totalMinutesSinceStart = 0
                                }
                            }
                        } else {
                            // No run is being timed, so the short-gap check below may begin one.
                            noMatchFound = Unit
                        }

                        // Two low readings less than 15 minutes apart start timing a run at the
                        // previous reading; continue skips the end-of-loop update because
                        // startIndex is already set to index.
                        if (noMatchFound != null &&
                            prevGlucose.glucoseMgdL < LOW_GLUCOSE_TRIGGER_MGDL &&
                            currGlucose.glucoseMgdL < LOW_GLUCOSE_TRIGGER_MGDL &&
                            isWithinWindow(
                                prevGlucose,
                                currGlucose,
                                LOW_GLUCOSE_EVENT_START_MIN_TIMESPAN
                            )
                        ) {
                            timeDeltaMin = minutesBetween(prevGlucose, currGlucose)
                            totalMinutesSinceStart += timeDeltaMin

                            possibleStartIndex = readingI
                            startIndex = index
                            continue
                        }
                        // Two low readings 15 to 59 minutes apart count as an event on their own,
                        // in the previous reading's slot; the inEvent check keeps an event just
                        // counted above from being counted twice.
                        if (prevGlucose.glucoseMgdL < LOW_GLUCOSE_TRIGGER_MGDL &&
                            currGlucose.glucoseMgdL < LOW_GLUCOSE_TRIGGER_MGDL &&
                            isWithinWindow(
                                prevGlucose,
                                currGlucose,
                                LOW_GLUCOSE_EVENT_END_TIMESPAN
                            ) &&
                            !isWithinWindow(prevGlucose, currGlucose, LOW_GLUCOSE_EVENT_START_MIN_TIMESPAN) &&
                            inEvent === false
                        ) {
                            // if fail with minimum minutes interval
                            // check that it has maximum minutes interval
                            // between last recorded glucose

                            val timeSlot =
                                getTimeSlotForReading(glucoseReadings, readingI)

                            hypoCountsByTimeSlot[timeSlot] =
                                hypoCountsByTimeSlot[timeSlot] + 1
                            inEvent = true
                            possibleStartIndex = null
                        }
                    }
                }

                // Every path except the continue above ends here, so the next iteration sees this
                // reading as the previous one.
                startIndex = index
            }

            return hypoCountsByTimeSlot
        }

        /**
         * Ten headers at 0, 3, … 27 hours, reversed into descending order; the argument is
         * converted as hours, and buildReport passes 24.
         */
        fun createAxisLabels(llDaysOfData: Int): GraphXAxisModel {
            val graphHeaders = mutableListOf<GraphHeaderModel>()
            for (i in 0..9) {
                graphHeaders.add(
                    GraphHeaderModel(toLocalMillis(3f * i), true),
                )
            }
            graphHeaders.reverse()

            return GraphXAxisModel(
                toLocalMillis(llDaysOfData.toFloat()),
                toLocalMillis(0f),
                "",
                graphHeaders,
            )
        }

        fun getTimeSlotForReading(
            readings: List<GlucoseReading>,
            index: Int,
        ): Int {
            val reading = readings[index]

            return getTimeSlot(reading)
        }

        /**
         * Whole minutes, truncated: a gap of 14 min 59 s gives 14.
         */
        fun minutesBetween(prev: GlucoseReading, curr: GlucoseReading): Int {
            return ((curr.timestampLocal.time - prev.timestampLocal.time) / 1000 / 60).toInt()
        }

        // Converts hours into millis, shifted by the chart zone's offset at the epoch.
        fun toLocalMillis(hours: Float): Long =
            (hours * 3600000).toLong() - ChartConstants.getCurrentTimeZone().getOffset(DateTime(0L))

        private const val MINIMUM_GLUCOSE_READINGS = 2

        /**
         * The chart model is null either when no readings are found (0 days) or when filtering
         * leaves no days.
         */
        fun buildReport(parameters: ChartParameters): LowGlucoseEventsReportModel {
            val start: DateTime = parameters.end.minusDays(parameters.daysOfDataRequested)
            // Get the glucose readings of the requested range.
            val readings =
                parameters.dataManager.getReadingsBetween(
                    start.toDate(),
                    parameters.end.toDate(),
                    false,
                ).sortedWith(ReadingTimeComparator())

            if (readings.isEmpty())
                return LowGlucoseEventsReportModel(
                    model = null,
                    pageModel = DaysOfDataModel(parameters.daysOfDataRequested, 0),
                )

            val graphReadings = GlucoseGraphBuilder.filterReadingsUpToToday(readings)

            // Start of the day after end, in the chart zone; handed to the chart model as its
            // limit.
            val graphTimestampLimit =
                parameters.end.withTimeAtStartOfDay().plusDays(1).toDateTime(
                    ChartConstants.getCurrentTimeZone(),
                )

            val lowEvents: Array<Int> = countHypoEvents(graphReadings)

            // Distinct local dates (default zone) that have at least one reading; the count
            // becomes the days of data in the page model.
            val days = mutableSetOf<LocalDate>()
            for (reading in graphReadings) {
                val curDate =
                    DateTime(reading.timestampLocal).withTimeAtStartOfDay().toLocalDate()
                days.add(curDate)
            }

            // 24 / 8 gives 3-hour slots and each bar sits at its slot's middle, e.g. slot 2 at 2 ×
            // 3 + 1.5 = 7.5 hours, which is 27,000,000 ms less the zone's epoch offset.
            val timeSlotRangeHours = (24 / lowEvents.size).toFloat()
            val timeSlotRangeHoursHalf = timeSlotRangeHours / 2f

            var totalEvents = 0
            val elementsModel =
                lowEvents.mapIndexed { j, v ->
                    totalEvents += v

                    LowGlucoseEventElementModel(
                        x = toLocalMillis((j.toFloat() * timeSlotRangeHours) + timeSlotRangeHoursHalf),
                        y = v,
                        title = v.toString(),
                        highlightColor = GlucoseStatus.VERY_LOW,
                    )
                }

            // days is empty only when filtering removed every reading.
            val chartModel =
                if (days.size > 0) {
                    LowGlucoseEventsModel(
                        createAxisLabels(24),
                        elementsModel,
                        totalEvents,
                        parameters.UOM,
                        graphTimestampLimit,
                    )
                } else {
                    null
                }

            val report =
                LowGlucoseEventsReportModel(
                    chartModel,
                    DaysOfDataModel(parameters.daysOfDataRequested, days.size),
                )

            return report
        }

        /**
         * Orders by recordNumber; countHypoEvents takes this order as time order when it subtracts
         * neighbouring timestamps.
         */
        private class ReadingTimeComparator : Comparator<GlucoseReading> {
            override fun compare(reading1: GlucoseReading, reading2: GlucoseReading): Int {
                // Compare them on actual record numbers, not on timestamps.
                return compareValues(reading1.recordNumber, reading2.recordNumber)
            }
        }
    }
}
