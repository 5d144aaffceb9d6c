/*
 * Reads and writes named app configuration records in the default Realm and returns detached
 * copies. upsertConfig uses findByName to choose between updating an existing record and creating
 * one with a fresh sequence id.
 */
package com.renlalio.trident.app.alarms.detection

import com.renlalio.trident.app.alarms.ConfigScope
import com.renlalio.trident.app.entities.AppConfigEntity
import com.renlalio.trident.app.realm.createOrUpdate
import com.renlalio.trident.app.realm.getDefaultRealm

object AppConfigRepository : BaseRepository(), AppConfigLookup {

    override fun findByName(name: String?): AppConfigEntity? = getDefaultRealm().use { realm ->
        val query = realm.where(AppConfigEntity::class.java)
        query.equalTo("configName", name)
        query.findFirst()?.let {
            realm.copyFromRealm(it)
        }
    }

    fun upsertConfig(
        name: String, type: Int, value: String, source: ConfigScope
    ): AppConfigEntity {
        // For an existing name only configValue changes; the stored type and source are kept, and
        // the Boolean result of the save is ignored.
        return findByName(name)
            ?.apply {
                configValue = value
                saveAppConfig(this)
            } ?: AppConfigEntity(
            configName = name,
            id = SequenceRepository.getNextAppConfigId(),
            configType = type,
            configValue = value,
            source = source.rawValue
        ).also {
            it.createOrUpdate()
        }
    }

    fun getAllAppConfigs(): List<AppConfigEntity> = getDefaultRealm().use { realm ->
        realm.copyFromRealm(realm.where(AppConfigEntity::class.java).findAll())
    }

    fun saveAppConfig(appConfig: AppConfigEntity): Boolean {
        // Returns false instead of throwing if the Realm write fails.
        return runSafely { appConfig.createOrUpdate() }
    }
}
