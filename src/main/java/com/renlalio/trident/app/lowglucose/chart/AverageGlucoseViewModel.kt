package com.renlalio.trident.app.lowglucose.chart

import com.renlalio.trident.app.views.charts.ChartItem
import com.renlalio.trident.app.views.charts.ModelHolder
import d.d.a.a.c.a

/**
 * Unlike the report wrapper, the model here is never null.
 */
data class AverageGlucoseViewModel(
    override val model: AverageGlucoseModel,
    val chartData: a,
) : ModelHolder<ChartItem>
