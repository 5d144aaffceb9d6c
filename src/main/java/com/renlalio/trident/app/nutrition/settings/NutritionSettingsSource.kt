/*
 * Provides read access to the serving size and carb unit, either of which may be null.
 */
package com.renlalio.trident.app.nutrition.settings

import com.renlalio.trident.app.carbs.units.CarbohydrateUnit

interface NutritionSettingsSource {
    fun getServingSize(): Float?
    fun getCarbUnit(): CarbohydrateUnit?
}
