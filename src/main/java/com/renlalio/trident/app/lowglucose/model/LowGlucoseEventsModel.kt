/*
 * Bundles the events chart data, exposed as a ChartItem: the x-axis model, the point elements, the
 * event total, the glucose unit and a graph DateTime.
 */
package com.renlalio.trident.app.lowglucose.model

import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.views.charts.ChartItem
import com.renlalio.trident.app.views.charts.GraphXAxisModel
import org.joda.time.DateTime

data class LowGlucoseEventsModel(
    val xAxis: GraphXAxisModel,
    val values: List<LowGlucoseEventElementModel>,
    val totalEvents: Int,
    val UOM: GlucoseUnit,
    val graphTime:DateTime

) : ChartItem
