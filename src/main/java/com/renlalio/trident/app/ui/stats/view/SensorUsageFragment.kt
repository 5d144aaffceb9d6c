/*
 * Displays sensor usage statistics: a total count of real-time glucose views, an average of those
 * views per day, and the percentage of time the sensor was active. The constructor takes the
 * coverage calculator, so a different one can be supplied. onCreateView attaches the view binding
 * to the view that the base class inflates. bindChartData then fills that binding or shows the
 * no-data state. All writes to the binding use safe calls, so any update made before onCreateView
 * has run is skipped.
 */
package com.renlalio.trident.app.ui.stats.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renlalio.trident.app.binding.SensorUsageReportBinding
import com.renlalio.trident.app.stats.ChartLoadingFragment
import com.renlalio.trident.app.stats.ZoneMode
import com.renlalio.trident.app.ui.stats.StatsChartData
import com.renlalio.trident.app.ui.stats.StatsLoadMode
import com.renlalio.trident.app.ui.stats.bins.CoverageCalculator
import com.renlalio.trident.app.ui.stats.bins.CoverageCalculatorContract
import com.renlalio.trident.app.ui.stats.bins.CoverageSource
import com.renlalio.trident.app.ui.stats.bins.CoverageSourceImpl
import com.freestylelibre3.app.gb.R
import kotlin.math.roundToInt

class SensorUsageFragment(
        private val currentGlucoseViewsCalculator: CoverageSource = CoverageSourceImpl(),
        private val sensorActivePercentTimeCalculator: CoverageCalculatorContract = CoverageCalculator()
) : ChartLoadingFragment(
    StatsLoadMode.HISTORIC_AND_REALTIME_SENSOR_USAGE,
    ZoneMode.LOCAL
) {

    companion object {
        fun createFragment(): SensorUsageFragment {
            return SensorUsageFragment()
        }
    }

    override fun getTitleResId() = R.string.sensor_usage_info_title
    override fun getLayoutResId() = R.layout.fragment_stats_sensor_usage

    override fun getIconResId() = R.drawable.ic_sensor_usage
    override fun getShareTitleResId() = R.string.sensor_usage_info_title
    override fun getMessageResId() = R.string.sensor_usage_info_msg
    private var fragmentSensorUsageBinding: SensorUsageReportBinding? = null

    /**
     * Shows the percentage as a bare integer with no symbol added.
     */
    private fun showActivePercent(coveragePercent: Int) {
        fragmentSensorUsageBinding?.percentageTimeSensorIsActive?.text = coveragePercent.toString()
    }

    private fun showViewsStats(totalViews:Int,totalDays:Int){
        // A zero or negative view count always averages to 0. Otherwise the count is divided as a
        // float and rounded; for example, 45 views over 14 days gives 3.21, which is shown as 3.
        val averageViewsPerDay = if(totalViews in 1..Int.MAX_VALUE) (totalViews.toFloat() / totalDays).roundToInt() else 0
        fragmentSensorUsageBinding?.totalViews?.text = totalViews.toString()
        fragmentSensorUsageBinding?.averageViewsPerDay?.text = averageViewsPerDay.toString()
    }

    override fun bindChartData(statsData: StatsChartData?) {

        // With no data, the report group and days-of-data label are hidden, the not-enough-data
        // view is shown, and sharing is turned off.
        if (statsData == null || statsData.isEmpty()) {
            // Hide sensor usage views:
             fragmentSensorUsageBinding?.SensorUsageReportViewsGroup?.visibility = View.INVISIBLE
            notEnoughData?.visibility = View.VISIBLE
            daysOfData!!.visibility = View.INVISIBLE
            // Show no data:
            disableShareButton()
            return
        }

        val viewsCount = statsData.realTimeGlucoseReadingsViewCount
        // The view count is narrowed with toInt before display, and the day count comes from the
        // chart time range.
        showViewsStats(viewsCount.toInt(),statsData.chartTime.daysToLoad.days)
        // The coverage is computed from the historic readings over the same number of days used
        // for the average.
        showActivePercent(sensorActivePercentTimeCalculator.calculateCoverage(statsData.historicGlucoseReadings,statsData.chartTime.daysToLoad.days))
        notEnoughData?.visibility = View.INVISIBLE
        fragmentSensorUsageBinding?.SensorUsageReportViewsGroup?.visibility = View.VISIBLE
        daysOfData!!.visibility = View.INVISIBLE
        // Set days of data:
        enableShareButton(statsData.chartTime)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val fragmentView = super.onCreateView(inflater, container, savedInstanceState)
        // The base class must return a non-null view, because the binding is built on the layout
        // it inflated.
        fragmentSensorUsageBinding = SensorUsageReportBinding.bind(fragmentView!!)
        return fragmentSensorUsageBinding?.rootView
    }
}
