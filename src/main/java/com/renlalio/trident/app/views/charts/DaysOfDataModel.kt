/*
 * A chart item pairing the days of data asked for with the days available.
 */
package com.renlalio.trident.app.views.charts

data class DaysOfDataModel(
  val daysOfDataRequested: Int,
  val daysOfDataAvailable: Int
)  : ChartItem {
  override fun toString(): String =
    "PageModel(daysOfDataRequested=$daysOfDataRequested, daysOfDataAvailable=$daysOfDataAvailable)"
}
