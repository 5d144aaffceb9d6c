/*
 * Data class for one plotted graph point, holding its position, title, line color, highlight
 * status and source GlucoseReading. Two methods turn the enum fields into color ints from
 * resources through a Context. Equality, hashing and copy come from the data class and cover all
 * six fields.
 */
package com.renlalio.trident.app.views.charts

import android.content.Context
import androidx.core.content.ContextCompat
import com.renlalio.trident.app.entities.GlucoseReading
import com.freestylelibre3.app.gb.R

/**
 * A point plotted on the graph together with its title, line color, highlight color and the
 * reading it was created from.
 */
data class GraphElementModel(
	val x: Long,
	val y: Int,
	val title: String,
	val color: GraphLineColor,
	val highlightColor: GlucoseStatus,
	val reading: GlucoseReading,
) {
	/**
	 * Covers both GraphLineColor values: VERY_LOW takes the low glucose color and GOOD the normal
	 * line color.
	 */
	fun getColorValue(context: Context) = when (color) {
		GraphLineColor.VERY_LOW -> ContextCompat.getColor(context, R.color.theme_glucose_low)
		GraphLineColor.GOOD -> ContextCompat.getColor(context, R.color.graphLineColor)
	}

	/**
	 * Same mapping as the top-level getHighlightColor; LOW and HIGH share the warn color, and NONE
	 * gives 0, a transparent ARGB int.
	 */
	fun getHighlightColorValue(context: Context) = when (highlightColor) {
		GlucoseStatus.VERY_HIGH -> ContextCompat.getColor(context, R.color.theme_glucose_high)
		GlucoseStatus.HIGH -> ContextCompat.getColor(context, R.color.theme_glucose_warn)
		GlucoseStatus.NORMAL -> ContextCompat.getColor(context, R.color.theme_glucose_ok)
		GlucoseStatus.LOW -> ContextCompat.getColor(context, R.color.theme_glucose_warn)
		GlucoseStatus.VERY_LOW -> ContextCompat.getColor(context, R.color.theme_glucose_low)
		GlucoseStatus.NEW_SENSOR -> ContextCompat.getColor(context, R.color.black)
		GlucoseStatus.SIGNAL_SENSOR -> ContextCompat.getColor(context, R.color.theme_glucose_signal_sensor)

		GlucoseStatus.NONE -> 0
	}

	/**
	 * The empty companion object allows extension functions to be declared on
	 * GraphElementModel.Companion.
	 */
	companion object
}
