package com.renlalio.trident.app.views.charts

/**
 * Combined chart data that supports multiple entries having the same x value in one data set
 * when looking up the entry for a highlight.
 */
class CombinedChartData(dataSets: List<d.d.a.a.f.b.f_2>) : d.d.a.a.c.p(dataSets) {

    // Override to handle multiple entries with same x value in a given dataset
    override fun getEntryForHighlight(highlight: d.d.a.a.e.d_2?): d.d.a.a.c.o? {
        // A null highlight or a d() index at or past the end of g() gives null instead of
        // throwing.
        if (highlight == null || highlight.getDataSetIndex() >= getDataSets().size) {
            return null;
        }
        val data = getDataSets()[highlight.getDataSetIndex()]
        // Only elements of type q are searched. Any other element type gives no entry.
        if (data !is d.d.a.a.c.q) {
            return null
        }
        // The fallback t() runs only when no entry matches both values, so among entries sharing
        // l(), c() picks the one.
        val result = findEntry(data, highlight.getX(), highlight.getY())
        return result ?: getDataSets()[highlight.getDataSetIndex()].getEntryForXValue(highlight.getX(), highlight.getY())
    }

    // Find the entry that matches the x value and selected value
    fun findEntry(data: d.d.a.a.c.q, x: Float, selected: Float): d.d.a.a.c.o? {
        // This is a linear scan with exact float equality, and the first match wins. An empty set
        // or null entries give null.
        val size = data.getEntryCount()
        if (size > 0) {
            var index = 0
            while (index < size) {
                val entryX: d.d.a.a.c.o? = data.getEntryForIndex(index)
                if (entryX != null && entryX.getX() == x && entryX.getY() == selected) {
                    return entryX
                }
                index++
            }
        }
        return null
    }
}
