package com.renlalio.trident.app.alarms.upload

import com.renlalio.trident.app.entities.UploadQueueRecordEntity

/**
 * The upload queue records that one upload batch covers, by kind.
 */
class UploadRecordSnapshot(
    val viewedRecords: List<UploadQueueRecordEntity>,
    val historicRecords: List<UploadQueueRecordEntity>,
    val liveRecords: List<UploadQueueRecordEntity>,
    val noteRecords: List<UploadQueueRecordEntity>,
    val bleConnectionRecords: List<UploadQueueRecordEntity>,
    val alarmSettingsRecords: List<UploadQueueRecordEntity>,
    val sensorRecords: List<UploadQueueRecordEntity>,
    val alarmDetailRecords: List<UploadQueueRecordEntity>,
    val scanErrorRecords: List<UploadQueueRecordEntity>,
    val sensorEndedRecords: List<UploadQueueRecordEntity>,
    val alarmStateRecords: List<UploadQueueRecordEntity>
) {
    /**
     * The ids of all the queue records in the snapshot.
     */
    val records: List<Int>
        get() = listOf(
            viewedRecords, historicRecords, liveRecords, noteRecords, bleConnectionRecords,
            alarmSettingsRecords, sensorRecords, alarmDetailRecords, scanErrorRecords,
            sensorEndedRecords, alarmStateRecords
        ).flatten().map { it.id }
}
