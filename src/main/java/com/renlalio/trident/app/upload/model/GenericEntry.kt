package com.renlalio.trident.app.upload.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.time.ZonedDateTime

/**
 * An entry whose kind is a free-form string. Extended properties are optional.
 */
class GenericEntry: Entry {
    /**
     * Gson writes this under the JSON key "type".
     */
    @SerializedName("type")
    val type: String

    constructor(recordNumber: Long, deleted: Boolean, timestampUtc: ZonedDateTime, timestampLocal: ZonedDateTime, type: String, extendedProperties: JsonObject): super(recordNumber, deleted, timestampUtc, timestampLocal, extendedProperties) {
        this.type = type
    }

    constructor(recordNumber: Long, deleted: Boolean, timestampUtc: ZonedDateTime, timestampLocal: ZonedDateTime, type: String): super(recordNumber, deleted, timestampUtc, timestampLocal) {
        this.type = type
    }
}
