package com.renlalio.trident.app.views.charts

import org.joda.time.DateTime

/**
 * Model of timechange value to be displayed on the graph.
 *
 * @property from Start timestamp
 * @property to End timestamp
 * @property x Position on the chart's X-axis
 * @property isBreakRequired Whether there should be a break in the chart
 * @property isDisplayRequired Whether timechange should be displayed on the chart
 */
data class GraphTimeChangeModel(
    val from: DateTime,
    val to: DateTime,
    val x: Long,
    val isBreakRequired: Boolean,
    val isDisplayRequired: Boolean
)
