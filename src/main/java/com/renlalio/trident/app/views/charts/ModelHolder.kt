package com.renlalio.trident.app.views.charts

/**
 * Holder of a chart data model.
 */
interface ModelHolder<out M : ChartItem> {
    /**
     * Because M is covariant ("out"), a ModelHolder<CalendarModel> can be used as a
     * ModelHolder<ChartItem>.
     */
    val model: M
}
