/*
 * Turns carbohydrate amounts and units into display text and string resource ids, and every method
 * treats a null unit as servings. Servings always show exactly one decimal place, and any other
 * unit shows as a whole number.
 */
package com.renlalio.trident.app.formatters

import androidx.annotation.StringRes
import com.renlalio.trident.app.carbs.units.CarbohydrateUnit
import com.freestylelibre3.app.gb.R
import java.text.DecimalFormat

object CarbFormat {

    /**
     * Formats Number using format specific to CarbUnit.
     */
    fun format(unit: CarbohydrateUnit?, number: Number?): String? {
        var unit = unit
        // A null number returns null before the unit is looked at.
        if (number == null) return null
        val format = DecimalFormat()
        format.minimumIntegerDigits = 1
        unit = unit ?: CarbohydrateUnit.SERVINGS
        // For example, 3 servings gives "3.0", while 12.6 in another unit gives "13".
        when (unit) {
            CarbohydrateUnit.SERVINGS -> {
                format.maximumFractionDigits = 1
                format.minimumFractionDigits = 1
            }
            else -> format.maximumFractionDigits = 0
        }
        return format.format(number)
    }

    @StringRes
    fun getCarbsLabelRes(unit: CarbohydrateUnit?): Int {
        return when (unit ?: CarbohydrateUnit.SERVINGS) {
            CarbohydrateUnit.SERVINGS -> R.string.servingsOfCarbs
            else -> R.string.gramsOfCarbs
        }
    }

    @StringRes
    fun getUnitSymbolRes(unit: CarbohydrateUnit?): Int {
        return when (unit ?: CarbohydrateUnit.SERVINGS) {
            CarbohydrateUnit.SERVINGS -> R.string.servingsSymbol
            else -> R.string.gramsSymbol
        }
    }
}
