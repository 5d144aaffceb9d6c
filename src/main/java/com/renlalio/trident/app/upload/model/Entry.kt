/*
 * Base for uploaded entries: a record number, a local ISO timestamp, and a JSON extendedProperties
 * object holding the UTC factory timestamp, a deletion marker and any caller-supplied properties.
 */
package com.renlalio.trident.app.upload.model

import com.google.gson.JsonObject
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

abstract class Entry {

    companion object{
        val ACTION = "action"
        val DELETED = "deleted"
        val FACTORY_TIMESTAMP = "factoryTimestamp"
    }

     var recordNumber: Long = 0
     var timestamp: String? = null
     val extendedProperties: com.google.gson.JsonObject = JsonObject()


    constructor(){}

    protected constructor(
        recordNumber: Long,
        deleted: Boolean,
        timestampUtc: ZonedDateTime,
        timestampLocal: ZonedDateTime
    ) {
        this.recordNumber = recordNumber
        // The local time keeps its own offset; the UTC copy goes into extendedProperties.
        timestamp = timestampLocal?.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        extendedProperties.addProperty(FACTORY_TIMESTAMP, timestampUtc.withZoneSameInstant(ZoneId.of("UTC")).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
        if (deleted) {
            // Only deleted entries get an action key; others omit it.
            extendedProperties.addProperty(ACTION, DELETED)
        }
    }

    protected constructor(
         recordNumber: Long,
         deleted: Boolean,
         timestampUtc: ZonedDateTime,
         timestampLocal: ZonedDateTime,
         extendedProperties: com.google.gson.JsonObject
    ) : this(recordNumber, deleted, timestampUtc, timestampLocal)
    {
        if (extendedProperties.size() > 0) {
            for (entry in extendedProperties.entrySet()) {
                val key = entry.key
                val value = entry.value
                // This runs after the base constructor, so a supplied key such as action or
                // factoryTimestamp replaces the value set there.
                this.extendedProperties.add(key, value)
            }
        }
    }

}
