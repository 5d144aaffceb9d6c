package com.renlalio.trident.app.lowglucose.chart

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Sets the formatted string representation of the bars in the average glucose graph
 */
class GlucoseValueFormatter : IValueFormatter {
    override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
        // Null entries and other payload types get no label.
        val data = entry?.getData() as? AverageGlucoseElementModel ?: return ""

        // Hide labels when there is no data
        if (!(data.y > 0)) {
            return ""
        }
        return data.title
    }
}
