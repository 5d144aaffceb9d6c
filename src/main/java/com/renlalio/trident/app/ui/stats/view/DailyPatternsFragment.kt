/*
 * Shows the daily patterns glucose report. createChartDataSource turns a TimeRange and the current
 * target-range and unit settings into chart page data, builds a report from it and wraps that
 * report in an Observable. renderChart takes one such report pair, configures the line chart,
 * shows or hides the chart and the target-range label, and then writes the label text.
 * onBeforeLoad clears the chart with a null model. Every !! on the chart and the label assumes
 * onViewCreated has already bound the views.
 */
package com.renlalio.trident.app.ui.stats.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renlalio.trident.app.alarms.GlucoseFormat
import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.stats.LLReportFragment
import com.renlalio.trident.app.stats.TimeRange
import com.renlalio.trident.app.views.charts.CalendarChartViewModel
import com.renlalio.trident.app.views.charts.ChartFactory
import com.renlalio.trident.app.views.charts.ChartItem
import com.renlalio.trident.app.views.charts.ChartOption
import com.renlalio.trident.app.views.charts.ChartPageData
import com.renlalio.trident.app.views.charts.ChartParameters
import com.renlalio.trident.app.views.charts.ChartReportBuilder
import com.renlalio.trident.app.views.charts.DailyPatternsChart
import com.renlalio.trident.app.views.charts.DailyPatternsChartUtils
import com.renlalio.trident.app.views.charts.LLLineChartView
import com.renlalio.trident.app.views.charts.ModelHolder
import com.renlalio.trident.app.views.charts.ViewModelPair
import com.freestylelibre3.app.gb.R
import io.reactivex.Observable

/**
 * Show Daily Patterns
 */
class DailyPatternsFragment : LLReportFragment() {
    private val TAG: String = DailyPatternsFragment::class.java.name

    /**
     * Null until onViewCreated binds it, so any use before that throws on the !! dereference.
     */
    private var glucoseChart: LLLineChartView? = null

    /**
     * Builds the chart model for the given range from the current target range and unit settings.
     * Any exception is logged and returned as Observable.empty() instead of propagating to the caller.
     */
    override fun createChartDataSource(timeSpan: TimeRange): Observable<ViewModelPair<ModelHolder<ChartItem>, CalendarChartViewModel>> {
        try {
            // The arguments are the end time, the number of days, then the maximum and the minimum
            // target in mg as doubles, the display unit, the data source, and a mark every 6
            // hours. The maximum comes before the minimum.
            val chartParameters = ChartParameters(
                    timeSpan.perceivedEndTime,
                    timeSpan.daysToLoad.days, GlucoseSettings.maxGlucoseRangeMg.toDouble(),
                    GlucoseSettings.minGlucoseRangeMg.toDouble(), GlucoseSettings.glucoseUnit,
                    dataManager, ChartOption.MARK_EVERY_6_HOURS
            )
            val chart: ChartPageData = DailyPatternsChartUtils.buildChartData(chartParameters)
            // Emits the single built report and then completes.
            return Observable.just(
                    ChartReportBuilder.build(
                            requireContext(),
                            chart))
        } catch (exc: Exception) {
            Logger.error { "DailyPatternsFragment Error loadModel ${exc.message}" }
            // Emits nothing and completes, so a subscriber gets no report for this range.
            return Observable.empty()
        }
    }

    override fun renderChart(reportViewModel: ViewModelPair<ModelHolder<ChartItem>, CalendarChartViewModel>) {
        // A null viewModel gives null here, but a non-null viewModel of another type throws
        // ClassCastException.
        val chart: DailyPatternsChart? = reportViewModel.viewModel as DailyPatternsChart?

        if (chart != null) {
            ChartFactory.configureChart(requireContext(), glucoseChart!!, chart)
            glucoseChart!!.visibility = View.VISIBLE
            targetRange!!.visibility = View.VISIBLE
        } else {
            // INVISIBLE hides the views but keeps their layout space.
            glucoseChart!!.visibility = View.INVISIBLE
            targetRange!!.visibility = View.INVISIBLE
        }

        // Both bounds are read in mg and passed through the same formatter, so the label uses the
        // current unit.
        val glucoseFormat = GlucoseFormat()
        val targetRangeTop = GlucoseSettings.maxGlucoseRangeMg.toDouble()
        val topRange = glucoseFormat.format(targetRangeTop)
        val targetRangeBottom = GlucoseSettings.minGlucoseRangeMg.toDouble()
        val bottomRange = glucoseFormat.format(targetRangeBottom)


        // Identity comparison is sound here because enum constants are singletons.
        if (GlucoseSettings.glucoseUnit === GlucoseUnit.MG_PER_DECILITER) {
            // For mg/dL each bound goes through toInt, so the label shows whole numbers. Other
            // units print exactly as formatted.
            targetRange!!.text = "Target Range: ${bottomRange.toInt()} - ${topRange.toInt()} ${getString(glucoseFormat.getCurrentUnitLabelRes())}"
        } else {
            targetRange!!.text = "Target Range: ${bottomRange} - ${topRange} ${getString(glucoseFormat.getCurrentUnitLabelRes())}"
        }
    }

    override fun onBeforeLoad() {
        super.onBeforeLoad()
        // A null model puts the chart in its empty state before new data arrives, and it needs
        // glucoseChart to be bound already.
        ChartFactory.configureChart(requireContext(), glucoseChart!!, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Adds no behaviour of its own and only delegates to the base class.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * This and the following overrides return resource ids that the base class uses for the share
     * icon, the info dialog, the title, the share subject and the layout.
     */
    override fun getShareIconRes(): Int {
        return R.drawable.ic_dailypatterns
    }

    override fun getDialogMessageRes(): Int {
        return R.string.daily_patterns_info_msg
    }

    override fun getReportTitleRes(): Int {
        return R.string.daily_patterns_info_title
    }

    override fun getShareSubjectRes(): Int {
        return R.string.daily_patterns
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_stats_glucose_chart
    }


    /**
     * The chart and the not-enough-data view are bound only here. The !! uses in renderChart and
     * onBeforeLoad rely on this having run first.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        glucoseChart = view.findViewById(R.id.glucose_line_chart)
        notEnoughData = view.findViewById(R.id.not_enough_data)
    }

    companion object {
        /**
         * Creates the fragment without an arguments bundle.
         */
        fun newInstance(): DailyPatternsFragment {
            return DailyPatternsFragment()
        }
    }
}
