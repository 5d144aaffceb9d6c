/*
 * Shows average glucose as a bar chart inside the LLReportFragment report screen.
 * createChartDataSource builds ChartParameters from the time range, GlucoseSettings and
 * dataManager. GlucoseReportFactory turns those into a report, and LowGlucoseChartHelper turns the
 * report into a view model that is emitted as a single Observable item. renderChart draws that
 * view model, and onBeforeLoad clears the chart. columnChart is found in onCreateView and read
 * with !!, so the rendering methods only work after the view has been created.
 */
package com.renlalio.trident.app.ui.stats.view

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.lowglucose.chart.AverageGlucoseViewModel
import com.renlalio.trident.app.lowglucose.chart.GlucoseReportFactory
import com.renlalio.trident.app.lowglucose.chart.LowGlucoseChartHelper
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.stats.LLReportFragment
import com.renlalio.trident.app.stats.TimeRange
import com.renlalio.trident.app.views.charts.CalendarChartViewModel
import com.renlalio.trident.app.views.charts.ChartItem
import com.renlalio.trident.app.views.charts.ChartOption
import com.renlalio.trident.app.views.charts.ChartParameters
import com.renlalio.trident.app.views.charts.DaysOfDataPageView
import com.renlalio.trident.app.views.charts.ModelHolder
import com.renlalio.trident.app.views.charts.ViewModelPair
import com.freestylelibre3.app.gb.R
import com.github.mikephil.charting.charts.BarChart
import io.reactivex.Observable

class AverageGlucoseGraphFragment : LLReportFragment() {
    private val TAG = AverageGlucoseGraphFragment::class.java.name

    /**
     * Stays null until onCreateView finds the chart in the inflated layout.
     */
    private var columnChart: BarChart? = null

    override fun getLayoutRes() = R.layout.fragment_stats_column_chart
    override fun getShareSubjectRes() = R.string.navigation_drawer_average_glucose
    override fun getShareIconRes() = R.drawable.ic_average_glucose
    override fun getReportTitleRes() = R.string.average_glucose_info_title
    override fun getDialogMessageRes() = R.string.average_glucose_info_msg

    companion object {
        fun newInstance(): AverageGlucoseGraphFragment {
            return AverageGlucoseGraphFragment()
        }
    }

    /**
     * Any exception while building the report is logged and yields an empty Observable instead of an
     * error.
     */
    protected override fun createChartDataSource(timeSpan: TimeRange): Observable<ViewModelPair<ModelHolder<ChartItem>, CalendarChartViewModel>> {
        return try {
            "timeSpan.getPerceivedEndTime() ${timeSpan.perceivedEndTime}"
            "timeSpan.daysToLoad.getDays() ${timeSpan.daysToLoad.days}"

            // The glucose range bounds are passed in mg form as doubles, along with the unit, and
            // the axis is marked every six hours.
            val chartParameters = ChartParameters(
                    timeSpan.perceivedEndTime,
                    timeSpan.daysToLoad.days,
                    GlucoseSettings.maxGlucoseRangeMg.toDouble(),
                    GlucoseSettings.minGlucoseRangeMg.toDouble(),
                    GlucoseSettings.glucoseUnit,
                    dataManager,
                    ChartOption.MARK_EVERY_6_HOURS
            )

            val report = GlucoseReportFactory.buildReport(chartParameters)

            // requireContext throws if the fragment is detached, and that exception falls into the
            // catch below.
            Observable.just(LowGlucoseChartHelper.buildViewModel(requireContext(), report))
        } catch (e: Exception) {
            Logger.error { "AverageGlucoseGraphFragment Error loadModel ${e.message}" }
            Observable.empty()
        }
    }

    override fun renderChart(reportViewModel: ViewModelPair<ModelHolder<ChartItem>, CalendarChartViewModel>) {
        // A null view model hides the chart, and INVISIBLE still keeps its space in the layout.
        if (reportViewModel.viewModel != null) {

            // Both casts assume the helper built these exact types, and a ClassCastException is
            // thrown otherwise.
            val chartModel = reportViewModel.viewModel as AverageGlucoseViewModel
            LowGlucoseChartHelper.renderChart(requireContext(), columnChart!!, chartModel)
            val pageView = reportViewModel.pageViewModel as DaysOfDataPageView
            // chartSummary comes from the base fragment and must already be bound.
            chartSummary!!.text = pageView.extraInfoText

            // barData is null when the helper has set no bar data, so styling is skipped in that
            // case.
            val barData = columnChart!!.barData
            if (barData != null) {
                val iChartDataSet = columnChart!!.barData.dataSets
                for (dataSet in iChartDataSet) {
                    // This runs after renderChart, so these value-label settings replace whatever
                    // the helper set.
                    dataSet.valueTextColor = ResourcesCompat.getColor(resources, R.color.black, null)
                    dataSet.valueTextSize = 12f
                    dataSet.valueTypeface = Typeface.DEFAULT
                }
            }

            columnChart!!.visibility = View.VISIBLE
        } else {
            columnChart!!.visibility = View.INVISIBLE
        }
    }

    override fun onBeforeLoad() {
        super.onBeforeLoad()
        // Rendering with a null model clears the previous chart while new data loads.
        LowGlucoseChartHelper.renderChart(requireContext(), columnChart!!, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base fragment inflates the layout from getLayoutRes, and the !! assumes it returns a
        // view.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)!!
        columnChart = rootView.findViewById(R.id.bar_graph_column_chart)
        return rootView
    }
}
