package com.renlalio.trident.app.views.charts

/**
 * Pair consisting of a view model of type [VM] and a view model of type [PVM].
 */
interface ViewModelPair<VM : ModelHolder<ChartItem>, PVM : CalendarChartViewModel> {

    /**
     * The calendar-side model paired with viewModel; both hold a ChartItem model.
     */
    val pageViewModel: PVM
    val viewModel: VM?

}
