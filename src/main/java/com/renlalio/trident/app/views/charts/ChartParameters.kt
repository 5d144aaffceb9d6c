/*
 * Groups the inputs buildChartData reads: the end day, how many days to cover, the target range,
 * the unit, the reading source and an hour marker option.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.sensor.GlucoseRepository
import org.joda.time.DateTime

open class ChartParameters(
    val end: DateTime,
    val daysOfDataRequested: Int,
    val glucoseTargetMax: Double,
    val glucoseTargetMin: Double,
    val UOM: GlucoseUnit,
    val dataManager: GlucoseRepository,
    val hourMarker: ChartOption,

    )
