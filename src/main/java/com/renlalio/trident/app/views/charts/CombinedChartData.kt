package com.renlalio.trident.app.views.charts

/**
 * Combined chart data that supports multiple entries having the same x value in one data set
 * when looking up the entry for a highlight.
 */
class CombinedChartData(dataSets: List<d.d.a.a.f.b.f_2>) : d.d.a.a.c.p(dataSets) {

    // Override to handle multiple entries with same x value in a given dataset
    override fun i(highlight: d.d.a.a.e.d_2?): d.d.a.a.c.o? {
        // A null highlight or a d() index at or past the end of g() gives null instead of
        // throwing.
        if (highlight == null || highlight.d() >= g().size) {
            return null;
        }
        val data = g()[highlight.d()]
        // Only elements of type q are searched. Any other element type gives no entry.
        if (data !is d.d.a.a.c.q) {
            return null
        }
        // The fallback t() runs only when no entry matches both values, so among entries sharing
        // l(), c() picks the one.
        val result = findEntry(data, highlight.h(), highlight.j())
        return result ?: g()[highlight.d()].t(highlight.h(), highlight.j())
    }

    // Find the entry that matches the x value and selected value
    fun findEntry(data: d.d.a.a.c.q, x: Float, selected: Float): d.d.a.a.c.o? {
        // This is a linear scan with exact float equality, and the first match wins. An empty set
        // or null entries give null.
        val size = data.H0()
        if (size > 0) {
            var index = 0
            while (index < size) {
                val entryX: d.d.a.a.c.o? = data.P(index)
                if (entryX != null && entryX.l() == x && entryX.c() == selected) {
                    return entryX
                }
                index++
            }
        }
        return null
    }
}
