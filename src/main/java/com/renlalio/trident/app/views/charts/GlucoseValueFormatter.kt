/*
 * Labels glucose axis ticks. A tick is left blank when it is NaN, zero, below 40, above the unit's
 * cap or above yMax; any other tick prints as a whole number.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import io.common.util.math.rounding.roundTo

class GlucoseValueFormatter (
    private val UOM : GlucoseUnit,
    private val yMax : Long) : IAxisValueFormatter {

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        // With an mmol unit the tick is divided by 18, so 180 prints as "10"; the cap there is
        // 378, which is 21 after division.
        val maxValue = if(UOM == GlucoseUnit.MG_PER_DECILITER) 351 else 378
        return if (value.isNaN() || value == 0f || value > maxValue || value < 40 || value > yMax) {
            ""
        } else {
            val formattedValue = if (UOM == GlucoseUnit.MG_PER_DECILITER) value.toDouble() else value / 18.0
            String.format(
                ChartConstants.getDefaultLocale(), "%.0f",
                formattedValue.roundTo(0)
            )
        }
    }
}
