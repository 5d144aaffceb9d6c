/*
 * Binds combined chart data to a banded graph model through ChartBinding, adding nothing of its
 * own.
 */
package com.renlalio.trident.app.views.charts

class DailyPatternsChart(
    chartData: CombinedChartData,
    model: BandedGraphConfig,
) : ChartBinding(
    chartData = chartData,
    model = model
)
