/*
 * Chart item holding the x-axis layout, the per-bucket bars, the overall average, the unit and the
 * graph's reference time.
 */
package com.renlalio.trident.app.lowglucose.chart

import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.views.charts.ChartItem
import com.renlalio.trident.app.views.charts.GraphXAxisModel
import org.joda.time.DateTime

data class AverageGlucoseModel(
    val xAxis: GraphXAxisModel,
    val values: List<AverageGlucoseElementModel>,
    val overallAverage: Double,
    val UOM: GlucoseUnit,
    val graphTime: DateTime
) : ChartItem
