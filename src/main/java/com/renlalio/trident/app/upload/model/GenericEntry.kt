/*
 * Builds an upload entry that adds only a free-form type string to the fields of Entry, with or
 * without extended properties.
 */
package com.renlalio.trident.app.upload.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.time.ZonedDateTime

class GenericEntry: Entry {
    /**
     * Gson writes this field under the JSON key "type".
     */
    @SerializedName("type")
    val type: String

    /**
     * The two ZonedDateTime arguments are passed in order to the Entry constructor's two timestamp
     * parameters.
     */
    constructor(recordNumber: Long, isDeleted: Boolean, dateString: ZonedDateTime, timeString: ZonedDateTime, genericType: String, extendedProperties: JsonObject): super(recordNumber, isDeleted, dateString, timeString, extendedProperties) {
        this.type = genericType
    }

    constructor(recordNumber: Long, isDeleted: Boolean, dateString: ZonedDateTime, timeString: ZonedDateTime, genericType: String): super(recordNumber, isDeleted, dateString, timeString) {
        this.type = genericType
    }
}
