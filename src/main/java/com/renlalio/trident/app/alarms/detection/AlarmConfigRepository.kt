/*
 * Persists alarm configuration records in the default Realm and reads them back as detached
 * copies. New records take their id from SequenceRepository before being written through
 * createOrUpdate. saveAlarmConfig keeps the caller's id only when a record with that id is already
 * stored.
 */
package com.renlalio.trident.app.alarms.detection

import com.renlalio.trident.app.entities.AlarmConfigEntity
import com.renlalio.trident.app.realm.createOrUpdate
import com.renlalio.trident.app.realm.getDefaultRealm

object AlarmConfigRepository : BaseRepository() {

    fun createAlarmConfig(
        alarmTypeValue: Int,
        isEnabled: Boolean,
        thresholdValue: Double,
        soundRawValue: Int,
        soundFileName: String,
        thresholdValuePref: Double,
        glucoseMetricsSettingPref: Double,
        isUSInformationEnabled: Boolean
    ): AlarmConfigEntity {

        val alarmConfig = AlarmConfigEntity(
            id = SequenceRepository.nextAlarmConfigId,
            alarmType = alarmTypeValue,
            enabled = isEnabled,
            threshold = thresholdValue,
            soundType = soundRawValue,
            soundSetting = soundFileName,
            tolerance = thresholdValuePref,
            f_high = glucoseMetricsSettingPref,
            overrideDND = isUSInformationEnabled
        )

        alarmConfig.createOrUpdate()
        return alarmConfig
    }

    /**
     * copyFromRealm detaches the results, so they stay usable after use closes the Realm instance.
     */
    fun getAllAlarmConfigs(): List<AlarmConfigEntity> = getDefaultRealm().use { realm ->
        realm.copyFromRealm(realm.where(AlarmConfigEntity::class.java).findAll())
    }

    fun getAlarmConfigsByType(alarmType: Int?): List<AlarmConfigEntity> = getDefaultRealm().use { realm ->
        val query = realm.where(AlarmConfigEntity::class.java)
        query.equalTo("alarmType", alarmType)
        realm.copyFromRealm(query.findAll())
    }

    fun saveAlarmConfig(alarmConfig: AlarmConfigEntity): Boolean {

        // Any Exception thrown by the lookup or by the write becomes a false return instead of
        // propagating.
        return runSafely {
            //Check if the alarm config already exists
            val existingConfig = getDefaultRealm().use { realm ->
                val query = realm.where(AlarmConfigEntity::class.java)
                query.equalTo("id", alarmConfig.id)
                val result = query.findFirst()

                if (result != null) {
                    realm.copyFromRealm(result)
                } else {
                    null
                }
            }

            // A matching id means copyToRealmOrUpdate overwrites that stored record in place.
            existingConfig?.let {
                alarmConfig.createOrUpdate()
            }

            if (existingConfig == null) {
                // An id with no stored record is replaced by the next sequence value, so the
                // caller's object also ends up with the new id.
                alarmConfig.id = SequenceRepository.nextAlarmConfigId
                alarmConfig.createOrUpdate()
            }
        }
    }
}
