/*
 * Bundles what one glucose graph draws: the axis and limit settings, which go to GraphConfig, plus
 * value series, scans, time and day changes, note groups and alarm thresholds. Flat lists of
 * readings and notes are built once, at construction, from the nested inputs.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.entities.GlucoseReading
import com.renlalio.trident.app.entities.NotesEntity
import org.joda.time.DateTime

class GraphModel (
    graphType: GraphPreset,
    xAxis: GraphXAxisModel,
    yAxis: GraphYAxisModel,
    UOM: GlucoseUnit,
    graphTime: DateTime,
    pointCount: Int,
    highLimit: Double,
    lowLimit: Double,
    hourMarker: ChartOption,
    val highAlarmThreshold: Int?,
    val lowAlarmThreshold: Int?,
    val values: List<List<GraphElementModel>>,
    val scans: List<GraphElementModel>,
    val timeChanges: List<GraphTimeChangeModel>,
    val dayChanges: List<Long>,
    val noteGroups: List<NoteGroup>,
    private val lastScanTimeStampUTC: DateTime?
) : GraphConfig(
    graphType,
    xAxis,
    yAxis,
    UOM,
    graphTime,
    pointCount,
    highLimit,
    lowLimit,
    hourMarker
) {
    private val TAG = GraphModel::class.java.name

    /**
     * Joins every series in order, one reading per element; empty series add nothing.
     */
    val historicReadings: List<GlucoseReading> =
        values.flatMap { it.map { element -> element.reading } }

    private val realTimeReadings: List<GlucoseReading> =
        scans.map { it.reading }

    val notes: List<NotesEntity> =
        noteGroups.flatMap { it.notes }

    /**
     * Null when no group holds any note.
     */
    private val lastNote: NotesEntity? =
        notes.lastOrNull()

    // Latest scan, only when it is a real-time reading
    val lastScan: GraphElementModel?
        get() = scans.lastOrNull()?.takeIf { it.reading.isRealTime }

    /**
     * Read once at construction, so it follows the same rule as lastScan.
     */
    private val lastRealtimeReading: GlucoseReading? =
        lastScan?.reading
}
