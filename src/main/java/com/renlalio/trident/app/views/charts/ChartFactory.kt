/*
 * Turns a GraphModel into MPAndroidChart line data sets and configures an LLLineChartView to show
 * them. buildChartData is the entry point for data: it calls the create builders in a fixed order,
 * keeps the optional sets only when they have entries, and wraps the list together with the notes,
 * realtime and timezone sets in ReadingsChartData. configureChart is the entry point for the view:
 * it sets both axes through configureXAxis and configureYAxis, then applies offsets and touch
 * behaviour chosen by the ChartOption flags of the graph type. The companion holds no chart state,
 * so each builder depends only on its arguments and on the Context it uses for colours and
 * drawables.
 */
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
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.EntryXComparator
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils
import org.joda.time.DateTime
import java.util.ArrayList
import java.util.Collections
import java.util.EnumSet

open class ChartFactory {
    companion object {
        private val TAG: String = javaClass.name

        /**
         * True when no entry has y above 70, so a set with values 60 and 70 counts as all low. An
         * empty set also counts as all low, because find returns null; createDataSets uses this
         * result to move such sets to the end.
         */
        fun isAllLow(dataSet: LineDataSet) = dataSet.values.find {
            it.y > 70
        } == null

        /**
         * Returns null for a null model. Otherwise the list order is day labels, target band,
         * reading sets, timezone icons, notes and realtime points. The target band and the reading
         * sets are added even when empty; the other sets are added only when they have entries.
         */
        fun buildChartData(context: Context, graphModel: GraphModel?): ReadingsChartData? {
            if (graphModel == null) {
                return null
            }

            val dataSets = mutableListOf<LineDataSet>()
            val chartOptions: EnumSet<ChartOption> = graphModel.graphType.features()

            val zone = graphModel.graphTime.zone

            // Day-change labels are formatted in the graph time's own zone.
            val ds = createTimeLineDataSet(context, graphModel, TimeAxisFormatter2(zone))
            if (ds.getEntryCount() > 0) {
                dataSets.add(ds)
            }

            dataSets.add(createTargetRangeDataSet(context, graphModel))
            dataSets.addAll(createDataSets(graphModel, context))

            val timezoneD = createTimezoneDataSet(
                graphModel.timeChanges,
                context
            )

            if (timezoneD.getEntryCount() > 0) {
                dataSets.add(timezoneD)
            }

            // Notes share one height, Utils.convertDpToPixel(2f) below the y-axis maximum, so all note icons sit
            // in one row.
            val notesDataSet = createNotesDataSet(
                graphModel.noteGroups,
                graphModel.yAxis.max - Utils.convertDpToPixel(2f),
                chartOptions.contains(ChartOption.HIGHLIGHT_LINE_FOR_NOTES),
                context
            )

            if (notesDataSet.getEntryCount() > 0) {
                dataSets.add(notesDataSet)
            }

            val realtimeDataSet = createRealtimeDataSet(
                graphModel,
                graphModel.scans,
                chartOptions.contains(ChartOption.HIGHLIGHT_LINE_FOR_REALTIME),
                context
            )

            if (realtimeDataSet.getEntryCount() > 0) {
                dataSets.add(realtimeDataSet)
            }

            // The notes, realtime and timezone sets are passed on even when they were left out of
            // the drawn list.
            return ReadingsChartData(
                CombinedChartData(dataSets),
                graphModel,
                notesDataSet,
                realtimeDataSet,
                timezoneD
            )
        }

        /**
         * Matches on x only, compared as Float, and ignores y, so two readings at the same time
         * count as duplicates.
         */
        fun containsEntryFor(entries: List<Entry>, currentEntry: GraphElementModel): Boolean {
            return entries.any { it.x == currentEntry.x.toFloat() }
        }

        /**
         * Builds a line whose only visible part is its value labels. There is one entry per day
         * change, placed 5 units above the y-axis minimum, so a minimum of 40 puts the labels at y
         * 45, and the formatter turns each entry into its text.
         */
        fun createTimeLineDataSet(context: Context, graphModel: GraphModel, formatter: IValueFormatter): LineDataSet {
            val values = graphModel.dayChanges.map { Entry(it.toLong().toFloat(), graphModel.yAxis.min + 5f) }

            return LineDataSet(values, null).apply {
                setLineWidth(0f)
                setColor(Color.TRANSPARENT)

                setDrawValues(true)
                setValueTextColor(ContextCompat.getColor(context, R.color.graphLabelAxisColor))
                setValueTextSize(12f)
                setDrawCircles(false)
                valueFormatter = formatter
                setHighlightEnabled(false)
            }
        }

        /**
         * Builds a filled band from the high and low entry lists, smoothed as a cubic Bézier, with
         * a transparent outline and no circles. The fill alpha of 255 - 102 gives 153 out of 255.
         */
        fun createCubicLineDataSet(context: Context, highValues: List<Entry>, lowValues: List<Entry>, @ColorRes colorId: Int): HighLowDataSet {
            return HighLowDataSet(highValues, lowValues, null).apply {
                mode = LineDataSet.Mode.CUBIC_BEZIER
                setLineWidth(0f)
                setColors(listOf(Color.TRANSPARENT))
                setDrawValues(false)

                setFillColor(ContextCompat.getColor(context, colorId))
                setFillAlpha(255 - 102)

                setDrawFilled(true)
                setDrawCircles(false)
                setDrawCircleHole(false)

                setHighlightEnabled(false)
            }
        }

        /**
         * Makes one icon entry per note group at the shared height yPosition. Each entry carries
         * its NoteGroup as data, so a highlight can be mapped back to its group.
         */
        fun createNotesDataSet(models: List<NoteGroup>, yPosition: Float, highlightVLine: Boolean, context: Context): LineDataSet {
            val values = ArrayList<Entry>()

            // The icon is built from the group's notes after NotesSorter orders them. When the
            // builder yields null, the default note drawable is used.
            models.forEach { v ->
                val icon = (NoteIconBuilder(context, NotesSorter.sortByClockDateAndUtc(v.notes)).buildIcon()) ?: ContextCompat.getDrawable(context, R.drawable.ic_note_default)

                values.add(Entry(v.x.toFloat(), yPosition, icon, v))
            }

            return LineDataSet(values, null).apply {
                mode = LineDataSet.Mode.LINEAR
                setColors(listOf(context.getColor(R.color.graphDefaultBackGroundColor)))
                setDrawValues(false)
                setDrawIcons(true)
                setDrawCircleHole(false)

                // The negative y shifts the icon upward on the canvas, by Utils.convertDpToPixel(5f) plus 22.5.
                iconsOffset = MPPointF.getInstance(0f, -(Utils.convertDpToPixel(5f) + 22.5f))
                setDrawCircles(false)

                setCircleColorHole(Color.TRANSPARENT)
                // Highlighting stays on so notes can be tapped, but only the vertical dashed
                // indicator can show, and only when highlightVLine is set.
                setHighlightEnabled(true)

                setHighLightColor(Color.DKGRAY)
                setHighlightLineWidth(1f)
                enableDashedHighlightLine(8f, 4f, 4f)
                setDrawHorizontalHighlightIndicator(false)

                setDrawVerticalHighlightIndicator(highlightVLine)
            }
        }

        /**
         * Keeps only the first model at each x, sorts the kept entries by x and collects one
         * circle colour per kept model.
         */
        fun createReadingsDataSet(models: List<GraphElementModel>, context: Context): LineDataSet {
            val values = ArrayList<Entry>()
            val colors = ArrayList<Int>()

            models.forEach { m ->
                if (!containsEntryFor(values, m)) {
                    values.add(Entry(m.x.toFloat(), m.y.toFloat(), m))
                    colors.add(m.getColorValue(context))
                }
            }

            // Lookups by x in a LineDataSet rely on entries being in ascending x order.
            Collections.sort(values, EntryXComparator())

            return LineDataSet(values, null).apply {
                mode = LineDataSet.Mode.LINEAR
                // The whole line takes the colour of the last model; an empty list falls back to
                // blue.
                setColors(listOf(models.lastOrNull()?.getColorValue(context) ?: Color.BLUE))
                setDrawValues(false)
                setValueTextColor(Color.TRANSPARENT)
                setLineWidth(4f)
                setCircleRadius(6f)
                setDrawCircleHole(false)
                setCircleColors(colors)
                setHighlightEnabled(false)
            }
        }

        /**
         * Unlike the readings set, every model becomes an entry here, with no de-duplication or
         * sorting. Each entry carries its model as data for highlight handling.
         */
        fun createRealtimeDataSet(graphModel: GraphModel, models: List<GraphElementModel>, highlightVLine: Boolean, context: Context): LineDataSet {
            val options = graphModel.graphType.features()
            val values = ArrayList<Entry>()
            val colors = ArrayList<Int>()

            models.forEach {
                values.add(Entry(it.x.toFloat(), it.y.toFloat(), it))
                colors.add(it.getColorValue(context))
            }

            return LineDataSet(values, null).apply {
                mode = LineDataSet.Mode.LINEAR
                // The line width is 0 in every case; the line colour stays transparent unless the
                // graph type shows alarm thresholds.
                if (!options.contains(ChartOption.SHOWS_ALARM_THRESHOLD)) {
                    setColors(listOf(Color.TRANSPARENT))
                }
                setDrawValues(false)
                setValueTextColor(Color.TRANSPARENT)
                setLineWidth(0f)
                setCircleRadius(6f)
                setDrawCircleHole(false)
                setCircleColors(colors)
                // Highlighting draws only a dashed vertical line, 1 wide and dark grey, and only
                // when highlightVLine is set.
                setHighlightEnabled(true)

                setHighlightLineWidth(1f)
                setHighLightColor(Color.DKGRAY)
                enableDashedHighlightLine(8f, 4f, 4f)
                setDrawHighlightIndicators(true)

                setDrawHorizontalHighlightIndicator(false)

                setDrawVerticalHighlightIndicator(highlightVLine)
            }
        }

        /**
         * Builds the target band as two flat two-point lines across the whole x range. With an x
         * range of 0 to 1000 and limits 70 and 180, the high entries are (0,180) and (1000,180)
         * and the low entries are (0,70) and (1000,70). The fill alpha of 255 - 119 is 136.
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
                setLineWidth(0f)
                setColors(listOf(Color.TRANSPARENT))
                setDrawValues(false)

                setFillColor(ContextCompat.getColor(context, R.color.graphTargetRangeColor))
                setFillAlpha(255 - 119)

                setDrawFilled(true)
                setDrawCircles(false)

                setDrawCircleHole(false)
                setHighlightEnabled(false)
            }
        }

        /**
         * Rasterises the timezone drawable once into a square bitmap 24 dp wide. Every time-change
         * entry gets its own BitmapDrawable over that one shared bitmap, sits at y 0 and carries
         * its GraphTimeChangeModel as data.
         */
        fun createTimezoneDataSet(models: List<GraphTimeChangeModel>, context: Context): LineDataSet {

            val drawable = ContextCompat.getDrawable(context, R.drawable.timezone_button)

            val iconSize = MPPointF.getInstance(24F, 24F)
            iconSize.x = Utils.convertDpToPixel(iconSize.x)
            iconSize.y = Utils.convertDpToPixel(iconSize.y)

            // Only the x size is used, so the bitmap is square. A missing drawable leaves the new
            // bitmap fully transparent.
            val size = iconSize.x.toInt()
            val answer = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(answer)
            drawable?.setBounds(0, 0, size, size)
            drawable?.draw(canvas)

            val values = models.map { Entry(it.x.toFloat(), 0f, BitmapDrawable(context.resources, answer), it) }

            return LineDataSet(values, null).apply {
                mode = LineDataSet.Mode.LINEAR
                setColors(listOf(Color.TRANSPARENT))
                setDrawValues(false)
                setDrawIcons(true)
                setDrawCircleHole(false)

                setDrawCircles(false)
                setCircleColorHole(Color.TRANSPARENT)

                setDrawHorizontalHighlightIndicator(false)
                // Both highlight indicators are off, so selecting a timezone entry draws no line.
                setDrawVerticalHighlightIndicator(false)

                // The negative y moves the icons upward from the y 0 baseline.
                iconsOffset = MPPointF.getInstance(0f, -24f)
            }
        }

        /**
         * Builds one readings set per list in graphModel.values and moves all-low sets to the end.
         * sortedWith is stable, so the sets within each group keep their original order.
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
         * Orders false before true. It returns 1 when only the first set is all low, 0 when both
         * flags match and -1 otherwise.
         */
        private fun compareBooleanValues(first: Pair<LineDataSet, Boolean>, second: Pair<LineDataSet, Boolean>): Int {
            return if (first.second && !second.second) 1 else if (first.second == second.second) 0 else -1
        }

        /**
         * Dashed line of 8 on and 4 off with a phase of 4, used for the alarm thresholds.
         */
        fun createLimitLine(value: Float, color: Int): LimitLine =
                LimitLine(value).apply {
                    setLineWidth(1f)
                    enableDashedLine(8f, 4f, 4f)
                    setLineColor(color)
                }

        /**
         * Solid line in the target-range border colour, used for the limits in the patterns view.
         */
        fun createTargetLimitLine(context: Context, value: Float) =

                LimitLine(value).apply {
                    setLineWidth(1f)
                    setLineColor(ContextCompat.getColor(context, R.color.graphTargetRangeBorderColor))
                }

        /**
         * A null binding clears the chart, and the empty no-data text leaves it blank. Otherwise
         * the axes are set first, then offsets, the binding, and the touch and scroll flags from
         * the graph type's options.
         */
        fun configureChart(context: Context, lineChartView: LLLineChartView, binding: ChartBinding?) {
            lineChartView.setNoDataText("")
            if (binding == null) {
                lineChartView.clear()
                return
            }
            val model = binding.model

            configureYAxis(context, lineChartView, model, model.UOM)
            configureXAxis(context, lineChartView, model, model.graphTime)

            lineChartView.axisRight.setEnabled(false)
            lineChartView.legend.setEnabled(false)
            lineChartView.minOffset = 0f

            // With an icon header and the realtime highlight, the top offset is 36 + 10 + 9 + 4 =
            // 59. With neither, the sum is 13, so the floor of 35 applies.
            val chartOptions: EnumSet<ChartOption> = model.graphType.features()

            // Top padding: optional icon header, optional highlight block, value label and margin
            lineChartView.setExtraTopOffset(
                Math.max(
                    35f,

                    (if (model.yAxis.addIconsHeader) 36f else 0f) +
                        (if (chartOptions.contains(ChartOption.HIGHLIGHT_LINE_FOR_REALTIME)) 10f else 0f) + 9f + 4
                )
            )
            lineChartView.setExtraLeftOffset(15f)
            lineChartView.setExtraBottomOffset(30f)
            lineChartView.setExtraRightOffset(20f)
            lineChartView.setClipValuesToContent(true)

            lineChartView.setViewModel(binding)

            lineChartView.description = null
            lineChartView.setPinchZoom(false)
            lineChartView.setDoubleTapToZoomEnabled(false)

            lineChartView.isScaleXEnabled = false
            lineChartView.isScaleYEnabled = false
            // This false value is replaced further down by scrollEnabled.
            lineChartView.isHighlightPerDragEnabled = false

            lineChartView.setTouchEnabled(true)
            lineChartView.isHighlightPerTapEnabled = chartOptions.contains(ChartOption.TOUCH_SUPPORT)

            lineChartView.highlightLineForNotes = chartOptions.contains(ChartOption.HIGHLIGHT_LINE_FOR_NOTES)

            // MPAndroidChart skips value labels when the entry count reaches this limit. Adding 20
            // to the total keeps the day labels drawn.
            lineChartView.setMaxVisibleValueCount(20 + binding.chartData.getEntryCount())

            // Horizontal dragging is allowed only when the graph shows all realtime points;
            // vertical dragging is always off.
            val scrollEnabled = chartOptions.contains(ChartOption.SHOWS_ALL_REALTIME)
            lineChartView.isDragEnabled = scrollEnabled
            lineChartView.isDragXEnabled = scrollEnabled
            lineChartView.isDragYEnabled = false
            lineChartView.isHighlightPerDragEnabled = scrollEnabled
            // A tap farther than 50 dp from every entry selects nothing.
            lineChartView.maxHighlightDistance = 50f
        }

        /**
         * Pins the x range to the model's min and max. Ticks are labelled by TimeAxisFormatter,
         * using the zone of graphTime and the model's hourMarker.
         */
        fun configureXAxis(context: Context, lineChartView: LLLineChartView, model: GraphConfig, graphTime: DateTime) {
            val xAxis = lineChartView.xAxis
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawGridLines(false)
            xAxis.setAxisMaximum(model.xAxis.max.toFloat())
            xAxis.setAxisMinimum(model.xAxis.min.toFloat())
            xAxis.valueFormatter = TimeAxisFormatter(context, graphTime.zone, model.hourMarker)


            val first = DateTime(xAxis.getAxisMinimum().toLong())
            val last = DateTime(xAxis.getAxisMaximum().toLong())
            // Description of the configured range; built but not emitted
            val setupDescription = {
                "Setup xAxis " +
                        "${DateTime(xAxis.getAxisMinimum().toLong())} ${first.millis} " +
                        "to ${DateTime(xAxis.getAxisMaximum().toLong())} ${last.millis}"
            }

            xAxis.setAxisLineWidth(1f)
            xAxis.setAxisLineColor(ContextCompat.getColor(context, R.color.graphAxisColor))
            xAxis.setTextColor(ContextCompat.getColor(context, R.color.graphLabelAxisColor))
            xAxis.setTextSize(12f)
        }

        /**
         * Sets the fixed y range and rebuilds the limit lines from scratch. Removing the existing
         * ones first keeps repeated calls from stacking duplicate lines.
         */
        fun configureYAxis(context: Context, lineChartView: LLLineChartView, graphModel: GraphConfig, UOM: GlucoseUnit) {
            val yAxisModel = graphModel.yAxis
            val yAxis = lineChartView.axisLeft
            yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
            yAxis.setDrawGridLines(true)
            yAxis.setAxisMaximum(yAxisModel.max.toFloat())
            yAxis.setAxisMinimum(yAxisModel.min.toFloat())
            yAxis.setDrawAxisLine(false)
            yAxis.setAxisLineWidth(0f)

            yAxis.setTextColor(ContextCompat.getColor(context, R.color.graphLabelAxisColor))
            yAxis.setTextSize(12f)
            yAxis.setDrawZeroLine(true)

            // The formatter gets the position of the first y-axis value, or 0 when there are none.
            yAxis.valueFormatter = GlucoseValueFormatter(UOM, (yAxisModel.values.firstOrNull()?.position ?: 0))
            yAxis.removeAllLimitLines()

            // Alarm lines need both the option and a GraphModel; the type check is what lets the
            // thresholds be read. A null threshold is skipped, and toInt drops any fractional
            // part.
            if (graphModel.graphType.features().contains(ChartOption.SHOWS_ALARM_THRESHOLD) && graphModel is GraphModel) {

                graphModel.highAlarmThreshold?.let { high ->
                    createLimitLine(high.toInt().toFloat(), ContextCompat.getColor(context, R.color.highAlarmThresholdColor)).let { yAxis.addLimitLine(it) }
                }

                graphModel.lowAlarmThreshold?.let { low ->
                    createLimitLine(low.toInt().toFloat(), ContextCompat.getColor(context, R.color.lowAlarmThresholdColor)).let { yAxis.addLimitLine(it) }
                }
            }

            // The patterns preset also outlines the target band with solid lines at both limits.
            if (graphModel.graphType == GraphPreset.PATTERNS) {
                yAxis.addLimitLine(createTargetLimitLine(context, graphModel.lowLimit.toFloat()))
                yAxis.addLimitLine(createTargetLimitLine(context, graphModel.highLimit.toFloat()))
            }

            // Limit lines are drawn under the data sets, so readings stay on top.
            yAxis.setDrawLimitLinesBehindData(true)

            // Description of the configured range; built but not emitted
            val setupDescription = { "Setup yAxis ${yAxis.getAxisMinimum()} to ${yAxis.getAxisMaximum()}" }
        }
    }
}
