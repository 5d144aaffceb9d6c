/*
 * Describes a chart container that exposes its view, data and position, can refresh, and can
 * attach a scroll view.
 */
package com.renlalio.trident.app.views.charts

import android.widget.ScrollView

interface ScrollableChartHost {
    val chartView: LLLineChartView
    val data: Any?
    val y: Float
    val x: Float

    fun refresh()

    fun attachScrollView(scrollView: ScrollView)
}
