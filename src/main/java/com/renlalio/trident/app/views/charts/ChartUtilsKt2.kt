/*
 * Top-level helpers that turn app models into chart presentation values. createPageModel builds a
 * days-of-data page view with summary text and a color. classifyGlucose hands the threshold
 * decision to LogbookGlucoseStatus and only renames its categories. getHighlightColor then
 * resolves a GlucoseStatus to a color int from resources.
 */
package com.renlalio.trident.app.views.charts

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.logbook.model.GlucoseStatus as LogbookGlucoseStatus
import com.freestylelibre3.app.gb.R

/**
 * The nullable s is passed unchanged as the last constructor argument.
 */
fun createPageModel(context: Context, pageModel: DaysOfDataModel, s: String?): DaysOfDataPageView {

	// The resource string is the format pattern; available days fill the first placeholder and
	// requested days the second, formatted in the default locale.
	val daysOfDataSummary = String.format(context.resources.getString(R.string.days_of_data),
		pageModel.daysOfDataAvailable, pageModel.daysOfDataRequested)

	val daysOfDataSummaryColor =
		// If there is not enough days to graph highlight in red
		if (pageModel.daysOfDataAvailable < pageModel.daysOfDataRequested)
			ContextCompat.getColor(context, R.color.red_dark)
		else
			Color.DKGRAY

	return DaysOfDataPageView(pageModel, daysOfDataSummary, daysOfDataSummaryColor, s)
}


fun classifyGlucose(glucose: Double, ll: Double, hl: Double, UOM: GlucoseUnit): GlucoseStatus {
	val glucoseStatus = LogbookGlucoseStatus.classifyGlucose(
		glucose,
		ll,
		hl,
		UOM
	)

	// Two logbook levels collapse into each extreme, and the target bands become HIGH and LOW; as
	// an exhaustive when over an enum, a new LogbookGlucoseStatus value stops compilation here.
	return when (glucoseStatus) {
		LogbookGlucoseStatus.DANGER_HIGH, LogbookGlucoseStatus.HIGH -> GlucoseStatus.VERY_HIGH
		LogbookGlucoseStatus.ABOVE_TARGET -> GlucoseStatus.HIGH
		LogbookGlucoseStatus.NORMAL -> GlucoseStatus.NORMAL
		LogbookGlucoseStatus.DANGER_LOW, LogbookGlucoseStatus.LOW -> GlucoseStatus.VERY_LOW
		LogbookGlucoseStatus.BELOW_TARGET -> GlucoseStatus.LOW
		LogbookGlucoseStatus.NONE -> GlucoseStatus.NONE
		LogbookGlucoseStatus.SIGNAL_SENSOR -> GlucoseStatus.SIGNAL_SENSOR
	}
}




/**
 * LOW and HIGH share the warn color, and NONE yields 0, which as an ARGB color int is fully
 * transparent.
 */
fun getHighlightColor(context: Context, highlightColor: GlucoseStatus) = when (highlightColor) {
	GlucoseStatus.VERY_HIGH -> ContextCompat.getColor(context, R.color.theme_glucose_high)
	GlucoseStatus.HIGH -> ContextCompat.getColor(context, R.color.theme_glucose_warn)
	GlucoseStatus.NORMAL -> ContextCompat.getColor(context, R.color.theme_glucose_ok)
	GlucoseStatus.LOW -> ContextCompat.getColor(context, R.color.theme_glucose_warn)
	GlucoseStatus.VERY_LOW -> ContextCompat.getColor(context, R.color.theme_glucose_low)
	GlucoseStatus.NEW_SENSOR -> ContextCompat.getColor(context, R.color.black)
	GlucoseStatus.SIGNAL_SENSOR -> ContextCompat.getColor(context, R.color.theme_glucose_signal_sensor)
	GlucoseStatus.NONE -> 0
}
