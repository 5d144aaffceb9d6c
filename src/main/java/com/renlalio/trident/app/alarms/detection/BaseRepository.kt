/*
 * Shared base for the repository objects, giving them a masked-mode flag and a wrapper that turns
 * exceptions into a Boolean result.
 */
package com.renlalio.trident.app.alarms.detection

import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys

open class BaseRepository {

    /**
     * Computed once per repository object, so it is true only when the stored value is a String
     * that reads "true" in any letter case.
     */
    val maskedMode by lazy {
        AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.MaskedMode.name)?.let {
            if (it is String) it else null
        }?.toBoolean() == true
    }

    fun runSafely(functionCall: () -> Unit): Boolean {
        return try {
            functionCall.invoke()
            true
        } catch (exception: Exception) {
            exception.printStackTrace()
            false
        }
    }
}
