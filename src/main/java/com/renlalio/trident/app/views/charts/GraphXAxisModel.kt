/*
 * Holds the x-axis bounds, an optional title and the axis header entries.
 */
package com.renlalio.trident.app.views.charts

data class GraphXAxisModel(val max: Long, val min: Long,
                           val title: String?,
                           val values: List<GraphHeaderModel>)
