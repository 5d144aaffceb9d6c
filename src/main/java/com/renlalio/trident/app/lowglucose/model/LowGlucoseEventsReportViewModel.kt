/*
 * Pairs an optional events chart view model with its days-of-data page view. Both properties
 * override ViewModelPair's and are mutable, so they can be replaced after creation.
 */
package com.renlalio.trident.app.lowglucose.model

import com.renlalio.trident.app.views.charts.CalendarChartViewModel
import com.renlalio.trident.app.views.charts.ChartItem
import com.renlalio.trident.app.views.charts.DaysOfDataPageView
import com.renlalio.trident.app.views.charts.ModelHolder
import com.renlalio.trident.app.views.charts.ViewModelPair

data class LowGlucoseEventsReportViewModel(
    override var viewModel: LowGlucoseEventsViewModel?,
    override var pageViewModel: DaysOfDataPageView) :
    ViewModelPair<ModelHolder<ChartItem>, CalendarChartViewModel>
