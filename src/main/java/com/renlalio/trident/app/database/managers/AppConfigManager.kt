/*
 * Reads and writes app configuration records in the default Realm, handing callers detached copies
 * that stay usable after each Realm instance is closed. upsertConfig looks a record up by name
 * through findByName. If one exists, it changes only that record's value and saves it through
 * update. Otherwise it builds a new record with the next id from SequenceRepository. update runs
 * the save on the IO dispatcher and blocks the caller until it finishes, then returns whether
 * runSafely saw no exception.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.alarms.ConfigScope
import com.renlalio.trident.app.alarms.detection.AppConfigLookup
import com.renlalio.trident.app.alarms.detection.SequenceRepository
import com.renlalio.trident.app.realm.createOrUpdate
import com.renlalio.trident.app.realm.getDefaultRealm
import com.renlalio.trident.app.realm.transaction
import com.renlalio.trident.app.entities.AppConfigEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object AppConfigManager: BaseManager(), AppConfigLookup {

    override fun findByName(name: String?): AppConfigEntity? {
        getDefaultRealm().use {  realm ->
            val result= realm.where(AppConfigEntity::class.java).equalTo("configName", name)
            val copiedObj= result.findFirst()
            copiedObj?.let {
               // copyFromRealm detaches the object, so its fields can still be read after use
               // closes the realm.
               return realm.copyFromRealm(copiedObj)
            }
            return null
        }
    }

    fun upsertConfig(name: String, configType: Int, value: String, source: ConfigScope): AppConfigEntity {
        val appConfig = findByName(name)
        // For an existing record only configValue changes; configType and source are used only
        // when a new record is created.
        appConfig?.let {
            it.configValue= value
            update(it)
            return it
        }?: kotlin.run {
            val newConfig= AppConfigEntity(name, SequenceRepository.getNextAppConfigId(), configType, value, source.rawValue)
            newConfig.createOrUpdate()
            return newConfig
        }
    }

    fun clearAll() {
        var isDeleted= false
        // The realm is closed by an explicit call after the transaction rather than through use.
        getDefaultRealm().let { realm ->
            realm.transaction {
                isDeleted= it.where(AppConfigEntity::class.java).findAll().deleteAllFromRealm()
            }
            realm.close()
        }
    }

    fun getAll(): List<AppConfigEntity> {
        getDefaultRealm().use { realm ->
            return realm.copyFromRealm(realm.where(AppConfigEntity::class.java).findAll())
        }
    }

    /**
     * Locks on the AppConfigManager object, so concurrent update calls run one at a time.
     */
    @Synchronized
    fun update(appConfig: AppConfigEntity): Boolean {
        var value  = false
        val job= GlobalScope.launch(Dispatchers.IO) {
            value = withContext(Dispatchers.IO) {
                return@withContext runSafely {
                    appConfig.createOrUpdate()
                }
            }
        }
        // Joining inside runBlocking makes the call synchronous, so value is read only after the
        // launched job has set it.
        runBlocking {
            job.join()
        }
        return value
    }
}
