package com.renlalio.trident.app.views.charts

import d.d.a.a.c.o
import d.d.a.a.c.q

class HighLowDataSet (
    private val  highValues: List<o>,
    private val lowValues: List<o>,
    label: String?
) : q(highValues, label){

    /**
     * Returns null instead of throwing when index is outside lowValues.
     */
    fun getLowValue(index : Int) : o? = if (index in lowValues.indices) lowValues[index] else null
}
