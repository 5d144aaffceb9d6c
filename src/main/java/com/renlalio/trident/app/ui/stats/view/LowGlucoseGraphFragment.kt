package com.renlalio.trident.app.ui.stats.view

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.stats.LLReportFragment
import com.renlalio.trident.app.stats.TimeSpan
import com.renlalio.trident.app.views.charts.ChartDataPoint
import com.renlalio.trident.app.views.charts.ChartParameters
import com.renlalio.trident.app.views.charts.ChartReport
import com.renlalio.trident.app.views.charts.ChartViewModel
import com.renlalio.trident.app.views.charts.PageViewModel
import com.renlalio.trident.app.views.charts.ReportPageModel
import com.renlalio.trident.app.views.charts.TimeMarkInterval
import com.freestylelibre3.app.gb.R
import com.github.mikephil.charting.charts.BarChart
import io.reactivex.Observable
import lowglucose.LowGlucoseChartRenderer
import lowglucose.LowGlucoseReportBuilder
import org.joda.time.DateTime
import reports.LowGlucoseEventsViewModel
import settings.GlucoseSettings
import units.GlucoseUnit

/**
 * Every columnChart use below is dereferenced with !!, so these callbacks must run after
 * onCreateView has set it.
 */
class LowGlucoseGraphFragment : LLReportFragment() {

    override fun getNavigationTitleRes() = R.string.navigation_drawer_low_glucose

    override fun getIconRes() = R.drawable.ic_low_glucose

    override fun getInfoMessageRes(): Int {
        return if (GlucoseSettings.glucoseUnit() == GlucoseUnit.MG_PER_DECILITER) {
            R.string.low_glucose_info_msg_mg
        } else {
            R.string.low_glucose_info_msg_mmol
        }
    }

    private var columnChart: BarChart? = null

    override fun setupChart() {
        super.setupChart()
        // A null model draws the chart with no data until a report is loaded.
        LowGlucoseChartRenderer.renderChart(requireContext(), columnChart!!, null)
    }

    override fun getInfoTitleRes(): Int {
        return R.string.low_glucose_info_title
    }

    /**
     * Thresholds and unit are read on each load, so a reload picks up changed settings.
     */
    override fun loadReportData(timeSpan: TimeSpan): Observable<ChartReport<ChartViewModel<ChartDataPoint>, ReportPageModel>> = try {
        val endTime: DateTime = timeSpan.perceivedEndTime
        val daysToLoad = timeSpan.daysToLoad.days
        val lowGlucoseThreshold = GlucoseSettings.lowGlucoseThreshold()
        val highGlucoseThreshold = GlucoseSettings.highGlucoseThreshold()
        val glucoseUnit = GlucoseSettings.glucoseUnit()
        val dbManager = dataManager
        val chartModel = ChartParameters(endTime, daysToLoad, lowGlucoseThreshold, highGlucoseThreshold, glucoseUnit, dbManager, TimeMarkInterval.MARK_EVERY_6_HOURS)
        val reportData = LowGlucoseReportBuilder.buildReport(chartModel)
        Observable.just(LowGlucoseChartRenderer.createReport(requireContext(), reportData))
    } catch (e: Exception) {
        Logger.error { "LowGlucoseGraphFragment Error loadModel " + e.message }
        Observable.empty()
    }

    override fun onReportLoaded(reportViewModel: ChartReport<ChartViewModel<ChartDataPoint>, ReportPageModel>) {
        // A report without a chart model hides the chart. INVISIBLE keeps its space in the layout.
        if (null != reportViewModel.chartViewModel) {
            // The cast assumes createReport always builds a LowGlucoseEventsViewModel. Any other
            // type throws ClassCastException.
            LowGlucoseChartRenderer.renderChart(requireContext(), columnChart!!, reportViewModel.chartViewModel as LowGlucoseEventsViewModel)

            val pageViewModel = reportViewModel.pageViewModel as PageViewModel
            chartSummary!!.text = pageViewModel.summaryText

            // Styling comes after renderChart because renderChart supplies the data sets. barData
            // is null when nothing was rendered.
            if (columnChart!!.barData != null) {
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
            columnChart!!.visibility = View.INVISIBLE
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_stats_column_chart

    companion object {

        fun createInstance(): LowGlucoseGraphFragment = LowGlucoseGraphFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)!!
        columnChart = root.findViewById(R.id.bar_graph_column_chart)
        return root
    }
}
