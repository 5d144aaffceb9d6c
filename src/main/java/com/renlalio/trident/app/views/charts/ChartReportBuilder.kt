/*
 * Turns report page data into the state for a daily patterns chart page. If the report has no
 * chart model, only the page model is built and the chart is null. Otherwise the outer percentile
 * bands, then the inner bands, then the median lines are turned into line data sets and added to
 * one list in that order. That list is wrapped in CombinedChartData and paired with the model in a
 * DailyPatternsChart.
 */
package com.renlalio.trident.app.views.charts

import android.content.Context

import androidx.core.content.ContextCompat

import com.freestylelibre3.app.gb.R

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet

class ChartReportBuilder : ChartFactory() {

    companion object {

        fun build(
            context: Context,
            reportModel: ChartPageData
        ): ChartPageState {
            // The page model is still built when there is no chart model, so the page can show
            // without a chart.
            val model = reportModel.model
                ?: return ChartPageState(
                    viewModel = null,
                    pageViewModel = createPageModel(context, reportModel.pageModel, null)
                )

            val reportDataSet: MutableList<LineDataSet> = ArrayList()

            // Each entry keeps its source point as its data object, with x and y converted to
            // floats.
            val outerTopDataSets = model.outerTopPoints.map { it.map { Entry(it.x.toFloat(), it.y.toFloat(), it) } }
            val outerBottomDataSets = model.outerBottomPoints.map { it.map { Entry(it.x.toFloat(), it.y.toFloat(), it) } }
            // Top and bottom sequences are paired by index, so the bottom list needs at least as
            // many sequences as the top list or indexing throws. Any extra bottom sequences are
            // ignored.
            for (i in outerTopDataSets.indices) {
                reportDataSet.add(createCubicLineDataSet(context, outerTopDataSets[i], outerBottomDataSets[i], R.color.graphOuterPercentileColor))
            }
            val innerTopDataSets = model.innerTopPoints.map { it.map { Entry(it.x.toFloat(), it.y.toFloat(), it) } }
            val innerBottomDataSets = model.innerBottomPoints.map { it.map { Entry(it.x.toFloat(), it.y.toFloat(), it) } }
            for (i in innerTopDataSets.indices) {
                reportDataSet.add(createCubicLineDataSet(context, innerTopDataSets[i], innerBottomDataSets[i], R.color.graphInnerPercentileColor))
            }

            val medianDataSets = model.medianPoints.map { medianPoints -> medianPoints.map { Entry(it.x.toFloat(), it.y.toFloat(), it) } }
            for (medianDataSet in medianDataSets) {
                // Median lines are built here directly as thick cubic curves without circles or
                // value labels, rather than through createCubicLineDataSet.
                val ds = LineDataSet(medianDataSet, null).apply {
                    setMode(LineDataSet.Mode.CUBIC_BEZIER)
                    setLineWidth(4.0f)
                    setColors(listOf(ContextCompat.getColor(context, R.color.graphLineColor)))
                    setFillAlpha(100)
                    setDrawValues(false)
                    setDrawCircles(false)
                }
                reportDataSet.add(ds)
            }

            val viewModel = DailyPatternsChart(
                CombinedChartData(reportDataSet),
                model,
            )

            return ChartPageState(
                viewModel = viewModel,
                pageViewModel = createPageModel(context, reportModel.pageModel, null)
            )
        }
    }
}
