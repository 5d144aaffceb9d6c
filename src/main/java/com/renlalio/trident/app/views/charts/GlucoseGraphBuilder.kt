/*
 * Turns stored glucose readings, realtime readings and notes into a chart model for a 12- or
 * 24-hour window that ends at a chosen time. The companion's buildModel queries GlucoseRepository
 * and NoteRepository for that window and stores its bounds in shared companion fields. It then
 * ties notes to readings and hands everything to a builder instance. That instance's
 * buildGraphModel filters by time, joins the newest realtime reading to the historic series, finds
 * time-zone and daylight-saving changes, and cuts the series into line segments. In local-time
 * presets, times are compared as wall-clock fields relabelled as UTC rather than as instants, so
 * readings taken in different zones line up by clock time. buildModel sets the shared start time
 * before buildGraphModel runs, because some time-change records read it.
 */
package com.renlalio.trident.app.views.charts

import android.text.format.DateUtils
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.sensor.GlucoseRepository
import com.renlalio.trident.app.alarms.detection.NoteRepository
import com.renlalio.trident.app.logbook.model.GlucoseStatus as GlucoseRange
import com.renlalio.trident.app.entities.GlucoseReading
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.banner.ErrorCode
import com.renlalio.trident.app.alarm.BannerViewModel
import com.renlalio.trident.app.logbook.LogbookEntry
import com.renlalio.trident.app.logbook.LogbookRegistry
import com.renlalio.trident.app.logbook.viewmodel.toJodaDateTime
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.util.Clock
import com.renlalio.trident.app.util.TimeUtils
import com.renlalio.trident.app.util.TimestampedEntry
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Calendar
import java.util.Date
import java.util.EnumSet
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.joda.time.LocalDate

/**
 * Holds the inputs for one chart; buildGraphModel reads the constructor lists directly and can
 * change objects reachable from them, such as the episodeStartFlag of readings attached to alarm
 * notes.
 */
class GlucoseGraphBuilder(
    private val graphType: GraphPreset,
    private val historicReadings: List<GlucoseReading>,
    private val realtimeReadings: List<GlucoseReading>,
    private val connectableRealTimeReading: GlucoseReading?,
    private val notes: List<NotesEntity>,
    graphTime: DateTime,
    private val upperGlucoseThreshold: Double,
    private val lowerGlucoseThreshold: Double,
    private val highAlarmThreshold: Int?,
    private val lowAlarmThreshold: Int?,
    private val UOM: GlucoseUnit,
    private val minimumTimeGap: Duration,
    private val hourMarker: ChartOption,
    private val scanBannerViewModel: BannerViewModel?,
) {

    /**
     * A graph time in UTC is moved, keeping its instant, into the zone from
     * ChartConstants.getCurrentTimeZone(); a time in any other zone is kept as given. Either way
     * its zone becomes currentTimeZone.
     */
    private val currentTime: DateTime =
        if (graphTime.zone == DateTimeZone.UTC) graphTime.withZone(ChartConstants.getCurrentTimeZone()) else graphTime
    private val currentTimeZone: DateTimeZone = this.currentTime.zone
    /**
     * In local-time mode, window bounds and reading times are compared as wall-clock fields
     * relabelled to UTC, not as instants.
     */
    private var useLocal: Boolean = graphType.features().contains(ChartOption.LOCAL_TIME)
    private val features: EnumSet<ChartOption> = graphType.features()
    /**
     * RANGE_HOURS_12 gives a 12-hour window; every other preset gets 24 hours.
     */
    private val rangeHours: Int = if (features.contains(ChartOption.RANGE_HOURS_12)) 12 else 24

    /**
     * Right edge of the chart. With PLOT_TO_END_OF_DAY it is the next midnight, so 15:20 becomes
     * 00:00 of the following day. In local mode the wall-clock fields are kept and the zone is
     * swapped to UTC, so 00:00 at UTC+2 becomes 00:00 UTC, which is two hours later as an instant.
     * Otherwise the edge stays in currentTimeZone.
     */
    private val latestGraphTime: DateTime = run {
        var baseTime = this.currentTime
        if (features.contains(ChartOption.PLOT_TO_END_OF_DAY)) {
            baseTime = this.currentTime.withTimeAtStartOfDay().plusDays(1)
        }
        if (useLocal) baseTime.withZoneRetainFields(DateTimeZone.UTC) else baseTime.toDateTime(
            currentTimeZone
        )
    }

    /**
     * Runs the whole pipeline: it filters readings and notes to the window, merges them, marks
     * time changes, builds axes and points, and wraps the result in GraphModel. Returns null only
     * when building GraphModel throws.
     */
    fun buildGraphModel(): GraphModel? {
        val chartContent = ChartOption.SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC

        // In local mode the search bound sits 20 minutes past the chart edge. In instant mode it
        // sits 20 minutes past currentTime, so PLOT_TO_END_OF_DAY does not move it.
        var endRangeTime = latestGraphTime.plusMinutes(20)
        if (useLocal) {
            endRangeTime = endRangeTime.withZoneRetainFields(DateTimeZone.UTC)
        } else {
            endRangeTime = currentTime.plusMinutes(20)
        }
        var historicTimeZone = currentTimeZone
        var historicTime = currentTime
        // Device DST savings count only when the device zone is in DST now, not at each reading's
        // own time. readingsInRange uses the same offset, so bounds shifted here and there agree.
        val useDayLightSaving = TimeZone.getDefault().inDaylightTime(Calendar.getInstance().time)
        val offsetMillsHistoric =
            if (useDayLightSaving) TimeZone.getDefault().dstSavings else 0

        val showRealTimeRecord = features.contains(ChartOption.SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC)

        val canPlotToEndOfDay = graphType.features().contains(ChartOption.PLOT_TO_END_OF_DAY)

        // Add historic/logbook
        val rankedHistoricReadings = readingsInRange(historicReadings, 20)
        // Historic readings get 20 minutes of padding on each side of the window; realtime
        // readings get none. The true flag lets the local-mode end stop at the current wall-clock
        // time when the window starts today.
        val rankedRealtimeReadings = readingsInRange(realtimeReadings, 0, true)
        // Find realtime glucoses matching realtime notes timestamps
        val connectedNotes = findReadingsForNotes(notes, rankedRealtimeReadings)
        // In instant mode readingsInRange sorts by UTC time, so this is the newest realtime
        // reading. In local mode it is the last in input order, which buildModel sorts by record
        // number.
        var latestRealtimeRecord: GlucoseReading? = rankedRealtimeReadings.lastOrNull()
        // Captured before the staleness check below, so the age passed to GraphModel still comes
        // from this reading even if it is dropped from the chart.
        val latestRealtimeRecordAge = latestRealtimeRecord?.timestampUTC
        // The chart edge moved back by the device's raw offset plus current DST savings. For a
        // device at UTC+2 without DST and an edge of 12:00, the cutoff is 10:00.
        val historicCutoffTime =
            latestGraphTime.minus(TimeZone.getDefault().rawOffset + offsetMillsHistoric.toLong())

        // Unless the chart plots to the end of the day, a realtime reading more than 15 minutes
        // before the cutoff is dropped. With the cutoff at 10:00, a reading at 09:44 is dropped
        // and one at 09:46 is kept.
        if (latestRealtimeRecord != null) {
            if (!canPlotToEndOfDay) {
                if (latestRealtimeRecord.getReadingTime(useLocal)
                        .compareTo(historicCutoffTime.minusMinutes(15)) < 0
                ) {
                    latestRealtimeRecord = null
                }
            }
        }

        // Time-change records keyed by x in epoch millis. splitIntoLines looks up each point by
        // its x here to decide whether the line must break. Several steps below write to this map;
        // some skip an existing key and others overwrite it.
        val priorDayRecords = mutableMapOf<Long, GraphTimeChangeModel>()
        // Concat latest realtime record to main reading list.
        val allHistoricReadingsList = mutableListOf<GlucoseReading>()

        // Instant mode walks historic readings newest first. It keeps only readings strictly older
        // than the last one kept, so the kept list falls steadily in time.
        if (!useLocal) {
            // Starts at the search bound shifted back by the device offset, matching how
            // readingsInRange shifted its bounds.
            var newerTime =
                endRangeTime.minus(TimeZone.getDefault().rawOffset + offsetMillsHistoric.toLong())

            for (item in rankedHistoricReadings.reversed()) {
                val readingTime = DateTime(item.getReadingTime(useLocal))
                if (newerTime.compareTo(readingTime) > 0) {
                    // The newest realtime reading is slipped in just ahead of the first historic
                    // reading it is newer than. This happens only if it is the reading buildModel
                    // marked as connectable and it is not past the bound. Once inserted, the bound
                    // drops below it, so it goes in at most once.
                    if (showRealTimeRecord) {
                        if (latestRealtimeRecord != null) {
                            if (latestRealtimeRecord == connectableRealTimeReading) {
                                val latestReadingTime =
                                    DateTime(latestRealtimeRecord.getReadingTime(useLocal))
                                if (latestReadingTime.compareTo(readingTime) > 0 && latestReadingTime.compareTo(
                                        newerTime
                                    ) <= 0
                                ) {
                                    allHistoricReadingsList.add(latestRealtimeRecord)
                                }
                            }
                        }
                    }
                    allHistoricReadingsList.add(item)
                    // Moving the bound down to this reading is what forces the next kept reading
                    // to be older. The zone and instant of the last kept reading become the
                    // reference for spotting offset changes.
                    newerTime = DateTime(item.getReadingTime(useLocal))
                    historicTimeZone = DateTimeZone.forTimeZone(item.timeZone)
                    historicTime = DateTime(item.timestampUTC)
                } else if (newerTime.compareTo(readingTime) < 0) {
                    // True when the reading's zone offset at its own instant differs from the last
                    // kept reading's zone offset at that kept reading's instant, for example
                    // +01:00 against +02:00.
                    val hasChangedTime = DateTimeZone.forTimeZone(item.timeZone)
                        .getOffset(item.timestampUTC.time) != historicTimeZone.getOffset(historicTime)
                    val unixMillis = newerTime.toDate().time
                    if (priorDayRecords[unixMillis] == null) {
                        priorDayRecords[unixMillis] =
                            GraphTimeChangeModel(
                                item.getReadingTime(useLocal).withZone(
                                    item.getReadingTime(useLocal).zone
                                ),
                                newerTime.withZone(newerTime.chronology.zone),
                                unixMillis,
                                true,
                                hasChangedTime
                            )
                    }
                }
            }
        } else {
            // Local mode runs the same newest-first walk but compares wall-clock times relabelled
            // as UTC. Here endRangeTime itself is the moving bound.
            for (item in rankedHistoricReadings.reversed()) {
                val readingTimeLocal = DateTime(item.timestampLocal).withZoneRetainFields(DateTimeZone.UTC)
                if (endRangeTime.compareTo(readingTimeLocal) > 0) {
                    if (showRealTimeRecord) {
                        if (latestRealtimeRecord != null) {
                            if (latestRealtimeRecord == connectableRealTimeReading) {
                                val latestReadingTime =
                                    DateTime(latestRealtimeRecord.getReadingTime(useLocal))
                                if (latestReadingTime.compareTo(readingTimeLocal) > 0 && latestReadingTime.compareTo(
                                        endRangeTime
                                    ) <= 0
                                ) {
                                    allHistoricReadingsList.add(latestRealtimeRecord)
                                }
                            }
                        }
                    }
                    allHistoricReadingsList.add(item)
                    historicTimeZone = DateTimeZone.forTimeZone(item.timeZone)
                    historicTime = readingTimeLocal.withZone(DateTimeZone.UTC)
                    endRangeTime = readingTimeLocal
                } else if (endRangeTime.compareTo(readingTimeLocal) < 0) {
                    if (this.graphType != GraphPreset.LOGBOOK) {
                        val deviceOffset = DateTimeZone.forTimeZone(item.timeZone)
                        val hasChangedTime =
                            deviceOffset.getOffset(item.timestampUTC.time) != historicTimeZone.getOffset(historicTime)
                        val unixMillis = endRangeTime.toDate().time
                        if (hasChangedTime && priorDayRecords[unixMillis] == null && deviceOffset != historicTimeZone) {
                            val previousZoned = item.getReadingTime(useLocal).withZone(
                                item.getReadingTime(useLocal).zone
                            )
                            // Both zoned times and the key are taken before endRangeTime may be
                            // reassigned below, so the record describes the bound as it was.
                            val currentZoned = endRangeTime.withZone(endRangeTime.chronology.zone)
                            // When the bound lies before midnight of currentTime's day (both
                            // compared as UTC-labelled fields), it is reset with withLocalOffset
                            // before the walk continues.
                            if (endRangeTime.withZoneRetainFields(DateTimeZone.UTC)
                                    .compareTo(
                                        this.currentTime.withTimeAtStartOfDay()
                                            .withZoneRetainFields(DateTimeZone.UTC)
                                    ) < 0
                            ) {
                                endRangeTime = endRangeTime.withLocalOffset()
                            }
                            priorDayRecords[unixMillis] =
                                GraphTimeChangeModel(
                                    previousZoned,
                                    currentZoned,
                                    unixMillis,
                                    true,
                                    hasChangedTime
                                )
                        }
                    }
                }
            }
        }

        // The walk built a newest-first list, and reversing gives oldest first. The sort by record
        // number then sets the final order, which can differ from time order where clocks changed.
        allHistoricReadingsList.reverse()
        if (allHistoricReadingsList.size > 1) allHistoricReadingsList.sortBy { it.recordNumber }
        // If no historic reading survived, the latest realtime reading is plotted on its own when
        // the preset shows it.
        if (latestRealtimeRecord != null) {
            if (allHistoricReadingsList.isEmpty() && showRealTimeRecord) {
                allHistoricReadingsList.add(latestRealtimeRecord)
            }
        }

        // Notes get the same 20-minute padding as historic readings.
        val allEntries = notesInRange(notes, 20)

        // Re-filters the merged list to the window without padding; in instant mode this also
        // re-sorts it by UTC time. The result feeds buildYAxis, while the plotted points still
        // come from allHistoricReadingsList.
        val validRankedHistoricReadings = readingsInRange(allHistoricReadingsList, 0)

        val rankedAllReadings = if (features.contains(ChartOption.SHOWS_ALL_REALTIME)) {
            validRankedHistoricReadings + rankedRealtimeReadings
        } else {
            validRankedHistoricReadings
        }

        // Without SHOWS_ALARM_NOTES, alarm notes stay in the list but their attached reading's
        // episodeStartFlag is set to 0. This changes the reading object itself, so every holder of
        // that object sees the change.
        if (!(graphType.features().contains(ChartOption.SHOWS_ALARM_NOTES))) {
            for (alert in allEntries) {
                if (alert.isAlarmNotesEntity()) {
                    alert.glucoseReading?.episodeStartFlag = 0
                }
            }
        }
        // Split timegaps.
        val gapDuration = minimumTimeGap
        // Notes are clustered by time, and each cluster's mean time becomes a marker. A non-empty
        // result also sets the last flag passed to the Y-axis model.
        val surrogateGapBreaks = groupNotes(allEntries, gapDuration)
        val axisYModel = buildYAxis(rankedAllReadings, surrogateGapBreaks, UOM)
        val axisXModel = buildXAxis(latestGraphTime, rangeHours)
        val axisYLowThreshold = axisYModel.min

        val showDST = features.contains(ChartOption.BREAK_FOR_DAYLIGHT_SAVING)

        val graphPoints: MutableList<GraphElementModel> = ArrayList()

        // The first reading gets no previous reading, so it is never highlighted as a new sensor.
        // Each later reading is compared with the one before it.
        var previousReading: GlucoseReading? = allHistoricReadingsList.firstOrNull()
        for (item in allHistoricReadingsList) {
            if (item == allHistoricReadingsList.first()) {
                graphPoints.add(
                    createGraphElement(
                        item,
                        null,
                        axisYLowThreshold
                    )
                )
            } else {
                if (previousReading == null) break
                // Outside the logbook, a change in UTC offset between neighbouring readings
                // records a time change. It is keyed by the current reading's x, computed exactly
                // as createGraphPoint computes x, so appendPoint finds the record for this very
                // point.
                if (graphType != GraphPreset.LOGBOOK) {
                    val timeChanged =
                        previousReading.zonedTimestamp.offset.totalSeconds != item.zonedTimestamp.offset.totalSeconds
                    if (timeChanged) {
                        // Local mode relabels the wall clock as UTC, matching createGraphPoint: a
                        // reading at 08:00 +09:00 gets the x of 08:00 UTC.
                        val current = (if (useLocal) item.zonedTimestamp.withZoneSameLocal(ZoneId.of("UTC"))
                            .toInstant() else item.zonedTimestamp.toInstant()).toEpochMilli()
                        // A real zone switch spans from the previous reading's time to this one,
                        // each shown in its own zone.
                        if (previousReading.timeZone.id != item.timeZone.id) {
                            val previousTimeChange = DateTime(previousReading.timestampLocal)
                                .withZone(DateTimeZone.forTimeZone(previousReading.timeZone))
                            val currentTimeChange = DateTime(item.timestampLocal)
                                .withZone(DateTimeZone.forTimeZone(item.timeZone))

                            priorDayRecords[current] =
                                GraphTimeChangeModel(
                                    previousTimeChange,
                                    currentTimeChange,
                                    current,
                                    showDST,
                                    true
                                )
                        } else {
                            // A shift within one zone spans from the shared window start, shown in
                            // the previous zone, to this reading. If no window start has been set,
                            // no record is written.
                            val startTime = graphStartTime
                            if (startTime != null) {
                                val graphTimeFrom: DateTime? = startTime.withZone(
                                    DateTimeZone.forTimeZone(
                                        previousReading.timeZone
                                    )
                                )
                                val graphTimeTo = DateTime(item.timestampLocal)
                                    .withZone(DateTimeZone.forTimeZone(item.timeZone))
                                if (graphTimeFrom != null) {
                                    priorDayRecords[current] =
                                        GraphTimeChangeModel(
                                            graphTimeFrom,
                                            graphTimeTo,
                                            current,
                                            showDST,
                                            true
                                        )
                                }
                            }
                        }
                    }
                }
                // The previous reading is passed so a change of sensor serial can highlight this
                // point.
                graphPoints.add(createGraphElement(item, previousReading, axisYLowThreshold))
            }
            previousReading = item
        }

        // Logbook charts mark changes from notes instead. buildNoteMap merges readings and notes
        // into one map, which is walked in Date-key order. A change is recorded wherever two
        // neighbouring entries differ in offset according to TimeUtils.offsetDifferenceMinutes.
        if (this.graphType == GraphPreset.LOGBOOK) {
            val logbookAlerts = allEntries.map { LogbookEntry<TimestampedEntry>(it) }
            var previousNotesEntity: NotesEntity? = null
            val noteMap = buildNoteMap(allHistoricReadingsList, logbookAlerts).toSortedMap()
            for (entry in noteMap) {
                val entryNotesEntity = entry.value.note
                if (previousNotesEntity != null) {
                    val previousTimeZoneId = previousNotesEntity.entryDateTime
                    val entryTimeZoneId = entryNotesEntity.entryDateTime
                    val offsetDifference = TimeUtils.offsetDifferenceMinutes(previousTimeZoneId, entryTimeZoneId)
                    if (offsetDifference != 0) {
                        // The note's local fields are placed into its own zone. The key keeps the
                        // same wall-clock fields read as UTC, the same style of x that local mode
                        // uses.
                        val unixTimeChange =
                            DateTime(
                                entryNotesEntity.timestampLocal
                            ).withZoneRetainFields(DateTimeZone.forID(entryNotesEntity.timeZone))
                        val unixMillis =
                            unixTimeChange.withZoneRetainFields(DateTimeZone.UTC).millis
                        // Different zone ids span from the previous note to this one. The same
                        // zone spans from the shared window start, and nothing is recorded when no
                        // start is set.
                        if (previousNotesEntity.timeZone != entryNotesEntity.timeZone) {
                            val currentTimeChange = DateTime(previousNotesEntity.timestampLocal)
                                .withZone(DateTimeZone.forID(previousNotesEntity.timeZone))
                            priorDayRecords[unixMillis] =
                                GraphTimeChangeModel(
                                    currentTimeChange,
                                    unixTimeChange,
                                    unixMillis,
                                    showDST,
                                    true
                                )
                        } else {
                            val graphTimeFrom: DateTime? = graphStartTime?.withZone(
                                DateTimeZone.forID(previousNotesEntity.timeZone)
                            )
                            if (graphTimeFrom != null) {
                                priorDayRecords[unixMillis] =
                                    GraphTimeChangeModel(
                                        graphTimeFrom,
                                        unixTimeChange,
                                        unixMillis,
                                        showDST,
                                        true
                                    )
                            }
                        }
                    }
                }
                previousNotesEntity = entryNotesEntity
                if (previousNotesEntity.id != -1) {
                    if (entry.value.note is TimestampedEntry) {
                    }
                }
            }
        }

        // Handed to the model in x order; the map itself stays keyed for the lookups in
        // splitIntoLines.
        val priorDayRecordsSorted: List<GraphTimeChangeModel> = priorDayRecords
            .values.sortedBy { it.x }

        // Each point's x is looked up in the same map that was just filled, so a break lands
        // exactly where a time change was keyed.
        val points2D = splitIntoLines(graphPoints, priorDayRecords)

        // Realtime points
        val realtimeGraphElements: MutableList<GraphElementModel> = mutableListOf()

        // The first matching feature decides which realtime points are drawn: all realtime
        // readings, only those tied to notes, or just the latest one.
        if (features.contains(ChartOption.SHOWS_ALL_REALTIME)) {
            if (rankedRealtimeReadings.isNotEmpty()) {
                rankedRealtimeReadings.map { item: GlucoseReading ->
                    createRealtimeGraphElement(item, axisYLowThreshold)
                }.forEach { realtimeGraphElements.add(it) }
            }
        } else if (features.contains(ChartOption.SHOWS_REALTIME_CONNECTED_NOTES)) {
            if (connectedNotes.isNotEmpty()) {
                connectedNotes.map { item ->
                    createRealtimeGraphElement(item, axisYLowThreshold)
                }.forEach { realtimeGraphElements.add(it) }
            }
        } else if (features.contains(chartContent) && latestRealtimeRecord != null) {
            // With a banner view model, the latest reading is drawn only when the banner has a
            // reading with SENSOR_NO_ERROR and ErrorCode.None. Without a view model, it is drawn
            // regardless.
            if (scanBannerViewModel != null) {
                if (scanBannerViewModel.bannerReading != null) {
                    val realtimeSensorError = scanBannerViewModel.bannerReading?.error
                    if (realtimeSensorError == SensorState.SensorError.SENSOR_NO_ERROR) {
                        val latestError = scanBannerViewModel.bannerReading?.otherError
                        if (latestError == ErrorCode.None) {
                            realtimeGraphElements.add(
                                createRealtimeGraphElement(latestRealtimeRecord, axisYLowThreshold)
                            )
                        }
                    }
                }
            } else {
                realtimeGraphElements.add(createRealtimeGraphElement(latestRealtimeRecord, axisYLowThreshold))
            }
        }

        // The notes path follows note order, so sorting by x puts realtime points in time order.
        if (realtimeGraphElements.size > 1) {
            realtimeGraphElements.sortBy { it.x }
        }

        // Calendar days within the x-axis range
        val xRangeBeginning = latestGraphTime.minusHours(rangeHours)
        // Midnights inside the same window that the X axis spans.
        val calendarData = calendarDays(xRangeBeginning, latestGraphTime)
        var graphModel2: GraphModel? = null
        try {
            // When there is no realtime reading, the null age reaches Joda's DateTime constructor,
            // which reads null as the current time. Any Throwable from this construction leaves
            // the result null.
            graphModel2 = GraphModel(
                graphType, // Type
                axisXModel, // X Axis
                axisYModel, // Y Axis
                UOM, // uOM
                latestGraphTime, // End time
                rangeHours,
                upperGlucoseThreshold,
                lowerGlucoseThreshold,
                hourMarker,
                highAlarmThreshold,
                lowAlarmThreshold,
                points2D,
                realtimeGraphElements,
                priorDayRecordsSorted,
                calendarData,
                surrogateGapBreaks,
                DateTime(latestRealtimeRecordAge)
            )
        } catch (e: Throwable) {
            // The model stays null when it can't be built.
            graphModel2 = null
        }

        return graphModel2
    }


    /**
     * Wraps a historic reading as a chart element; the previous reading is used only to spot a
     * sensor change.
     */
    private fun createGraphElement(
        glucoseReading: GlucoseReading,
        previousGlucoseReading: GlucoseReading?,
        lowAxisValue: Int,
    ): GraphElementModel {
        val point = createGraphPoint(glucoseReading, previousGlucoseReading, lowAxisValue, false)
        return GraphElementModel(
            point.getTimestamp(),
            point.getValue(),
            point.getTitle(),
            point.getColor(),
            point.getHighlightColor(),
            glucoseReading
        )
    }

    /**
     * Realtime elements never get a previous reading and take their highlight from the glucose
     * range instead.
     */
    private fun createRealtimeGraphElement(
        glucoseReading: GlucoseReading,
        lowAxisValue: Int,
    ): GraphElementModel {
        val point = createGraphPoint(glucoseReading, null, lowAxisValue, true)
        return GraphElementModel(
            point.getTimestamp(),
            point.getValue(),
            point.getTitle(),
            point.getColor(),
            point.getHighlightColor(),
            glucoseReading
        )
    }

    /**
     * Clusters notes in the order given. Each note is compared with the mean time of the group
     * currently open, and a note farther than gapDuration away starts a new group after a null
     * separator. With a 30-minute gap and notes at 10:00, 10:10 and 11:00: 10:10 is 10 minutes
     * from the 10:00 mean and joins; 11:00 is 55 minutes from the 10:05 mean and starts a new
     * group.
     */
    private fun groupNotes(allEntries: List<NotesEntity>, gapDuration: Duration): List<NoteGroup> {

        // A null entry marks a gap between two groups of notes.
        val featureNotes = mutableListOf<NotesEntity?>()
        for (alert in allEntries) {
            val rawFeatureTime = alert.getNoteTime(isUseLocal()).millis
            // Rebuilds every group found so far on each pass, only to read the last one.
            val groups: MutableList<MutableList<NotesEntity?>> = mutableListOf()
            var currentGroup = mutableListOf<NotesEntity?>()
            for (eventEntity in featureNotes) {
                if (eventEntity == null) {
                    if (currentGroup.size > 0) {
                        groups.add(currentGroup)
                        currentGroup = mutableListOf()
                    }
                    continue
                } else {
                    currentGroup.add(eventEntity)
                }
            }
            if (currentGroup.size > 0) groups.add(currentGroup)
            val lastGroup = groups.map { group -> group.filterNotNull() }.lastOrNull()
            if (lastGroup != null && lastGroup.isNotEmpty()) {
                var total = 0L
                for (note in lastGroup) {
                    total += note.getNoteTime(isUseLocal()).millis
                }
                val mean = total / lastGroup.size
                if (abs(rawFeatureTime - mean) > abs(gapDuration.millis)) {
                    featureNotes.add(null)
                }
            }
            featureNotes.add(alert)
        }

        // Final split of the separated list into groups; an empty note list yields no groups and
        // an empty result.
        val groups: MutableList<MutableList<NotesEntity?>> = mutableListOf()
        var currentGroup = mutableListOf<NotesEntity?>()
        for (eventEntity in featureNotes) {
            if (eventEntity == null) {
                if (currentGroup.size > 0) {
                    groups.add(currentGroup)
                    currentGroup = mutableListOf()
                }
                continue
            } else {
                currentGroup.add(eventEntity)
            }
        }
        if (currentGroup.size > 0) groups.add(currentGroup)

        val noteGroups = groups.map { group -> group.filterNotNull() }

        val trailingNotes: MutableList<NoteGroup> = mutableListOf()

        // Place gaps properly
        if (useLocal) {
            // Local mode averages each note's UTC timestamp read in the device zone and relabelled
            // as UTC, which is the instant shifted by the device offset. Instant mode averages
            // getNoteTime(false).
            noteGroups.forEach { lastValidNote ->
                var mean = 0.0
                lastValidNote.forEach { entity ->
                    mean += DateTime(entity.timestampUTC).withZoneRetainFields(DateTimeZone.UTC).millis
                }
                mean /= lastValidNote.size
                trailingNotes.add(NoteGroup(mean, lastValidNote))
            }
        } else {
            // Place gaps properly
            noteGroups.forEach { lastValidNote ->
                var mean = 0.0
                lastValidNote.forEach { entity ->
                    mean += entity.getNoteTime(isUseLocal()).millis
                }
                mean /= lastValidNote.size
                trailingNotes.add(NoteGroup(mean, lastValidNote))
            }
        }

        return trailingNotes
    }

    /**
     * Builds hourly ticks back from the chart edge's hour: rangeHours + 1 ticks, floored to the
     * hour, oldest first, flagged when the hour is divisible by 3. An edge of 14:37 with 12 hours
     * gives 02:00 through 14:00, 13 ticks, with 03, 06, 09 and 12 flagged. The hour is read in the
     * edge's zone, so in local mode it is the wall-clock hour.
     */
    private fun buildXAxis(graphEndTime: DateTime, rangeHours: Int): GraphXAxisModel {

        val startDate = graphEndTime.minusHours(rangeHours)
        val hours = graphEndTime.hourOfDay().roundFloorCopy()
        val xAxisList = mutableListOf<GraphHeaderModel>()
        val children: MutableList<GraphHeaderModel> = mutableListOf()
        for (ii in 0..rangeHours) {
            val newDate = hours.minusHours(ii).hourOfDay().roundFloorCopy()
            children.add(
                GraphHeaderModel(
                    newDate.millis,
                    newDate.hourOfDay % 3 == 0
                )
            )
        }
        xAxisList.addAll(children)
        xAxisList.reverse()
        val xAxisModel = GraphXAxisModel(graphEndTime.toDate().time, startDate.toDate().time, "",
            xAxisList
        )
        return xAxisModel
    }

    /**
     * The scale is fixed by unit. mg/dL gets ticks every 50 up to 350; any other unit gets ticks
     * every 54 up to 378. The axis top is 10 above the range, giving 361 or 388.
     */
    private fun buildYAxis(
        rankedHistoricReadings: List<GlucoseReading>,
        trailingNotes: List<NoteGroup>,
        unit: GlucoseUnit,
    ): GraphYAxisModel {
        val isMgDl = unit == GlucoseUnit.MG_PER_DECILITER
        val yAxisStep = if (isMgDl) 50 else 54
        val yHighRange = if (isMgDl) 351 else 378

        val from = 0

        // Largest value in the range reachable from first in whole steps. For 0..351 with step 50
        // this is 351 − 351 % 50 = 350; for 0..378 with step 54 it is 378. Throws for a step of
        // zero or less.
        fun IntRange.roundDownToMultipleOf(precision: Int): Int {
            if (precision <= 0) {
                throw IllegalArgumentException("Step must be positive, was: $precision.")
            }

            val last =
                if (this.last < 0) {
                    this.last
                } else {
                    this.last - if (this.last - this.first < 0) 0 else (this.last - this.first) % precision
                }
            return last
        }
        val yColumnCount = (from..yHighRange).roundDownToMultipleOf(yAxisStep)
        var current: Int = from
        val step: Int = yAxisStep

        val columnSet = mutableListOf<GraphHeaderModel>()
        // Stops when current equals the rounded top. That top is a whole number of steps from 0,
        // so it is reached, giving 0, 50, …, 350 or 0, 54, …, 378, eight ticks each.
        while (true) {
            columnSet.add(GraphHeaderModel(current.toLong(), true))

            if (current == yColumnCount) break
            current += step
        }

        val yAxisModel =
            GraphYAxisModel(yHighRange + 10, 0, null,
            columnSet,
                trailingNotes.isNotEmpty()
        )
        return yAxisModel
    }

    /**
     * Midnights from the start's day up to end inclusive, keeping only those not before start.
     * From 02:00 to 14:00 on one day this gives an empty list, since that day's midnight is before
     * start and the next is after end. From 00:00 to 00:00 the next day it gives both midnights.
     */
    private fun calendarDays(start: DateTime, endDate: DateTime): List<Long> {
        val calendarDays = mutableListOf<Long>()
        var date = start.withTimeAtStartOfDay()
        while (endDate.compareTo(date) >= 0) {
            if (start.compareTo(date) <= 0) {
                calendarDays.add(date.toDate().time)
            }
            date = date.plusDays(1)
        }
        return calendarDays
    }

    /**
     * Realtime readings whose lifeCount matches the reading attached to a note, in note order. A
     * reading matched by several notes appears once per note; notes without a reading are skipped.
     */
    private fun findReadingsForNotes(allEntries: List<NotesEntity>, rankedRealtimeReadings: List<GlucoseReading>): List<GlucoseReading> {
        val result: MutableList<GlucoseReading> = mutableListOf()
        for (entity in allEntries) {
            if (entity.glucoseReading == null) continue
            for (item in rankedRealtimeReadings) {
                if (item.lifeCount ==
                    entity.glucoseReading?.lifeCount) {
                    result.add(item)
                }
            }
        }
        return result
    }

    /**
     * x is the zoned timestamp's instant, or in local mode its wall clock read as UTC. y is
     * clamped between the axis floor and 350 (mg/dL) or 378, so 420 mg/dL plots at 350. The colour
     * switches to VERY_LOW below 70 mg/dL, the same value at which appendPoint splits lines.
     * Realtime points take their highlight from highlightFor.
     */
    private fun createGraphPoint(glucoseReading: GlucoseReading, previousGlucoseReading: GlucoseReading?, lowAxisValue: Int, isRealTime: Boolean): GraphPoint {
        val glucoseColor = if (glucoseReading.glucoseMgdL < 70) GraphLineColor.VERY_LOW else GraphLineColor.GOOD
        var lineX = glucoseReading.getReadingTime(useLocal).toDate().time
        val diff = TimeZone.getDefault().rawOffset +
                if (glucoseReading.timeZone.inDaylightTime(glucoseReading.timestampUTC)) TimeZone.getDefault().dstSavings else 0
        lineX += diff
        val lineTimestamp = Date(lineX)
        var offsetTime = glucoseReading.zonedTimestamp

        if (useLocal) {
            offsetTime = offsetTime.withZoneSameLocal(ZoneId.of("UTC"))
        }
        val offsetTimestamp = offsetTime.toInstant().toEpochMilli()
        val valueY = min(if (UOM == GlucoseUnit.MG_PER_DECILITER) 350 else 378, max(lowAxisValue, glucoseReading.glucoseMgdL))

        var highlight = GlucoseStatus.NONE
        val title = glucoseReading.formatReading(UOM)
        val isSensorChange = previousGlucoseReading != null && glucoseReading.sensorSerialNumber != previousGlucoseReading.sensorSerialNumber
        if (isSensorChange) {
            highlight = GlucoseStatus.NEW_SENSOR
        }
        if (isRealTime) {
            highlight = highlightFor(glucoseReading)
        }

        return GraphPoint(offsetTimestamp, valueY, title, glucoseColor, highlight)
    }

    /**
     * Feeds each point through appendPoint, which adds null breaks and crossing points. The result
     * is then cut at each null into separate lines, dropping empty runs. No points gives no lines.
     */
    private fun splitIntoLines(
        alerts: List<GraphElementModel>,
        priorDayRecords: Map<Long, GraphTimeChangeModel>,
    ): List<List<GraphElementModel>> {
        // A null entry marks a break in the line.
        val featureNotes = mutableListOf<GraphElementModel?>()
        for (alert in alerts) {
            appendPoint(priorDayRecords, alert, featureNotes)
        }
        val groups: MutableList<MutableList<GraphElementModel?>> = mutableListOf()
        var currentGroup = mutableListOf<GraphElementModel?>()
        for (eventEntity in featureNotes) {
            if (eventEntity == null) {
                if (currentGroup.size > 0) {
                    groups.add(currentGroup)
                    currentGroup = mutableListOf()
                }
                continue
            } else {
                currentGroup.add(eventEntity)
            }
        }
        if (currentGroup.size > 0) groups.add(currentGroup)

        val filteredLists = mutableListOf<List<GraphElementModel>>()
        groups.forEach { x ->
            filteredLists.add(x.filterNotNull())
        }
        return  filteredLists
    }


    /**
     * Maps the logbook classification from GlucoseRange.classifyGlucose onto the chart's own
     * GlucoseStatus. Danger-low and low both become VERY_LOW, and danger-high and high both become
     * VERY_HIGH.
     */
    private fun highlightFor(glucoseReading: GlucoseReading): GlucoseStatus {
        val status = GlucoseRange.classifyGlucose(
            glucoseReading.glucoseMgdL.toDouble(),
            lowerGlucoseThreshold,
            upperGlucoseThreshold,
            UOM
        )
        // Used as a value with no else branch, so every GlucoseRange constant must be listed here
        // for the code to compile.
        val highlightTemp: GlucoseStatus = when (status)  {
            GlucoseRange.DANGER_LOW, GlucoseRange.LOW -> {
                GlucoseStatus.VERY_LOW
            }
            GlucoseRange.BELOW_TARGET -> {
                GlucoseStatus.LOW
            }
            GlucoseRange.NORMAL -> {
                GlucoseStatus.NORMAL
            }
            GlucoseRange.ABOVE_TARGET -> {
                GlucoseStatus.HIGH
            }
            GlucoseRange.DANGER_HIGH, GlucoseRange.HIGH -> {
                GlucoseStatus.VERY_HIGH
            }
            GlucoseRange.NONE -> {
                GlucoseStatus.NONE
            }
            GlucoseRange.SIGNAL_SENSOR -> {
                GlucoseStatus.SIGNAL_SENSOR
            }
        }
        return highlightTemp
    }

    /**
     * Keeps notes in [window start − padding, window end + padding). In local mode, when the
     * window begins today and the chart is not a logbook, the end becomes the current wall-clock
     * time read as UTC. Unlike readingsInRange, instant-mode bounds are not shifted by the device
     * offset.
     */
    private fun notesInRange(
        notes: List<NotesEntity>,
        startRangeTime: Int,
    ): List<NotesEntity> {
        val lf = latestGraphTime.minusHours(rangeHours).minusMinutes(startRangeTime)
        var end = latestGraphTime.plusMinutes(startRangeTime)

        // The window start with its fields relabelled to the device zone, so DateUtils.isToday
        // judges the day by that wall clock.
        val lp = latestGraphTime.minusHours(rangeHours).withZoneRetainFields(DateTimeZone.getDefault())

        if (useLocal && DateUtils.isToday(lp.millis)) {
            if (graphType != GraphPreset.LOGBOOK) {
                end = ZonedDateTime.now().withZoneSameLocal(ZoneId.of("UTC")).toJodaDateTime()
            }
        }
        val allEntries = mutableListOf<NotesEntity>()

        if (useLocal) {
            for (note in notes) {
                val noteTime = note.getNoteTime(true)
                if (noteTime.compareTo(lf) >= 0 && noteTime.compareTo(end) < 0) {
                    allEntries.add(note)
                }
            }
        } else {
            for (note in notes) {
                val noteTime = note.getNoteTime(isUseLocal())
                if (noteTime.compareTo(lf) >= 0 && noteTime.compareTo(end) < 0) {
                    allEntries.add(note)
                }
            }
        }
        return allEntries
    }


    /**
     * Appends one point to the working list, first adding whatever the link from the previous
     * point needs. A break (null) comes from a time-change record that asks for one, a different
     * sensor serial, or a gap over 25 minutes for realtime points or 20 minutes for others. When
     * the value crosses 70 between two points, a pair of points at the crossing time, with a break
     * between them, ends one segment in the old colour and starts the next in the new one. Returns
     * the same list it was given.
     */
    private fun appendPoint(
        priorDayRecords: Map<Long, GraphTimeChangeModel>,
        alert: GraphElementModel,
        featureNotes: MutableList<GraphElementModel?>,
    ): List<GraphElementModel?> {
        val timeChange = priorDayRecords[alert.x]
        val previousNote = featureNotes.lastOrNull()
        if (timeChange != null && timeChange.isBreakRequired) {
            featureNotes.add(null)
        } else {
            // When the list is empty or its last entry is a break, no serial, gap or crossing
            // check runs.
            if (previousNote != null) {
                if (alert.reading.sensorSerialNumber != previousNote.reading.sensorSerialNumber) {
                    featureNotes.add(null)
                } else {
                    // Gap in x, in milliseconds. As a crossing example, a previous point at x=0,
                    // y=60 and this one 600000 ms later at y=90 cross 70 a third of the way along,
                    // at 200000.
                    val msGap =
                        alert.x -
                                previousNote.x
                    val gapBuffer =
                        if (alert.reading.isRealTime) 1500L * 1000L else 1200L * 1000L
                    if (msGap > gapBuffer) {
                        featureNotes.add(null)
                    } else {
                        val lastHigh =
                            previousNote.y >= 70
                        val currentHigh =
                            alert.y >= 70
                        if (lastHigh != currentHigh) {
                            val interpolatedX =
                                interpolateTime(
                                    previousNote.x,
                                    previousNote.y,
                                    alert.x,
                                    alert.y,
                                    70
                                )
                            featureNotes.add(
                                GraphElementModel(
                                    interpolatedX,
                                    70,
                                    "--",
                                    previousNote.color,
                                    GlucoseStatus.NONE,
                                    previousNote.reading
                                )
                            )
                            featureNotes.add(null)
                            // Restart line at same position
                            featureNotes.add(
                                GraphElementModel(
                                    interpolatedX,
                                    70,
                                    "--",
                                    alert.color,
                                    GlucoseStatus.NONE,
                                    previousNote.reading
                                )
                            )
                        }
                    }
                }
            }
        }

        featureNotes.add(alert)

        return featureNotes
    }

    /**
     * Filters readings to the window with startRangeTime minutes of padding, so 24 hours with 20
     * minutes of padding spans 24 h 40 min. Local mode compares each reading's local wall clock as
     * UTC against [start, end). It may cut the end at the current wall-clock time for realtime
     * lists, and it keeps input order. Instant mode shifts both bounds back by the device's raw
     * offset and current DST savings, uses (start, end], and sorts by UTC time.
     */
    private fun readingsInRange(
        records: List<GlucoseReading>,
        startRangeTime: Int,
        rt: Boolean = false,
    ): List<GlucoseReading> {

        var lf = latestGraphTime.minusHours(rangeHours).minusMinutes(startRangeTime)
        var end = latestGraphTime.plusMinutes(startRangeTime)
        val lp = latestGraphTime.minusHours(rangeHours).withZoneRetainFields(DateTimeZone.getDefault())
        if (useLocal) {
            if (DateUtils.isToday(lp.millis)) {
                if (rt && graphType != GraphPreset.LOGBOOK) {
                    end = ZonedDateTime.now().withZoneSameLocal(ZoneId.of("UTC")).toJodaDateTime()
                }
            }
            val allRecords = mutableListOf<GlucoseReading>()
            for (record in records) {
                    val tempTime = DateTime(record.timestampLocal).withZoneRetainFields(
                        DateTimeZone.UTC)
                    if (tempTime.compareTo(lf) >= 0 && tempTime.compareTo(end) < 0) {
                        allRecords.add(record)
                    }
                }
            return allRecords
        } else {
            val useDayLightSaving = TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())
            val offset = if (useDayLightSaving) TimeZone.getDefault().dstSavings else 0
            lf = lf.minus(TimeZone.getDefault().rawOffset + offset.toLong())
            end = end.minus(TimeZone.getDefault().rawOffset + offset.toLong())
            val allRecords = mutableListOf<GlucoseReading>()
            for (record in records) {
                // Both bounds were shifted back by the device offset, so a bound of 12:00 at UTC+2
                // compares as 10:00.
                if (record.getReadingTime(isUseLocal()).compareTo(lf) > 0 && record.getReadingTime(isUseLocal()).compareTo(end) <= 0) {
                    allRecords.add(record)
                }
            }

            return allRecords.sortedWith(compareBy {
                it.timestampUTC
            })
        }
    }

    /**
     * Value holder filled by createGraphPoint and read only through its getters when copied into a
     * GraphElementModel.
     */
    inner class GraphPoint(
        private val x: Long,
        private val y: Int,
        private val title: String,
        private val color: GraphLineColor,
        private val highlightColor: GlucoseStatus,
    ) {
        fun getColor() = color
        fun getHighlightColor() = highlightColor
        fun getTitle() = title
        fun getTimestamp() = x
        fun getValue() = y
    }

    fun isUseLocal(): Boolean {
        return useLocal;
    }

    // Time at which the line between two readings crosses the value yTrend.
    private fun interpolateTime(x1: Long, y1: Int, x2: Long, y2: Int, yTrend: Int): Long {
        // Returns x1 for a flat pair rather than dividing by zero. When yTrend lies between y1 and
        // y2, the fraction is between 0 and 1 and x falls between x1 and x2.
        val dx = if (y1 == y2) 0.0 else ( (yTrend - y1).toDouble() / (y2 - y1).toDouble() )
        val x = x1 + (dx * (x2 - x1)).toLong()
        return x
    }


    companion object {
        val TAG: String = GlucoseGraphBuilder.javaClass.name

        /**
         * Shared by every builder. buildModel overwrites both on each run before creating its
         * builder, and buildGraphModel reads graphStartTime for same-zone change records. Until
         * the first run the start is null and those records are skipped.
         */
        private var graphEndTime: DateTime? = null
        private var graphStartTime: DateTime? = null

        fun setGraphEndTime(graphEndTime: DateTime) {
            this.graphEndTime = graphEndTime
        }

        fun setGraphStartTime(graphStartTime: DateTime) {
            this.graphStartTime = graphStartTime
        }

        /**
         * Builds the chart through buildModel, passing getIconWidth() as the notes gap. It then
         * adds a calendar of the dates found in today's readings and notes.
         */
        @JvmStatic
        fun createModel(parameters: ThresholdGraphSettings, viewModel: BannerViewModel?): GraphPageModel {
            val dailyModel = buildModel(
                parameters.getGraphType(),
                parameters.end,
                parameters.glucoseTargetMax,
                parameters.glucoseTargetMin,
                parameters.getHighAlarmThreshold(),
                parameters.getLowAlarmThreshold(),
                parameters.UOM,
                parameters.getIconWidth(),
                parameters.dataManager,
                parameters.hourMarker,
                viewModel
            )
            // Today in Clock's default zone; the queries below span its midnight to the next one.
            val currentDate = LocalDate(Clock.now(), DateTimeZone.forTimeZone(Clock.defaultTimeZone()))
            val calendarStart = currentDate.toDateTimeAtStartOfDay()
            val calendarEnd = currentDate.plusDays(1).toDateTimeAtStartOfDay()
            val historicReadings = parameters.dataManager.getReadingsBetween(calendarStart.toDate(), calendarEnd.toDate(), false)
                .sortedBy { it.recordNumber }
            val readings = parameters.dataManager.getCurrentReadingsBetween(calendarStart.toDate(), calendarEnd.toDate(), false).filterNotNull()
                .sortedBy { it.recordNumber }
            val notes = NoteRepository.getNotesInRange(calendarStart.toDate(), calendarEnd.toDate(), true)
            // Local timestamps of readings and notes, reduced to dates in the device's default
            // zone. toSet keeps each date once, in order of first appearance.
            val rawValues =
                historicReadings.map { it.timestampLocal } + readings.map { it.timestampLocal } + notes.map { it.getNoteTime(true) }
            val dates = rawValues.map {
                DateTime(it).withTimeAtStartOfDay().toLocalDate()
            }
            val calendarModel = CalendarModel(dates.toSet().toList())
            return GraphPageModel(dailyModel, calendarModel)
        }

        @JvmStatic
        fun filterReadingsUpToToday(readings: List<GlucoseReading>): List<GlucoseReading> {
            return readings.filter { isBeforeEndOfToday(it.timestampLocal) }
        }

        /**
         * True when the date is strictly before 23:59:00 today in the device's default zone, so a
         * reading at 23:59:30 today is excluded.
         */
        fun isBeforeEndOfToday(date: Date): Boolean {
            return LocalDate.now().toDateTimeAtStartOfDay().withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(0)
                .millis - date.time > 0L
        }

        @JvmStatic
        fun buildModel(graphType: GraphPreset, currentTime: DateTime, upperGlucoseThreshold: Double, lowerGlucoseThreshold: Double, highAlarmThreshold: Int?, lowAlarmThreshold: Int?, glucoseUnit: GlucoseUnit, minNotesGap: Duration, dataManager: GlucoseRepository, hourMarker: ChartOption, viewModel: BannerViewModel?): GraphModel? {
            val notes: List<NotesEntity>
            val historicQuery: List<GlucoseReading>
            val realtimeQuery: List<GlucoseReading>
            val realtimeForNotes: List<GlucoseReading>

            var chartLength = 24
            if (graphType.features().contains(ChartOption.RANGE_HOURS_12)) {
                chartLength = 12
            }
            val useLocal = graphType.features().contains(ChartOption.LOCAL_TIME)
            val canPlotToEndOfDay = graphType.features().contains(ChartOption.PLOT_TO_END_OF_DAY)
            // With end-of-day plotting, the window ends at the next midnight after currentTime.
            val endDate = if (canPlotToEndOfDay) currentTime.withTimeAtStartOfDay().plusDays(1) else currentTime

            // The local window runs from chartLength + 1 hours before the end to one hour after
            // it.
            if (useLocal) {
                var startTime = endDate.minusHours(chartLength + 1)
                var endTime = endDate.plusHours(1)
                val previousDay = currentTime.withTimeAtStartOfDay().minusDays(1)
                val startOfDay = currentTime.withTimeAtStartOfDay()

                // For a full day plotted to its end, a start on the previous day moves to that
                // day's 23:59:59. With currentTime at 15:00 on day D, the end is D+1 00:00 and the
                // start D−1 23:00, which becomes D−1 23:59:59. The end becomes now for today,
                // otherwise 23:59:00 of currentTime's day.
                if (canPlotToEndOfDay) {
                    if (chartLength == 24) {
                        if (startTime.toLocalDate().isEqual(previousDay.toLocalDate())) {
                            startTime = startTime.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59)
                        }
                        endTime = if (DateUtils.isToday(currentTime.millis)) DateTime.now() else startOfDay.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(0)
                    }
                }

                // Widen the query by the date line so readings from every time zone are found.
                val queryStartTime = startTime.withZoneRetainFields(
                    DateTimeZone.forOffsetHours(12)
                ).withZone(startTime.zone)
                // Relabelling the start's fields as UTC+12 and the end's as UTC−12 pushes the
                // bounds apart. From a UTC+2 device the start moves 10 hours earlier and the end
                // 14 hours later.
                val queryEndTime = endTime.withZoneRetainFields(
                    DateTimeZone.forOffsetHours(-12)
                ).withZone(endTime.zone)

                // These readings serve only to pick the zones with the highest and lowest offsets
                // for the window adjustments below.
                val timezones =
                    dataManager.getDistinctReadings(queryStartTime.toDate(), queryEndTime.toDate())
                // The start moves to the same clock time in the zone with the highest offset; with
                // no readings it stays as it is.
                val lowestBeginTime = adjustStartTime(startTime, timezones)
                if (lowestBeginTime != null) {
                    startTime = lowestBeginTime
                }
                // The end is stretched to the lowest-offset zone only when it is not today.
                if (!DateUtils.isToday(endTime.millis)) {
                    val highestEndTime = adjustEndTime(endTime, timezones)
                    if (highestEndTime != null) {
                        endTime = highestEndTime
                    }
                }
                historicQuery =
                    dataManager.getReadingsBetween(startTime.toDate(), endTime.toDate(), useLocal)
                realtimeQuery =
                    dataManager.getCurrentReadingsBetween(
                        startTime.toDate(),
                        endTime.toDate(),
                        useLocal
                    ).filterNotNull()

                // The notes query ends at withLocalOffset of the end. Alarm-note presets read from
                // the logbook list; all others read from NoteRepository in local mode.
                val logbookEndDate = endTime.withLocalOffset()
                notes = if (graphType.features().contains(ChartOption.SHOWS_ALARM_NOTES)) {
                    getLogbookNotes(
                        startTime.toDate(),
                        logbookEndDate.toDate()
                    )
                } else {
                    NoteRepository.getNotesInRange(
                        startTime.toDate(),
                        logbookEndDate.toDate(), true
                    )
                }

                // Stored for buildGraphModel, which reads the start when building same-zone
                // time-change spans.
                setGraphStartTime(startTime)
                setGraphEndTime(endTime)

                realtimeForNotes = realtimeQuery
            } else {
                // Instant mode uses a UTC window from chartLength + 1 hours before the end to one
                // hour after it. The realtime list is queried only when the preset shows the
                // latest realtime reading, but the readings used to match notes are queried every
                // time.
                val utcEndDate = endDate.withZone(DateTimeZone.UTC)
                val startTime = utcEndDate.minusHours(chartLength + 1)
                val endTime = utcEndDate.plusHours(1)
                historicQuery =
                    dataManager.getReadingsBetween(
                        startTime.toDate(),
                        endTime.toDate(),
                        false
                    )
                realtimeQuery = if (graphType.features()
                        .contains(ChartOption.SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC)
                ) {
                    dataManager.getCurrentReadingsBetween(
                        startTime.toDate(),
                        endTime.toDate(),
                        false
                    ).filterNotNull()
                } else {
                    ArrayList<GlucoseReading>()
                }

                notes =
                    NoteRepository.getNotesInRange(
                        startTime.toDate(),
                        endTime.toDate(),
                        false
                    )

                realtimeForNotes = dataManager.getCurrentReadingsBetween(
                    startTime.toDate(),
                    endTime.toDate(),
                    false
                ).filterNotNull()

                setGraphStartTime(startTime)
                setGraphEndTime(endTime)
            }
            // Historic readings without a positive value are dropped. Both lists reach the builder
            // sorted by record number.
            val historicReadings = historicQuery
                .filter { it.historicGlucose > 0.0 }.sortedBy { it.recordNumber }
            val realtimeReadings = realtimeQuery
                .sortedBy { it.recordNumber }

            // The last realtime reading by record number is the only one the builder may join to
            // the historic line.
            val connectableRealTimeReading = if (realtimeReadings.size > 0) realtimeReadings.last() else null
            val allAlerts = notes.sortedBy { it.timestampUTC }
            val alarmComparatorList = ArrayList<NotesEntity>(allAlerts.size)
            // A note without a reading gets the full record of the realtime reading taken at
            // exactly the same UTC millisecond, looked up by record number. This sets the reading
            // on the note object itself; notes with no match keep null.
            for (alert in allAlerts) {
                if (alert.glucoseReading == null) {
                    val validRealtimeReading = realtimeForNotes.firstOrNull { r -> r.timestampUTC.time == alert.timestampUTC }
                    if (validRealtimeReading != null) {
                        val targetRecord = dataManager.getReadingByRecord(validRealtimeReading.recordNumber)
                        if (targetRecord != null) {
                            alert.glucoseReading = targetRecord
                        }
                    }
                }
                alarmComparatorList.add(alert)
            }
            val model = GlucoseGraphBuilder(
                graphType,
                historicReadings,
                realtimeReadings,
                connectableRealTimeReading,
                alarmComparatorList,
                currentTime,
                upperGlucoseThreshold,
                lowerGlucoseThreshold,
                highAlarmThreshold,
                lowAlarmThreshold,
                glucoseUnit,
                minNotesGap,
                hourMarker,
                viewModel
            ).buildGraphModel()

            return model
        }

        /**
         * Uses LogbookRegistry's in-memory list when there is one, keeping notes whose local time
         * lies within both ends inclusive; otherwise asks NoteRepository.
         */
        private fun getLogbookNotes(startDateTime: Date, endDateTime: Date): List<NotesEntity> {
            val records = LogbookRegistry.allNotesList
            return if (records != null) {
                records.filter { it.timestampLocal >= startDateTime.time && it.timestampLocal <= endDateTime.time }
            } else {
                NoteRepository.getNotesBetween(startDateTime, endDateTime)
            }
        }

        // Shifts the start time by the gap between its own offset and the highest offset among the readings' zones.
        fun adjustStartTime(startTime: DateTime, timeZones: List<GlucoseReading>): DateTime? {
            // Each reading's offset is taken at its local timestamp read as an instant, to find
            // the zone with the highest offset. That zone's offset at startTime then sets the
            // shift: a start at UTC+2 with a highest zone of UTC+9 moves 7 hours earlier. Returns
            // null for an empty list.
            val target = timeZones.maxByOrNull {
                it.timeZone.toZoneId().rules.getOffset(it.timestampLocal.toInstant()).totalSeconds
            }
            val localOffset = startTime.zone.getOffset(startTime) / 1000
            return target?.timeZone?.toZoneId()?.rules?.getOffset(startTime.toDate().toInstant())?.let {
                startTime.plusSeconds(localOffset - it.totalSeconds)
            }
        }

        // Shifts the end time by the gap between its own offset and the lowest offset among the readings' zones.
        fun adjustEndTime(endTime: DateTime, timeZones: List<GlucoseReading>): DateTime? {
            // Same approach with the lowest offset: an end at UTC+2 with a lowest zone of UTC−5
            // moves 7 hours later. Returns null for an empty list.
            val target = timeZones.minByOrNull {
                it.timeZone.toZoneId().rules.getOffset(it.timestampLocal.toInstant()).totalSeconds
            }
            val localOffset = endTime.zone.getOffset(endTime) / 1000
            return target?.timeZone?.toZoneId()?.rules?.getOffset(endTime.toDate().toInstant())?.let {
                endTime.plusSeconds(localOffset - it.totalSeconds)
            }
        }

        /**
         * Builds a map from time keys to logbook entries so readings and notes sort together. Each
         * reading gets a placeholder NotesEntity with id −1, keyed by its local time in its own
         * zone converted to UTC. Each real note is keyed by its local millis taken as an instant.
         */
        fun buildNoteMap(
            glucoseRecordsForTheDay: List<GlucoseReading>,
            noteEntries: List<LogbookEntry<TimestampedEntry>>
        ): HashMap<Date, LogbookEntry<NotesEntity>> {

            val result = HashMap<Date, LogbookEntry<NotesEntity>>()

            for (c in glucoseRecordsForTheDay) {
                val utcTimeForGcRecord = DateTime(c.timestampLocal)
                    .withZoneRetainFields(DateTimeZone.forTimeZone(c.timeZone)).withZone(DateTimeZone.UTC)
                val recordTimestampMillis = utcTimeForGcRecord.millis

                val localMillis = c.timestampLocal.time
                val timeZoneId = c.timeZone.getID()
                // The placeholder carries id −1, which placeNoteOnMap treats as replaceable, and
                // passes the reading's lifeCount as a string.
                val alert = NotesEntity(
                    -1,
                    recordTimestampMillis,
                    localMillis,
                    timeZoneId,
                    c.lifeCount.toString()
                )

                placeNoteOnMap(result, noteEntries, alert, utcTimeForGcRecord)
            }

            for (c in noteEntries) {
                if (c.note is NotesEntity) {
                    // Only entries holding a NotesEntity are placed; their local millis become the
                    // key as if they were an instant.
                    val date = DateTime((c.note as NotesEntity).timestampLocal).withZone(DateTimeZone.UTC)
                    placeNoteOnMap(result, noteEntries, c.note as NotesEntity, date)
                }
            }

            return result
        }

        // Moves a note one minute later until it finds a free slot on the map.
        private fun placeNoteOnMap(
            result: HashMap<Date, LogbookEntry<NotesEntity>>,
            noteEntries: List<LogbookEntry<TimestampedEntry>>,
            alert: NotesEntity,
            date: DateTime
        ) {
            // For a placeholder, an empty slot takes the real note whose local millis equal the
            // key, if one exists; otherwise it takes the entry itself. Every entry in noteEntries
            // is cast to NotesEntity here, so each one must hold one.
            if (result[date.toDate()] == null) {
                val target = noteEntries.firstOrNull { (it.note as NotesEntity).timestampLocal == date.millis }
                if (target != null && alert.id == -1) {
                    result[date.toDate()] =
                        LogbookEntry(target.note as NotesEntity)
                    return
                }
                result[date.toDate()] = LogbookEntry(alert)
                return
            }
            // A placeholder in the slot is replaced. A real note with the same id stops here. A
            // real note with a different id, or a placeholder arriving at a real note, moves on
            // one minute and tries again: notes 5 and 7 both at 10:00 end up at 10:00 and 10:01.
            val isFake =
                result[date.toDate()]?.note?.id == -1

            if (isFake) {
                result[date.toDate()] = LogbookEntry(alert)
            } else {
                val isSame =
                    result[date.toDate()]?.note?.id == alert.id
                if (!isSame) {
                    val shifted =
                        date.plusMinutes(1)
                    placeNoteOnMap(result, noteEntries, alert, shifted)
                }
            }
        }
    }
}
