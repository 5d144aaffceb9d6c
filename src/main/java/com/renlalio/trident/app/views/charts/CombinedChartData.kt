package com.renlalio.trident.app.views.charts

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

/**
 * Combined chart data that supports multiple entries having the same x value in one data set
 * when looking up the entry for a highlight.
 */
class CombinedChartData(dataSets: List<ILineDataSet>) : LineData(dataSets) {

    // Override to handle multiple entries with same x value in a given dataset
    override fun getEntryForHighlight(highlight: Highlight?): Entry? {
        // A null highlight or a getDataSetIndex() at or past the end of getDataSets() gives null instead of
        // throwing.
        if (highlight == null || highlight.getDataSetIndex() >= getDataSets().size) {
            return null;
        }
        val data = getDataSets()[highlight.getDataSetIndex()]
        // Only elements of type LineDataSet are searched. Any other element type gives no entry.
        if (data !is LineDataSet) {
            return null
        }
        // The fallback getEntryForXValue() runs only when no entry matches both values, so among entries sharing
        // getX(), getY() picks the one.
        val result = findEntry(data, highlight.getX(), highlight.getY())
        return result ?: getDataSets()[highlight.getDataSetIndex()].getEntryForXValue(highlight.getX(), highlight.getY())
    }

    // Find the entry that matches the x value and selected value
    fun findEntry(data: LineDataSet, x: Float, selected: Float): Entry? {
        // This is a linear scan with exact float equality, and the first match wins. An empty set
        // or null entries give null.
        val size = data.getEntryCount()
        if (size > 0) {
            var index = 0
            while (index < size) {
                val entryX: Entry? = data.getEntryForIndex(index)
                if (entryX != null && entryX.getX() == x && entryX.getY() == selected) {
                    return entryX
                }
                index++
            }
        }
        return null
    }
}
