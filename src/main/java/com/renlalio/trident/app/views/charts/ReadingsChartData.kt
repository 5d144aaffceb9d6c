package com.renlalio.trident.app.views.charts

import com.github.mikephil.charting.data.LineDataSet

/**
 * Hands chartData and model to ChartBinding and keeps three further LineDataSet values.
 */
class ReadingsChartData(chartData: CombinedChartData,
                        model : GraphModel,
                        val notesDataSet : LineDataSet,
                        val realTimeReadingsDataSet : LineDataSet,
                        private val timeGapDataSet : LineDataSet
                        ) : ChartBinding(chartData, model) {

}
