/*
 * One chart point: its x position, y value, a title and a glucose status.
 */
package com.renlalio.trident.app.lowglucose.model

import com.renlalio.trident.app.views.charts.GlucoseStatus

data class LowGlucoseEventElementModel(
    val x: Long,
    val y: Int,
    val title: String,
    val highlightColor: GlucoseStatus
)
