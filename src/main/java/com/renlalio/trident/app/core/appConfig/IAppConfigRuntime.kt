/*
 * Declares reads of all configuration or all runtime configuration as mutable string maps, a
 * by-name lookup, and Boolean-returning saves.
 */
package com.renlalio.trident.app.core.appConfig

interface IAppConfigRuntime {

    fun getAllConfigFromDB( forceDBcall:Boolean): MutableMap<String, String>
    fun getAllRuntimeConfigFromDB(forceDBcall:Boolean): MutableMap<String, String>
    fun getOneRunTimeConfig(settingName:String): Any?
    fun saveRunTimeConfig(settingName: String, setting:Any?): Boolean
    fun saveRunTimeConfigs(settings:Map<String,Any?>) : Boolean

}
