package com.renlalio.trident.app.core.appConfig

import com.renlalio.trident.app.entities.AlarmConfigEntity

// Final interface that encapsulates all AppConfig's public methods.
interface IAppConfig {
    // Retrieve configurations
    fun retrieveSystemConfiguration(forceDBCall: Boolean): SystemConfiguration
    fun retrieveAlarmConfigAll(): List<AlarmConfig>
    /**
     * The return type is non-null, so an implementation must return an AlarmConfig for any type
     * passed or throw.
     */
    fun retrieveAlarmConfigForType(type: Int): AlarmConfig

    // Access specific config using a key
    fun retrieveConfigurationForKey(configName: String): Any?
    // Retrieve all configurations
    fun retrieveAllConfiguration(forceDBCall: Boolean): Map<String, String>
    // Retrieve all runtime configurations
    fun retrieveAllRuntimeConfiguration(forceDBCall: Boolean): Map<String, String>
    // Update alarm configurations
    fun updateAlarmConfig(alarmConfigEntity: AlarmConfigEntity)
    // Retrieve app assets configurations
    fun retrieveAssetListConfig(): AssetListConfig

    // Update runtime configurations
    fun loadConfigRuntime(settingName: String, setting: Any?): Boolean
    /**
     * Batch form of the single-setting overload. Unlike that overload, values here are non-null.
     */
    fun loadConfigRuntime(configs: Map<String, Any>): Boolean


}
