/*
 * Shows the share of historic glucose readings in each glucose band as a column chart, with two
 * chips that switch between a standard band set and a custom one built around the user's target
 * range. The flag selectCustomTimeInRangeReportFlag is the shared state: it picks the bin
 * percentages and colours from TimeInRangeStats, the band bounds and the axis labels. Clicking a
 * chip flips the flag, restyles the chips and calls onRetry. bindChartData then rebuilds bounds
 * and labels, lets the base class draw, and sets the summary text and the x-axis layout.
 */
package com.renlalio.trident.app.ui.stats.view

import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.renlalio.trident.app.alarms.GlucoseFormat
import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.features.reports.charts.UnitAxisRenderer
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.settings.constants.AppConstants.GlucoseThresholds
import com.renlalio.trident.app.stats.ColumnChartFragment
import com.renlalio.trident.app.ui.stats.StatsChartData
import com.renlalio.trident.app.ui.stats.StatsLoadMode
import com.renlalio.trident.app.ui.stats.bins.TimeInRangeStats
import com.renlalio.trident.app.util.TextFormatter
import com.renlalio.trident.app.util.navigateToDeepLink
import com.freestylelibre3.app.gb.R
import com.google.android.material.chip.Chip
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

class TimeInRangesGraphFragment : ColumnChartFragment(StatsLoadMode.HISTORIC_ONLY) {

    /**
     * Starts true, so the custom report is the one shown first.
     */
    private var selectCustomTimeInRangeReportFlag: Boolean = true
    /**
     * Band edges, low to high, in the same milligram scale as GlucoseSettings.minGlucoseRangeMg,
     * since updateBounds compares the two directly.
     */
    private var bounds = GlucoseThresholds.timeInRangesDefaultBounds
    /**
     * Filled by buildLabels with the index of each band whose formatted low end lies above its
     * high end; each index is inserted at the front, so the list ends up in descending order.
     */
    private var missingBars: MutableList<Int> = mutableListOf()
    /**
     * The same list object is cleared and refilled in place, so the reference handed out by
     * getAxisLabels follows each rebuild.
     */
    private val labels: MutableList<String> = mutableListOf()
    /**
     * These views stay null until onCreateView looks them up.
     */
    private var editTargetRangeButton: Button? = null
    private var selectStandardTimeInRangeReportButton: Chip? = null
    private var selectCustomTimeInRangeReportButton: Chip? = null
    private var targetRangeTextLabel: TextView? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_stats_bar_chart
    }

    override fun getChartData(data: StatsChartData): List<BarEntry> {
        // Each bar's x is its bin index, so bar i lines up with labels[i] under
        // IndexAxisValueFormatter.
        val entries = TimeInRangeStats.computeBinPercentages(data.historicGlucoseReadings, selectCustomTimeInRangeReportFlag)
                .mapIndexed { index, binPercentage ->
                    BarEntry(index.toFloat(), binPercentage.toFloat())
                }
        for (index in entries.indices) {
            entries[index].setX(index.toFloat())
        }
        return entries
    }

    /**
     * makeUniqueX is ignored. The result is whatever buildLabels last built, so it is empty before
     * the first bindChartData.
     */
    override fun getAxisLabels(makeUniqueX: Boolean): List<String> = labels

    override fun getDataSetColors(bins: List<BarEntry>): List<Int> {
        // The colours depend only on the report mode, not on the entries passed in.
        return TimeInRangeStats.getBinColors(context, selectCustomTimeInRangeReportFlag)

    }

    override fun getShareTitleResId(): Int {
        return R.string.time_in_target
    }

    override fun getTitleResId(): Int {
        return R.string.time_in_target_info_title
    }

    override fun getIconResId(): Int {
        return R.drawable.ic_time_in_ranges
    }

    override fun bindChartData(data: StatsChartData) {
        // Bounds and labels must be rebuilt before the base class draws, because getAxisLabels
        // hands back the shared labels list.
        updateBounds()
        buildLabels()
        super.bindChartData(data)
        // The standard summary always shows the fixed 70 to 180 range formatted by gf, while the
        // custom one shows the user's stored limits.
        var maxStr = gf.format(180).toString()
        var minStr = gf.format(70).toString()
        if (selectCustomTimeInRangeReportFlag) {
            maxStr = gf.format(GlucoseSettings.maxGlucoseRangeMg)
            minStr = gf.format(GlucoseSettings.minGlucoseRangeMg)
        }
        chartSummary.text = getString(
                R.string.glucoseRangeFormat,
                minStr,
                maxStr, getString(gf.getCurrentUnitLabelRes())
        )

        //configure the x axis and draw the bar values in bold
        val barData = columnChart.barData
        if (barData != null) {
            columnChart.description = null
            // Half a unit of padding on each side centres the bars on integer x values; with six
            // labels the axis spans -0.5 to 5.5.
            columnChart.xAxis.setAxisMinimum(-0.5f)
            columnChart.xAxis.setAxisMaximum(labels.size - 0.5f)
            // Forcing the count gives one tick per label, so no label is skipped or repeated.
            columnChart.xAxis.setLabelCount(labels.size, true)
            columnChart.xAxis.setTextColor(
                    ResourcesCompat.getColor(
                            resources, R.color
                            .graphLabelAxisColor,
                            null
                    )
            )
            columnChart.xAxis.setTextSize(20f)
            columnChart.xAxis.setXOffset(15F)
            columnChart.xAxis.setValueFormatter(IndexAxisValueFormatter(labels))
            columnChart.setExtraTopOffset(25F)
            columnChart.setExtraLeftOffset(100F)
            columnChart.setExtraRightOffset(50F)
            barData.getDataSets().forEach { set ->
                set.setValueTextColor(ResourcesCompat.getColor(resources, R.color.black, null))
                set.setValueTextSize(18F)
                set.setValueTypeface(Typeface.DEFAULT_BOLD)
            }

            // The cast expects the first data set to be of type IBarDataSet; any other type throws.
            val barDataSet = barData.getDataSetByIndex(0) as IBarDataSet
            // UnitAxisRenderer takes over x-axis drawing, given the first data set and the current
            // glucose unit.
            val rendererXAxis =
                    UnitAxisRenderer(requireContext(), barDataSet, columnChart, GlucoseSettings.glucoseUnit)
            columnChart.setXAxisRenderer(rendererXAxis)
        }
        // Redraws once every axis and data-set setting has been applied.
        columnChart.invalidate()
    }

    private fun buildLabels() {
        // Bounds are recomputed here as well, so the labels match the current mode even if this
        // runs on its own.
        updateBounds()
        labels.clear()
        missingBars.clear()

        // The first label covers readings below the lowest bound and the last covers readings
        // above the highest, so n bounds give up to n+1 labels: for 5 bounds, 1 + 4 inner ranges +
        // 1 = 6.
        labels.add(getString(R.string.timeintarget_glucose_less_than, gf.format(bounds[0])))
        for (i in 1 until bounds.size) {
            // Inner band i spans bounds[i-1] to bounds[i]. formatDelta gets an offset of 1 on the
            // low end when i is 3 or more and -1 on the high end when i is 1; every other end gets
            // 0.
            val lo = gf.formatDelta(bounds[i - 1].toLong(), if (i > 2) {
                1
            } else {
                0
            })!!
            val hi = gf.formatDelta(bounds[i].toLong(), if (i < 2) {
                -1
            } else {
                0
            })!!
            // Both strings are parsed back to numbers, and the !! makes a non-numeric result
            // throw. A band whose low end exceeds its high end gets no label and only its index is
            // recorded.
            if (TextFormatter.parseDoubleStrict(lo)!! <= TextFormatter.parseDoubleStrict(hi)!!) {
                labels.add(getString(R.string.timeintarget_glucose_range, lo, hi))
            } else {
                missingBars.add(0, i)
            }
        }
        labels.add(getString(R.string.timeintarget_glucose_greater_than, gf.format(bounds[bounds.size - 1])))
    }

    override fun getMessageResId(): Int {
        // Picks the info message that matches the unit currently set.
        return if (GlucoseSettings.glucoseUnit.labelResId == R.string.mgdl) {
            R.string.time_in_target_info_msg
        } else {
            R.string.time_in_target_info_msg_mmol
        }
    }

    companion object {
        fun newInstance() = TimeInRangesGraphFragment()
    }

    private fun updateBounds() {
        // Used only for its milligram-to-millimole factor in the custom branch.
        val initialFormat = GlucoseFormat()
        bounds = IntArray(5)
        // Starting from the defaults on every call keeps repeated calls from compounding the
        // custom changes.
        bounds = GlucoseThresholds.timeInRangesDefaultBounds
        bounds.apply {
            // the custom report uses the user's target range in place of the standard middle bounds
            if (selectCustomTimeInRangeReportFlag) {
                val boundsAsList: MutableList<Int> = mutableListOf(bounds[0], bounds[1]).also {
                    // The user's minimum becomes an extra edge only when it lies strictly between
                    // bounds[1] and bounds[2]. It is lowered by 1 in mg/dL, or by a tenth of the
                    // factor and then truncated in the other unit. For example, with bounds[1]=60,
                    // bounds[2]=100 and a minimum of 80 mg/dL, the edge 79 is added.
                    if (GlucoseSettings.minGlucoseRangeMg > bounds[1] && GlucoseSettings.minGlucoseRangeMg < bounds[2]) it.add(
                            if (GlucoseSettings.glucoseUnit == GlucoseUnit
                                            .MG_PER_DECILITER) GlucoseSettings.minGlucoseRangeMg - 1 else
                                (GlucoseSettings.minGlucoseRangeMg - initialFormat.glucoseMilligramToMillimoleFactor / 10.0).toInt()
                    )

                    // The user's maximum replaces bounds[2] only when it is lower; otherwise
                    // bounds[2] stays. The custom list therefore has 6 edges when the minimum
                    // qualifies and 5 when it does not.
                    if (GlucoseSettings.maxGlucoseRangeMg < bounds[2]) it.add(GlucoseSettings.maxGlucoseRangeMg) else it.add(
                            bounds[2])
                    it.add(bounds[3])
                    it.add(bounds[4])
                }
                bounds = boundsAsList.toIntArray()
            }
        }
    }

    private fun updateSelectionStyles() {
        // The edit button is shown only in custom mode. The !! calls mean this must run after
        // onCreateView has found the views.
        editTargetRangeButton!!.visibility = if (selectCustomTimeInRangeReportFlag) View.VISIBLE else View.GONE
        // The selected chip gets a blue background, white text and the selected stroke width; the
        // other chip gets white, primary text and the unselected stroke.
        if (selectCustomTimeInRangeReportFlag) {
            //custom - selected
            selectStandardTimeInRangeReportButton!!.setChipBackgroundColorResource(R.color.white)
            selectStandardTimeInRangeReportButton!!.setTextColor(resources.getColor(R.color.theme_primary_text))
            selectStandardTimeInRangeReportButton!!.setChipStrokeWidthResource(R.dimen.chip_stroke_width_unselected)
            selectCustomTimeInRangeReportButton!!.setChipBackgroundColorResource(R.color.blue)
            selectCustomTimeInRangeReportButton!!.setTextColor(Color.WHITE)
            selectCustomTimeInRangeReportButton!!.setChipStrokeWidthResource(R.dimen.chip_stroke_width_selected)
            editTargetRangeButton!!.visibility = if (selectCustomTimeInRangeReportFlag) View.VISIBLE else View.GONE
            targetRangeTextLabel!!.setText(R.string.timeInTargetGlucoseRangeLabelCustom)
        } else {
            //standard - selected
            selectStandardTimeInRangeReportButton!!.setChipBackgroundColorResource(R.color.blue)
            selectStandardTimeInRangeReportButton!!.setTextColor(Color.WHITE)
            selectStandardTimeInRangeReportButton!!.setChipStrokeWidthResource(R.dimen.chip_stroke_width_selected)
            selectCustomTimeInRangeReportButton!!.setChipBackgroundColorResource(R.color.white)
            selectCustomTimeInRangeReportButton!!.setTextColor(resources.getColor(R.color.theme_primary_text))
            selectCustomTimeInRangeReportButton!!.setChipStrokeWidthResource(R.dimen.chip_stroke_width_unselected)
            editTargetRangeButton!!.visibility = if (selectCustomTimeInRangeReportFlag) View.VISIBLE else View.GONE
            targetRangeTextLabel!!.setText(R.string.timeInTargetGlucoseRangeLabelStandard)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The base class inflates the layout. The lookups below assume it returns a view that
        // holds these ids.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        rootView!!.let { root ->

            selectStandardTimeInRangeReportButton = root.findViewById(R.id.standard_range_select_button)
            selectCustomTimeInRangeReportButton = root.findViewById(R.id.custom_range_select_button)
            editTargetRangeButton = root.findViewById(R.id.edit_target_glucose_range)
            targetRangeTextLabel = root.findViewById(R.id.bar_chart_target_range_text)

            // Matches the chip styles to the initial flag before any click.
            updateSelectionStyles()

            selectCustomTimeInRangeReportButton!!.setOnClickListener {
                selectCustomTimeInRangeReportFlag = true
                updateSelectionStyles()
                // Reloading makes bindChartData run again, so bounds, labels and colours follow
                // the new selection.
                onRetry()
            }

            selectStandardTimeInRangeReportButton!!.setOnClickListener {
                selectCustomTimeInRangeReportFlag = false
                updateSelectionStyles()
                onRetry()
            }

            editTargetRangeButton!!.setOnClickListener {
                // Opens the report settings screen by deep link through navController.
                val deepLink = Uri.parse("app://settings_graph/reportSettingsFragment")
                navController.navigateToDeepLink(deepLink)
            }
        }

        return rootView
    }
}
