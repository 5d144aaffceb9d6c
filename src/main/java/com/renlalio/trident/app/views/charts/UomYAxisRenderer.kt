/*
 * Draws the y axis with fixed gridline positions taken from the given headers instead of computed
 * ones. It also draws a small unit label above the top of the content area. computeAxisValues lets
 * the base class run first and then overwrites its results, and renderAxisLine draws the label
 * right after the axis line.
 */
package com.renlalio.trident.app.views.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

class UomYAxisRenderer(
    private val context: Context,
    viewPortHandler: ViewPortHandler,
    yAxis: YAxis,
    transformer: Transformer,
    private val UOM: GlucoseUnit,
    private val values: List<GraphHeaderModel>
) : YAxisRenderer(
    viewPortHandler,
    yAxis,
    transformer
) {
    override fun computeAxisValues(min: Float, max: Float) {
        super.computeAxisValues(min, max)

        // The base class's computed entries are replaced, so the axis always shows exactly the
        // header positions, whatever min and max are.
        val result = values.map { it.position.toFloat() }
        mAxis.mEntries = result.toFloatArray()
        mAxis.mCenteredEntries = result.toFloatArray()
        mAxis.mEntryCount = mAxis.mEntries.size
        // The label count is set to match the entry count so later drawing uses the same number of
        // entries.
        mAxis.setLabelCount(mAxis.mEntryCount)


        // log10(3600000) is about 6.56, so mDecimals is set to ceil(-6.56) = -6, replacing the
        // value the base class worked out.
        val log10 = Math.log10(3600000.0)
        mAxis.mDecimals = Math.ceil(-log10).toInt()
    }

    override fun renderAxisLine(c: Canvas?) {
        super.renderAxisLine(c)

        drawUnitLabel(c, UOM, context)
    }

    /*
     * Draws the glucose unit label beside the Y axis, near the top of the content area
     */
    fun drawUnitLabel(c: Canvas?, UOM: GlucoseUnit, context: Context) {
        // Returns without drawing when there is no axis or canvas.
        if (mYAxis == null || c == null) {
            return
        }

        c.save()

        val xPos: Float
        // Labels outside the chart are right-aligned to end just left of the content area; inside
        // labels are left-aligned to start just within it.
        if (mYAxis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            mAxisLabelPaint.textAlign = Paint.Align.RIGHT
            xPos = mViewPortHandler.offsetLeft() - mYAxis.getXOffset()
        } else {
            mAxisLabelPaint.textAlign = Paint.Align.LEFT
            xPos = mViewPortHandler.offsetLeft() + mYAxis.getXOffset()
        }

        // The label uses a copy of the axis paint, so the smaller text size and the color do not
        // change the paint used for the axis values.
        val labelPaint = Paint(mAxisLabelPaint)
        labelPaint.textSize = Utils.convertDpToPixel(8f)
        labelPaint.color = mYAxis.getTextColor();

        // The label sits 10 dp above the top of the content area, in the same column as the axis
        // labels.
        val yPos = mViewPortHandler.contentTop() - Utils.convertDpToPixel(10f)
        c.drawText(UOM.getShortLabel(context), xPos, yPos, labelPaint);

        c.restore()
    }
}
