package com.renlalio.trident.app.views.charts

/**
 * View model for calendar chart.
 *
 * @property model Calendar data
 */
data class CalendarViewModel(override val model: CalendarModel) : CalendarChartViewModel
