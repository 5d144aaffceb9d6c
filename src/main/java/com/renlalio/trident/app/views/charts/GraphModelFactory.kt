/*
 * Builds a page view model from chart data made by ChartFactory and a CalendarViewModel made from
 * the page model.
 */
package com.renlalio.trident.app.views.charts

import android.content.Context

class GraphModelFactory : ChartFactory() {

    companion object {
        /**
         * Lets Java callers use GraphModelFactory.createModel without going through Companion.
         */
        @JvmStatic
        fun createModel(context: Context, reportModel: GraphPageModel) : GraphPageViewModel {
            val chartData = ChartFactory.buildChartData(context, reportModel.model)
            val calendarViewModel = CalendarViewModel(reportModel.pageModel)

            return GraphPageViewModel(
                chartData,
                calendarViewModel
            )
        }
    }
}
