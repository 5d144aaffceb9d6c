/*
 * Returns the NutritionSettings object through a static getter that Java callers can use as a
 * plain static method.
 */
package com.renlalio.trident.app.formatters

import com.renlalio.trident.app.nutrition.settings.NutritionSettings

object SettingsHolder {
    private val settingsManager: NutritionSettings = NutritionSettings

    @JvmStatic
    fun getSettingsManager(): NutritionSettings {
        return settingsManager
    }
}
