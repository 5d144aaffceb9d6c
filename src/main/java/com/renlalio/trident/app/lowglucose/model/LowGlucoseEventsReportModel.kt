/*
 * Pairs an optional events chart model with its days-of-data page model.
 */
package com.renlalio.trident.app.lowglucose.model

import com.renlalio.trident.app.views.charts.DaysOfDataModel

data class LowGlucoseEventsReportModel(val model: LowGlucoseEventsModel?, val pageModel: DaysOfDataModel)
