package com.renlalio.trident.app.settings.constants

import org.apache.commons.lang3.Range

/**
 * The carbohydrate entry limits, in grams and in servings, as AppConstants.ServingRanges holds
 * them.
 */
object ServingRanges {
    fun gramsLimits(): Range<Double> = AppConstants.ServingRanges.validRangeGrams

    fun servingsLimits(): Range<Double> = AppConstants.ServingRanges.validRangeServings
}
