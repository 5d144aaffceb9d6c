package com.renlalio.trident.app.core.appConfig

import com.renlalio.trident.app.entities.AlarmConfigEntity

/**
 * Singleton facade. Runtime key/value settings go through appConfigRuntime; alarm, asset-list and
 * system configuration go through appConfigRetriever.
 */
object AppConfig: IAppConfig {

    private var appConfigRuntime: AppConfigRuntime = AppConfigRuntime()
    private var appConfigRetriever: AppConfigRetriever = AppConfigRetriever()

    /**
     * Clears runtime settings only; appConfigRetriever is not touched.
     */
    fun clearAllConfiguration() {
        appConfigRuntime.clearConfig()
    }

    override fun loadConfigRuntime(settingName: String, setting: Any?) = appConfigRuntime.saveRunTimeConfig(settingName, setting)
    override fun loadConfigRuntime(configs: Map<String, Any>): Boolean = appConfigRuntime.saveRunTimeConfigs(configs)

    override fun retrieveAlarmConfigAll(): List<AlarmConfig> {
        return appConfigRetriever.getAllAlarmConfigs()
    }

    override fun retrieveAlarmConfigForType(type: Int): AlarmConfig {
        return appConfigRetriever.getAlarmConfigFor(type)
    }

    /**
     * forceDBCall is passed straight through to appConfigRuntime.
     */
    override fun retrieveAllConfiguration(forceDBCall: Boolean): Map<String, String> {
        return appConfigRuntime.getAllConfigFromDB(forceDBCall)
    }

    override fun retrieveAllRuntimeConfiguration(forceDBCall: Boolean): Map<String, String> {
        return appConfigRuntime.getAllRuntimeConfigFromDB(forceDBCall)
    }

    override fun retrieveAssetListConfig(): AssetListConfig {
        return appConfigRetriever.assetListConfig!!
    }

    /**
     * The stored value is returned as it is; callers cast it to the type they expect.
     */
    override fun retrieveConfigurationForKey(configName: String): Any? {
        return appConfigRuntime.getOneRunTimeConfig(configName)
    }

    override fun retrieveSystemConfiguration(forceDBCall: Boolean): SystemConfiguration {
        return appConfigRetriever.getSystemConfiguration(forceDBCall)
    }

    override fun updateAlarmConfig(alarmConfigEntity: AlarmConfigEntity) {
        appConfigRetriever.updateAlarmValue(alarmConfigEntity)
    }
}
