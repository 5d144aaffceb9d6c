package com.renlalio.trident.app.ui.settings.data

import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys

/**
 * The glucose unit chosen in the user settings, as stored in the app configuration.
 */
object UnitOfMeasureSettings {
    fun getUnitOfMeasure(): String? =
        AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.UnitOfMeasure.toString()) as? String
}
