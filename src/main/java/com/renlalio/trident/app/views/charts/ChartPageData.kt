/*
 * Holds the result of building one daily patterns page: the chart model, or null, and the
 * days-of-data summary.
 */
package com.renlalio.trident.app.views.charts

class ChartPageData(
    val model: BandedGraphConfig?,
    val pageModel: DaysOfDataModel,
)
