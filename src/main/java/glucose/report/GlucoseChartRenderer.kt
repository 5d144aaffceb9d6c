/*
 * Turns a low glucose events report into MPAndroidChart bar data and applies it to a BarChart.
 * createChartData runs first: it maps each element of the report's model to its own bar and wraps
 * the bars, with a page model, in a report view model. bindChart then sets that chart data on the
 * view, turns off every zoom, drag and tap gesture, and calls configureYAxes before
 * configureXAxis, which installs a custom x-axis renderer over the model's axis values.
 */
package glucose.report

import android.content.Context
import androidx.core.content.ContextCompat
import com.renlalio.trident.app.lowglucose.model.LowGlucoseEventsModel
import com.renlalio.trident.app.lowglucose.model.LowGlucoseEventsReportModel
import com.renlalio.trident.app.lowglucose.model.LowGlucoseEventsReportViewModel
import com.renlalio.trident.app.lowglucose.model.LowGlucoseEventsViewModel
import com.renlalio.trident.app.ui.widget.mpchart.formatter.PercentValueFormatter
import com.renlalio.trident.app.views.charts.ChartOption
import com.renlalio.trident.app.views.charts.ListXAxisRenderer
import com.renlalio.trident.app.views.charts.TimeAxisFormatter
import com.renlalio.trident.app.views.charts.createPageModel
import com.freestylelibre3.app.gb.R
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry

class GlucoseChartRenderer {
    companion object {

        /**
         * With no chart model in the report, the result carries a null chart and a page model
         * without the total events label; otherwise the label is formatted from totalEvents and
         * passed to createPageModel.
         */
        fun createChartData(
            context: Context,
            reportModel: LowGlucoseEventsReportModel,
        ): LowGlucoseEventsReportViewModel {
            val model = reportModel.model

            if (model == null) {
                return LowGlucoseEventsReportViewModel(
                    null,
                    pageViewModel =
                    createPageModel(
                        context,
                        reportModel.pageModel,
                        null,
                    ),
                )
            }

            val totalEventsLabel =
                context.resources.getString(R.string.total_events, model.totalEvents)

            // One data set per time slot bar.
            val dataSets =
                model.values.map {
                    // Each element becomes its own single-entry data set that holds the element as
                    // entry data, so every bar gets the low glucose color and the percent
                    // formatter; the null label never shows because bindChart hides the legend.
                    BarDataSet(
                        listOf(
                            BarEntry(it.x.toFloat(), it.y.toFloat(), it),
                        ),
                        null,
                    ).apply {
                        setColor(ContextCompat.getColor(context, R.color.theme_glucose_low))
                        setValueFormatter(PercentValueFormatter.WITH_ZEROS)
                    }
                }
            val data = BarData(dataSets)
            // Width is in x-axis units, which are milliseconds as produced by toLocalMillis: 72 ×
            // 1000 × 100 = 7,200,000 ms, so each bar is 2 hours wide inside its 3-hour slot.
            data.setBarWidth(72f * 1000f * 100f)

            val viewModel =
                LowGlucoseEventsViewModel(
                    model,
                    data,
                )

            return LowGlucoseEventsReportViewModel(
                viewModel = viewModel,
                pageViewModel =
                createPageModel(
                    context,
                    reportModel.pageModel,
                    totalEventsLabel,
                ),
            )
        }

        fun bindChart(
            context: Context,
            chartView: BarChart,
            viewModel: LowGlucoseEventsViewModel?,
        ) {
            // Set before the null check so that a cleared chart shows blank text rather than the
            // library's default no-data message.
            chartView.setNoDataText("")

            // A null view model comes from createChartData when the report had no chart model; the
            // chart is emptied and left unconfigured.
            if (viewModel == null) {
                chartView.clear()
                return
            }

            chartView.setDrawValueAboveBar(true)
            chartView.axisRight.setEnabled(true)
            chartView.axisLeft.setEnabled(true)
            chartView.legend.setEnabled(false)
            chartView.setClipValuesToContent(true)
            chartView.setMaxHighlightDistance(50f)

            val data = viewModel.chartData
            chartView.data = data

            // The description is removed and all zoom, drag and tap-highlight gestures are
            // disabled, so the chart is a fixed view.
            chartView.description = null
            chartView.setPinchZoom(false)
            chartView.setDragEnabled(false)
            chartView.setDoubleTapToZoomEnabled(false)
            chartView.setScaleXEnabled(false)
            chartView.setScaleYEnabled(false)
            chartView.setHighlightPerDragEnabled(false)
            chartView.setHighlightPerTapEnabled(false)

            val chartModel = viewModel.model
            // Y axes are set up first; configureXAxis reuses the transformer of the chart's
            // current x-axis renderer when it replaces that renderer.
            configureYAxes(chartView)
            configureXAxis(context, chartView, chartModel)

            chartView.setMinOffset(10f)
            chartView.setExtraLeftOffset(15f)
            chartView.setExtraRightOffset(15f)
            chartView.setExtraBottomOffset(10f)
        }

        fun configureXAxis(
            context: Context,
            chartView: BarChart,
            chartModel: LowGlucoseEventsModel,
        ) {
            val x = chartView.xAxis
            x.setAxisLineWidth(1f)
            x.setAxisLineColor(ContextCompat.getColor(context, R.color.graphAxisColor))
            x.setTextColor(ContextCompat.getColor(context, R.color.graphLabelAxisColor))
            x.setCenterAxisLabels(true)
            x.setDrawGridLines(true)
            // vertical lines on the chart
            x.enableGridDashedLine(8F, 2F, 0F)
            x.setGridLineWidth(1f)
            x.setGridColor(ContextCompat.getColor(context, R.color.graphDottedLineColor))
            x.position = XAxis.XAxisPosition.BOTTOM
            // Labels are times in the model's graph zone, marked every 6 hours and centered
            // between grid lines.
            x.setValueFormatter(
                TimeAxisFormatter(
                    context,
                    chartModel.graphTime.zone,
                    ChartOption.MARK_EVERY_6_HOURS,
                ),
            )
            x.setAxisMaximum(chartModel.xAxis.max.toFloat())
            x.setAxisMinimum(chartModel.xAxis.min.toFloat())

            // The replacement renderer gets the model's header values together with the existing
            // transformer, so labels are drawn at those positions.
            chartView.setXAxisRenderer(
                ListXAxisRenderer(
                    chartModel.xAxis.values,
                    chartView.viewPortHandler,
                    xAxis = x,
                    transformer = chartView.rendererXAxis.getTransformer(),
                ),
            )
        }

        /**
         * Both Y axes get the same settings and start at 0, since the bars are event counts.
         */
        fun configureYAxes(chartView: BarChart) {
            val yAxes = listOf(chartView.axisLeft, chartView.axisRight)

            yAxes.forEach {
                it.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
                it.setDrawGridLines(false)
                it.setAxisLineWidth(1f)
                it.setAxisMinimum(0f)
            }
        }
    }
}
