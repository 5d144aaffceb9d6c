/*
 * Renders the axis of a horizontal bar chart, placing axis entries exactly at each bar's x value
 * and drawing the glucose unit label at the top left of the content area. The bar x values are
 * copied once, when the renderer is built, so entries added to the data set later do not appear.
 * computeAxisValues swaps the library's evenly spaced entries for those values. renderAxisLine
 * draws the unit text after the base axis line.
 */
package com.renlalio.trident.app.features.reports.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.XAxisRendererHorizontalBarChart
import com.github.mikephil.charting.utils.Utils

class UnitAxisRenderer(
    private val context: Context, dataSet: IBarDataSet,
    chart: BarChart,
    private val UOM: GlucoseUnit
    ) : XAxisRendererHorizontalBarChart(chart.viewPortHandler, chart.xAxis, chart.getTransformer(YAxis.AxisDependency.LEFT),
    chart) {

    private val values: Array<Float> = Array(dataSet.getEntryCount()) { i -> dataSet.getEntryForIndex(i).getX() }

    override fun computeAxisValues(min: Float, max: Float) {

        if (mXAxis == null) {
            super.computeAxisValues(min, max)
        } else {
            // Entry slots are overwritten by index; mEntries is grown first when it has fewer
            // than values.size slots.
            if (mXAxis.mEntries.size < values.size) {
                mXAxis.mEntries = FloatArray(values.size)
            }
            // The count is set to values.size even when mEntries is larger, so any leftover slots
            // past the count are ignored.
            mXAxis.mEntryCount = values.size
            for (i in values.indices) {
                mXAxis.mEntries[i] = values[i]
            }
        }
    }

    override fun renderAxisLine(c: Canvas?) {
        super.renderAxisLine(c)
        drawUnitLabel(c, UOM, context)
    }

    fun drawUnitLabel(c: Canvas?, UOM: GlucoseUnit, context: Context) {
        if(mXAxis == null || c == null)
            return

        c.save()
        // set-up the anchor
        mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT)


        // With right alignment, the label ends just left of the content area, pulled in further by
        // the axis x offset.
        val xPos = mViewPortHandler.offsetLeft() - mXAxis.getXOffset()
        // The copy inherits the right alignment set just above, so the size and colour changes
        // here stay off the shared label paint.
        val paint = Paint(mAxisLabelPaint)
        paint.setTextSize(Utils.convertDpToPixel(14f))
        paint.setColor(mXAxis.getTextColor())

        val yPos = mViewPortHandler.contentTop()

        c.drawText(UOM.getShortLabel(context),
            xPos, yPos, paint)
        c.restore()

    }


}
