/*
 * AlarmConfigManager is a singleton that creates, reads, updates and clears AlarmConfigEntity
 * records in the default Realm. add and update launch their work on Dispatchers.IO, then block the
 * caller with runBlocking until that job ends, so they behave as synchronous calls. Each of them
 * hands its result out through a local var that the coroutine assigns. The read methods copy query
 * results with copyFromRealm, so the returned objects are detached and stay usable after use
 * closes the realm. New records take their id from SequenceRepository.nextAlarmConfigId.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.alarms.detection.SequenceRepository
import com.renlalio.trident.app.realm.createOrUpdate
import com.renlalio.trident.app.realm.getDefaultRealm
import com.renlalio.trident.app.realm.transaction
import com.renlalio.trident.app.entities.AlarmConfigEntity
import io.realm.RealmModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object AlarmConfigManager : BaseManager() {
    // Add alarm config
    @Synchronized
    fun add(
        type: Int,
        enabled: Boolean,
        threshold: Double,
        soundType: Int,
        soundSetting: String,
        tolerance: Double,
        f_high: Double,
        overrideDND: Boolean
    ): AlarmConfigEntity {
        // Placeholder only: the launched job replaces it with the persisted instance, and the join
        // below makes sure that assignment is done before the return.
        var alarmConfig = AlarmConfigEntity()

        val job = GlobalScope.launch(Dispatchers.IO) {
            alarmConfig = withContext(Dispatchers.IO) {
                val alarmConfigInstance = AlarmConfigEntity(
                    SequenceRepository.nextAlarmConfigId,
                    type,
                    enabled,
                    threshold,
                    soundType,
                    soundSetting,
                    tolerance,
                    f_high,
                    overrideDND
                )

                alarmConfigInstance.createOrUpdate()

                alarmConfigInstance
            }
        }

        // Blocks the calling thread until the IO job completes, so the caller never receives the
        // placeholder from an unfinished job.
        runBlocking { job.join() }

        // Return new instance
        return alarmConfig
    }

    /**
     * Deletes every AlarmConfigEntity in one transaction and returns the Boolean that
     * deleteAllFromRealm reports.
     */
    fun isEmpty(): Boolean {
        var isDeleted = false

        val realm = getDefaultRealm()

        // transaction returns Unit, so the query result is captured through a local variable.
        realm.transaction {
            isDeleted = it.where(AlarmConfigEntity::class.java)
                    .findAll()
                    .deleteAllFromRealm()
        }

        realm.close()

        return isDeleted
    }

    // All alarm configs
    fun getAll(): List<AlarmConfigEntity> {
        return getDefaultRealm().use { realm ->
            realm.copyFromRealm(realm.where(AlarmConfigEntity::class.java).findAll())
        }
    }

    // Find by alarm type
    fun getByType(alarmType: Int?): List<AlarmConfigEntity> {
        return getDefaultRealm().use { realm ->
            with(realm.where(AlarmConfigEntity::class.java)) {
                // The filter is applied to the query that is the receiver of with, so the findAll
                // below returns only records whose alarmType matches.
                equalTo("alarmType", alarmType)
                realm.copyFromRealm(this.findAll())
            }
        }
    }

    // Update
    fun update(alarmConfig: AlarmConfigEntity): Boolean {
        var result = false

        val job = GlobalScope.launch(Dispatchers.IO) {
            result = withContext(Dispatchers.IO) {
                runSafely {
                    getDefaultRealm()
                        .use { realm ->
                            // Find cached instance of alarm config
                            val query = realm.where(
                                AlarmConfigEntity::class.java
                            )

                            with(query) {
                                equalTo("id", alarmConfig.id)

                                // findFirst gives null when no stored record has this id, and then
                                // the record is treated as new.
                                val model = query.findFirst() as RealmModel?
                                if (model != null) {
                                    realm.copyFromRealm(model)
                                } else null
                            }
                        }.let { res ->
                            // Update if found
                            if (res != null) {
                                // A record with this id already exists, so the object is saved
                                // again under that same id.
                                alarmConfig.createOrUpdate()
                            } else {
                                // Create instance
                                alarmConfig.id = SequenceRepository.nextAlarmConfigId
                                // No match was found, so the caller's object has just been given a
                                // fresh sequence id, and that id stays on it after this call.
                                alarmConfig.createOrUpdate()
                            }
                        }
                }
            }
        }

        runBlocking { job.join() }

        return result
    }
}
