/*
 * Y-axis settings: bounds, an optional title, header entries and an icon-header flag, which is off
 * by default.
 */
package com.renlalio.trident.app.views.charts

data class GraphYAxisModel(
    val max: Int,
    val min: Int,
    val title: String?,
    val values: List<GraphHeaderModel>,
    val addIconsHeader : Boolean = false
)
