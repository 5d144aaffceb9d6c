/*
 * Turns LVDataUploadEvent messages into upload queue records. When a record results and the app is
 * not in accountless mode, it signals the upload state machine with LVSensorEndedEvent or
 * LVTriggerUploadEvent. subscribeToEventbus must be called for any of this to happen.
 */
package com.renlalio.trident.app.upload.libreView

import com.renlalio.trident.app.sensor.RealmInitializer
import com.renlalio.trident.app.sensor.RealmInitializer.EventType
import com.renlalio.trident.app.alarms.detection.UploadQueueRepository
import com.renlalio.trident.app.entities.UploadQueueRecordEntity
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.frameworks.eventbus.EventBus

const val RECEIVER_ID_LIBREVIEW_DATA_COLLECTION = "RECEIVER_ID_LIBREVIEW_DATA_COLLECTION"
object LibreviewUploadDataListener {
    private val eventflowManager: EventBus = EventBus.getInstance()
    private val uploadQRecordManager = UploadQueueRepository


    private fun createRecord(
        recordNumber: Long,
        recordType: EventType
    ): UploadQueueRecordEntity? {
        try {
            var record: UploadQueueRecordEntity? = null
            when (recordType) {
                EventType.CURRENT_READING, EventType.VIEWED_READING -> {
                    // Both reading types first delete every queued CURRENT_READING record, and
                    // record stays null so a fresh one is created; CURRENT_READING records
                    // therefore replace each other instead of accumulating.
                    val recordIds = uploadQRecordManager.getRecordsByType(EventType.CURRENT_READING)
                        .map { it.id }
                    uploadQRecordManager.deleteRecords(recordIds)
                }
                else -> {
                    // Other types reuse an existing record with the same number and type, so a
                    // repeated event adds no duplicate.
                    record = uploadQRecordManager.getRecordByNumberAndType(recordNumber, recordType)
                }
            }
            record?.let {
                return it
            }
            return uploadQRecordManager.createRecord(
                recordNumber = recordNumber,
                recordType = recordType.name
            )
        } catch (e: Exception) {
            // Any repository failure yields null, which suppresses the event sent to the state
            // machine.
            return null
        }
    }

    fun subscribeToEventbus() {
        eventflowManager.registerEvent(RECEIVER_ID_LIBREVIEW_DATA_COLLECTION,
            LVEvent::class.java,
            false,
            { event ->

                if (event is LVDataUploadEvent) {
                    val record =
                        createRecord(event.recordNumber, event.recordType)

                    if (record != null) {
                        // A reused existing record still triggers the state machine; accountless
                        // mode only skips the signal, and the record stays queued.
                        if (!AccountManager.isAccountlessMode()) {
                            if (event.recordType == RealmInitializer.EventType.SENSOR_ENDED) {
                                eventflowManager.sendEvent(LVSensorEndedEvent())
                            } else {
                                eventflowManager.sendEvent(LVTriggerUploadEvent())
                            }
                        }

                    }
                }
            })
    }
}
