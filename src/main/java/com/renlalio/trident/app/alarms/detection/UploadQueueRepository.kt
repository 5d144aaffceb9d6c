/*
 * Keeps a queue of pending upload records in the default Realm, each pairing a record number with
 * a record type string. createRecord takes its id from SequenceRepository, so ids grow in creation
 * order and getRecordsByType can return records oldest first by sorting on id. The getters open
 * the default Realm inside use and return detached copies that stay readable after it closes.
 * deleteRecords removes records by id inside a transaction.
 */
package com.renlalio.trident.app.alarms.detection

import com.renlalio.trident.app.entities.UploadQueueRecordEntity
import com.renlalio.trident.app.sensor.RealmInitializer
import com.renlalio.trident.app.realm.transaction
import com.renlalio.trident.app.realm.getDefaultRealm
import com.renlalio.trident.app.realm.createOrUpdate
import io.realm.Sort

object UploadQueueRepository : BaseRepository() {

    // region creation, update, and deletion
    fun createRecord(
        recordNumber: Long, recordType: String
    ): UploadQueueRecordEntity {
        val entity = UploadQueueRecordEntity(SequenceRepository.nextUploadQueueId, recordNumber, recordType)
        entity.createOrUpdate()
        return entity
    }

    fun deleteRecords(records: List<Int>) {
        var isDeleted = false
        val realm = getDefaultRealm()
        realm.transaction { transRealm ->
            val query = transRealm.where(UploadQueueRecordEntity::class.java)
                .`in`("id", records.toTypedArray())
            // Deletes every record whose id is in the list; ids with no stored record are ignored.
            isDeleted = query.findAll().deleteAllFromRealm()
        }
    }
    // endregion

    // region retrieval
    fun filterUnblocked(
        arrayRecords: List<UploadQueueRecordEntity>, blockState: Int
    ): List<UploadQueueRecordEntity> {
        val arrayUnblocked = ArrayList<UploadQueueRecordEntity>()
        // Input order is kept, and an empty list yields an empty list. Whether a record is dropped
        // depends only on its isBlocked result for the given state.
        for (record in arrayRecords) {
            if (!record.isBlocked(blockState)) {
                arrayUnblocked.add(record)
            }
        }

        return arrayUnblocked
    }

    val allRecords: List<UploadQueueRecordEntity>
        get() {
            getDefaultRealm().use { realm ->
                val result = realm.where(UploadQueueRecordEntity::class.java)
                    .findAll()
                return realm.copyFromRealm(result)
            }
        }

    /**
     * Takes the first of the unsorted results; unlike getRecordsByType, no sort by id is applied.
     * It is null only when the queue is empty.
     */
    val firstRecord: UploadQueueRecordEntity?
        get() {
            getDefaultRealm().use { realm ->
                val result = realm.where(UploadQueueRecordEntity::class.java)
                    .findAll().firstOrNull()?.let {
                        realm.copyFromRealm(it)
                    }
                return result
            }
        }

    fun getRecordByNumberAndType(
        recordNumber: Long, type: RealmInitializer.EventType
    ): UploadQueueRecordEntity? {
        // Types are compared by enum name, so a record matches only if createRecord was given
        // exactly type.name as its recordType string. When several records share number and type,
        // the first match is returned.
        getDefaultRealm().use { realm ->
            val result = realm.where(UploadQueueRecordEntity::class.java)
                .equalTo("recordType", type.name)
                .equalTo("recordNumber", recordNumber)
                .findFirst()?.let {
                    realm.copyFromRealm(it)
                }
            return result
        }
    }

    fun getRecordsByType(type: RealmInitializer.EventType): List<UploadQueueRecordEntity> {
        val sort = Sort.ASCENDING
        getDefaultRealm().use { realm ->
            val result = realm.where(UploadQueueRecordEntity::class.java)
                .equalTo("recordType", type.name)
                .findAll()
                .sort("id", sort)
            return realm.copyFromRealm(result)
        }
    }
    // endregion
}
