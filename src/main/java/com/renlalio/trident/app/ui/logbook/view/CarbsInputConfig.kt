/*
 * Picks the keyboard digits, allowed value range, input regex and error message for carbohydrate
 * entry, according to whether carbs are logged in grams or servings.
 */
package com.renlalio.trident.app.ui.logbook.view

import com.renlalio.trident.app.settings.constants.ServingRanges
import com.renlalio.trident.app.carbs.units.CarbohydrateUnit
import com.freestylelibre3.app.gb.R

import org.apache.commons.lang3.ObjectUtils
import org.apache.commons.lang3.Range

class CarbsInputConfig(
    val digitsResource: Int,
    val valueLimits: Range<Double>,
    val textFormat: String,
    val errorMessage: Int
) {
    companion object {
        /**
         * Accepts one to three digits only, so "250" matches and "1000" or "12.5" do not.
         */
        private const val CARBS_GRAMS_TEXT_FORMAT = "^\\d{1,3}\$"
        /**
         * Accepts any digits plus at most one decimal place after a period, comma or Arabic
         * decimal separator, so "2.5" and "2,5" match, "2.55" does not, and an empty string also
         * matches.
         */
        private const val CARBS_SERVINGS_TEXT_FORMAT = "^\\d*([.,٫]\\d?)?\$"

        fun createForUnit(unit: CarbohydrateUnit): CarbsInputConfig {
            // A null unit, such as one passed from Java, falls back to grams, and every unit other
            // than SERVINGS gets the grams setup.
            return when (ObjectUtils.defaultIfNull(unit, CarbohydrateUnit.GRAMS)) {
                CarbohydrateUnit.SERVINGS -> CarbsInputConfig(
                    R.string.editTextDigitsDecimalSeparators,
                    ServingRanges.servingsLimits(),
                    CARBS_SERVINGS_TEXT_FORMAT,
                    R.string.carbsServingsError
                )

                else -> CarbsInputConfig(
                    R.string.editTextDigitsDecimalSeparators,
                    ServingRanges.gramsLimits(),
                    CARBS_GRAMS_TEXT_FORMAT,
                    R.string.carbsGramsError
                )
            }
        }
    }
}
