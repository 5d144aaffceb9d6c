/*
 * Binds an average glucose model to the bar chart data built for it, as a holder of a chart item.
 */
package com.renlalio.trident.app.lowglucose.chart

import com.renlalio.trident.app.views.charts.ChartItem
import com.renlalio.trident.app.views.charts.ModelHolder
import com.github.mikephil.charting.data.BarData

data class AverageGlucoseViewModel(
    override val model: AverageGlucoseModel,
    val chartData: BarData,
) : ModelHolder<ChartItem>
