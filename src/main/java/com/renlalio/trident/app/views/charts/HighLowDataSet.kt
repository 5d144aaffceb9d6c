/*
 * Line data set drawn from the high entries that also carries a parallel list of low entries.
 */
package com.renlalio.trident.app.views.charts

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet

class HighLowDataSet (
    private val  highValues: List<Entry>,
    private val lowValues: List<Entry>,
    label: String?
) : LineDataSet(highValues, label){

    /**
     * Returns null rather than throwing for an index outside the low list.
     */
    fun getLowValue(index : Int) : Entry? = if (index in lowValues.indices) lowValues[index] else null
}
