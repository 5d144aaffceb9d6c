/*
 * Holds the combined chart data together with the graph config that serves as its model.
 */
package com.renlalio.trident.app.views.charts

open class ChartBinding(
    val chartData: CombinedChartData,
    override val model: GraphConfig
) : ModelHolder<ChartItem>
