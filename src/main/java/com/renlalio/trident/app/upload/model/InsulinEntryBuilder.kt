/*
 * Turns a note into an InsulinEntry for either long-acting or rapid-acting insulin, reading the
 * matching dose field. It adds a linked glucose record number when a sensor serial is present, and
 * converts timestamps the same way the food builder does.
 */
package com.renlalio.trident.app.upload.model

import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.upload.UDOWorker.RecordType
import com.google.gson.JsonObject
import java.time.Instant
import java.time.ZoneId

object InsulinEntryBuilder : BaseEntryBuilder() {

    fun createInsulinEntry(item: NotesEntity, insulinEntryType: InsulinType): InsulinEntry {
        // These defaults apply when the requested type is Unknown or Other: record number 0, units
        // 0.0 and type Unknown.
        var units = 0.0
        var type = InsulinType.Unknown
        var recordNumber = 0L
        val extendedProperties = JsonObject()

        val glucoseReadingEntity = item.glucoseReading

        var lifeCount: Int = -1
        var serialNumber: String? = null

        // Uses -1 when the note has no glucose reading.
        lifeCount = glucoseReadingEntity?.lifeCount ?: -1
        serialNumber = glucoseReadingEntity?.sensor?.serialNumber
        if (serialNumber != null) {
            extendedProperties.addProperty(UploadDataConstants.LINKED_GLUCOSE_RECORD_NUMBER.rawValue, generateRecordNumber(lifeCount, serialNumber))
        }

        // Tags the note id with the long-acting record type and uses slowInsulinDose, where null
        // becomes 0.0.
        if (insulinEntryType == InsulinType.LongActing) {
            recordNumber = RecordType.transformId(item.id, RecordType.LONG_ACTING_INSULIN.rawValue)
            units = item.slowInsulinDose?.toDouble() ?: 0.0
            type = insulinEntryType
        }
        // Uses the rapid-acting record type and fastInsulinDose, where null also becomes 0.0.
        if (insulinEntryType == InsulinType.RapidActing) {
            recordNumber = RecordType.transformId(item.id, RecordType.RAPID_ACTING_INSULIN.rawValue)
            units = item.fastInsulinDose?.toDouble() ?: 0.0
            type = insulinEntryType
        }

        // The UTC epoch is placed in the note's zone and the local epoch in the device's default
        // zone.
        return InsulinEntry(
            recordNumber = recordNumber,
            deleted = item.isDeleted,
            timestampUtc = Instant.ofEpochMilli(item.timestampUTC).atZone(ZoneId.of(item.timeZone)),
            timestampLocal = Instant.ofEpochMilli(item.timestampLocal).atZone(ZoneId.systemDefault()),
            insulinType = type,
            units = units,
            extendedProperties = extendedProperties

        )
    }
}
