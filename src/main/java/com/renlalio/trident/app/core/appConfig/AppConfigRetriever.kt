package com.renlalio.trident.app.core.appConfig

import com.renlalio.trident.app.alarms.detection.AlarmConfigRepository
import com.renlalio.trident.app.alarms.detection.AppConfigRepository
import com.renlalio.trident.app.entities.AlarmConfigEntity
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * Reads back from the database what [AppConfigLoader] stored: the alarm configs, the asset list
 * (kept as JSON under AssetListJson), and the system configuration and user settings (kept as text
 * under their key names, which match the field names but for the case of their letters).
 */
class AppConfigRetriever : IAppConfigRetriever {

    private val gson = Gson()
    private var systemConfiguration: SystemConfiguration? = null
    private var userSettings: UserSettings? = null

    /**
     * Null while no asset list has been stored.
     */
    val assetListConfig: AssetListConfig?
        get() = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.AssetListJson.toString())
            ?.let { gson.fromJson(it.configValue, AssetListConfig::class.java) }

    /**
     * A type with no stored config gives a config whose settings are all null.
     */
    override fun getAlarmConfigFor(type: Int): AlarmConfig =
        AlarmConfigRepository.getAlarmConfigsByType(type).firstOrNull()?.let { AlarmConfig.from(it) }
            ?: AlarmConfig(0, type, null, null, null, null, null, null, null)

    override fun getAllAlarmConfigs(): List<AlarmConfig> =
        AlarmConfigRepository.getAllAlarmConfigs().map { AlarmConfig.from(it) }

    fun updateAlarmValue(alarmConfigEntity: AlarmConfigEntity) {
        AlarmConfigRepository.saveAlarmConfig(alarmConfigEntity)
    }

    /**
     * Read from the database on the first call and when forceDBcall is true; cached otherwise.
     */
    override fun getSystemConfiguration(forceDBcall: Boolean): SystemConfiguration =
        systemConfiguration.takeUnless { forceDBcall }
            ?: readStored(SystemConfiguration::class.java).also { systemConfiguration = it }

    override fun getuserSettings(forceDBcall: Boolean): UserSettings =
        userSettings.takeUnless { forceDBcall }
            ?: readStored(UserSettings::class.java).also { userSettings = it }

    /**
     * Builds the object from the stored values whose names match its fields, ignoring case; Gson
     * turns the stored text into each field's type. Fields with no stored value stay null.
     */
    private fun <T> readStored(type: Class<T>): T {
        val stored = AppConfigRepository.getAllAppConfigs().associateBy { it.configName.lowercase() }
        val json = JsonObject()
        for (field in type.declaredFields) {
            stored[field.name.lowercase()]?.let { json.addProperty(field.name, it.configValue) }
        }
        return gson.fromJson(json, type)
    }
}
