package com.renlalio.trident.app.views.charts

import android.graphics.Canvas
import com.github.mikephil.charting.components.XAxis
import d.d.a.a.i.h_2
import d.d.a.a.i.k

class HourMarkerXAxisRenderer(
    values: List<GraphHeaderModel>,
    viewPortHandler: k?,
    xAxis: XAxis,
    transformer: h_2?
) : ListXAxisRenderer(
    values,
    viewPortHandler,
    xAxis,
    transformer
) {
    /**
     * Hour markers are drawn after the base axis so they sit on top of it.
     */
    override fun renderAxisLine(c: Canvas?) {
        super.renderAxisLine(c)

        drawHourMarkers(c)
    }

    fun drawHourMarkers(c: Canvas?) {
        if (c == null) return

        values.forEach { v ->
            val marketSize = if (v.isMajor) 8f else 4f
            val position = getTransformer().e(v.position.toFloat(), marketSize)

            if (mViewPortHandler.C(position.x.toFloat())) {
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
