/*
 * Keeps the events model together with the BarData that a chart renders.
 */
package com.renlalio.trident.app.lowglucose.model

import com.renlalio.trident.app.views.charts.ChartItem
import com.renlalio.trident.app.views.charts.ModelHolder
import com.github.mikephil.charting.data.BarData

data class LowGlucoseEventsViewModel(
    override val model: LowGlucoseEventsModel,
    val chartData: BarData) : ModelHolder<ChartItem>
