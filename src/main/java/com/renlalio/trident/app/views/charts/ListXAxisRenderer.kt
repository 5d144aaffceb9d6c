/*
 * Renders an x-axis whose entries sit at the positions of a fixed list of header models, not at
 * intervals computed from min and max. It falls back to the library's own computation when no
 * x-axis is set.
 */
package com.renlalio.trident.app.views.charts

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

import kotlin.math.ceil
import kotlin.math.log10

open class ListXAxisRenderer(
    val values: List<GraphHeaderModel>,
    viewPortHandler: ViewPortHandler?,
    xAxis: XAxis,
    transformer: Transformer?
) : XAxisRenderer(viewPortHandler, xAxis, transformer) {

    override fun computeAxisValues(min: Float, max: Float) {
        if (mXAxis == null) {
            super.computeAxisValues(min, max)
            return
        }
        // axis entries are taken from the header positions instead of the computed range
        val values = values.map { it.position.toFloat() }

        // Plain and centered entries get the same positions, and the label count equals the header
        // count.
        mAxis.mEntries = values.toFloatArray()
        mAxis.mCenteredEntries = values.toFloatArray()

        mAxis.mEntryCount = mAxis.mEntries.size
        mAxis.setLabelCount(mAxis.mEntryCount)
        // -log10(3.6E6) is about -6.56, and its ceiling gives -6.
        mAxis.mDecimals = ceil(-log10(3.6E6)).toInt()
        super.computeSize()
    }
}
