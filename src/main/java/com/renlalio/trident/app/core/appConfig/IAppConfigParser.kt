package com.renlalio.trident.app.core.appConfig

/**
 * Every result is null until the matching configuration has been loaded, so callers must handle
 * null.
 */
interface IAppConfigParser {

    fun getSystemConfigJSON(fromServer:Boolean): SystemConfiguration?

    fun getAlarmConfigJSON(fromServer : Boolean): AlarmConfig?

    fun getAssetListConfigJSON(): AssetListConfig?

    fun getUserSettingJSON(fromServer: Boolean): UserSettings?

    suspend fun getStaticAndDynamicConfig(): AppConfigJsonResult?

}
