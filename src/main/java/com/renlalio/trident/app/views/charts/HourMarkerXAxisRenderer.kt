/*
 * Draws the x axis line and then adds a vertical tick at every header position, long for major
 * headers and short for minor ones. Each tick is centred on the bottom edge of the content area.
 * Ticks whose x falls outside the visible viewport are skipped, so the drawing follows scrolling
 * and zoom.
 */
package com.renlalio.trident.app.views.charts

import android.graphics.Canvas
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

class HourMarkerXAxisRenderer(
    values: List<GraphHeaderModel>,
    viewPortHandler: ViewPortHandler?,
    xAxis: XAxis,
    transformer: Transformer?
) : ListXAxisRenderer(
    values,
    viewPortHandler,
    xAxis,
    transformer
) {
    override fun renderAxisLine(c: Canvas?) {
        super.renderAxisLine(c)

        drawHourMarkers(c)
    }

    fun drawHourMarkers(c: Canvas?) {
        if (c == null) return

        values.forEach { v ->
            val marketSize = if (v.isMajor) 8f else 4f
            // Only the x of the result is used; the y value passed in has no effect on where the
            // tick is drawn.
            val position = getTransformer().getPixelForValues(v.position.toFloat(), marketSize)

            if (mViewPortHandler.isInBoundsX(position.x.toFloat())) {
                c.drawLine(
                    position.x.toFloat(),
                    mViewPortHandler.contentBottom() - marketSize,
                    position.x.toFloat(),
                    mViewPortHandler.contentBottom() + marketSize,
                    mAxisLinePaint
                )
            }
        }
    }
}
