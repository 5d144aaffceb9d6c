package com.renlalio.trident.app.alarms.upload

import com.renlalio.trident.app.entities.AlarmDetailEntity
import com.renlalio.trident.app.entities.AppEventEntity
import com.renlalio.trident.app.entities.GlucoseReading
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.entities.SensorEventEntity

/**
 * One upload batch: the records read for each kind of queued entry, and the snapshot of the queue
 * records the batch covers (deleted from the queue once the upload succeeds).
 */
class UploadRecords(
    private val viewedReadings: List<GlucoseReading>,
    private val histReadings: List<GlucoseReading>,
    private val liveReadings: List<GlucoseReading>,
    private val notes: List<NotesEntity>,
    private val bleConnectEntries: List<AppEventEntity>,
    private val alarmSettings: List<AppEventEntity>,
    private val sensorEntries: List<SensorEventEntity>,
    private val alarmDetailEntries: List<AlarmDetailEntity>,
    private val scanErrorRecords: List<AppEventEntity>,
    val payload: UploadRecordSnapshot
) {
    fun getCurrentReadings(): List<GlucoseReading> = viewedReadings

    fun getHistoricReadings(): List<GlucoseReading> = histReadings

    fun getLiveReadings(): List<GlucoseReading> = liveReadings

    fun getNotes(): List<NotesEntity> = notes

    fun getBleConnectEvents(): List<AppEventEntity> = bleConnectEntries

    fun getAlarmConfigEvents(): List<AppEventEntity> = alarmSettings

    fun getSensorEvents(): List<SensorEventEntity> = sensorEntries

    fun getAlarmDetails(): List<AlarmDetailEntity> = alarmDetailEntries

    fun getScanErrors(): List<AppEventEntity> = scanErrorRecords
}
