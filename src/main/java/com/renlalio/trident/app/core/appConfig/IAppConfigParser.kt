package com.renlalio.trident.app.core.appConfig

/**
 * Only getAlarmConfigJSON has a non-null result, so callers must handle null from the rest.
 */
interface IAppConfigParser {

    fun getSystemConfigJSON(fromServer:Boolean): SystemConfiguration?

    fun getAlarmConfigJSON(fromServer : Boolean): AlarmConfig

    fun getAssetListConfigJSON(): AssetListConfig?

    fun getUserSettingJSON(fromServer: Boolean): UserSettings?

    suspend fun getStaticAndDynamicConfig(): AppConfigJsonResult?

}
