/*
 * Pairs an optional chart model with days-of-data page information.
 */
package com.renlalio.trident.app.lowglucose.chart

import com.renlalio.trident.app.views.charts.DaysOfDataModel

data class AverageGlucoseReportModel(
    val model: AverageGlucoseModel?,
    val pageModel: DaysOfDataModel
)
