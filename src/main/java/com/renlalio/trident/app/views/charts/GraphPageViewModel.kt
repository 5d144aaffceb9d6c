/*
 * Pairs optional chart data with its calendar view model for one chart page.
 */
package com.renlalio.trident.app.views.charts

class GraphPageViewModel(override val viewModel: ReadingsChartData?,
                         override val pageViewModel: CalendarViewModel)
    : ViewModelPair<ModelHolder<ChartItem>, CalendarChartViewModel>
