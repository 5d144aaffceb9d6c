package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.database.ext.createOrUpdate
import com.renlalio.trident.app.database.ext.defaultRealm
import com.renlalio.trident.app.database.ext.withTransaction
import com.renlalio.trident.app.entities.AppConfigEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import config.ConfigSource

object AppConfigManager: BaseManager(), AppConfigManager2 {

    /**
     * Returns a detached copy, so the result stays usable after the realm is closed below.
     */
    override fun findByName(name: String): AppConfigEntity? {
        defaultRealm().use {  realm ->
            val result= realm.where(AppConfigEntity::class.java).equalTo("configName", name)
            val copiedObj= result.findFirst()
            copiedObj?.let {
               return realm.copyFromRealm(copiedObj)
            }
            return null
        }
    }

    /**
     * An existing entry keeps its key, type and source, and only its value changes; a new entry
     * gets the next config key.
     */
    fun upsertConfig(name: String, configType: Int, value: String, source: ConfigSource): AppConfigEntity {
        val appConfig = findByName(name)
        appConfig?.let {
            it.configValue= value
            update(it)
            return it
        }?: kotlin.run {
            val newConfig= AppConfigEntity(name, PrimaryKeyGenerator.nextConfigKey(), configType, value, source.rawValue)
            createOrUpdate(newConfig)
            return newConfig
        }
    }

    fun clearAll() {
        var isDeleted= false
        // The realm is closed after the transaction block returns.
        defaultRealm().let { realm ->
            withTransaction(realm) {
                isDeleted= it.where(AppConfigEntity::class.java).findAll().deleteAllFromRealm()
            }
            realm.close()
        }
    }

    fun getAll(): List<AppConfigEntity> {
        defaultRealm().use { realm ->
            return realm.copyFromRealm(realm.where(AppConfigEntity::class.java).findAll())
        }
    }

    /**
     * Blocks the caller until the IO write finishes; concurrent calls on this object run one at a
     * time.
     */
    @Synchronized
    fun update(appConfig: AppConfigEntity): Boolean {
        var value  = false
        val job= GlobalScope.launch(Dispatchers.IO) {
            value = withContext(Dispatchers.IO) {
                // An exception from the write is printed and swallowed, and the method returns
                // false.
                return@withContext runSafely {
                    createOrUpdate(appConfig)
                }
            }
        }
        // Waiting here ensures value is set before it is returned.
        runBlocking {
            job.join()
        }
        return value
    }
}
