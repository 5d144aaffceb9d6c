/*
 * Pairs a possibly absent daily patterns chart with the page view model shown alongside it.
 */
package com.renlalio.trident.app.views.charts

class ChartPageState(
    override val viewModel: DailyPatternsChart?,
    override val pageViewModel: DaysOfDataPageView
) : ViewModelPair<ModelHolder<ChartItem>, CalendarChartViewModel>
