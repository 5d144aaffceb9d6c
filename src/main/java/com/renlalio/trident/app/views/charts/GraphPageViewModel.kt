package com.renlalio.trident.app.views.charts

/**
 * viewModel may be null and is returned unchanged by getViewModel.
 */
class GraphPageViewModel(private val viewModel: ReadingsChartData?,
                         private val pageViewModel: CalendarViewModel)
    : ViewModelPair<ModelHolder<ChartItem>, CalendarChartViewModel> {
    override fun getViewModel() = viewModel

    override fun getPresentationModel() = pageViewModel
}
