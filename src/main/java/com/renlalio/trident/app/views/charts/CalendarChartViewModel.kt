package com.renlalio.trident.app.views.charts

/**
 * View model of calendar chart.
 */
interface CalendarChartViewModel : ModelHolder<ChartItem>
