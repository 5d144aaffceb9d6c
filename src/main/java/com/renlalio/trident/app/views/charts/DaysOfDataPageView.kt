/*
 * A calendar chart item pairing a days-of-data model with its display text, an Int text colour and
 * an optional extra line.
 */
package com.renlalio.trident.app.views.charts

data class DaysOfDataPageView(
  override val model: DaysOfDataModel,
  val daysOfDataText: String,
  val daysOfDataTextColor: Int,
  val extraInfoText: String?
): CalendarChartViewModel {
  override fun toString(): String =
    "PageViewModel(model=$model, daysOfDataText=$daysOfDataText, " +
        "daysOfDataTextColor=$daysOfDataTextColor, extraInfoText=$extraInfoText)"
}
