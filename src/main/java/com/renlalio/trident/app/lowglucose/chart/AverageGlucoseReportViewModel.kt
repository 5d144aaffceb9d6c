/*
 * View-layer pair of an optional average glucose view model and its days-of-data page view,
 * exposed through the generic ViewModelPair interface used by calendar charts.
 */
package com.renlalio.trident.app.lowglucose.chart

import com.renlalio.trident.app.views.charts.CalendarChartViewModel
import com.renlalio.trident.app.views.charts.ChartItem
import com.renlalio.trident.app.views.charts.DaysOfDataPageView
import com.renlalio.trident.app.views.charts.ModelHolder
import com.renlalio.trident.app.views.charts.ViewModelPair

data class AverageGlucoseReportViewModel(
    override val viewModel: AverageGlucoseViewModel?,
    override val pageViewModel: DaysOfDataPageView
) : ViewModelPair<ModelHolder<ChartItem>, CalendarChartViewModel>
