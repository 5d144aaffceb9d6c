/*
 * Declares reads of alarm configurations, singly by type or all, and of system configuration and
 * user settings.
 */
package com.renlalio.trident.app.core.appConfig

interface IAppConfigRetriever {
    // Alarm Configuration
    fun getAlarmConfigFor(type:Int):AlarmConfig
    fun getAllAlarmConfigs():List<AlarmConfig>

    fun getSystemConfiguration(forceDBcall:Boolean):SystemConfiguration
    fun getuserSettings(forceDBcall: Boolean):UserSettings
}
