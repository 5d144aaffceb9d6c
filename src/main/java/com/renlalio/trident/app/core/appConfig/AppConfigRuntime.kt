/*
 * Caches app configuration read from AppConfigRepository in two string maps, one holding every
 * stored entry and one limited to names in UserSettingsRuntimeKeys. Read methods return the cached
 * map unless it is empty or a refresh is asked for, in which case the repository is read again.
 * Single-name lookups fall back to the repository and copy any hit into both maps. Saves accept
 * only names from the two key enums, write to the repository under the runtime scope, then update
 * both maps. Creating an instance reads the repository at once, through the init block.
 */
package com.renlalio.trident.app.core.appConfig

import com.renlalio.trident.app.alarms.detection.AppConfigRepository
import com.renlalio.trident.app.entities.AppConfigEntity
import com.renlalio.trident.app.alarms.ConfigScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class AppConfigRuntime : IAppConfigRuntime {

    private var allConfig: MutableMap<String, String> = mutableMapOf()
    private var runtimeConfigsMap: MutableMap<String, String> = mutableMapOf()

    /**
     * Values put here are sent to the repository with the value's string form, so a null value is
     * stored as the text "null".
     */
    private var runtimeConfigsLocalStore = AppConfigRuntimeDictionary()
    private val runtimeKeyList = AppConfigConstKeys.UserSettingsRuntimeKeys.values()

    init {
        refreshConfigsAllFromDB()
    }

    class AppConfigRuntimeDictionary {

        private var settings = mutableMapOf<String, Any>()

        fun put(name: String, value: Any?) {
            try {
                AppConfigRepository.upsertConfig(name, 1, value.toString(),ConfigScope.RUNTIME)
                update(name, value)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun get(name: String): Any? {
            return settings[name] ?: null
        }

        fun getConfigAll(): Map<String, Any> {
            return settings
        }

        fun isConfigEmpty(): Boolean {
            if (settings.isEmpty()) {
                return true
            }
            return false
        }

        private fun update(s: String, o: Any?) {

        }
    }

    /**
     * Only adds or overwrites entries, so a name no longer in the repository stays in allConfig
     * until clearConfig replaces the map.
     */
    private fun refreshConfigsAllFromDB() {
        val settings: List<AppConfigEntity> = AppConfigRepository.getAllAppConfigs()
        for (setNode in settings)
            allConfig[setNode.configName] = setNode.configValue
    }

    private fun refreshConfigsRuntimeLocally() {
        val configs: Map<String, Any> = runtimeConfigsLocalStore.getConfigAll()
        if (configs.isNotEmpty()) {
            for (elem in configs) {
                runtimeConfigsMap[elem.key] = elem.value.toString()
            }
        }
    }

    /**
     * Keeps only rows whose name equals the string form of a runtime key. For example, a row named
     * after no enum constant is skipped even if it has the runtime scope.
     */
    private fun refreshRuntimeConfigFromDB() {

        val settings: List<AppConfigEntity> = AppConfigRepository.getAllAppConfigs()
        val set = mutableSetOf<String>()

        for (elem in runtimeKeyList)
            set.add(elem.toString())

        for (setNode in settings) {
            if (set.contains(setNode.configName))
                runtimeConfigsMap[setNode.configName] = setNode.configValue
        }
    }
    /**
     * Replacing the map means the next getAllConfigFromDB(false) finds it empty and reloads from
     * the repository.
     */
    fun clearConfig(){
        allConfig = mutableMapOf()
    }

    /**
     * Returns the cached map object itself, not a copy, so changes made by a caller show up in
     * later reads.
     */
    override fun getAllConfigFromDB(refresh: Boolean): MutableMap<String, String> {

        if (refresh == false) {
            if (allConfig.isNotEmpty())
                return allConfig
            else {
                refreshConfigsAllFromDB()
                return allConfig
            }
        } else {
            if (refresh == true)
                refreshConfigsAllFromDB()
            return allConfig
        }
    }


    // region RunTime Config
    override fun getAllRuntimeConfigFromDB(refresh: Boolean): MutableMap<String, String> {
        // The local store takes priority: when it holds anything, its values are copied as strings
        // over runtimeConfigsMap before returning, and the repository is not read.
        if (refresh == false) {
            if (!runtimeConfigsLocalStore.isConfigEmpty()) {
                refreshConfigsRuntimeLocally()
                return runtimeConfigsMap
            } else {
                if (runtimeConfigsMap.isNotEmpty())
                    return runtimeConfigsMap
                else {
                    refreshRuntimeConfigFromDB()
                    return runtimeConfigsMap
                }
            }
        } else {
            if (refresh == true)
                refreshRuntimeConfigFromDB()
            return runtimeConfigsMap
        }
    }

    override fun getOneRunTimeConfig(settingName: String): Any? {
        val configLocalData = runtimeConfigsLocalStore.get(settingName)

        if (configLocalData != null)
            return configLocalData
        else {
            // On a local miss, a database hit is written into the runtime and all-config caches.
            // Returns null when the name is not stored.
            val dbData = AppConfigRepository.findByName(settingName)
            return dbData?.run {
                runtimeConfigsMap[settingName] = configValue
                allConfig[settingName] = configValue
                configValue
            }
        }
    }

    fun getOneUserSetting(settinName:String): Any? {
        val configLocalData = runtimeConfigsLocalStore.get(settinName)
        if (configLocalData != null)
            return configLocalData
        else {
            return null
        }
    }

    /**
     * Overwrite Existing Value, If Key no exist create
     * Supported App Config Type [UserSettingsKeys, UserSettingsRuntimeKeys]
     * Values are stored as their string form.
     * */
    override fun saveRunTimeConfig(settingName: String, setting: Any?): Boolean {
        val userSettingStatic: List<String> = AppConfigConstKeys.UserSettingsKeys.values().map { it.name }
        val userSettingsRuntime: List<String> =
            AppConfigConstKeys.UserSettingsRuntimeKeys.values().map { it.name }

        // Names are matched against enum constant names exactly, so a name in neither enum returns
        // false with nothing written.
        if (userSettingStatic.contains(settingName) || userSettingsRuntime.contains(settingName)) {

            runtimeConfigsLocalStore.put(settingName, setting)

            // An empty string form is not written to the repository or the maps, yet the method
            // still returns true. A null setting becomes "null", which is not empty, so it is
            // saved.
            if (settingName.isNotEmpty()) {
                try {
                    val sValue = setting.toString()
                    if (sValue.isNotEmpty()) {
                        AppConfigRepository.upsertConfig(settingName, 0, sValue, ConfigScope.RUNTIME)
                        allConfig[settingName] = sValue
                        runtimeConfigsMap[settingName] = sValue
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }
            }

            return true
        } else {
            return false
        }
    }

    /**
     * Blocks the calling thread until the save finishes on the IO dispatcher, then returns its
     * result. Calling it from a thread that must not block will stall that thread.
     */
    fun saveRunTimeConfigBlocking(settingName: String, setting: Any?): Boolean {
        var result: Boolean = false
        var job = GlobalScope.launch(Dispatchers.IO) {
            result = withContext(Dispatchers.IO) {
                saveRunTimeConfig(settingName, setting)
            }
        }
        runBlocking {
            job.join()
        }
        return result
    }

    /**
     * Each entry is saved in turn, one blocking save at a time. The returned value is only the
     * result of the last entry, and an empty map gives false.
     */
    override fun saveRunTimeConfigs(settings: Map<String, Any?>): Boolean {
        var result = false
        if (settings.isNotEmpty()) {
            for (elem in settings) {
                result = saveRunTimeConfigBlocking(elem.key, elem.value)
            }
            return result
        } else {
            return result
        }
    }
}
