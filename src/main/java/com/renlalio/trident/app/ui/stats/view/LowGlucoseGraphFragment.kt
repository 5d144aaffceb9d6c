/*
 * Draws a bar chart of low-glucose events for a span of days. createChartDataSource gathers the
 * time range and the user's glucose settings into ChartParameters. GlucoseEventAnalyzer turns them
 * into report data, and GlucoseChartRenderer turns that into a view-model pair, which is emitted
 * once. renderChart then binds that pair to the chart, fills the summary text and styles the bar
 * values. The columnChart field is shared by every method and is filled in onCreateView, so
 * onBeforeLoad and renderChart must run after it, or their !! throws.
 */
package com.renlalio.trident.app.ui.stats.view

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.stats.LLReportFragment
import com.renlalio.trident.app.stats.TimeRange
import com.renlalio.trident.app.views.charts.ChartItem
import com.renlalio.trident.app.views.charts.ChartParameters
import com.renlalio.trident.app.views.charts.ViewModelPair
import com.renlalio.trident.app.views.charts.ModelHolder
import com.renlalio.trident.app.views.charts.DaysOfDataPageView
import com.renlalio.trident.app.views.charts.CalendarChartViewModel
import com.renlalio.trident.app.views.charts.ChartOption
import com.freestylelibre3.app.gb.R
import com.github.mikephil.charting.charts.BarChart
import io.reactivex.Observable
import glucose.report.GlucoseChartRenderer
import glucose.report.GlucoseEventAnalyzer
import org.joda.time.DateTime
import com.renlalio.trident.app.lowglucose.model.LowGlucoseEventsViewModel
import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.carbs.units.GlucoseUnit

class LowGlucoseGraphFragment : LLReportFragment() {

    override fun getShareSubjectRes() = R.string.navigation_drawer_low_glucose

    override fun getShareIconRes() = R.drawable.ic_low_glucose

    override fun getDialogMessageRes(): Int {
        // mg/dL picks the mg message. Any other unit falls through to the mmol message.
        return if (GlucoseSettings.glucoseUnit == GlucoseUnit.MG_PER_DECILITER) {
            R.string.low_glucose_info_msg_mg
        } else {
            R.string.low_glucose_info_msg_mmol
        }
    }

    private var columnChart: BarChart? = null

    override fun onBeforeLoad() {
        super.onBeforeLoad()
        // Binds the chart with no view model before a load begins.
        GlucoseChartRenderer.bindChart(requireContext(), columnChart!!, null)
    }

    override fun getReportTitleRes(): Int {
        return R.string.low_glucose_info_title
    }

    /**
     * Any exception while building the report is logged and turned into an empty Observable, which
     * emits no item and completes instead of erroring.
     */
    override fun createChartDataSource(timeSpan: TimeRange): Observable<ViewModelPair<ModelHolder<ChartItem>, CalendarChartViewModel>> = try {
        val endTime: DateTime = timeSpan.perceivedEndTime
        val daysToLoad = timeSpan.daysToLoad.days
        // The thresholds are read in mg units whatever the display unit is. The display unit is
        // passed separately as glucoseUnit.
        val lowGlucoseThreshold = GlucoseSettings.minGlucoseRangeMg.toDouble()
        val highGlucoseThreshold = GlucoseSettings.maxGlucoseRangeMg.toDouble()
        val glucoseUnit = GlucoseSettings.glucoseUnit
        val dbManager = dataManager
        val chartModel = ChartParameters(endTime, daysToLoad, lowGlucoseThreshold, highGlucoseThreshold, glucoseUnit, dbManager, ChartOption.MARK_EVERY_6_HOURS)
        val reportData = GlucoseEventAnalyzer.buildReport(chartModel)
        // Observable.just emits this one precomputed value. The report is built when this method
        // is called, not when the Observable is subscribed.
        Observable.just(GlucoseChartRenderer.createChartData(requireContext(), reportData))
    } catch (e: Exception) {
        Logger.error { "LowGlucoseGraphFragment Error loadModel " + e.message }
        Observable.empty()
    }

    override fun renderChart(reportViewModel: ViewModelPair<ModelHolder<ChartItem>, CalendarChartViewModel>) {
        if (null != reportViewModel.viewModel) {
            // The cast assumes createChartData always builds a LowGlucoseEventsViewModel. Any other
            // type throws ClassCastException.
            GlucoseChartRenderer.bindChart(requireContext(), columnChart!!, reportViewModel.viewModel as LowGlucoseEventsViewModel)

            // The page model must be a DaysOfDataPageView, or the cast throws. chartSummary must
            // already be set, or !! throws.
            val pageViewModel = reportViewModel.pageViewModel as DaysOfDataPageView
            chartSummary!!.text = pageViewModel.extraInfoText

            // Styling comes after bindChart because bindChart supplies the data sets. barData
            // is null when nothing was rendered.
            if (columnChart!!.barData != null) {
                // Every data set gets the same value labels: black text, size 12, default
                // typeface.
                columnChart!!.barData.dataSets.forEach {
                    it.apply {
                        setValueTextColor(ResourcesCompat.getColor(resources, R.color.black, null))
                        setValueTextSize(12f)
                        setValueTypeface(Typeface.DEFAULT)
                    }
                }
            }
            columnChart!!.visibility = View.VISIBLE
        } else {
            // A missing view model hides the chart but keeps its space, and the summary text keeps
            // its earlier value.
            columnChart!!.visibility = View.INVISIBLE
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_stats_column_chart

    companion object {

        fun createInstance(): LowGlucoseGraphFragment = LowGlucoseGraphFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)!!
        // Must succeed before any load, because onBeforeLoad and renderChart dereference
        // columnChart with !!.
        columnChart = root.findViewById(R.id.bar_graph_column_chart)
        return root
    }
}
