/*
 * Shows a GMI percentage and an average glucose in mmol/mol, both taken from historic readings, or
 * a not-enough-data message when the readings fall short. The base fragment is built for
 * historic-only loading in local zones. onCreateView binds the layout first. bindChartData then
 * receives each StatsChartData and switches between the two view states through the show and hide
 * helpers. The five-day minimum is set in two places, the base-class field and the calculator, so
 * the two must be changed together.
 */
package com.renlalio.trident.app.ui.stats.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renlalio.trident.app.stats.ChartLoadingFragment
import com.renlalio.trident.app.stats.ZoneMode
import com.renlalio.trident.app.ui.stats.StatsChartData
import com.renlalio.trident.app.ui.stats.StatsLoadMode
import com.renlalio.trident.app.ui.widget.mpchart.model.GmiCalculator
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.binding.GmiReportBinding
import java.text.NumberFormat
import kotlin.math.roundToLong

class GlucoseManagementIndicatorFragment : ChartLoadingFragment(StatsLoadMode.HISTORIC_ONLY, ZoneMode.LOCAL) {

    /**
     * Stays null until onCreateView binds it. Because of the safe calls, the show and hide helpers
     * do nothing before then.
     */
    private var fragmentStatsGlucoseManagementIndicatorBinding: GmiReportBinding? = null

    init {
        // Must stay equal to the 5 passed to GmiCalculator below, or the base class and
        // hasEnoughData may disagree about whether there is enough data.
        minimumDaysOfHistoricalDataRequired = 5
    }

    private val gmiCalculator = GmiCalculator(5)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class must return a non-null view, or !! throws. The binding wraps that same
        // root, so the view returned below is the base view.
        val root = super.onCreateView(inflater, container, savedInstanceState)!!
        fragmentStatsGlucoseManagementIndicatorBinding = GmiReportBinding.bind(root)
        return fragmentStatsGlucoseManagementIndicatorBinding?.root
    }

    override fun getShareTitleResId(): Int {
        return R.string.gmi_info_title
    }

    override fun getIconResId(): Int {
        return R.drawable.ic_gmi
    }

    override fun getMessageResId(): Int {
        return R.string.gmi_info_msg
    }

    override fun getTitleResId(): Int {
        return R.string.gmi_info_title
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_stats_glucose_management_indicator
    }

    override fun bindChartData(data: StatsChartData) {
        // Each branch sets every view the other branch changes, so a redraw never leaves views
        // from the earlier state showing.
        if (gmiCalculator.hasEnoughData(data.historicGlucoseReadings)) {
            showPercentLayout()
            showUnits()
            showGmiReportTitle()
            hideNotEnoughData()
            enableShareButton(data.chartTime)

            // first is the GMI percent and second is the average glucose in mmol/mol, which may be
            // null.
            val gmiPercentAndAverageSensorGlucose = gmiCalculator.calculateGmi(data.historicGlucoseReadings)
            val gmiPercent = gmiPercentAndAverageSensorGlucose.first
            val averageSensorGlucoseMmolMol: Double? = gmiPercentAndAverageSensorGlucose.second

            // With one fraction digit as both minimum and maximum, 6.84 shows as "6.8" and 7 as
            // "7.0". The decimal separator follows the default locale.
            val format = NumberFormat.getNumberInstance()
            with(format) {
                minimumFractionDigits = GMI_PERCENT_DECIMAL_DIGITS
                maximumFractionDigits = GMI_PERCENT_DECIMAL_DIGITS
            }

            // Assumes calculateGmi gives a non-null percent whenever hasEnoughData passed. A null
            // value throws here.
            fragmentStatsGlucoseManagementIndicatorBinding?.gmiPercent?.text = format.format(gmiPercent!!)
            val resources = requireActivity().resources
            // A null average shows as 0. Otherwise it is rounded to a whole number, so 52.6 shows
            // as 53.
            fragmentStatsGlucoseManagementIndicatorBinding?.units?.text = resources.getString(R.string.mmolPerMolFormatter, (averageSensorGlucoseMmolMol ?: 0.0).roundToLong())
        } else {
            hidePercentLayout()
            hideUnits()
            hideGmiReportTitle()
            showNotEnoughData()
            disableShareButton()
        }
    }

    private fun hidePercentLayout() {
        // INVISIBLE rather than GONE, so the layout keeps its space and the not-enough-data view
        // does not shift.
        fragmentStatsGlucoseManagementIndicatorBinding?.percentLayout?.visibility = View.INVISIBLE
    }

    private fun hideGmiReportTitle() {
        fragmentStatsGlucoseManagementIndicatorBinding?.gmiReportTitle?.visibility = View.INVISIBLE
    }

    private fun hideUnits() {
        fragmentStatsGlucoseManagementIndicatorBinding?.units?.visibility = View.INVISIBLE
    }

    private fun hideNotEnoughData() {
        notEnoughData?.visibility = View.INVISIBLE
    }

    private fun showPercentLayout() {
        fragmentStatsGlucoseManagementIndicatorBinding?.percentLayout?.visibility = View.VISIBLE
    }

    private fun showGmiReportTitle() {
        fragmentStatsGlucoseManagementIndicatorBinding?.gmiReportTitle?.visibility = View.VISIBLE
    }
    private fun showUnits() {
        fragmentStatsGlucoseManagementIndicatorBinding?.units?.visibility = View.VISIBLE
    }

    private fun showNotEnoughData() {
        notEnoughData?.visibility = View.VISIBLE
    }

    companion object {
        private const val GMI_PERCENT_DECIMAL_DIGITS = 1

        fun createInstance() = GlucoseManagementIndicatorFragment()
    }

}
