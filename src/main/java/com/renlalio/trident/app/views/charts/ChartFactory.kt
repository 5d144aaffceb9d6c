package com.renlalio.trident.app.views.charts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.util.NotesSorter
import com.freestylelibre3.app.gb.R
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.EntryXComparator
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils
import org.joda.time.DateTime
import java.util.ArrayList
import java.util.Collections
import java.util.EnumSet

class ChartFactory {
    companion object {
        private val TAG: String = javaClass.name

        /**
         * True when no entry's y is above 70. An empty data set also counts as all low, so
         * createDataSets moves it to the end.
         */
        fun isAllLow(dataSet: LineDataSet) = dataSet.values.find {
            it.y > 70
        } == null

        /**
         * Returns null for a null model. The target range and reading sets are always added; the
         * other sets are added only when they pass their check. The notes, realtime and timezone
         * sets go to ReadingsChartData even when they were left out of the chart.
         */
        fun buildChartData(context: Context, graphModel: GraphModel?): ReadingsChartData? {
            if (graphModel == null) {
                return null
            }

            val dataSets = mutableListOf<LineDataSet>()
            val chartOptions: EnumSet<ChartOption> = graphModel.graphType.features()

            val zone = graphModel.graphTime.zone

            val ds = createTimeLineDataSet(context, graphModel, TimeAxisFormatter2(zone))
            if (ds.H0() > 0) {
                dataSets.add(ds)
            }

            dataSets.add(createTargetRangeDataSet(context, graphModel))
            dataSets.addAll(createDataSets(graphModel, context))

            val timezoneD = createTimezoneDataSet(
                graphModel.timeChanges,
                context
            )

            if (timezoneD.H0() > 0) {
                dataSets.add(timezoneD)
            }

            // Notes share one height, Utils.e(2f) below the y-axis maximum, so all note icons sit
            // in one row.
            val notesDataSet = createNotesDataSet(
                graphModel.noteGroups,
                graphModel.yAxis.max - Utils.e(2f),
                chartOptions.contains(ChartOption.HIGHLIGHT_LINE_FOR_NOTES),
                context
            )

            if (notesDataSet.H0() > 0) {
                dataSets.add(notesDataSet)
            }

            val realtimeDataSet = createRealtimeDataSet(
                graphModel,
                graphModel.scans,
                chartOptions.contains(ChartOption.HIGHLIGHT_LINE_FOR_REALTIME),
                context
            )

            if (realtimeDataSet.H0() > 0) {
                dataSets.add(realtimeDataSet)
            }

            return ReadingsChartData(
                CombinedChartData(dataSets),
                graphModel,
                notesDataSet,
                realtimeDataSet,
                timezoneD
            )
        }

        /**
         * Compares x with exact float equality and scans the whole list, so each call grows with
         * the number of entries already added.
         */
        fun containsEntryFor(entries: List<Entry>, currentEntry: GraphElementModel): Boolean {
            return entries.any { it.x == currentEntry.xPosition }
        }

        fun createTimeLineDataSet(context: Context, graphModel: GraphModel, formatter: ValueFormatter): LineDataSet {
            // Each day change becomes an entry 5 units above the y-axis floor. For example, a
            // minimum of 40 places the markers at 45.
            val values = graphModel.dayChanges.map { Entry(it.toLong().toFloat(), graphModel.yAxis.min + 5f) }

            return LineDataSet(values, null).apply {
                p1(0f)
                T0(Color.TRANSPARENT)

                W0(true)
                H(ContextCompat.getColor(context, R.color.graphLabelAxisColor))
                l0(12f)
                v1(false)
                valueFormatter = formatter
                X0(false)
            }
        }

        fun createCubicLineDataSet(context: Context, highValues: List<Entry>, lowValues: List<Entry>, @ColorRes colorId: Int): HighLowDataSet {
            return HighLowDataSet(highValues, lowValues, null).apply {
                mode = LineDataSet.Mode.CUBIC_BEZIER
                p1(0f)
                U0(listOf(Color.TRANSPARENT))
                W0(false)

                o1(ContextCompat.getColor(context, colorId))
                n1(255 - 102)

                m1(true)
                v1(false)
                u1(false)

                X0(false)
            }
        }

        fun createNotesDataSet(models: List<NoteGroup>, yPosition: Float, highlightVLine: Boolean, context: Context): LineDataSet {
            val values = ArrayList<Entry>()

            models.forEach { v ->
                val icon = (NoteIconBuilder(context, NotesSorter.sortByClockDateAndUtc(v.notes)).buildIcon()) ?: ContextCompat.getDrawable(context, R.drawable.ic_note_default)

                values.add(Entry(v.x.toFloat(), yPosition, icon, v))
            }

            return LineDataSet(values, null).apply {
                mode = LineDataSet.Mode.LINEAR
                U0(listOf(context.getColor(R.color.graphDefaultBackGroundColor)))
                W0(false)
                V0(true)
                u1(false)

                // The negative y shifts the icon upward on the canvas, by Utils.e(5f) plus 22.5.
                iconsOffset = MPPointF.getInstance(0f, -(Utils.e(5f) + 22.5f))
                v1(false)

                r1(Color.TRANSPARENT)
                X0(true)

                g1(Color.DKGRAY)
                l1(1f)
                h1(8f, 4f, 4f)
                j1(false)

                k1(highlightVLine)
            }
        }

        /**
         * Keeps only the first model for each x. Colors stay in input order while the entries are
         * re-sorted by x, so they line up only when the models arrive in ascending x order.
         */
        fun createReadingsDataSet(models: List<GraphElementModel>, context: Context): LineDataSet {
            val values = ArrayList<Entry>()
            val colors = ArrayList<Int>()

            models.forEach { m ->
                if (!containsEntryFor(values, m)) {
                    values.add(Entry(m.xPosition, m.y, m))
                    colors.add(m.getColorValue(context))
                }
            }

            // LineDataSet looks up entries by x, so they must be sorted by x.
            Collections.sort(values, EntryXComparator())

            return LineDataSet(values, null).apply {
                mode = LineDataSet.Mode.LINEAR
                // The circle colour comes from the last model. Color.BLUE is used when there are
                // no models.
                U0(listOf(models.lastOrNull()?.getCircleColorValue(context) ?: Color.BLUE))
                W0(false)
                H(Color.TRANSPARENT)
                p1(4f)
                t1(6f)
                u1(false)
                s1(colors)
                X0(false)
            }
        }

        /**
         * Unlike createReadingsDataSet, duplicates are kept and nothing is sorted, so the models
         * must already be in ascending x order.
         */
        fun createRealtimeDataSet(graphModel: GraphModel, models: List<GraphElementModel>, highlightVLine: Boolean, context: Context): LineDataSet {
            val options = graphModel.graphType.features()
            val values = ArrayList<Entry>()
            val colors = ArrayList<Int>()

            models.forEach {
                values.add(Entry(it.xPosition, it.y, it))
                colors.add(it.getColorValue(context))
            }

            return LineDataSet(values, null).apply {
                mode = LineDataSet.Mode.LINEAR
                if (!options.contains(ChartOption.SHOWS_ALARM_THRESHOLD)) {
                    U0(listOf(Color.TRANSPARENT))
                }
                W0(false)
                H(Color.TRANSPARENT)
                p1(0f)
                t1(6f)
                u1(false)
                s1(colors)
                X0(true)

                l1(1f)
                g1(Color.DKGRAY)
                h1(8f, 4f, 4f)
                i1(true)

                j1(false)

                k1(highlightVLine)
            }
        }

        /**
         * Two horizontal two-point lines span the full x range, one at highLimit and one at
         * lowLimit. HighLowDataSet gets the upper list first.
         */
        fun createTargetRangeDataSet(context: Context, graphModel: GraphConfig): LineDataSet {
            val maxValues = listOf(
                Entry(graphModel.xAxis.min.toFloat(), graphModel.highLimit.toFloat()),
                Entry(graphModel.xAxis.max.toFloat(), graphModel.highLimit.toFloat())
            )

            val minValues = listOf(
                Entry(graphModel.xAxis.min.toFloat(), graphModel.lowLimit.toFloat()),
                Entry(graphModel.xAxis.max.toFloat(), graphModel.lowLimit.toFloat())
            )

            return HighLowDataSet(maxValues, minValues, null).apply {
                mode = LineDataSet.Mode.LINEAR
                p1(0f)
                U0(listOf(Color.TRANSPARENT))
                W0(false)

                o1(ContextCompat.getColor(context, R.color.graphTargetRangeColor))
                n1(255 - 119)

                m1(true)
                v1(false)

                u1(false)
                X0(false)
            }
        }

        /**
         * One bitmap is drawn once and shared by every entry; each entry gets its own
         * BitmapDrawable wrapping it. If the drawable resource is null, the bitmap stays fully
         * transparent.
         */
        fun createTimezoneDataSet(models: List<GraphTimeChangeModel>, context: Context): LineDataSet {

            val drawable = ContextCompat.getDrawable(context, R.drawable.timezone_button)

            val iconSize = MPPointF.getInstance(24F, 24F)
            iconSize.x = Utils.e(iconSize.x)
            iconSize.y = Utils.e(iconSize.y)

            // Both sides use the x size, so the icon is square. Bitmap.createBitmap throws if the
            // size truncates to 0.
            val size = iconSize.x.toInt()
            val answer = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(answer)
            drawable?.setBounds(0, 0, size, size)
            drawable?.draw(canvas)

            // Entries sit at y 0, not at the y-axis minimum.
            val values = models.map { Entry(it.x, 0f, BitmapDrawable(context.resources, answer), it) }

            return LineDataSet(values, null).apply {
                mode = LineDataSet.Mode.LINEAR
                U0(listOf(Color.TRANSPARENT))
                W0(false)
                V0(true)
                u1(false)

                v1(false)
                r1(Color.TRANSPARENT)

                j1(false)
                k1(false)

                iconsOffset = MPPointF.getInstance(0f, -24f)
            }
        }

        /**
         * Builds one readings set per group. sortedWith is stable, so all-low sets move after the
         * rest and each group keeps its original order.
         */
        fun createDataSets(graphModel: GraphModel, context: Context): List<LineDataSet> {
            return graphModel
                .values
                .map { createReadingsDataSet(it, context) }
                .associateWith { isAllLow(it) } // create pair key: data set, value: is all low in data set
                .toList() // convert to list
                .sortedWith(Comparator { first, second -> compareBooleanValues(first, second) }) // sort pairs take in mind boolean value, if all values in data set is low this data set should be last
                .map { it.first }
        }

        /**
         * Returns 1 to put an all-low set after one that is not all low. Sets with the same flag
         * compare equal.
         */
        private fun compareBooleanValues(first: Pair<LineDataSet, Boolean>, second: Pair<LineDataSet, Boolean>): Int {
            return if (first.second && !second.second) 1 else if (first.second == second.second) 0 else -1
        }

        /**
         * Dashed line: 8 on, 4 off, phase 4.
         */
        fun createLimitLine(value: Float, color: Int): LimitLine =
                LimitLine(value).apply {
                    u(1f)
                    enableDashedLine(8f, 4f, 4f)
                    t(color)
                }

        /**
         * Unlike createLimitLine, this line is solid.
         */
        fun createTargetLimitLine(context: Context, value: Float) =

                LimitLine(value).apply {
                    u(1f)
                    t(ContextCompat.getColor(context, R.color.graphTargetRangeBorderColor))
                }

        /**
         * The empty no-data text is set first, so it applies to the null-binding path too. That
         * path returns before any axis setup.
         */
        fun configureChart(context: Context, lineChartView: LLLineChartView, binding: ChartBinding?) {
            lineChartView.setNoDataText("")
            if (binding == null) {
                lineChartView.g()
                return
            }
            val model = binding.model

            configureYAxis(context, lineChartView, model, model.uom)
            configureXAxis(context, lineChartView, model, model.graphTime)

            lineChartView.axisRight.g(false)
            lineChartView.legend.g(false)
            lineChartView.minOffset = 0f

            val chartOptions: EnumSet<ChartOption> = model.graphType.features()

            // Top padding: optional icon header, optional highlight block, value label and margin
            lineChartView.setExtraTopOffset(
                Math.max(
                    35f,

                    (if (model.yAxis.addIconsHeader) 36f else 0f) +
                        (if (chartOptions.contains(ChartOption.HIGHLIGHT_LINE_FOR_REALTIME)) 10f else 0f) + 9f + 4
                )
            )
            // These fixed offsets apply to every chart option set.
            lineChartView.setExtraLeftOffset(15f)
            lineChartView.setExtraBottomOffset(30f)
            lineChartView.setExtraRightOffset(20f)
            lineChartView.setClipValuesToContent(true)

            lineChartView.viewModel = binding

            lineChartView.description = null
            lineChartView.setPinchZoom(false)
            lineChartView.setDoubleTapToZoomEnabled(false)

            lineChartView.isScaleXEnabled = false
            lineChartView.isScaleYEnabled = false
            lineChartView.isHighlightPerDragEnabled = false

            lineChartView.setTouchEnabled(true)
            lineChartView.isHighlightPerTapEnabled = chartOptions.contains(ChartOption.TOUCH_SUPPORT)

            lineChartView.highlightLineForNotes = chartOptions.contains(ChartOption.HIGHLIGHT_LINE_FOR_NOTES)

            // Allows 20 values beyond the chart data's visible count.
            lineChartView.setMaxVisibleValueCount(20 + binding.chartData.visibleCount())

            val scrollEnabled = chartOptions.contains(ChartOption.SHOWS_ALL_REALTIME)
            lineChartView.isDragEnabled = scrollEnabled
            lineChartView.isDragXEnabled = scrollEnabled
            lineChartView.isDragYEnabled = false
            // This overrides the earlier false: highlighting while dragging follows scrolling.
            lineChartView.isHighlightPerDragEnabled = scrollEnabled
            lineChartView.maxHighlightDistance = 50f
        }

        fun configureXAxis(context: Context, lineChartView: LLLineChartView, model: GraphConfig, graphTime: DateTime) {
            val xAxis = lineChartView.xAxis
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.Q(false)
            xAxis.M(model.xAxis.max.toFloat())
            xAxis.N(model.xAxis.min.toFloat())
            xAxis.valueFormatter = TimeAxisFormatter(context, graphTime.zone, model.hourMarker)


            val first = DateTime(xAxis.s().toLong())
            val last = DateTime(xAxis.r().toLong())
            // Description of the configured range; built but not emitted
            val setupDescription = {
                "Setup xAxis " +
                        "${DateTime(xAxis.s().toLong())} ${first.millis} " +
                        "to ${DateTime(xAxis.r().toLong())} ${last.millis}"
            }

            xAxis.L(1f)
            xAxis.K(ContextCompat.getColor(context, R.color.graphAxisColor))
            xAxis.h(ContextCompat.getColor(context, R.color.graphLabelAxisColor))
            xAxis.i(12f)
        }

        fun configureYAxis(context: Context, lineChartView: LLLineChartView, graphModel: GraphConfig, UOM: GlucoseUnit) {
            val yAxisModel = graphModel.yAxis
            val yAxis = lineChartView.axisLeft
            yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
            yAxis.Q(true)
            yAxis.M(yAxisModel.max)
            yAxis.N(yAxisModel.min)
            yAxis.P(false)
            yAxis.L(0f)

            yAxis.h(ContextCompat.getColor(context, R.color.graphLabelAxisColor))
            yAxis.i(12f)
            yAxis.p0(true)

            // Receives the position of the first y value, or 0 when the y axis has no values.
            yAxis.valueFormatter = GlucoseValueFormatter(UOM, (yAxisModel.values.firstOrNull()?.position ?: 0))
            yAxis.J()

            // Only a GraphModel carries alarm thresholds, so other GraphConfig types get no
            // threshold lines. Thresholds are truncated by toInt; for example, 180.7 gives 180.
            if (graphModel.graphType.features().contains(ChartOption.SHOWS_ALARM_THRESHOLD) && graphModel is GraphModel) {

                graphModel.highAlarmThreshold?.let { high ->
                    createLimitLine(high.toInt().toFloat(), ContextCompat.getColor(context, R.color.highAlarmThresholdColor)).let { yAxis.l(it) }
                }

                graphModel.lowAlarmThreshold?.let { low ->
                    createLimitLine(low.toInt().toFloat(), ContextCompat.getColor(context, R.color.lowAlarmThresholdColor)).let { yAxis.l(it) }
                }
            }

            // Only the PATTERNS preset gets solid target-range border lines, drawn at the low and
            // high limits.
            if (graphModel.graphType == GraphPreset.PATTERNS) {
                yAxis.l(createTargetLimitLine(context, graphModel.lowLimit.toFloat()))
                yAxis.l(createTargetLimitLine(context, graphModel.highLimit.toFloat()))
            }

            yAxis.S(true)

            // Description of the configured range; built but not emitted
            val setupDescription = { "Setup yAxis ${yAxis.s()} to ${yAxis.r()}" }
        }
    }
}
