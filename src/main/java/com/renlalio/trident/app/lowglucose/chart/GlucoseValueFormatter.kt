package com.renlalio.trident.app.lowglucose.chart

import d.d.a.a.c.o
import d.d.a.a.d.f_2
import d.d.a.a.i.k

/**
 * Sets the formatted string representation of the bars in the average glucose graph
 */
class GlucoseValueFormatter : f_2 {
    override fun a(value: Float, entry: o?, dataSetIndex: Int, viewPortHandler: k?): String {
        // Null entries and other payload types get no label.
        val data = entry?.getData() as? AverageGlucoseElementModel ?: return ""

        // Hide labels when there is no data
        if (!(data.y > 0)) {
            return ""
        }
        return data.title
    }
}
