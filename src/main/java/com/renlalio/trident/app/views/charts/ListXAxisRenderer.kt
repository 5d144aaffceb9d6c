package com.renlalio.trident.app.views.charts

import d.d.a.a.h.q
import d.d.a.a.i.k

import kotlin.math.ceil
import kotlin.math.log10

open class ListXAxisRenderer(
    val values: List<GraphHeaderModel>,
    viewPortHandler: k?,
    xAxis: com.github.mikephil.charting.components.h_2,
    transformer: d.d.a.a.i.h_2?
) : q(viewPortHandler, xAxis, transformer) {

    override fun computeAxisValues(min: Float, max: Float) {
        if (mXAxis == null) {
            super.computeAxisValues(min, max)
            return
        }
        // axis entries are taken from the header positions instead of the computed range
        val values = values.map { it.position }

        // Both arrays are separate copies of the header positions, kept in list order.
        mAxis.mEntries = values.toFloatArray()
        mAxis.mCenteredEntries = values.toFloatArray()

        mAxis.mEntryCount = mAxis.mEntries.size
        mAxis.setLabelCount(mAxis.mEntryCount)
        // -log10(3.6E6) is about -6.56, so ceil always gives -6.
        mAxis.mDecimals = ceil(-log10(3.6E6)).toInt()
        super.computeSize()
    }
}
