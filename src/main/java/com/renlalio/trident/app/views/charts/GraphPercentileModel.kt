package com.renlalio.trident.app.views.charts

/**
 * Model of percentile value to be displayed on the graph.
 *
 * @property x Time
 * @property y Glucose value
 */
data class GraphPercentileModel(
    val x: Long,
    val y: Int
)
