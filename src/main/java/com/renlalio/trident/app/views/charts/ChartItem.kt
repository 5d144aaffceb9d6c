package com.renlalio.trident.app.views.charts

/**
 * Marker interface for items shown on a chart.
 */
interface ChartItem {
}
