package com.renlalio.trident.app.views.charts

import d.d.a.a.c.q

/**
 * Hands chartData and model to ChartBinding and keeps three further q values.
 */
class ReadingsChartData(chartData: CombinedChartData,
                        model : GraphModel,
                        val notesDataSet : q,
                        val realTimeReadingsDataSet : q,
                        private val timeGapDataSet : q
                        ) : ChartBinding(chartData, model) {

}
