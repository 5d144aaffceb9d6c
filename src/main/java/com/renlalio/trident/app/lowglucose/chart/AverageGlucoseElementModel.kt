/*
 * One average-glucose bar: x time, y value, label and status.
 */
package com.renlalio.trident.app.lowglucose.chart

import com.renlalio.trident.app.views.charts.GlucoseStatus

data class AverageGlucoseElementModel(
    val x: Long,
    val y: Double,
    val title: String,
    val highlightColor: GlucoseStatus,
)
