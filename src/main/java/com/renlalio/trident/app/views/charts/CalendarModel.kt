package com.renlalio.trident.app.views.charts

import org.joda.time.LocalDate

/**
 * Model for calendar chart.
 *
 * @property daysWithData Days with available data
 */
data class CalendarModel(val daysWithData: List<LocalDate>) : ChartItem
